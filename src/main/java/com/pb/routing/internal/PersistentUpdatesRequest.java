package com.pb.routing.internal;

import com.pb.routing.internal.update.Update;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Encapsulates a persistent updates request: updates to apply, a request to restore
 * the defaults, or a request to read stored updates with optional filters.
 * Updates and restoring defaults are mutually exclusive.
 */
public final class PersistentUpdatesRequest implements Serializable {

    /** uid for serialization */
    private static final long serialVersionUID = 1L;
    
	/**
	 * All fields have defaults, so a new request neither applies nor reads anything.
	 */
	private boolean m_fromMiTraffic = false;
	/**
	 * Empty, not null, so setRestoreDefaults can test its length.
	 */
	private Update[] m_updates = new Update[0];
    private boolean m_restoreDefaults = false;
    /**
     * Becomes true only through setReadUpdateType; there is no setter that clears it.
     */
    private boolean m_readUpdates;
    private String m_readUpdateType;
    private int[] m_mapKey = new int[0];
    private int[] m_offSet = new int[0];
    /**
     * Empty set, array and array mean no filter was given.
     */
    private Set<Integer> m_roadType = new HashSet<>();

    /**
	 * Indicates whether the updates have come from MI traffic.
	 * @param value true if the updates were created from traffic updates
	 */
	public void setFromMiTraffic(boolean value) {
		m_fromMiTraffic = value;
	}

	/**
	 * Indicates whether the updates came from MI traffic.
	 * @return true if the updates were created from traffic updates. Defaults to false.
	 */
	public boolean getFromMiTraffic() {
		return m_fromMiTraffic;
	}
	
	
    /**
     * Sets the updates to be applied for this request.
     *
     * @param updates the array of updates, must not be null
     * @throws IllegalStateException if restoring the defaults has been requested
     * @see #getUpdates()
     * @see #setRestoreDefaults(boolean)
     * @see #getRestoreDefaults()
     */
    public void setUpdates(Update[] updates)
    {
    	// Updates and restore defaults exclude each other; once restore is set, updates are
    	// refused even if empty.
    	if(m_restoreDefaults)
    	{
    		throw new IllegalStateException();
    	}
        // The array is kept as passed; changes the caller makes later are seen here.
        m_updates = updates;
    }
    
	    /**
	     * Gets the updates to be applied in the next request.
	     *
	     * @return the updates; empty by default
	     */
	    public Update[] getUpdates()
	    {
	        return m_updates;
	    }

	    /**
	     * Indicates whether the next request will replace existing updates with no
	     * updates, restoring all previous changes.
	     * @param restore true if the next request will replace existing typed and custom updates
	     * with no updates or false if the next request will not replace any updates
	     * @throws IllegalStateException if updates have already been set
	     */
	    public void setRestoreDefaults(boolean restore)
    {
    	// Refused once a non-empty updates array is set, whatever the value of restore, including
    	// false.
    	if(m_updates.length != 0)
    	{
    		throw new IllegalStateException();
    	}
    	m_restoreDefaults = restore;
    }

    /**
     * Gets whether existing updates will be cleared during the next request. Default is false.
     * @return true if the next request will replace existing typed and custom updates with no
     * updates or false if the next request will not replace any updates
     */
    public boolean getRestoreDefaults()
    {
        return m_restoreDefaults;
    }
    
    @Override
    public String toString()
    {
        // The result is not used; this always returns an empty string.
        System.getProperty("line.separator");
        StringBuffer sb = new StringBuffer();
        return sb.toString();
    }

    /**
     * Indicates whether the request is for reading updates. Default is false
     * @return True if request is for reading updates, false otherwise
     */
    public boolean isReadUpdates()
    {
        return m_readUpdates;
    }

    /**
     * Gets the type of updates to read; valid values are ALL, RoadType and Segment.
     * @return String that specifies the type of updates to be retrieved
     */
    public String getReadUpdateType()
    {
        return m_readUpdateType;
    }

    /**
     * Sets the type of updates to retrieve, either 'RoadType', 'Segment'
     * or 'ALL', and marks the request as one for reading updates.
     * @param type String value that specifies the type of updates to be read
     */
    public void setReadUpdateType(String type)
    {
        m_readUpdateType = type;
        // Setting a type, even a blank one, marks the request as a read; readUpdates then rejects
        // blank types.
        m_readUpdates = true;
    }

    /**
     * Gets the road types used for filtering.
     * @return Road Types to be filtered
     */
	public Set<Integer> getRoadTypes() {
		return m_roadType;
	}

	/**
	 * Sets the road types used for filtering.
	 * @param roadType set of the road types to be filtered
	 */
	public void setRoadTypes(Set<Integer> roadType) {
		m_roadType = roadType;
	}

    /**
     * Gets the map keys used for filtering segments.
     * @return MapKey
     */
	public int[] getMapKey() {
		return m_mapKey;
	}

	/**
	 * Sets the map keys used for filtering segments.
	 * @param mapKey int array of the map key of the segments to be used for filtering
	 */
	public void setMapKey(int[] mapKey) {
		m_mapKey = mapKey;
	}

    /**
     * Gets the offsets used for filtering segments.
     * @return Offset
     */
	public int[] getOffSet() {
		return m_offSet;
	}

	/**
	 * Sets the offsets used for filtering segments.
	 * @param offSet int array specifying the offset to be used for filtering segments
	 */
	public void setOffSet(int[] offSet) {
		m_offSet = offSet;
	}
}
