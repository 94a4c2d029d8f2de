package com.pb.routing.internal.engine.util;

import java.util.Arrays;

/**
 * A simple set implementation of integers which uses sparsely populated array as internal hashtable.
 * <p>
 *
 */
public final class IntSet {

    private static final int DEFAULT_HASH_CAPACITY = 64;
    private static final float DEFAULT_LOAD_FACTOR = 1.5f;

    private int[] m_val;
    private int m_count;
    private int[] m_hashPointer;
    private int[] m_hashTable;
    private int m_threshold;

    /**
     * Constructor, with initial capacity of 64.
     */
    public IntSet() {
        m_val = new int[DEFAULT_HASH_CAPACITY];
        m_hashPointer = new int[DEFAULT_HASH_CAPACITY];
        m_hashTable = new int[DEFAULT_HASH_CAPACITY];
        m_threshold = DEFAULT_HASH_CAPACITY;
        Arrays.fill(m_hashTable, -1);
        Arrays.fill(m_hashPointer, -1);
    }

    /**
     * Add an int to the collection.
     *
     * @param val the int to add to the collection.
     */
    public void add(final int val) {
        // Mask requires a power-of-two table; it starts at 64 and only doubles.
        int hashIndex = hash(val) & (m_hashTable.length - 1);
        for (int i = m_hashTable[hashIndex]; i >= 0; i = m_hashPointer[i]) {
            // Duplicates are ignored, so m_count counts distinct values.
            if (val == m_val[i]) {
                return;
            }
        }
        ensureCapacity(m_count + 1);
        m_val[m_count] = val;
        m_hashPointer[m_count] = m_hashTable[hashIndex];
        m_hashTable[hashIndex] = m_count;
        m_count++;
        // Growth runs at 64 values, then at 1.5 times each new size, e.g. table 128 gives a
        // threshold of 192.
        if (m_count >= m_threshold) {
            resize(2 * m_hashTable.length);
        }
    }

    /**
     * Get the size of collection.
     *
     * @return size
     */
    public int size() {
        return m_count;
    }

    /**
     * Check for the existance of given int the collection.
     *
     * @param val the int to check for.
     * @return <code>true</code> if the given int exists in the collection otherwise <code>false</code>.
     */
    public boolean contains(final int val) {
        int hashIndex = hash(val) & (m_hashTable.length - 1);
        for (int i = m_hashTable[hashIndex]; i >= 0; i = m_hashPointer[i]) {
            if (val == m_val[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copy the values in the collection into a new array and return it.
     *
     * @return the populated int array.
     */
    public int[] getValues() {
        // Values come back in insertion order, and the result has length zero when the set is
        // empty.
        int[] result = new int[m_count];
        System.arraycopy(m_val, 0, result, 0, m_count);
        return result;
    }

    /**
     * Resize the indexes.
     *
     * @param newSize The new size of the indexes.
     */
    private void resize(final int newSize) {
        m_hashTable = new int[newSize];
        Arrays.fill(m_hashTable, -1);
        for (int i = 0; i < m_count; i++) {
            // Values keep their slots; only the chains are rebuilt for the new mask.
            int hashIndex = hash(m_val[i]) & (m_hashTable.length - 1);
            m_hashPointer[i] = m_hashTable[hashIndex];
            m_hashTable[hashIndex] = i;
        }
        m_threshold = (int) (newSize * DEFAULT_LOAD_FACTOR);
    }

    /**
     * A simple hashCode function.
     *
     * @param val Key to hash.
     * @return Hash value for the key.
     */
    private int hash(final int val) {
        int result = 17;
        result = 37 * result + val;
        return result;
    }

    /**
     * Increases the capacity of this set if necessary, to ensure that it can hold at least the number of elements
     * specified by the minimum capacity argument.
     *
     * @param reqCapacity the desired minimum capacity.
     */
    private void ensureCapacity(final int reqCapacity) {
        int oldCapacity = m_val.length;
        if (reqCapacity > oldCapacity) {
            int newCapacity = oldCapacity * 2;
            int[] newVal = new int[newCapacity];
            System.arraycopy(m_val, 0, newVal, 0, oldCapacity);
            m_val = newVal;
            int[] newHashPointer = new int[newCapacity];
            System.arraycopy(m_hashPointer, 0, newHashPointer, 0, oldCapacity);
            m_hashPointer = newHashPointer;
            Arrays.fill(m_hashPointer, oldCapacity, newCapacity, -1);
        }
    }

}
