package com.pb.routing.internal.engine.network.update;

import com.pb.routing.engine.exceptions.DataAccessException;
import com.pb.routing.internal.engine.io.UpdatesWriter;

/**
 * Maintains all type overrides and has ability to do quick lookup when
 * routing.
 */
final class TypeOverrides
{
	/**
	 * One entry per non-negative byte value, 0 to 127; a negative type index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public TypeOverrides()
	{
		for(int i = 0; i < m_updates.length; ++i)
		{
			m_updates[i] = new TypeUpdate((byte)i);
		}
	}
	
	/**
	 * Sets the speed for a given type
	 * @param type the type to set
	 * @param speed the speed to set for that type
	 */
	public void setSpeed(byte type, short speed)
	{
		// m_overrideCount tracks how many entries are not default, and each mutator keeps it in
		// step by comparing isDefault before and after.
		boolean wasDefault = m_updates[type].isDefault();
		m_updates[type].setSpeed(speed);
		if(wasDefault && !m_updates[type].isDefault())
		{
			m_overrideCount++;
		}
		else if(!wasDefault && m_updates[type].isDefault())
		{
			m_overrideCount--;
		}
	}
	
	/**
	 * Clears the speed override for the following road type
	 * @param type the type to clear a speed override for
	 */
	public void clearSpeed(byte type)
	{
		boolean wasDefault = m_updates[type].isDefault();
		m_updates[type].clearSpeed();
		if(wasDefault && !m_updates[type].isDefault())
		{
			m_overrideCount++;
		}
		else if(!wasDefault && m_updates[type].isDefault())
		{
			m_overrideCount--;
		}
	}
	
	/**
	 * Applies a relative speed change to an existing type
	 * @param type the type to change the speed of
	 * @param speed the speed delta to apply to the type
	 */
	public void changeSpeed(byte type, short speed)
	{
		boolean wasDefault = m_updates[type].isDefault();
		m_updates[type].setRelativeChange(speed);
		if(wasDefault && !m_updates[type].isDefault())
		{
			m_overrideCount++;
		}
		else if(!wasDefault && m_updates[type].isDefault())
		{
			m_overrideCount--;
		}
	}
	
	/**
	 * Applies a scalar speed change to an existing type
	 * @param type the type to change the speed of
	 * @param percentage the scalar amount to apply to the speed
	 */
	public void changeSpeed(byte type, double percentage)
	{
		boolean wasDefault = m_updates[type].isDefault();
		m_updates[type].setPercentageChange(percentage);
		if(wasDefault && !m_updates[type].isDefault())
		{
			m_overrideCount++;
		}
		else if(!wasDefault && m_updates[type].isDefault())
		{
			m_overrideCount--;
		}
	}
	
	/**
	 * Applies the speed update for type to the given velocity and
	 * returns the modified speed.  If no updates are present the original
	 * speed is returned
	 * @param type the type to update
	 * @param originalSpeed the original speed
	 * @return the speed with update applied or the original speed if no
	 *		 override exists
	 */
	public short applySpeedUpdate(byte type, short originalSpeed)
	{
		short result = originalSpeed;
		// With no overrides at all the table lookup is skipped, so the common case on the routing
		// path costs one comparison.
		if(m_overrideCount > 0)
		{
			result = m_updates[type].applySpeedUpdate(type, originalSpeed);
		}
		return result;
	}
	
	public void writeUpdates(UpdatesWriter writer) throws DataAccessException
	{
		for(int i = 0; i < m_updates.length; ++i)
		{
			if(!m_updates[i].isDefault())
			{
				writer.writeTypeOverride(m_updates[i]);
			}
		}
	}
	
	public TypeOverrides deepCopy()
	{
		TypeOverrides copy = new TypeOverrides();
		// The table made by the constructor is replaced; null entries stay null in the copy.
		copy.m_updates = new TypeUpdate[m_updates.length];
		for(int i = 0; i < m_updates.length; ++i)
		{
			TypeUpdate update = m_updates[i];
			if(update != null)
			{
				copy.m_updates[i] = update.deepCopy();
			}
		}
		copy.m_overrideCount = m_overrideCount;
		return copy;
	}
	
	public boolean getHasUpdates()
	{
		return m_overrideCount > 0;
	}
	
	private TypeUpdate[] m_updates = new TypeUpdate[128];
	private int m_overrideCount = 0;
}
