package com.pb.routing.internal.engine.network.update;

import com.pb.routing.engine.exceptions.DataAccessException;
import com.pb.routing.internal.engine.io.UpdatesWriter;

import java.util.Arrays;

/**
 * A map from unique arc IDs to ArcUpdates which contain speed, type, and exclusion overrides.
 * The unique arc IDs themselves are composed of the routing arc's map ID and offset
 * which together uniquely specify this arc.
 */
final class ArcOverrides {
    /**
     * Capacities stay powers of two, so "hash & (length - 1)" gives a valid bucket index.
     */
    private static final int DEFAULT_HASH_CAPACITY = 32;
    /**
     * With a load factor above 1, each chain holds 1.5 entries on average before the table grows;
     * 32 buckets grow at 48 keys.
     */
    private static final float DEFAULT_LOAD_FACTOR = 1.5f;

    /**
     * m_updates is filled densely from 0 to m_keyCount - 1, in insertion order.
     */
    private ArcUpdate[] m_updates; // these are all the overriden arcs
    private int m_keyCount;         // number of overriden arcs in us
    /**
     * m_keyPointer[i] is the next entry in the same bucket chain as entry i; a negative value ends
     * the chain.
     */
    private int[] m_keyPointer;     // hash list
    /**
     * Each bucket holds the index of its first entry, or Integer.MIN_VALUE when it is empty.
     */
    private int[] m_hashTable;      // hash table
    private int m_threshold;        // size threshold to trigger grow
    /**
     * m_overrideCount counts the stored entries that are not default; a zero lets the getters skip
     * the lookup entirely.
     */
    private int m_overrideCount;    // the number of non-default updates in us

    public ArcOverrides() {
        m_updates = new ArcUpdate[DEFAULT_HASH_CAPACITY];
        m_keyPointer = new int[DEFAULT_HASH_CAPACITY];
        m_hashTable = new int[DEFAULT_HASH_CAPACITY];
        m_threshold = DEFAULT_HASH_CAPACITY;
        m_overrideCount = 0;

        Arrays.fill(m_hashTable, Integer.MIN_VALUE);
        Arrays.fill(m_keyPointer, Integer.MIN_VALUE);
        Arrays.fill(m_updates, null);
    }

    /**
     * Set the speed of the arc given by its map and offset key.
     * @param mapKey
     * @param arcOffset
     * @param speed
     */
    public void setSpeed(int mapKey, int arcOffset, short speed) {
        // Short.MIN_VALUE means "no speed", so rejecting negatives keeps that sentinel from being
        // stored as a speed.
        if(speed < 0) { // also implicity checks for Short.MIN_VALUE as a parameter
            throw new IllegalArgumentException();
        }

        // findInsert creates an entry even when the override turns out default; trimToSize later
        // drops such entries.
        int index = findInsert(mapKey, arcOffset);
        boolean wasDefault = m_updates[index].isDefault();

        m_updates[index].setSpeed(speed);

        // are we adding an actual override?
        if(wasDefault && !m_updates[index].isDefault()) {
            ++m_overrideCount;
        }

        // are we clearing an override?
        else if(!wasDefault && m_updates[index].isDefault()) {
            --m_overrideCount;
        }
    }

    public void clearSpeed(int mapKey, int arcOffset) {
        // search if we currently have an entry for the arc, if we don't then one is created
        int index = findInsert(mapKey, arcOffset);
        boolean wasDefault = m_updates[index].isDefault();

        m_updates[index].clearSpeed();

        // are we adding an actual override?
        if(wasDefault && !m_updates[index].isDefault()) {
            ++m_overrideCount;
        }

        // are we clearing an override?
        else if(!wasDefault && m_updates[index].isDefault()) {
            --m_overrideCount;
        }
    }

    /**
     * Get the speed of the arc given by its map and offset key.
     * @param mapKey
     * @param arcOffset
     * @return If Short.MIN_VALUE, no speed update has been set, otherwise the speed update.
     */
    public short getSpeed(int mapKey, int arcOffset) {
        // Short.MIN_VALUE is returned when the arc has no entry or no speed set.
        short result = Short.MIN_VALUE;

        if(m_overrideCount > 0) {
            // search if we currently have an entry for the arc
            int index = find(mapKey, arcOffset);

            if(index >= 0) {
                result = m_updates[index].getSpeed();
            }
        }

        return result;
    }

    /**
     * Similarly to speed, this is an arc and map specific override of an arc's type.
     * @param mapKey
     * @param arcOffset
     * @param type
     */
    public void setType(int mapKey, int arcOffset, byte type) {
        // search if we currently have an entry for the arc, if we don't then just create on
        int index = findInsert(mapKey, arcOffset);
        boolean wasDefault = m_updates[index].isDefault();

        m_updates[index].setType(type);

        // are we adding an actual override?
        if(wasDefault && !m_updates[index].isDefault()) {
            ++m_overrideCount;
        }

        // are we clearing an override?
        else if(!wasDefault && m_updates[index].isDefault()) {
            --m_overrideCount;
        }
    }

    public void clearType(int mapKey, int arcOffset) {
        // search if we currently have an entry for the arc, if we don't then one is created
        int index = findInsert(mapKey, arcOffset);
        boolean wasDefault = m_updates[index].isDefault();

        m_updates[index].clearType();

        // are we adding an actual override?
        if(wasDefault && !m_updates[index].isDefault()) {
            ++m_overrideCount;
        }

        // are we clearing an override?
        else if(!wasDefault && m_updates[index].isDefault()) {
            --m_overrideCount;
        }
    }

    /**
     * Get for the arc given by its map and offset key the arc type.
     * @param mapKey
     * @param arcOffset
     * @return If Byte.MIN_VALUE, no type override has been set, otherwise the type override.
     */
    public byte getType(int mapKey, int arcOffset) {
        if(m_overrideCount > 0) {
            // search if we currently have an entry for the arc
            int index = find(mapKey, arcOffset);

            if(index >= 0) {
                return m_updates[index].getType();
            }
        }

        return Byte.MIN_VALUE;    // implicitly null means nothing
    }

    /**
     * Set whether we need to exclude the arc given by its map and offset key from our calculation
     * of the shortest path.
     * @param mapKey
     * @param arcOffset
     * @param exclude
     */
    public void setExclude(int mapKey, int arcOffset, boolean exclude) {
        // search if we currently have an entry for the arc, if we don't then just create on
        int index = findInsert(mapKey, arcOffset);
        boolean wasDefault = m_updates[index].isDefault();

        m_updates[index].setExclude(exclude);

        // are we adding an actual override?
        if(wasDefault && !m_updates[index].isDefault()) {
            ++m_overrideCount;
        }

        // are we clearing an override?
        else if(!wasDefault && m_updates[index].isDefault()) {
            --m_overrideCount;
        }
    }

    /**
     * Get for the arc given by its map and offset key whether we need to exclude this arc from
     * our calculation of the shortest path.
     * @param mapKey
     * @param arcOffset
     * @return false if false or no entry at all in us.
     */
    public boolean getExclude(int mapKey, int arcOffset) {
        if(m_overrideCount > 0) {
            // search if we currently have an entry for the arc
            int index = find(mapKey, arcOffset);

            if(index >= 0) {
                return m_updates[index].getExclude();
            }
        }

        return false;    // implicitly null means nothing
    }

    public void writeUpdates(UpdatesWriter writer) throws DataAccessException {
        // Only indices below m_keyCount hold entries, so the slots after them are never visited.
        for(int i = 0; i < m_keyCount; i++) {
            ArcUpdate update = m_updates[i];

            if(!update.isDefault()) {
                writer.writeArcOverride(update);
            }
        }
    }

    public ArcOverrides deepCopy() {
        ArcOverrides copy = new ArcOverrides();

        // The entries are copied one by one, so later changes to the copy leave this instance
        // untouched.
        copy.m_updates = new ArcUpdate[m_updates.length];
        for(int i = 0; i < m_updates.length; i++) {
            ArcUpdate update = m_updates[i];
            if(update != null) {
                copy.m_updates[i] = update.deepCopy();
            }
        }

        copy.m_keyCount = m_keyCount;
        copy.m_keyPointer = new int[m_keyPointer.length];
        System.arraycopy(m_keyPointer, 0, copy.m_keyPointer, 0, m_keyPointer.length);
        copy.m_hashTable = new int[m_hashTable.length];
        System.arraycopy(m_hashTable, 0, copy.m_hashTable, 0, m_hashTable.length);
        copy.m_threshold = m_threshold;
        copy.m_overrideCount = m_overrideCount;
        return copy;
    }

    public boolean getHasUpdates() {
        return m_overrideCount > 0;
    }

    public void trimToSize() {
        // Trimming happens only when some stored entries are default; those entries are dropped
        // and the rest are compacted.
        if(m_overrideCount < m_keyCount) {
            int trueUpdateCount = m_overrideCount;
            // For example, 40 overrides give 64 slots, the smallest doubling of 32 that is above
            // the count.
            int newHashSize = DEFAULT_HASH_CAPACITY;
            while(trueUpdateCount >= newHashSize) {
                newHashSize *= 2;
            }

            int newUpdateCtr = 0;
            ArcUpdate[] newUpdates = new ArcUpdate[newHashSize];
            for(int i = 0; i < m_updates.length; i++) {
                ArcUpdate update = m_updates[i];

                // we don't store defaults in our arc override containers
                if(update != null && !update.isDefault()) {
                    newUpdates[newUpdateCtr++] = update;
                }
            }
            m_updates = newUpdates;
            m_keyCount = trueUpdateCount;

            // set up fresh hash tables to start hashing new nodes
            m_keyPointer = new int[newHashSize];
            Arrays.fill(m_keyPointer, Integer.MIN_VALUE);
            // resize rebuilds every chain from the compacted entries, which replaces the stale
            // indices.
            resize(newHashSize);     // recompute hash with current key count.

            // re-expand index as needed
            while(m_keyCount >= m_threshold) {
                resize(2*m_hashTable.length);
            }
        }
    }

    /**
     * Find an entry in our internal ArcOverride data structure for the given arc (map + offset).
     * Returns either the index of that entry or Integer.MIN_VALUE if none could be found.
     * @param mapKey
     * @param arcOffset
     * @return the index of the entry, or Integer.MIN_VALUE
     */
    private int find(int mapKey, int arcOffset) {
        int hashIndex = hash(mapKey, arcOffset) & (m_hashTable.length - 1);
        // The walk stops at a negative link, which is the Integer.MIN_VALUE end of the chain.
        for(int i = m_hashTable[hashIndex]; i >= 0; i = m_keyPointer[i]) {
            if(mapKey == m_updates[i].getMapKey() && arcOffset == m_updates[i].getOffset()) {
                return i;
            }
        }

        return Integer.MIN_VALUE;
    }

    private int findInsert(int mapKey, int arcOffset) {
        // find the pointer to this key
        int hashIndex = hash(mapKey, arcOffset) & (m_hashTable.length - 1);

        // first look to see if the key has already been stored
        for(int i = m_hashTable[hashIndex]; i >= 0; i = m_keyPointer[i]) {
            if(mapKey == m_updates[i].getMapKey() && arcOffset == m_updates[i].getOffset()) {
                return i;
            }
        }

        // not found so insert
        int result = m_keyCount;
        // The capacity must be ensured before any array is written at index m_keyCount.
        ensureKeyCapacity(m_keyCount + 1);
        m_updates[m_keyCount] = new ArcUpdate(mapKey, arcOffset);
        // The new entry goes at the head of its bucket's chain.
        m_keyPointer[m_keyCount] = m_hashTable[hashIndex];
        m_hashTable[hashIndex] = m_keyCount;
        m_keyCount++;
        if(m_keyCount >= m_threshold) {
            resize(2*m_hashTable.length);
        }

        return result;
    }

    private void resize(int newSize) {
        // begin with an array of negative pointers to negative keys
        m_hashTable = new int[newSize];
        Arrays.fill(m_hashTable, Integer.MIN_VALUE);

        // now we can start inserting nodes into the hash table
        for(int i = 0; i < m_keyCount; i++) {
            int hashIndex = hash(m_updates[i].getMapKey(),
                    m_updates[i].getOffset()) & (m_hashTable.length - 1);
            m_keyPointer[i] = m_hashTable[hashIndex];
            m_hashTable[hashIndex] = i;
        }
        // For example, 64 buckets give a threshold of 96 keys.
        m_threshold = (int) (newSize * DEFAULT_LOAD_FACTOR);
    }

    /**
     * Generate a hash value based on a arc's map and offset keys.
     * @param mapKey
     * @param arcOffset
     * @return the hash value
     */
    private int hash(int mapKey, int arcOffset) {
        int result = 17;

        // The int arithmetic may overflow and produce a negative hash; masking with length - 1
        // still gives a valid index.
        result = 37 * result + mapKey;
        result = 37 * result + arcOffset;
        return result;
    }

    private void ensureKeyCapacity(int reqCapacity) {
        int oldCapacity = m_updates.length;

        if(reqCapacity > oldCapacity) {
            // Doubling preserves the power-of-two capacity that trimToSize also uses.
            int newCapacity = oldCapacity * 2;

            ArcUpdate[] newUpdates = new ArcUpdate[newCapacity];
            System.arraycopy(m_updates, 0, newUpdates, 0, oldCapacity);
            m_updates = newUpdates;
            Arrays.fill(m_updates, oldCapacity, newCapacity, null);

            int[] newKeyPointer = new int[newCapacity];
            System.arraycopy(m_keyPointer, 0, newKeyPointer, 0, oldCapacity);
            m_keyPointer = newKeyPointer;
            Arrays.fill(m_keyPointer, oldCapacity, newCapacity, Integer.MIN_VALUE);
        }
    }
}
