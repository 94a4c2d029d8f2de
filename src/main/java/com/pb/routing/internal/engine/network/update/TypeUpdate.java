package com.pb.routing.internal.engine.network.update;

/**
 * Used to set type overrides for routing.
 */
public final class TypeUpdate
{
	/**
	 * Minimum absolute speed that exists in the system
	 */
	private final static int MINIMUM_SPEED = 0;
	
	public TypeUpdate(byte type)
	{
		m_type = type;
	}
	
	public byte getType()
	{
		return m_type;
	}
	
	/**
	 * Order of application: the absolute speed replaces the input, then the percentage scales it,
	 * then the delta is added, and finally the result is clamped at zero or above.
	 */
	public short applySpeedUpdate(byte type, short originalSpeed)
	{
		short result = originalSpeed;
		
		if(!isDefault())
		{
			result = originalSpeed;
			if(m_speedSet)
			{
				result = m_speed;
			}
			if(m_percentageChangeSet)
			{
				//Round speed to nearest integer
				short newSpeed = (short)Math.round(result * m_percentageChange);
				//Saturate if necessary to avoid underflow or overflow errors
				if(m_percentageChange > 1 && newSpeed < result)
				{
					newSpeed = Short.MAX_VALUE;
				}
				if(m_percentageChange < 1 && newSpeed > result)
				{
					newSpeed = 0;
				}
				result = newSpeed;
			}
			if(m_relativeChangeSet)
			{
				//Saturate if necessary to avoid underflow or overflow errors
				short newSpeed = (short)(result + m_relativeChange);
				// A positive delta that wraps to a smaller value is treated as overflow and held
				// at Short.MAX_VALUE.
				if(m_relativeChange > 0 && newSpeed < result)
				{
					newSpeed = Short.MAX_VALUE;
				}
				if(m_relativeChange < 0 && newSpeed > result)
				{
					newSpeed = 0;					
				}
				result = newSpeed;
			}
			result = (short)Math.max(MINIMUM_SPEED, result);
		}
		return result;
	}
	
	public short getSpeed()
	{
		return m_speed;
	}
	
	public boolean isSpeedSet()
	{
		return m_speedSet;
	}
	
	/**
	 * Sets the absolute speed for the type
	 * @param speed the absolute speed, must not be negative
	 */
	public void setSpeed(short speed)
	{
		// Negative speeds are rejected; an absolute speed also drops any percentage and relative
		// change set before it.
		if(speed < 0)
		{
			throw new IllegalArgumentException();
		}
		m_speed = speed;
		m_speedSet = true;
		m_percentageChange = 0.0;
		m_percentageChangeSet = false;
		m_relativeChange = Short.MIN_VALUE;
		m_relativeChangeSet = false;
	}
	
	public void clearSpeed()
	{
		m_speed = Short.MIN_VALUE;
		m_speedSet = false;
		m_percentageChange = 0.0;
		m_percentageChangeSet = false;
		m_relativeChange = Short.MIN_VALUE;
		m_relativeChangeSet = false;
	}
	
	public double getPercentageChange()
	{
		return m_percentageChange;
	}
	
	public boolean isPercentageChangeSet()
	{
		return m_percentageChangeSet;
	}
	
	public void setPercentageChange(double percentageChange)
	{
		if(m_percentageChangeSet)
		{
			// Percentages compound by multiplication: 1.1 then 1.1 gives 1.21.
			m_percentageChange *= percentageChange;
		}
		else
		{
			m_percentageChange = percentageChange;
			m_percentageChangeSet = true;
		}
		//If relative speed change is set it gets scaled as well
		if(m_relativeChangeSet)
		{
			m_relativeChange = (short)Math.round(m_relativeChange * percentageChange);
		}
	}
	
	public short getRelativeChange()
	{
		return m_relativeChange;
	}
	
	public boolean isRelativeChangeSet()
	{
		return m_relativeChangeSet;
	}
	
	/**
	 * Sets the speed change as a relative amount to the previous speed
	 * @param relativeChange the speed delta
	 */
	public void setRelativeChange(short relativeChange)
	{
		if(m_relativeChangeSet)
		{
			// Deltas accumulate by addition in short arithmetic and can wrap without saturation.
			m_relativeChange += relativeChange;
		}
		else
		{
			m_relativeChange = relativeChange;
			m_relativeChangeSet = true;
		}
	}
	
	public boolean isDefault()
	{
		return !m_speedSet && !m_percentageChangeSet && !m_relativeChangeSet;
	}
	
	public TypeUpdate deepCopy()
	{
		TypeUpdate copy = new TypeUpdate(m_type);
		copy.m_speed = m_speed;
		copy.m_speedSet = m_speedSet;
		copy.m_percentageChange = m_percentageChange;
		copy.m_percentageChangeSet = m_percentageChangeSet;
		copy.m_relativeChange = m_relativeChange;
		copy.m_relativeChangeSet = m_relativeChangeSet;
		return copy;
	}
	
	private byte m_type = Byte.MIN_VALUE; 
	private short m_speed = Short.MIN_VALUE;
	private boolean m_speedSet = false;
	private double m_percentageChange = 0;
	private boolean m_percentageChangeSet = false;
	private short m_relativeChange = Short.MIN_VALUE;
	private boolean m_relativeChangeSet = false;
}
