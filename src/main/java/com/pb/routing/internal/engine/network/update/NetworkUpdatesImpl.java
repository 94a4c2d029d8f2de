/*
 * Holds two layers of routing overrides: per-arc overrides keyed by tile key and arc offset
 * (speed, road type, exclusion), and per-road-type speed rules. Speed lookups check the arc layer
 * first and fall back to the road-type rules only when the arc has no speed. readUpdates fills
 * both layers from a reader, and writeUpdates emits arc overrides before type overrides. deepCopy
 * duplicates both layers, so a copy can be edited without touching the source.
 */
package com.pb.routing.internal.engine.network.update;

import com.pb.routing.engine.exceptions.DataAccessException;
import com.pb.routing.internal.engine.io.UpdatesReader;
import com.pb.routing.internal.engine.io.UpdatesWriter;

import java.util.Arrays;

/**
 * Modifiable network updates are used to set speed around the network and to
 * set exclusions.
 */
public final class NetworkUpdatesImpl implements ModifiableNetworkUpdates
{
	public short applyAllUpdates(int tilekey, int offset, byte segmentType, short segmentTripTime)
	{
		short speed = Short.MIN_VALUE;
		speed = getSpeed(tilekey, offset);
		// Short.MIN_VALUE marks "no arc speed", so an arc override always wins. For example, an
		// arc speed of 50 is returned as is, whatever the segment type.
		if(speed == Short.MIN_VALUE)
		{
			// The trip time is passed as the original value. TypeOverrides returns it unchanged
			// while no road-type override exists.
			speed = applyTypeUpdates(segmentType, segmentTripTime);
		}
		return speed;
	}
	
	public short applyTypeUpdates(byte segmentType, short segmentTripTime)
	{
		return m_typeOverrides.applySpeedUpdate(segmentType, segmentTripTime);
	}
	
	public short getSpeed(int tilekey, int offset)
	{
		return m_arcOverrides.getSpeed(tilekey, offset);		
	}
	
	public byte getType(int tilekey, int offset)
	{
		return m_arcOverrides.getType(tilekey, offset);
	}
	
	public byte getType(int tilekey, int offset, byte defaultType)
	{
		byte type = getType(tilekey, offset);
		// Byte.MIN_VALUE marks "no arc type", so the caller's default is used.
		if(type == Byte.MIN_VALUE)
		{
			type = defaultType;
		}
		
		return type;			
	}

	public boolean getExcluded(int tilekey, int offset)
	{
		return m_arcOverrides.getExclude(tilekey, offset);
	}
	
	/**
	 * Used to make a copy of all update information
	 */
	public ModifiableNetworkUpdates deepCopy()
	{
		NetworkUpdatesImpl copy = new NetworkUpdatesImpl();
		// Both layers are replaced with deep copies, so later edits to the copy do not reach this
		// instance.
		copy.m_arcOverrides = m_arcOverrides.deepCopy();
		copy.m_typeOverrides = m_typeOverrides.deepCopy();		
		return copy;
	}
	
	/* (non-Javadoc)
	 * @see com.pb.routing.internal.engine.network.update.ModifiableNetworkUpdates#setSpeed(int, int, short)
	 */
	public void setSpeed(int tilekey, int arcOffset, short velocity)
	{
		m_arcOverrides.setSpeed(tilekey, arcOffset, velocity);
	}
	
	/* (non-Javadoc)
	 * @see com.pb.routing.internal.engine.network.update.ModifiableNetworkUpdates#clearSpeed(int, int)
	 */
	public void clearSpeed(int tilekey, int arcOffset)
	{
		m_arcOverrides.clearSpeed(tilekey, arcOffset);
	}

	public void setSpeed(byte roadType, short velocity)
	{
		m_typeOverrides.setSpeed(roadType, velocity);
	}

	public void clearSpeed(byte roadType)
	{
		m_typeOverrides.clearSpeed(roadType);
	}
	
	/* (non-Javadoc)
	 * @see com.pb.routing.internal.engine.network.update.ModifiableNetworkUpdates#changeSpeed(byte, short)
	 */
	public void changeSpeed(byte roadType, short velocity)
	{
		m_typeOverrides.changeSpeed(roadType, velocity);
	}
	
	/* (non-Javadoc)
	 * @see com.pb.routing.internal.engine.network.update.ModifiableNetworkUpdates#changeSpeed(byte, double)
	 */
	public void changeSpeed(byte roadType, double percentage)
	{
		m_typeOverrides.changeSpeed(roadType, percentage);
	}

	/* (non-Javadoc)
	 * @see com.pb.routing.internal.engine.network.update.ModifiableNetworkUpdates#setType(int, int, byte)
	 */
	public void setType(int tilekey, int arcOffset, byte type)
	{
		m_arcOverrides.setType(tilekey, arcOffset, type);		
	}
	
	/* (non-Javadoc)
	 * @see com.pb.routing.internal.engine.network.update.ModifiableNetworkUpdates#clearType(int, int)
	 */
	public void clearType(int tilekey, int arcOffset)
	{
		m_arcOverrides.clearType(tilekey, arcOffset);		
	}
	
	/* (non-Javadoc)
	 * @see com.pb.routing.internal.engine.network.update.ModifiableNetworkUpdates#setExclude(int, int, boolean)
	 */
	public void setExclude(int tilekey, int arcOffset, boolean exclude)
	{
		m_arcOverrides.setExclude(tilekey, arcOffset, exclude);
	}
	
	public void readUpdates(UpdatesReader reader, int[] tileKeys) throws DataAccessException
	{
		// The keys are copied before sorting, so the caller's array keeps its order.
		// Arrays.binarySearch below needs a sorted array.
		int[] sortedKey = new int[tileKeys.length];
		System.arraycopy(tileKeys, 0, sortedKey, 0, tileKeys.length);
		Arrays.sort(sortedKey);
		
		ArcUpdate[] arcUpdates = reader.readArcUpdates();
		for(int i = 0; i < arcUpdates.length; ++i)
		{
			ArcUpdate arcUpdate = arcUpdates[i];
			// Arc updates whose tile is not in tileKeys are skipped. An empty tileKeys therefore
			// drops every arc update, while type updates below still apply.
			if(Arrays.binarySearch(sortedKey, arcUpdate.getMapKey()) >= 0)
			{
				if(arcUpdate.isSpeedSet())
				{
					setSpeed(arcUpdate.getMapKey(), arcUpdate.getOffset(), arcUpdate.getSpeed());
				}
				if(arcUpdate.isTypeSet()) 
				{
					setType(arcUpdate.getMapKey(), arcUpdate.getOffset(), arcUpdate.getType());
				}
				// Only a true exclusion is applied, so an update carrying false never clears an
				// existing exclusion.
				if(arcUpdate.getExclude())
				{
					setExclude(arcUpdate.getMapKey(), arcUpdate.getOffset(), arcUpdate.getExclude());
				}
			}
		}
		
		TypeUpdate[] typeUpdates = reader.readTypeUpdates();
		for(int i = 0; i < typeUpdates.length; ++i)
		{
			TypeUpdate typeUpdate = typeUpdates[i];
			// Order matters here. TypeUpdate.setSpeed wipes any relative and percentage changes,
			// so the absolute speed goes first. The percentage change then also scales a relative
			// change already set. For example, relative +10 followed by 1.5 becomes +15.
			if(typeUpdate.isSpeedSet())
			{
				setSpeed(typeUpdate.getType(), typeUpdate.getSpeed());
			}
			if(typeUpdate.isRelativeChangeSet())
			{
				changeSpeed(typeUpdate.getType(), typeUpdate.getRelativeChange());
			}
			if(typeUpdate.isPercentageChangeSet())
			{
				changeSpeed(typeUpdate.getType(), typeUpdate.getPercentageChange());
			}
		}		
	}

	/**
	 * Used to write out updates
	 * @param writer
	 * @throws DataAccessException
	 */
	public void writeUpdates(UpdatesWriter writer) throws DataAccessException
	{
		m_arcOverrides.writeUpdates(writer);
		m_typeOverrides.writeUpdates(writer);
	}
	
	public boolean getHasUpdates()
	{
		// True if either layer holds at least one override.
		return m_arcOverrides.getHasUpdates() || m_typeOverrides.getHasUpdates();
	}
	
	/**
	 * Trims the arc overrides to size
	 */
	public void trimToSize()
	{
		// Only the arc layer is trimmed, because the type layer is a fixed table of 128 entries.
		m_arcOverrides.trimToSize();
	}
	
	/**
	 * These fields are package-private, so deepCopy can replace them on the new instance.
	 */
	ArcOverrides m_arcOverrides = new ArcOverrides();
	TypeOverrides m_typeOverrides = new TypeOverrides();
}
