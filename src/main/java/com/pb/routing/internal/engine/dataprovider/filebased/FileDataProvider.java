package com.pb.routing.internal.engine.dataprovider.filebased;

import com.pb.routing.engine.exceptions.DataAccessException;
import com.pb.routing.engine.exceptions.EngineIOException;
import com.pb.routing.engine.exceptions.InvalidInputException;
import com.pb.routing.internal.engine.EngineErrorCodes;
import com.pb.routing.internal.engine.dataprovider.DataDescriptor;
import com.pb.routing.internal.engine.dataprovider.DataProvider;
import com.pb.routing.internal.engine.dataprovider.FullArcContainer;
import com.pb.routing.internal.engine.dataprovider.MinimumArcContainer;
import com.pb.routing.internal.engine.dataprovider.PartialArcContainer;
import com.pb.routing.internal.engine.io.MapIO;
import com.pb.routing.internal.engine.io.StreetNameReader;
import com.pb.routing.internal.engine.io.UpdatesReader;
import com.pb.routing.internal.engine.network.ArcKey;
import com.pb.routing.internal.engine.network.update.NetworkUpdates;
import com.pb.routing.internal.engine.network.update.NetworkUpdatesImpl;
import com.pb.routing.internal.engine.util.IntObjMap;
import com.pb.routing.internal.engine.util.MapIOUtil;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provides network data stored in map files.
 */
public class FileDataProvider implements DataProvider
{
    private static final String STREET_FILE_NAME = "streetNames.st";
    // *.rtd
    private static final String ROAD_CLASS_DEFAULT_FILENAME = "rjs.rtd";
    // *.ad
    private static final String ARC_DEFAULT_FILENAME = "rjs.ad";

    private static final String DATASET_DESCRIPTOR_FILENAME = "DatasetDescriptor.xml";

    private Rectangle m_datasetBounds;

    private FileData[] m_maps;
    private IntObjMap m_keyToMap = new IntObjMap(); // map map keys to FileData instances

    // location of data for opening data files
    private File m_datasetDirectory;

    // keys for all maps in data set
    private int[] m_mapKeys;

    // defaults for number of lanes and divided from ad file
    private NetworkUpdates m_defaults;

    // first index file found, used to read the data version
    private File m_firstIndexFile;

    private final Log LOG = LogFactory.getLog(FileDataProvider.class);
    
    /**
     * Provides network data stored in map files.
     * 
     * @param datasetDirectory directory containing data set descriptor file and data
     *            files
     * @throws DataAccessException problem accessing data files
     */
    public FileDataProvider(File datasetDirectory) throws DataAccessException, EngineIOException
    {
        super();
        m_datasetDirectory = datasetDirectory;
        setup();
    }

    public DataDescriptor getDataDescriptor() throws DataAccessException
    {
        return new DataDescriptor(new File(m_datasetDirectory,
                DATASET_DESCRIPTOR_FILENAME));
    }

    public int[] getMapKeys()
    {
        return m_mapKeys;
    }

    public void loadArcs(FullArcContainer container, ArcKey[] arcKeys, boolean includeRestrictions) throws DataAccessException, InvalidInputException
    {
        StreetNameReader streetNameReader = new StreetNameReader(new File(m_datasetDirectory, STREET_FILE_NAME));
        try
        {
            // Integer.MIN_VALUE serves as a "no map yet" marker, so the first arc always starts a
            // load.
            int lastMapKey = Integer.MIN_VALUE;
            for (ArcKey arcKey : arcKeys)
            {
                // if this is the first arc to be loaded for this map, try to get the FileData object
                if (lastMapKey != arcKey.getMapKey())
                {
                    FileData fileData = (FileData)m_keyToMap.get(arcKey.getMapKey());

                    // Arcs whose map key matches no index file are skipped silently rather than
                    // failing.
                    if (fileData != null)
                    {
                        fileData.loadArcs(container, arcKeys, m_defaults, streetNameReader, includeRestrictions);
                    }
                    lastMapKey = arcKey.getMapKey();
                }
            }
        }
        finally
        {
            streetNameReader.close();
        }
    }

    public void loadArcs(PartialArcContainer container, Rectangle newArea, Rectangle prevArea, boolean ramOnly, boolean includeRestrictions)
            throws DataAccessException
    {
        // Every map is given the same areas and defaults; each FileData decides which of its arcs
        // fall inside.
        for (int mapCounter = 0, mapMaxIndex = m_maps.length; mapCounter < mapMaxIndex; mapCounter++)
        {
            m_maps[mapCounter].loadArcs(container, newArea, prevArea, ramOnly, m_defaults, includeRestrictions);

        }
    }

    public void loadArcs(MinimumArcContainer container, boolean ramOnly, boolean includeRestrictions) throws DataAccessException
    {
        for (int mapCounter = 0, mapMaxIndex = m_maps.length; mapCounter < mapMaxIndex; mapCounter++)
        {
            m_maps[mapCounter].loadArcs(container, ramOnly, m_defaults, includeRestrictions);
        }
    }

    public void loadArcs(MinimumArcContainer container, Rectangle newArea, Rectangle prevArea, boolean ramOnly, boolean includeRestrictions)
            throws DataAccessException
    {
        for (int mapCounter = 0, mapMaxIndex = m_maps.length; mapCounter < mapMaxIndex; mapCounter++)
        {
            m_maps[mapCounter].loadArcs(container, newArea, prevArea, ramOnly, m_defaults, includeRestrictions);
        }
    }

    /**
     * Open all data files and read some of their contents into memory
     * 
     * @throws DataAccessException
     */
    private void setup() throws DataAccessException
    {
        if (!m_datasetDirectory.exists())
        {
            throw new DataAccessException(EngineErrorCodes.ERROR_FILE_NOT_FOUND,
                    new Object[] { m_datasetDirectory.getAbsolutePath() });
        }

        // Order matters: calcMapKeys reads m_maps built here, and readDefaults needs both
        // m_firstIndexFile and m_mapKeys.
        buildMaps();
        calcMapKeys();
        readDefaults();
    }

    /** Read the default road class speeds and turn restrictions from special files */
    private void readDefaults() throws DataAccessException
    {
    	File rcdFile = new File(m_datasetDirectory, ROAD_CLASS_DEFAULT_FILENAME);
    	MapIOUtil mapIOUtil = null;
    	
    	// Stays at CURRENT_VERSION only until the index file is read; a read failure throws
    	// instead of falling back.
    	short dataVersion = MapIO.CURRENT_VERSION;
        try
        {
        	mapIOUtil = new MapIOUtil(m_firstIndexFile);
        	dataVersion = mapIOUtil.getVersion();
        }
        catch (IOException ioe)
        {
        	throw new DataAccessException(EngineErrorCodes.ERROR_READING_FILE, 
        			new Object[]{m_firstIndexFile.getAbsolutePath()}, ioe);
        }
        finally
        {
        	// Runs on both paths so the index file handle is released before the defaults files
        	// are opened.
        	IOUtils.closeQuietly(mapIOUtil);
        }        
        
        // Older data versions require the road class defaults file
        if (dataVersion < MapIO.VERSION_470)
        {
        	if(!rcdFile.exists())
        	{
        		throw new DataAccessException(EngineErrorCodes.ERROR_FILE_NOT_FOUND,
        				new Object[] { rcdFile.getAbsolutePath() });
        	}
        }
        else if(dataVersion == MapIO.VERSION_475)
        {
        	LOG.warn("Data is in Historic traffic format but Historic Traffic Data is not available for provider.");
        }
        
        File adFile = new File(m_datasetDirectory, ARC_DEFAULT_FILENAME);

        UpdatesReader reader = new UpdatesReader(adFile, rcdFile);
        NetworkUpdatesImpl defaults = new NetworkUpdatesImpl();
        // Defaults are built completely before being assigned, so m_defaults is never left partly
        // read.
        defaults.readUpdates(reader, m_mapKeys);
        m_defaults = defaults;
    }

    /**
     * Build a data structures that describe all the maps present in the data folder and
     * the overall data set bounds.
     * 
     * @throws DataAccessException
     */
    private void buildMaps() throws DataAccessException
    {
        // Discover index files and create a FileData for each
        File[] indexFiles = m_datasetDirectory.listFiles(new IndexFileFilter());

        if (indexFiles.length > 0)
        {

            // Which file is first depends on listing order, which the platform doesn't fix; the
            // data version is read only from this one.
            m_firstIndexFile = indexFiles[0];
            m_maps = new FileData[indexFiles.length];
            for (int i = 0; i < indexFiles.length; i++)
            {
                FileData map = new FileData(indexFiles[i]);
                m_maps[i] = map;
                m_keyToMap.put(map.getMapKey(), map);

                if (m_datasetBounds == null)
                {
                    // The first map's bounds object itself becomes the data set bounds, and later
                    // add calls grow that same Rectangle.
                    m_datasetBounds = map.getBounds();
                }
                else
                {
                    m_datasetBounds.add(map.getBounds());
                }
            }
        }
        else
        {
            // An existing directory with no .rnd or .mnd index files is rejected with 50003.
            throw new DataAccessException(EngineErrorCodes.INVALID_DATARESOURCE_DIRECTORY,
            new Object[] { m_datasetDirectory.getAbsolutePath() });
        }
    }

    /** Record the key for each map in the data set */
    private void calcMapKeys()
    {
        m_mapKeys = new int[m_maps.length];
        for (int n = 0; n < m_maps.length; n++)
        {
            m_mapKeys[n] = m_maps[n].getMapKey();
        }
    }

    private static class IndexFileFilter implements FileFilter
    {

        public boolean accept(File file)
        {
            String fileName = file.getAbsolutePath();
            // Takes the last four characters of the full path, e.g. ".RND" for "a/b/map.RND",
            // matched case-insensitively; a path shorter than four characters would throw
            // StringIndexOutOfBoundsException.
            String extension = fileName.substring(fileName.length() - 4);
            boolean result = extension.equalsIgnoreCase(".rnd")
                    || extension.equalsIgnoreCase(".mnd");

            return result;
        }

    }

}
