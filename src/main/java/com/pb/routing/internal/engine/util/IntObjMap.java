package com.pb.routing.internal.engine.util;

import java.util.Arrays;

/**
 * A Map implementation with integer keys.
 *
 */
public final class IntObjMap {
    private static final int   DEFAULT_HASH_CAPACITY = 8;
    private static final float DEFAULT_LOAD_FACTOR   = 1.5f;

    private int[] m_key;
    private Object[] m_value;
    private int m_keyCount;
    private int[] m_keyPointer;
    private int[] m_hashTable;
    private int m_threshold;

    /**
     * Instantiates a default instance, with initial capacity of 8
     */
    public IntObjMap() {
        m_key = new int[DEFAULT_HASH_CAPACITY];
        m_value = new Object[DEFAULT_HASH_CAPACITY];
        m_keyPointer = new int[DEFAULT_HASH_CAPACITY];
        m_hashTable = new int[DEFAULT_HASH_CAPACITY];
        m_threshold = DEFAULT_HASH_CAPACITY;
        Arrays.fill(m_hashTable,-1);
        Arrays.fill(m_keyPointer,-1);
    }

    /** Copy Constructor */
    public IntObjMap(final IntObjMap map) {
        m_key = new int[map.m_key.length];
        m_value = new Object[map.m_value.length];
        m_keyPointer = new int[map.m_keyPointer.length];
        m_hashTable = new int[map.m_hashTable.length];
        System.arraycopy(map.m_key,0,m_key,0,map.m_key.length);
        System.arraycopy(map.m_value,0,m_value,0,map.m_value.length);
        System.arraycopy(map.m_keyPointer,0,m_keyPointer,0,map.m_keyPointer.length);
        System.arraycopy(map.m_hashTable,0,m_hashTable,0,map.m_hashTable.length);        
        m_keyCount = map.m_keyCount;
        m_threshold = map.m_threshold;
    }

    /**
     * Put a key into the map, with its associated Object value.  If the
     * key already exists, then the object will serve as the new value.
     *
     * @param key   the key.
     * @param value the value.
     */
    public void put(final int key, final Object value) {
        // Bucket index masks with length minus one, so the hash table length must stay a power of
        // two; it starts at 8 and only ever doubles.
        int hashIndex = hash(key) & (m_hashTable.length - 1);
        for(int i=m_hashTable[hashIndex]; i >= 0; i=m_keyPointer[i]) {
            // A key already present, even one mapped to null, has its value replaced.
            if (key == m_key[i]) {
                m_value[i] = value;
                return;
            }
        }
        // Entries are appended at index m_keyCount and chained by prepending, so each bucket is
        // walked newest first.
        ensureKeyCapacity(m_keyCount + 1);
        m_key[m_keyCount] = key;
        m_value[m_keyCount] = value;
        m_keyPointer[m_keyCount] = m_hashTable[hashIndex];
        m_hashTable[hashIndex] = m_keyCount;
        m_keyCount++;
        // Threshold starts at the table size and then becomes 1.5 times the new size, e.g. 8
        // entries grow the table to 16 and the next threshold is 24.
        if(m_keyCount >= m_threshold){
            resize(2*m_hashTable.length);
        }
    }

    /** Find the key through hashing.
     * @param key The input key.
     * <br><b>NOTE: </b> This method could return<code> null</code> for a key if there is no
     * mapping associated with it.
     *  @return The object if found, otherwise <code>null</code>.
     */
    public Object get(final int key){
        Object result = null;
        int hashIndex = hash(key) & (m_hashTable.length - 1);
        // Returns the first match in the chain, which is the newest entry for the key, so a null
        // from here can mean absent or mapped to null.
        for(int i=m_hashTable[hashIndex]; i>=0; i=m_keyPointer[i]){
            if (key == m_key[i]) {
                result =  m_value[i];
                break;
            }
        }
        return result;
    }

    public int size() {
        return m_keyCount;
    }

    /** Resize the Hash indexes.
     *
     * @param  newSize The new size of the Index.
     */
    private void resize(final int newSize) {
        // Only the bucket heads and chain links are rebuilt; the key and value arrays stay in
        // insertion order.
        m_hashTable  = new int[newSize] ;
        Arrays.fill(m_hashTable, -1);
        for(int i = 0 ; i < m_keyCount ; i++) {
            int hashIndex = hash(m_key[i]) & (m_hashTable.length - 1);
            m_keyPointer[i] = m_hashTable[hashIndex];
            m_hashTable[hashIndex] = i;
        }
        m_threshold = (int)(newSize*DEFAULT_LOAD_FACTOR);
    }
    /**
     * A simple hashCode function
     * @param key Key to hash.
     * @return Hash value for the key.
     */
    private int hash(final int key) {
        int result = 17;
        // Int overflow wraps silently, and the mask keeps the low bits, so negative keys still
        // index within range.
        result = 37 * result + key;
        return result;
    }

    /**
     * Increases the capacity of this set if necessary, to ensure
     * that it can hold at least the number of elements specified by
     * the minimum capacity argument.
     *
     * @param   reqCapacity   the desired minimum capacity.
     */
    private void ensureKeyCapacity(final int reqCapacity) {
        int oldCapacity = m_key.length;
        if (reqCapacity > oldCapacity) {
            // Doubling from m_keyCount+1 is enough because entries are only added one at a time.
            int newCapacity = oldCapacity * 2;
            int[] newKey = new int[newCapacity];
            System.arraycopy(m_key, 0, newKey, 0, oldCapacity);
            m_key = newKey;
            Object[] newValue = new Object[newCapacity];
            System.arraycopy(m_value, 0, newValue, 0, oldCapacity);
            m_value = newValue;
            int[] newKeyPointer = new int[newCapacity];
            System.arraycopy(m_keyPointer, 0, newKeyPointer, 0, oldCapacity);
            m_keyPointer = newKeyPointer;
            Arrays.fill(m_keyPointer, oldCapacity, newCapacity, -1);
        }
    }
}
