package com.pb.routing.internal.engine;

import com.pb.routing.engine.exceptions.DataAccessException;
import com.pb.routing.engine.exceptions.InvalidInputException;
import com.pb.routing.internal.engine.dataprovider.ArcBuilder;
import com.pb.routing.internal.engine.dataprovider.DataDescriptor;
import com.pb.routing.internal.engine.dataprovider.DataProvider;
import com.pb.routing.internal.engine.dataprovider.FullArcContainer;
import com.pb.routing.internal.engine.dataprovider.MinimumArcContainer;
import com.pb.routing.internal.engine.dataprovider.PartialArcContainer;
import com.pb.routing.internal.engine.dataprovider.RestrictionAdjuster;
import com.pb.routing.internal.engine.io.RestrictionAdjusterReader;
import com.pb.routing.internal.engine.io.TimeZoneReader;
import com.pb.routing.internal.engine.io.UpdatesReader;
import com.pb.routing.internal.engine.io.UpdatesWriter;
import com.pb.routing.internal.engine.network.ArcKey;
import com.pb.routing.internal.engine.network.Graph;
import com.pb.routing.internal.engine.network.GraphImpl;
import com.pb.routing.internal.engine.network.update.ModifiableNetworkUpdates;
import com.pb.routing.internal.engine.network.update.NetworkUpdates;
import com.pb.routing.internal.engine.network.update.NetworkUpdatesImpl;
import com.pb.routing.internal.engine.util.Arc;
import com.pb.routing.internal.engine.util.IntArray;
import com.pb.routing.internal.engine.util.IntObjMap;

import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Provides access to spatial and segment-based objects in the spatial dataset.
 * This class is MT-safe, and an instance of this class should only be instantiated once per
 * spatial dataset, and should be shared by the SpatialAccessManager and related classes.
 */
public final class DataManager
{
    /**
     * The file name for the restriction override file.
     */
    public static final String TYPE_OVERRIDES_FILENAME = "rjs.rts";
    
    /**
     * The file name for the arc override file.
     */
    public static final String ARC_OVERRIDES_FILENAME = "rjs.as";
    
    /**
     * Shared logger
     */
    private static final Log log = LogFactory.getLog(DataManager.class);
    
    /**
     * The data providers.  Once set, this object is immutable.
     */
    private DataProvider[] m_providers;

    /**
     * Cache of the descriptor information from the {@link #m_providers}.  Once set, this object is
     * immutable.
     */
    private DataDescriptor[] m_descriptors;

    /**
     * Cache of the map keys from the {@link #m_providers}.  Once set, this object is immutable.
     */
    private int[] m_mapKeys;

    /**
     * Cache of the road network information from the {@link #m_providers}.  This object is
     * relatively small, and can be cached in volatile memory.  Once set, this object (not its
     * contents) is immutable.
     */
    private Graph m_ramGraph;
    
    /**
     * The static updates built from the Arc overrides (if any).
     */
    private volatile ModifiableNetworkUpdates m_persistentUpdates;
    
    /**
     * The dynamic updates built from MI traffic data.
     */
    private ModifiableNetworkUpdates m_miTrafficUpdates = new NetworkUpdatesImpl();
    
    /**
     * The time zone data.
     */
    private IntObjMap m_timeZones;
    
    /**
     * Path to the updates directory.
     */
    private File m_updatesDirectory;
    
    /**
     * Builds turn and sign restrictions on the fly based on
     * configuration (similar to persistent updates above).
     */
    private RestrictionAdjuster m_restrictionAdjuster;
    
    /**
     * Creates a new DataManager from the given set of data providers.
     *
     * @param dataProviders  the data providers providing access to a spatial dataset
     * @throws DataAccessException  if there are problems reading the necessary data from the data
     *         providers
     */
    public DataManager(DataProvider[] dataProviders, File updatesDirectory)
        throws DataAccessException
    {
        // A null directory disables both reading and writing of the override files.
        m_updatesDirectory = updatesDirectory;
        
        // copy the data provider array, so that we can do MT-safe reads without the array changing
        m_providers = new DataProvider[dataProviders.length];
        // The array is copied, but the providers themselves are shared with the caller.
        System.arraycopy(dataProviders, 0, m_providers, 0, dataProviders.length);

        gatherInformation();
    }

    /**
     * Returns a safe, MT-safe copy of this dataset's Descriptor.
     */
    DataDescriptor[] getDatasetDescriptor()
    {
        DataDescriptor[] result = new DataDescriptor[m_descriptors.length];
        System.arraycopy(m_descriptors, 0, result, 0, m_descriptors.length);
        return result;
    }

    /**
     * Loads arcs which intersect the new spatial area but not the existing spatial area.  This is
     * an MT-safe operation.
     * 
     * @param  container  the {@link PartialArcContainer} that will hold the loaded arcs
     * @param  newArea    the Rectangle of space which needs to be loaded
     * @param  prevArea   the Rectangle of space which should not be loaded
     * @param  ramOnly    if true, only load the arcs that are stored in RAM
     * @param  includeRestrictions  passed on to each data provider
     * @throws DataAccessException  when there is a problem accessing the spatial dataset to load
     *         the arcs 
     */
    public void loadArcs(PartialArcContainer container, Rectangle newArea, Rectangle prevArea, boolean ramOnly, boolean includeRestrictions)
        throws DataAccessException
    {
        // Each provider adds its arcs to the same container in array order.
        for (DataProvider provider : m_providers)
            provider.loadArcs(container, newArea, prevArea, ramOnly, includeRestrictions);
    }
    
    /**
     * Loads arcs which intersect the spatial area.  This is an MT-safe operation.
     *
     * @param  container  the {@link MinimumArcContainer} that will hold the loaded arcs
     * @param  newArea    the Rectangle of space which needs to be loaded
     * @param  prevArea   the Rectangle of space which should not be loaded
     * @param  ramOnly    if true, only load the arcs that are stored in RAM
     * @param  includeRestrictions  passed on to each data provider
     * @throws DataAccessException  when there is a problem accessing the spatial dataset to load
     *         the arcs 
     */
    public void loadArcs(MinimumArcContainer container, Rectangle newArea, Rectangle prevArea, boolean ramOnly, boolean includeRestrictions)
        throws DataAccessException
    {
        for (DataProvider provider : m_providers)
            provider.loadArcs(container, newArea, prevArea, ramOnly, includeRestrictions);
    }
    
    /**
     * Returns an array of arcs corresponding to the list of arc keys.  Note that unlike the
     * <code>loadArcs</code> methods, the array of arcs returned from this method will not be
     * sorted by arc keys.
     * 
     * @param arcKeys  the arcKeys for the arcs that will be loaded
     * @param updates  the updates that will be used for the arcs
     * @param includeRestrictions  passed on to each data provider
     * @return  an array of arcs, where <code>result[i]</code> corresponds to
     *          <code>arcKeys[i]</code>
     * @throws DataAccessException  if a data access error occurs
     * @throws InvalidInputException  if an arc key has no matching arc
     */
    public Arc[] buildArcs(ArcKey[] arcKeys, NetworkUpdates updates, boolean includeRestrictions)
        throws DataAccessException, InvalidInputException
    {
        // Time zones must already be built, since the builder receives them here.
        ArcBuilder arcContainer = new ArcBuilder(updates, m_timeZones);
        loadArcs(arcContainer, arcKeys, includeRestrictions);
        Map arcKeysToArcs = arcContainer.getArcs();
        Arc[] result = new Arc[arcKeys.length];
        
        for (int n = 0; n < arcKeys.length; n++) {
            // Results follow the caller's key order, not the sorted order used for loading; any
            // key that no provider returned aborts the whole call.
            result[n] = (Arc)arcKeysToArcs.get(arcKeys[n]);    
            if (result[n] == null)
                throw new InvalidInputException(EngineErrorCodes.ERROR_SEGMENT_NOT_FOUND, new Object[]{arcKeys[n].getUID()});
        }
        return result;
    }
    
    /**
     * Returns the Graph that represents the entire connectivity graph of the Routing Network File.
     * This method is MT-safe.
     */
    public Graph getRamGraph() { return m_ramGraph; }
    
    /**
     * Returns the persistent updates.
     */
    public NetworkUpdates getPersistentUpdates()
    {
        return m_persistentUpdates;
    }
    
    /**
     * Returns a deep copy of the persistent updates.  This method is necessary because the
     * {@link DataManager} holds onto its persistent updates as {@link ModifiableNetworkUpdates},
     * which is a mutable network-updates class.
     */
    public ModifiableNetworkUpdates getPersistentUpdatesCopy()
    {
        // Callers that change the updates should work on this copy and pass it back through
        // setPersistentUpdates, since the stored object is shared with readers of
        // getPersistentUpdates.
        return m_persistentUpdates.deepCopy();
    }
    
    /**
     * Sets the current persistent updates and, if an updates directory is set, writes them to the
     * override files there.
     * 
     * @param persistentUpdates  the currently set persistent updates
     */
    public synchronized void setPersistentUpdates(ModifiableNetworkUpdates persistentUpdates) throws DataAccessException
    {
        // The field is replaced before the write, so a failed write still leaves the new updates
        // in memory.
        m_persistentUpdates = persistentUpdates;
        
        // save the updates
        if (m_updatesDirectory != null) {
            File asFile = new File(m_updatesDirectory, ARC_OVERRIDES_FILENAME);
            File rcsFile = new File(m_updatesDirectory, TYPE_OVERRIDES_FILENAME);
            UpdatesWriter writer = null;
            try {
                // The same two override files are read during construction, so what is saved here
                // is loaded again on the next start.
                writer = new UpdatesWriter(asFile, rcsFile);
                persistentUpdates.writeUpdates(writer);
            } catch (Exception ex) {
                // The underlying cause is dropped; only the error code reaches the caller.
                throw new DataAccessException(EngineErrorCodes.ERROR_APPYING_UPDATES, null);
            } finally {
                // Closing in finally releases the files even when writing fails.
                if (writer != null) writer.close();
            }
        }
    }
    
    /**
     * Returns the MI traffic updates.
     */
    public NetworkUpdates getMiTrafficUpdates()
    {
        return m_miTrafficUpdates;
    }
    
    /**
     * Returns a deep copy of the MI traffic updates.  This method is necessary because the
     * {@link DataManager} holds onto its MI traffic updates as {@link ModifiableNetworkUpdates},
     * which is a mutable network-updates class.
     */
    public ModifiableNetworkUpdates getMiTrafficUpdatesCopy()
    {
        return m_miTrafficUpdates.deepCopy();
    }
    
    /**
     * Sets the MI traffic updates for this dataset.
     * 
     * @param updates  the updates
     */
    public void setMiTrafficUpdates(ModifiableNetworkUpdates updates)
    {
        m_miTrafficUpdates = updates;
    }
    
    /**
     * Get the restriction adjuster in use in this data manager.
     */
    public RestrictionAdjuster getRestrictionAdjuster() {
        return m_restrictionAdjuster;
    }
    
    /**
     * Loads the specified arcs into the specified <code>FullArcContainer</code>.  This is an MT-safe
     * operation.
     * 
     * @param container  the FullArcContainer that will hold the loaded arcs
     * @param arcKeys  an array of arcKeys
     * @param includeRestrictions  passed on to each data provider
     * @throws DataAccessException  when there is a problem accessing the spatial dataset to load
     *         the arcs
     */
    private void loadArcs(FullArcContainer container, ArcKey[] arcKeys, boolean includeRestrictions) throws DataAccessException, InvalidInputException 
    {        
        // sort the array
        ArcKey[] keyCopy = new ArcKey[arcKeys.length];
        System.arraycopy(arcKeys, 0, keyCopy, 0, arcKeys.length);
        
        Arrays.sort(keyCopy);
        
        for (DataProvider provider : m_providers)
            provider.loadArcs(container, keyCopy, includeRestrictions);
    }

    /**
     * Gathers all of the information from the data providers that will be used by this class.
     * This method should only be called by the DataManager constructor.
     */
    private void gatherInformation()
        throws DataAccessException
    {
        // The order matters: persistent updates are read against the map keys, so buildMapKeys
        // must run before buildPersistentUpdates.
        buildDescriptors();
        buildMapKeys();
        buildRamGraph();
        buildTimeZones();
        buildPersistentUpdates();
        readRestrictionAdjuster();
    }
    
    /**
     * Reads the restriction adjuster through {@link RestrictionAdjusterReader}.
     */
    private void readRestrictionAdjuster() {
        m_restrictionAdjuster = RestrictionAdjusterReader.read();
    }
    
    /**
     * Builds the persistent updates from the currently read RCS + AS files.  This method also
     * saves the updates back out to the files.
     */
    private void buildPersistentUpdates()
        throws DataAccessException
    {
        NetworkUpdatesImpl persistent = new NetworkUpdatesImpl();
        if (m_updatesDirectory != null) {
            File rcsFile = new File(m_updatesDirectory, TYPE_OVERRIDES_FILENAME);
            File asFile = new File(m_updatesDirectory, ARC_OVERRIDES_FILENAME);
            UpdatesReader reader = new UpdatesReader(asFile, rcsFile);
            persistent.readUpdates(reader, m_mapKeys);
        }
        // Writing at start-up rewrites the override files in the format the writer produces.
        setPersistentUpdates(persistent);
    }
    
    /**
     * Reads in the time zone data and builds the {@link #m_timeZones} mapping.
     */
    private void buildTimeZones()
        throws DataAccessException
    {
        TimeZoneReader timeZoneReader = new TimeZoneReader();
        try {
            m_timeZones = timeZoneReader.read();
        } catch (IOException e) {
            throw new DataAccessException(EngineErrorCodes.ERROR_READING_FILE, new Object[]{TimeZoneReader.TIMEZONE_FILE_NAME}, e);
        } catch (ParseException e) {
            throw new DataAccessException(EngineErrorCodes.ERROR_READING_FILE, new Object[]{TimeZoneReader.TIMEZONE_FILE_NAME}, e);
        }
        
    }
    
    /**
     * Loads the RAM graph from the data providers and caches this in {@link #m_ramGraph}.
     */
    private void buildRamGraph()
        throws DataAccessException
    {
        GraphImpl graph = new GraphImpl();            
        for (DataProvider provider : m_providers)
            provider.loadArcs(graph, true, true);    // only load arcs from RAM
        graph.trimToSize();
        m_ramGraph = graph;
    }
    
    /**
     * Determines the set of MapKeys covered by this dataset, and caches this information into
     * {@link #m_mapKeys}.
     */
    private void buildMapKeys()
        throws DataAccessException
    {
        IntArray keys = new IntArray();
        for (DataProvider provider : m_providers) {
            // Keys from all providers are joined in provider order and are not deduplicated.
            keys.add(provider.getMapKeys());
        }
        
        m_mapKeys = keys.asArray();
    }
    
    /**
     * Builds the dataset descriptors {@link #m_descriptors}.
     */
    private void buildDescriptors()
        throws DataAccessException
    {
        m_descriptors = new DataDescriptor[m_providers.length];
        for (int i = 0; i < m_providers.length; ++i)
        {
            DataProvider provider = m_providers[i];
            m_descriptors[i] = provider.getDataDescriptor();
        }
    }
}
