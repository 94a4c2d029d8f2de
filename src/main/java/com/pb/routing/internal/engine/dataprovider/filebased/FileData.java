/*
 * Reads one map's road network from files that share a base name with an index file, and adds its
 * arcs to three kinds of arc containers. The constructor reads the tile grid and the tile byte
 * offsets from the index once and keeps them. Each load call then opens its own readers on the map
 * data file and, when restrictions are wanted, on the LTR and LRS files, and closes them at the
 * end. Arcs are loaded either by key, jumping straight to stored offsets, or tile by tile for
 * tiles that overlap a requested area. Type and speeds pass through NetworkUpdates before each arc
 * is added, and loops check for thread interruption as they go.
 */
package com.pb.routing.internal.engine.dataprovider.filebased;

import com.pb.routing.engine.exceptions.DataAccessException;
import com.pb.routing.enums.LTRRestriction;
import com.pb.routing.enums.VehicleType;
import com.pb.routing.internal.common.LRSAttributes;
import com.pb.routing.internal.common.RestrictionCollection;
import com.pb.routing.internal.engine.EngineErrorCodes;
import com.pb.routing.internal.engine.dataprovider.FullArcContainer;
import com.pb.routing.internal.engine.dataprovider.MinimumArcContainer;
import com.pb.routing.internal.engine.dataprovider.PartialArcContainer;
import com.pb.routing.internal.engine.io.LRSStreamReader;
import com.pb.routing.internal.engine.io.LRSStreamReaderFactory;
import com.pb.routing.internal.engine.io.LTRStreamReader;
import com.pb.routing.internal.engine.io.LTRStreamReaderFactory;
import com.pb.routing.internal.engine.io.MapDataReader;
import com.pb.routing.internal.engine.io.MapIndexReader;
import com.pb.routing.internal.engine.io.NullLRSStreamReader;
import com.pb.routing.internal.engine.io.NullLTRStreamReader;
import com.pb.routing.internal.engine.io.StreetNameReader;
import com.pb.routing.internal.engine.network.ArcKey;
import com.pb.routing.internal.engine.network.update.NetworkUpdates;
import com.pb.routing.internal.engine.processing.CancelProcessingException;
import com.pb.routing.internal.engine.util.IntArray;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * All fields are fixed at construction and each load opens and closes its own readers, so separate
 * load calls never share reader positions.
 */
class FileData {
	/**
	 * Shared readers used when restrictions are not included; they take the same position,
	 * readNext and close calls as real readers, so the loaders need no separate branch.
	 */
	public static final NullLTRStreamReader NULL_LTR_STREAM_READER = new NullLTRStreamReader();
	public static final NullLRSStreamReader NULL_LRS_STREAM_READER = new NullLRSStreamReader();

	/**
	 * The .rmf map data file, named from the index path with its extension replaced.
	 */
	private final File m_mapFileName;
	/**
	 * True when the index file's extension is rnd, in any case; only the area loaders read it, to
	 * honour their ramOnly flag.
	 */
	private final boolean m_isRamMap;
	private final int m_mapKey;
	private final Rectangle m_mapBounds;
	/**
	 * Parallel per-tile rectangles, indexed by tile number from 0 to m_tileIndexCount - 1.
	 */
	private final int[] m_tileXs, m_tileYs, m_tileWs, m_tileHs;
	/**
	 * Byte offset in the map data file where each tile's arc records begin.
	 */
	private final int[] m_tileBegOffsets;
	private final int m_lastTileEndOffset;
	private final int m_tileIndexCount;
	private final LTRStreamReaderFactory m_ltrFactory;
	private final LRSStreamReaderFactory m_lrsFactory;
	
	public FileData(File indexFile) throws DataAccessException {
		String fullPath = indexFile.getAbsolutePath();
		// Assumes the path ends in a dot and a three-letter extension: for "roads.rnd" the
		// extension is "rnd", and dropping four characters gives the base "roads" for the sibling
		// files below.
		String extension = fullPath.substring(fullPath.length()-3);

		m_mapFileName = new File(fullPath.substring(0, fullPath.length()-4) + ".rmf");
		File ltrFileName = new File(fullPath.substring(0, fullPath.length()-4) + ".ltr");
		File lrsFileName = new File(fullPath.substring(0, fullPath.length()-4) + ".lrs");
		File ltdFile = new File(fullPath.substring(0, fullPath.length()-4) + ".ltx");
		File lrdFile = new File(fullPath.substring(0, fullPath.length()-4) + ".lrx");
		m_isRamMap = extension.equalsIgnoreCase("rnd");
	
		MapIndexReader indexReader = null;
		try {
			// The index is read fully here; closeQuietly in the finally block releases it whether
			// or not reading succeeds, and does nothing if the reader was never created.
			indexReader = new MapIndexReader(indexFile);
	
			m_mapBounds = indexReader.getMapBounds();
			m_tileIndexCount = indexReader.getTileCount();
			m_mapKey = indexReader.getMapKey();

			m_tileXs = indexReader.getTileXs();
			m_tileYs = indexReader.getTileYs();
			m_tileWs = indexReader.getTileWs();
			m_tileHs = indexReader.getTileHs();
			m_tileBegOffsets = indexReader.getTileBegOffsets();
			m_lastTileEndOffset = indexReader.getLastTileEndOffset();
		}
		catch (IOException e) { throw new DataAccessException(EngineErrorCodes.ERROR_READING_FILE, new Object[] { indexFile.getAbsolutePath() }, e); }
		finally { IOUtils.closeQuietly(indexReader); }

		// Built after the index is read because both factories need the tile count.
		m_ltrFactory = new LTRStreamReaderFactory(ltdFile, ltrFileName, m_tileIndexCount);
		m_lrsFactory = new LRSStreamReaderFactory(lrdFile, lrsFileName, m_tileIndexCount);
	}

	/**
	 * Returns a copy so callers cannot change the stored bounds.
	 */
	public Rectangle getBounds() { return new Rectangle(m_mapBounds); }
	public int getMapKey() { return m_mapKey;	}

	/**
	 * A tile ends where the next one begins, and the last ends at the stored end offset: with
	 * begin offsets {0, 120, 300} and a last end of 450, tile 1 ends at 300 and tile 2 at 450.
	 */
	private int getTileEndOffset(int tileIndex) {
		int result;
		if (tileIndex == m_tileIndexCount - 1)
			result = m_lastTileEndOffset;
		else
			result = m_tileBegOffsets[tileIndex+1];
		return result;
	}

	/**
	 * Loads each keyed arc by moving all three readers to the offsets stored in its key, adding
	 * street names and languages from streetNameReader as well as the full set of arc attributes.
	 * Keys for other maps are skipped, and a key equal to the one just before it is loaded once.
	 */
	protected void loadArcs(FullArcContainer container, ArcKey[] keys, NetworkUpdates defaults, StreetNameReader streetNameReader, boolean includeRestrictions) throws DataAccessException {
		MapDataReader dataReader = null;
		LTRStreamReader ltrReader = null;
		LRSStreamReader lrsReader = null;
		try {
			dataReader = new MapDataReader(m_mapFileName);
			// With includeRestrictions false, the shared null readers stand in, so the reads below
			// run unchanged.
			ltrReader = includeRestrictions ? m_ltrFactory.createReader() : NULL_LTR_STREAM_READER;
			lrsReader = includeRestrictions ? m_lrsFactory.createReader() : NULL_LRS_STREAM_READER;

			int count = 0;
			ArcKey lastArcKey = null;
			for (ArcKey key : keys) {
				if (key.getMapKey() == m_mapKey) {
					// Only a run of equal keys in a row is collapsed; an equal key appearing
					// later, after a different one, is loaded again.
					if (!key.equals(lastArcKey)) {
						// Counts distinct keys only; the check runs at the 1st, 251st, 501st key
						// and so on. Thread.interrupted clears the flag as it reads it, so
						// cancellation is raised once as CancelProcessingException.
						if (count++ % 250 == 0) {
							Thread.yield();
							if (Thread.interrupted())
								throw new CancelProcessingException();
						}

						lastArcKey = key;

						int offset = key.getArcOffset();
						int mapKey = m_mapKey;
						// Each key gives an absolute record offset, so the data reader is
						// positioned before every read instead of reading on in sequence.
						dataReader.position(offset);
						dataReader.readNext(true, true);

						int ltrOffset = key.getLTROffset();
						ltrReader.position(ltrOffset);
						ltrReader.readNext();
						LTRRestriction ltrRestriction = ltrReader.getRestrictionSetting();

						int lrsOffset = key.getLRSOffset();
						lrsReader.position(lrsOffset);
						lrsReader.readNext();
						Map<VehicleType, LRSAttributes> lrsAttributes = lrsReader.getLRSAttributes();

						int startLon = dataReader.getStartLongitude();
						int startLat = dataReader.getStartLatitude();
						short startLev = dataReader.getStartLevel();
						int endLon = dataReader.getEndLongitude();
						int endLat = dataReader.getEndLatitude();
						short endLev = dataReader.getEndLevel();
						int[] shapePoints = dataReader.getShapePoints();
						String[] streetNames = streetNameReader.getStreetNames(dataReader.getStreetNameIndex());
						String[] streetLanguages = streetNameReader.getStreetLanguages(dataReader.getStreetNameIndex());
						// The updated type is kept and passed to every speed update that follows.
						byte type = defaults.getType(mapKey, offset, dataReader.getType());
						short speed = defaults.applyAllUpdates(mapKey, offset, type, dataReader.getSpeed());
						short amPeakSpeed = defaults.applyAllUpdates(mapKey, offset, type, dataReader.getAMPeakSpeed());
						short pmPeakSpeed = defaults.applyAllUpdates(mapKey, offset, type, dataReader.getPMPeakSpeed());
						short offPeakSpeed = defaults.applyAllUpdates(mapKey, offset, type, dataReader.getOffPeakSpeed());
						short nightSpeed = defaults.applyAllUpdates(mapKey, offset, type, dataReader.getNightSpeed());
						byte oneWay = dataReader.getOneWay();
						byte travelDir = dataReader.getTravelDirection();
						boolean roundabout = dataReader.getIsRoundabout();
						boolean roundaboutExit = dataReader.getIsRoundaboutExit();
						boolean tollRoad = dataReader.isToll();
						short timeZoneIndex = dataReader.getTimeZoneIndex();
	
						int length = dataReader.getDistance();
						byte begJunctionType = dataReader.getStartJunctionType();
						byte endJunctionType = dataReader.getEndJunctionType();
	
						container.addArc(mapKey, offset, startLon, startLat, startLev, endLon, endLat, endLev, type, travelDir, length,
										speed, amPeakSpeed, pmPeakSpeed, offPeakSpeed, nightSpeed, shapePoints, streetNames, streetLanguages,
										oneWay, roundabout, roundaboutExit, tollRoad, timeZoneIndex, begJunctionType, endJunctionType, ltrRestriction, lrsAttributes,
										ltrOffset, lrsOffset);
					}
				}
			}
		}
		catch (FileNotFoundException e) { throw new DataAccessException(EngineErrorCodes.ERROR_FILE_NOT_FOUND, new Object[] { m_mapFileName }, e); } 
		catch (IOException e) { throw new DataAccessException(EngineErrorCodes.ERROR_READING_FILE, new Object[] { m_mapFileName }, e); }
		finally {
			IOUtils.closeQuietly(dataReader);
			IOUtils.closeQuietly(ltrReader);
			IOUtils.closeQuietly(lrsReader);
		}
	}

	/**
	 * Collects tiles that overlap newArea but not prevArea, so moving from one area to another
	 * loads only newly covered tiles; a null prevArea loads every overlapping tile.
	 */
	protected void loadArcs(PartialArcContainer container, Rectangle newArea, Rectangle prevArea, boolean ramOnly, NetworkUpdates defaults, boolean includeRestrictions) throws DataAccessException {
		if (!ramOnly || m_isRamMap) { // don't load this map if its not a RAM map and only RAM maps are being loaded
			// Whole-map test first, so a map outside the area is skipped without scanning its
			// tiles.
			if (newArea.intersects(m_mapBounds)) {
				IntArray loadIndexes = new IntArray();
				for (int i = 0; i < m_tileIndexCount; i++) {
					if (newArea.intersects(m_tileXs[i], m_tileYs[i], m_tileWs[i], m_tileHs[i])) {
						// Example: if tiles 3 and 4 overlap newArea and tile 3 also overlapped
						// prevArea, only tile 4 is queued.
						if (prevArea == null || !prevArea.intersects(m_tileXs[i], m_tileYs[i], m_tileWs[i], m_tileHs[i]))
							loadIndexes.add(i);
					}
				}
				loadTiles(container, loadIndexes, defaults, includeRestrictions);
			}
		}
	}
	
	/**
	 * Uses the map's own bounds with no previous area, so every tile overlapping the map bounds is
	 * loaded, subject to ramOnly.
	 */
	protected void loadArcs(MinimumArcContainer container, boolean ramOnly, NetworkUpdates defaults, boolean includeRestrictions) throws DataAccessException 
	{
		loadArcs(container, m_mapBounds, null, ramOnly, defaults, includeRestrictions);		
	}
	
	protected void loadArcs(MinimumArcContainer container, Rectangle newArea, Rectangle prevArea, boolean ramOnly, NetworkUpdates defaults, boolean includeRestrictions) throws DataAccessException {
		if (!ramOnly || m_isRamMap) { // don't load this map if its not a RAM map and only RAM maps are being loaded
			if (newArea.intersects(m_mapBounds)) {
				IntArray loadIndexes = new IntArray();
				for (int i = 0; i < m_tileIndexCount; i++) {
					if (newArea.intersects(m_tileXs[i], m_tileYs[i], m_tileWs[i], m_tileHs[i])) {
						if (prevArea == null || !prevArea.intersects(m_tileXs[i], m_tileYs[i], m_tileWs[i], m_tileHs[i]))
							loadIndexes.add(i);
					}
				}
				loadTiles(container, loadIndexes, defaults, includeRestrictions);
			}
		}
	}

	/**
	 * Opens one set of readers and reuses it across the queued tiles, moving all three to each
	 * tile's start before reading its arcs in sequence.
	 */
	private void loadTiles(PartialArcContainer container, IntArray loadIndexes, NetworkUpdates defaults, boolean includeRestrictions) throws DataAccessException {
		MapDataReader stream = null;
		LTRStreamReader ltrReader = null;
		LRSStreamReader lrsReader = null;
		try {
			stream = new MapDataReader(m_mapFileName);
			ltrReader = includeRestrictions ? m_ltrFactory.createReader() : NULL_LTR_STREAM_READER;
			lrsReader = includeRestrictions ? m_lrsFactory.createReader() : NULL_LRS_STREAM_READER;

			for (int i = 0; i < loadIndexes.length(); i++) {
				int tileIndex = loadIndexes.get(i);
				// The data stream is set to the tile's byte offset, while the restriction readers
				// are told the tile number and find their own start.
				stream.position(m_tileBegOffsets[tileIndex]);
				ltrReader.setTile(tileIndex);
				lrsReader.setTile(tileIndex);

				// Reads records until the data reader reaches the tile's end offset, computed from
				// the next tile's start.
				loadTile(container, stream, ltrReader, lrsReader, getTileEndOffset(tileIndex), defaults);

				// Checked after loading tiles 0, 50, 100 and so on, so at least one tile is read
				// before a cancellation is seen.
				if (i % 50 == 0) {
					Thread.yield();
					if (Thread.interrupted())
						throw new CancelProcessingException();
				}
			}
		} catch (IOException e) { throw new DataAccessException(EngineErrorCodes.ERROR_READING_FILE, new Object[] { m_mapFileName }, e); }
		finally {
			IOUtils.closeQuietly(stream);
			IOUtils.closeQuietly(ltrReader);
			IOUtils.closeQuietly(lrsReader);
		}
	}

	/**
	 * Reads the tile's arcs in order, taking one LTR and one LRS record per arc, so the three
	 * streams must hold their records in the same order for a tile.
	 */
	private void loadTile(PartialArcContainer container, MapDataReader dataReader, LTRStreamReader ltrDataReader, LRSStreamReader lrsDataReader, int tileEndOffset, NetworkUpdates defaults) throws IOException {
		// Stops when the position reaches tileEndOffset; a record that runs past the end is still
		// read in full before the loop ends.
		while (dataReader.position() < tileEndOffset) {
			int arcOffset = dataReader.position();
			dataReader.readNext(true, false);

			// Offsets are read before readNext advances the readers, so each stored offset points
			// at the start of its own arc's record.
			int ltrOffset = ltrDataReader.position();
			ltrDataReader.readNext();

			int lrsOffset = lrsDataReader.position();
			lrsDataReader.readNext();

			// As in the keyed loader, the updated type is stored and fed to every speed update.
			byte type = defaults.getType(m_mapKey, arcOffset, dataReader.getType());
			short speed = defaults.applyAllUpdates(m_mapKey, arcOffset, type, dataReader.getSpeed());
			short amPeakSpeed = defaults.applyAllUpdates(m_mapKey, arcOffset, type, dataReader.getAMPeakSpeed());
			short pmPeakSpeed = defaults.applyAllUpdates(m_mapKey, arcOffset, type, dataReader.getPMPeakSpeed());
			short offPeakSpeed = defaults.applyAllUpdates(m_mapKey, arcOffset, type, dataReader.getOffPeakSpeed());
			short nightSpeed = defaults.applyAllUpdates(m_mapKey, arcOffset, type, dataReader.getNightSpeed());

			// With the null readers in place, this collection holds whatever those readers report
			// for an arc without restrictions.
			RestrictionCollection restrictions = new RestrictionCollection(ltrDataReader.getRestrictionSetting(), lrsDataReader.getLRSAttributes());
			container.addArc(m_mapKey, arcOffset, dataReader.getStartLongitude(), dataReader.getStartLatitude(), dataReader.getStartLevel(),
							dataReader.getEndLongitude(), dataReader.getEndLatitude(), dataReader.getEndLevel(), type, dataReader.getTravelDirection(), dataReader.getDistance(),
							speed, amPeakSpeed, pmPeakSpeed, offPeakSpeed, nightSpeed, dataReader.getShapePoints(), restrictions, ltrOffset, lrsOffset, dataReader.isToll());
		}
	}	
	
	/**
	 * Same tile loop as the partial-container version, reading into a MinimumArcContainer instead.
	 */
	private void loadTiles(MinimumArcContainer container, IntArray loadIndexes, NetworkUpdates defaults, boolean includeRestrictions) throws DataAccessException {
		MapDataReader stream = null;
		LTRStreamReader ltrReader = null;
		LRSStreamReader lrsReader = null;
		try {
			stream = new MapDataReader(m_mapFileName);
			ltrReader = includeRestrictions ? m_ltrFactory.createReader() : NULL_LTR_STREAM_READER;
			lrsReader = includeRestrictions ? m_lrsFactory.createReader() : NULL_LRS_STREAM_READER;

			for (int i = 0; i < loadIndexes.length(); i++) {
				int tileIndex = loadIndexes.get(i);
				stream.position(m_tileBegOffsets[tileIndex]);
				ltrReader.setTile(tileIndex);
				lrsReader.setTile(tileIndex);

				loadTile(container, stream, ltrReader, lrsReader, getTileEndOffset(tileIndex), defaults);

				if (i % 50 == 0) {
					Thread.yield();
					if (Thread.interrupted())
						throw new CancelProcessingException();
				}
			}
		} catch (IOException e) { throw new DataAccessException(EngineErrorCodes.ERROR_READING_FILE, new Object[] { m_mapFileName }, e); }
		finally {
			IOUtils.closeQuietly(stream);
			IOUtils.closeQuietly(ltrReader);
			IOUtils.closeQuietly(lrsReader);
		}
	}

	private void loadTile(MinimumArcContainer container, MapDataReader dataReader, LTRStreamReader ltrDataReader, LRSStreamReader lrsDataReader, int tileEndOffset, NetworkUpdates defaults) throws IOException {
		while (dataReader.position() < tileEndOffset) {
			int arcOffset = dataReader.position();
			// Uses readNext(false, false) instead of the partial loader's (true, false), and no
			// shape points are passed to the container.
			dataReader.readNext(false, false);

			int ltrOffset = ltrDataReader.position();
			ltrDataReader.readNext();
			
			int lrsOffset = lrsDataReader.position();
			lrsDataReader.readNext();

			// As in the keyed loader, the updated type is stored and fed to every speed update.
			byte type = defaults.getType(m_mapKey, arcOffset, dataReader.getType());
			short speed = defaults.applyAllUpdates(m_mapKey, arcOffset, type, dataReader.getSpeed());
			short amPeakSpeed = defaults.applyAllUpdates(m_mapKey, arcOffset, type, dataReader.getAMPeakSpeed());
			short pmPeakSpeed = defaults.applyAllUpdates(m_mapKey, arcOffset, type, dataReader.getPMPeakSpeed());
			short offPeakSpeed = defaults.applyAllUpdates(m_mapKey, arcOffset, type, dataReader.getOffPeakSpeed());
			short nightSpeed = defaults.applyAllUpdates(m_mapKey, arcOffset, type, dataReader.getNightSpeed());

			RestrictionCollection restrictions = new RestrictionCollection(ltrDataReader.getRestrictionSetting(), lrsDataReader.getLRSAttributes());
			container.addArc(m_mapKey, arcOffset, dataReader.getStartLongitude(), dataReader.getStartLatitude(), dataReader.getStartLevel(),
							dataReader.getEndLongitude(), dataReader.getEndLatitude(), dataReader.getEndLevel(), type, dataReader.getTravelDirection(), dataReader.getDistance(),
							speed, amPeakSpeed, pmPeakSpeed, offPeakSpeed, nightSpeed, restrictions, ltrOffset, lrsOffset, dataReader.isToll());
		}
	}
}
