/*
 * Decodes a binary stream of vehicle restriction records per edge. The constructor reads a header
 * holding a version short and a table of attribute records into m_table. Each readNext call then
 * reads one edge: a count byte followed by that many short indices into the table, giving a map
 * keyed by vehicle type. m_position counts every byte consumed, so setTile and position can work
 * out how far to skip. The stream only moves forward.
 */
package com.pb.routing.internal.engine.io;

import com.mapinfo.midev.unit.Length;
import com.mapinfo.midev.unit.LinearUnit;
import com.pb.routing.common.Weight;
import com.pb.routing.engine.exceptions.DataAccessException;
import com.pb.routing.enums.VehicleType;
import com.pb.routing.internal.common.LRSAttributes;
import com.pb.routing.internal.engine.EngineErrorCodes;
import com.pb.routing.unit.WeightUnit;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * The Class LRSStreamReaderImpl.
 */
final class LRSStreamReaderImpl extends MapIO implements LRSStreamReader {
    private File m_lrsFile;

    private final int[] m_tileBegOffsets;

    private final DataInputStream m_in;

    /**
     * Byte offset from the start of the stream, header included. Every read adds its size here, or
     * later skips land at the wrong place.
     */
    private long m_position;

    private Map<VehicleType, LRSAttributes> m_attributes;

    /**
     * Attribute records from the header, in file order. readNext hands out these same instances,
     * so edges that use the same index share one object.
     */
    private LRSAttributes[] m_table;

    /**
     * Instantiates a new LRS stream reader.
     * 
     * @param in
     *            the in
     * @param tileBegOffsets
     *            the tile beg offsets
     * @throws DataAccessException
     *             the data access exception
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    public LRSStreamReaderImpl(InputStream in, int[] tileBegOffsets) throws DataAccessException, IOException {
        // This constructor leaves m_lrsFile null, so a version mismatch reports a null file.
        m_in = new DataInputStream(in);
        m_tileBegOffsets = tileBegOffsets;
        m_attributes = Collections.emptyMap();
        m_position = 0;
        try {
            // The header must be read before any readNext, because it fills m_table.
            readHeader();
        } catch (IOException e) {
            throw new DataAccessException(EngineErrorCodes.ERROR_READING_FILE, new Object[] { null }, e);
        }
    }

    /**
     * Instantiates a new LRS stream reader.
     * 
     * @param lrsFile
     *            the LRS file
     * @param tileBegOffsets
     *            the tile beg offsets
     * @throws DataAccessException
     *             the data access exception
     */
    public LRSStreamReaderImpl(File lrsFile, int[] tileBegOffsets) throws DataAccessException {

        m_lrsFile = lrsFile;
        m_tileBegOffsets = tileBegOffsets;
        m_in = openLRSFile(lrsFile);
        m_position = 0;
        m_attributes = Collections.emptyMap();

        try {
            readHeader();
        } catch (IOException e) {
            // The stream is closed here because the caller never gets the object and so cannot
            // close it.
            IOUtils.closeQuietly(m_in);
            throw new DataAccessException(EngineErrorCodes.ERROR_READING_FILE, new Object[] { lrsFile }, e);
        }
    }

    /**
     * Read next.
     * 
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    @Override
    public void readNext() throws IOException {
        // Read the number of LRS attributes for current edge
        int numRecords = m_in.readByte();
        m_position += 1;

        // readByte is signed, so stored counts from 128 to 255 arrive as negative values and are
        // rejected. That limits each edge to 127 records.
        if (numRecords < 0) {
            throw new IOException("Invalid LRS record count: " + numRecords);
        }

        if (numRecords == 0) {
            m_attributes = Collections.emptyMap();
        } else {
            m_attributes = new HashMap<VehicleType, LRSAttributes>(numRecords);
            for (int i = 0; i < numRecords; i++) {
                short index = m_in.readShort();
                m_position += 2;
                // With a table of 3 records, only the indices 0, 1 and 2 pass. An index of 3 or
                // any negative short throws.
                if (index < 0 || index >= m_table.length) {
                    throw new IOException("Invalid LRS table index: " + index);
                }
                LRSAttributes attributes = m_table[index];
                // If two indices name the same vehicle type, the later record replaces the earlier
                // one in the map.
                m_attributes.put(attributes.getVehicleType(), attributes);
            }
        }
    }

    /**
     * Gets the LRS attributes.
     * 
     * @return the LRS attributes
     */
    @Override
    public Map<VehicleType, LRSAttributes> getLRSAttributes() {
        return m_attributes;
    }

    /**
     * Sets the tile.
     * 
     * @param tileIndex
     *            the new tile
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    @Override
    public void setTile(int tileIndex) throws IOException {
        // Tile offsets come from the index file and are used in the same frame as m_position,
        // header bytes included.
        int newPosition = m_tileBegOffsets[tileIndex];
        // The skip distance is the target offset minus the bytes read so far. For example, with
        // m_position 120 and a tile offset of 500, it skips 380.
        m_in.skipBytes((int) (newPosition - m_position));
        m_position = newPosition;
    }

    /**
     * Sets the position of stream to the specified place.
     * 
     * @param newPosition
     *            the new position
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    @Override
    public void position(int newPosition) throws IOException {
        // Only forward moves work. The position grows by the number of bytes skipBytes reports, a
        // request for the current position does nothing, and a backward move throws because the
        // stream cannot rewind.
        if (newPosition > m_position) {
            m_position += m_in.skipBytes((int) (newPosition - m_position));
        } else {
            if (newPosition < m_position) {
                throw new IllegalStateException();
            }
        }
    }

    /**
     * Gets the position.
     * 
     * @return the position
     */
    @Override
    public int position() {
        return (int) m_position;
    }

    /**
     * Close.
     */
    @Override
    public void close() {
        IOUtils.closeQuietly(m_in);
    }

    private DataInputStream openLRSFile(File lrsFile) throws DataAccessException {
        try {
            return new DataInputStream(new BufferedInputStream(new FileInputStream(lrsFile)));
        } catch (FileNotFoundException e) {
            throw new DataAccessException(EngineErrorCodes.ERROR_READING_FILE, new Object[] { lrsFile }, e);
        }
    }

    private void readHeader() throws IOException, DataAccessException {
        // Read and check version number, and increment the current position
        final short version = m_in.readShort();
        // VERSION_400 is inherited from MapIO. A mismatch throws DataAccessException directly and
        // is not wrapped as an IOException.
        if (version != VERSION_400) {
            throw new DataAccessException(56002, new Object[] { m_lrsFile,
                    Short.valueOf(version) });
        }
        m_position += 2;

        // Read table size
        final int tableSize = m_in.readInt();
        m_position += 4;
        // A table size of zero gives an empty table, and then any record index in readNext is
        // rejected.
        if (tableSize < 0) {
            throw new IOException("Invalid LRS table size: " + tableSize);
        }

        // Read table records
        final List<LRSAttributes> table = new ArrayList<LRSAttributes>();
        for (int i = 0; i < tableSize; i++) {
            final LRSAttributes attributes = readAttribute();
            table.add(attributes);
        }
        m_table = table.toArray(new LRSAttributes[table.size()]);
    }

    private LRSAttributes readAttribute() throws IOException {
        // Each record takes 12 bytes: 1 for the vehicle type, 2 each for length, width and height,
        // 4 for weight and 1 for the setting. The masks make the byte and the shorts unsigned, so
        // the vehicle type is 0 to 255 and each dimension is 0 to 65535.
        final int vehicleTypeIndex = m_in.readByte() & 0xFF;
        m_position += 1;
        final int length = m_in.readShort() & 0xFFFF;
        m_position += 2;
        final int width = m_in.readShort() & 0xFFFF;
        m_position += 2;
        final int height = m_in.readShort() & 0xFFFF;
        m_position += 2;
        final int weight = m_in.readInt();
        m_position += 4;
        // This byte is not masked, so values above 127 come out negative and fail the check below.
        final int settingIndex = m_in.readByte();
        m_position += 1;

        final LRSAttributes.RestrictionSetting[] settings = LRSAttributes.RestrictionSetting.values();
        if (settingIndex < 0 || settingIndex >= settings.length) {
            throw new IOException("Invalid LRS restriction setting: " + settingIndex);
        }
        final LRSAttributes.RestrictionSetting setting = settings[settingIndex];

        final VehicleType[] vehicleTypes = VehicleType.values();
        if (vehicleTypeIndex >= vehicleTypes.length) {
            throw new IOException("Invalid LRS vehicle type: " + vehicleTypeIndex);
        }

        final LRSAttributes attributes = new LRSAttributes(vehicleTypes[vehicleTypeIndex]);

        // Zero means no limit is set. Other values are hundredths of a foot, so 1350 becomes 13.5
        // feet.
        if (length != 0) {
            attributes.setLength(new Length(length / 100.0, LinearUnit.FOOT));
        }

        if (width != 0) {
            attributes.setWidth(new Length(width / 100.0, LinearUnit.FOOT));
        }

        if (height != 0) {
            attributes.setHeight(new Length(height / 100.0, LinearUnit.FOOT));
        }

        // Weight is a signed whole number of pounds. Zero leaves the weight unset.
        if (weight != 0) {
            attributes.setWeight(new Weight(weight, WeightUnit.POUND));
        }

        attributes.setRestrictionSetting(setting);

        return attributes;
    }
}
