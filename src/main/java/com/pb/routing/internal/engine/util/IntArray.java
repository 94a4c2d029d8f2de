/*
 * Growable list of primitive ints backed by an array whose length is the capacity, with m_count
 * marking how many leading slots are in use. Every add passes through ensureCapacity before
 * writing. remove, retainAll and clear adjust m_count, and contains, asArray and toString ignore
 * slots from m_count up.
 */
package com.pb.routing.internal.engine.util;

public final class IntArray
{
    private static final int DEFAULT_CAPACITY = 10;

    /**
     * Backing store whose length is the capacity; only the first m_count slots hold values.
     */
    private int[] m_data;

    private int m_count = 0;

    public IntArray()
    {
        this(DEFAULT_CAPACITY);
    }

    public IntArray(int initSize)
    {
        m_data = new int[initSize];
    }

    public void add(int val)
    {
        ensureCapacity(m_count + 1);
        m_data[m_count] = val;
        m_count++;
    }

    public void add(IntArray vals)
    {
        // Reads the other list's backing array directly but copies only its first m_count values,
        // so its spare capacity is never added.
        add(vals.m_data, vals.m_count);
    }

    public void add(int[] vals)
    {
        add(vals, vals.length);
    }

    private void add(int[] vals, int count)
    {
        ensureCapacity(m_count + count);
        System.arraycopy(vals, 0, m_data, m_count, count);
        m_count += count;
    }

    public int length()
    {
        return m_count;
    }

    /**
     * The index is checked only against the backing array's length, so callers must keep it below
     * length() to get a stored value.
     */
    public int get(int index)
    {
        return m_data[index];
    }

    public void set(int index, int value)
    {
        m_data[index] = value;
    }

    public boolean contains(int value)
    {
        for (int i = 0; i < m_count; ++i)
        {
            if (value == m_data[i]) { return true; }
        }

        return false;
    }

    /**
     * Shifts later values one slot left: removing index 0 from [4,7,9] moves 2 values and leaves
     * [7,9]. Removing the last value moves nothing and only shrinks the count.
     */
    public int remove(int index)
    {
        int result = m_data[index];

        // remove the value from the underlying array - shift the elements down.
        int numMoved = m_count - index - 1;
        if (numMoved > 0)
        {
            System.arraycopy(m_data, index + 1, m_data, index, numMoved);
        }

        m_count--;
        return result;
    }

    public void retainAll(IntArray vals)
    {
        retainAll(vals.m_data, vals.m_count);
    }

    public void retainAll(int[] vals)
    {
        retainAll(vals, vals.length);
    }

    public void clear()
    {
        // Drops the old array and goes back to the default capacity of 10 instead of keeping a
        // large one.
        m_data = new int[DEFAULT_CAPACITY];
        m_count = 0;
    }

    private void retainAll(int[] vals, int count)
    {
        // The result keeps the order and duplicates of vals, not of this list. It has at most
        // count entries, which can exceed the current capacity, so the array holds both.
        int[] newData = new int[Math.max(m_data.length, count)];
        int newDataCount = 0;

        // contains still reads the old array here because m_data is swapped only after the loop.
        // For this list [1,2] and vals [2,2,3], the result is [2,2].
        for (int i = 0; i < count; ++i)
        {
            if (contains(vals[i]))
            {
                newData[newDataCount++] = vals[i];
            }
        }

        m_data = newData;
        m_count = newDataCount;
    }

    public int[] asArray()
    {
        int[] result = new int[m_count];
        System.arraycopy(m_data, 0, result, 0, m_count);
        return result;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer("[");
        for (int i = 0; i < m_count; ++i)
        {
            sb.append(m_data[i]);
            sb.append(',');
        }
        // drop the trailing separator, if any
        if (m_count > 0)
        {
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append("]");
        
        return sb.toString();
    }

    private void ensureCapacity(int reqCapacity)
    {
        int oldCapacity = m_data.length;
        if (reqCapacity > oldCapacity)
        {
            // Grows to one and a half times the old capacity or to the exact need, whichever is
            // larger. Adding an eleventh value at capacity 10 gives 15, while adding 20 values to
            // an empty list of capacity 10 gives 20.
            int newCapacity = (int)Math.max(oldCapacity * 1.5, reqCapacity);
            int[] newData = new int[newCapacity];
            System.arraycopy(m_data, 0, newData, 0, oldCapacity);
            m_data = newData;
        }
    }
}
