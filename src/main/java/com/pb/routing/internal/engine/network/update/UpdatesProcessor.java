/*
 * Turns a batch of network update requests into edits on a ModifiableNetworkUpdates.
 * processUpdates handles each update in array order and dispatches on its type. Segment and
 * location updates first resolve to ArcKey arrays through createKeys or LowLevelData.getArcs.
 * Absolute speeds are then converted to the engine unit and floored, while relative and percentage
 * changes read current arc speeds through getSpeeds and combine them in one of the two addToSpeeds
 * overloads. Road-type updates are handed to networkUpdates for the type as a whole, and exclude
 * and reset updates set or clear per-arc flags.
 */
package com.pb.routing.internal.engine.network.update;

import com.mapinfo.midev.unit.Velocity;
import com.mapinfo.midev.unit.VelocityUnit;
import com.pb.routing.engine.exceptions.DataAccessException;
import com.pb.routing.engine.exceptions.InvalidInputException;
import com.pb.routing.engine.exceptions.UpdatesException;
import com.pb.routing.enums.HistoricSpeedBucket;
import com.pb.routing.internal.engine.DataManager;
import com.pb.routing.internal.engine.Engine;
import com.pb.routing.internal.engine.EngineErrorCodes;
import com.pb.routing.internal.engine.network.ArcKey;
import com.pb.routing.internal.engine.network.LowLevelData;
import com.pb.routing.internal.engine.util.Arc;

public final class UpdatesProcessor
{

    /**
     * Floor for every speed written per arc or set per road type; together with the
     * Short.MAX_VALUE caps, saturated speeds lie in 0..32767 engine units.
     */
    private static final short MINIMUM_SPEED = 0;

    /**
     * Builds Arc objects for getSpeeds so current speeds can be read before a relative or
     * percentage change.
     */
    private DataManager m_manager;

    /**
     * Resolves locations and segment IDs to ArcKey arrays; it is built from the same manager
     * passed to the constructor.
     */
    private LowLevelData m_lowLevelData;

    // ------------------------------------------------------------------------

    public UpdatesProcessor(DataManager manager)
    {
        m_manager = manager;
        m_lowLevelData = new LowLevelData(manager);
    }

    // ------------------------------------------------------------------------

    /**
     * Applies each update in the collection of updates to the modifiable network updates. All
     * additions, subtractions or percentages of arcs are converted into a new speed, so that
     * they can be saved.
     * 
     * @param networkUpdates
     * @param updates
     * @param lowerLevelUpdates
     * @param findAssociatedArcs
     * @param historicSpeedBucket
     * @throws DataAccessException
     * @throws UpdatesException
     * @throws InvalidInputException
     */
    public void processUpdates(ModifiableNetworkUpdates networkUpdates, Update[] updates,
            NetworkUpdates lowerLevelUpdates, boolean findAssociatedArcs, HistoricSpeedBucket historicSpeedBucket)
            throws DataAccessException, UpdatesException, InvalidInputException
    {
        NetworkUpdates lookupUpdates;
        // With a lower layer, reads go through a layered view over both the lower updates and this
        // batch's networkUpdates, while writes below still go only to networkUpdates.
        if (lowerLevelUpdates != null)
        {
            lookupUpdates = new LayeredNetworkUpdates(lowerLevelUpdates, networkUpdates);
        } else
        {
            lookupUpdates = networkUpdates;
        }

        VelocityUnit unit = Engine.ENGINE_SPEED_UNIT;
        // Updates are applied one at a time, so an unknown type throws at the default branch after
        // the earlier updates in the array have already been written.
        for (int n = 0; n < updates.length; n++)
        {
            switch (updates[n].getType())
            {
                case Update.UPDATE_TYPE_SEGMENT_SPEED:
                {
                    SegmentSpeedUpdate update = (SegmentSpeedUpdate)updates[n];

                    ArcKey[] keys;
                    // When true, the segment ID expands through createKeys to every associated
                    // arc; otherwise only the single ArcKey built from the ID is changed.
                    if (findAssociatedArcs)
                    {
                        keys = createKeys(update.getSegmentID(), networkUpdates);
                    } else
                    {
                        keys = new ArcKey[] { new ArcKey(update.getSegmentID()) };
                    }

                    // convertToSpeedUnit caps only the top, so the next line floors the value,
                    // e.g. a velocity of -5 in the engine unit is stored as 0.
                    short v = convertToSpeedUnit(update.getVelocity());
                    v = (short)Math.max(MINIMUM_SPEED, v);

                    for (int i = 0; i < keys.length; i++)
                    {
                        networkUpdates.setSpeed(keys[i].getMapKey(), keys[i].getArcOffset(), v);
                    }
                    break;
                }

                case Update.UPDATE_TYPE_SEGMENT_SPEED_RELATIVE:
                {
                    SegmentSpeedUpdateRelative update = (SegmentSpeedUpdateRelative)updates[n];

                    ArcKey[] keys;
                    if (findAssociatedArcs)
                    {
                        keys = createKeys(update.getSegmentID(), networkUpdates);
                    } else
                    {
                        keys = new ArcKey[] { new ArcKey(update.getSegmentID()) };
                    }

                    // speeds[i] lines up with keys[i], which the write loop below relies on.
                    short[] speeds = getSpeeds(keys, lookupUpdates, historicSpeedBucket);
                    // unit is the engine unit, so the delta is converted into the same unit as the
                    // speeds before it is added.
                    speeds = addToSpeeds(speeds, update.getVelocity(), unit);
                    for (int i = 0; i < keys.length; i++)
                    {
                        networkUpdates.setSpeed(keys[i].getMapKey(), keys[i].getArcOffset(), speeds[i]);
                    }
                    break;
                }

                case Update.UPDATE_TYPE_SEGMENT_SPEED_PERCENTAGE:
                {
                    SegmentSpeedPercentageUpdate update = (SegmentSpeedPercentageUpdate)updates[n];

                    ArcKey[] keys = null;
                    if (findAssociatedArcs)
                    {
                        keys = createKeys(update.getSegmentID(), networkUpdates);
                    } else
                    {
                        keys = new ArcKey[] { new ArcKey(update.getSegmentID()) };
                    }

                    short[] speeds = getSpeeds(keys, lookupUpdates, historicSpeedBucket);

                    // Integer percentage applied per arc, e.g. speed 50 with -20 gives 50 +
                    // (-1000)/100 = 40.
                    speeds = addToSpeeds(speeds, update.getPercentage());
                    for (int i = 0; i < keys.length; i++)
                    {
                        networkUpdates.setSpeed(keys[i].getMapKey(), keys[i].getArcOffset(), speeds[i]);
                    }
                    break;
                }

                case Update.UPDATE_TYPE_LOCATION_SPEED:
                {
                    LocationSpeedUpdate update = (LocationSpeedUpdate)updates[n];

                    // Location updates ignore findAssociatedArcs; the arcs come only from
                    // LowLevelData.
                    ArcKey[] keys = m_lowLevelData.getArcs(update.getLocation());

                    short v = convertToSpeedUnit(update.getVelocity());
                    v = (short)Math.max(MINIMUM_SPEED, v);

                    for (int i = 0; i < keys.length; i++)
                    {
                        networkUpdates.setSpeed(keys[i].getMapKey(), keys[i].getArcOffset(), v);
                    }
                    break;
                }

                case Update.UPDATE_TYPE_LOCATION_SPEED_RELATIVE:
                {
                    LocationSpeedUpdateRelative update = (LocationSpeedUpdateRelative)updates[n];

                    ArcKey[] keys = m_lowLevelData.getArcs(update.getLocation());

                    short[] speeds = getSpeeds(keys, lookupUpdates, historicSpeedBucket);
                    speeds = addToSpeeds(speeds, update.getVelocity(), unit);
                    for (int i = 0; i < keys.length; i++)
                    {
                        networkUpdates.setSpeed(keys[i].getMapKey(), keys[i].getArcOffset(), speeds[i]);
                    }

                    break;
                }

                case Update.UPDATE_TYPE_LOCATION_SPEED_PERCENTAGE:
                {
                    LocationSpeedPercentageUpdate update = (LocationSpeedPercentageUpdate)updates[n];

                    ArcKey[] keys = m_lowLevelData.getArcs(update.getLocation());

                    short[] speeds = getSpeeds(keys, lookupUpdates, historicSpeedBucket);

                    speeds = addToSpeeds(speeds, update.getPercentage());
                    for (int i = 0; i < keys.length; i++)
                    {
                        networkUpdates.setSpeed(keys[i].getMapKey(), keys[i].getArcOffset(), speeds[i]);
                    }
                    break;
                }

                case Update.UPDATE_TYPE_ROADTYPE_SPEED:
                {
                    RoadTypeSpeedUpdate update = (RoadTypeSpeedUpdate)updates[n];

                    byte type = update.getRoadType();
                    short v = convertToSpeedUnit(update.getVelocity());
                    v = (short)Math.max(MINIMUM_SPEED, v);
                    // Stored against the road type rather than against individual arcs.
                    networkUpdates.setSpeed(type, v);
                    break;
                }

                case Update.UPDATE_TYPE_ROADTYPE_SPEED_RELATIVE:
                {
                    RoadTypeSpeedUpdateRelative update = (RoadTypeSpeedUpdateRelative)updates[n];
                    // Unlike the absolute case this delta is not floored at MINIMUM_SPEED, because
                    // a negative value here means a decrease.
                    short speedChange = convertToSpeedUnit(update.getVelocity());
                    networkUpdates.changeSpeed(update.getRoadType(), speedChange);
                    break;
                }

                case Update.UPDATE_TYPE_ROADTYPE_SPEED_PERCENTAGE:
                {
                    RoadTypeSpeedPercentageUpdate update = (RoadTypeSpeedPercentageUpdate)updates[n];
                    // The percentage becomes a multiplier using double division, e.g. 25 gives
                    // 1.25 and -40 gives 0.6, unlike the per-arc path, which uses integer
                    // arithmetic.
                    networkUpdates.changeSpeed(update.getRoadType(), 1 + (update.getPercentage()) / 100.0);
                    break;
                }

                case Update.UPDATE_TYPE_SEGMENT_ROADTYPE:
                {
                    SegmentRoadTypeUpdate update = (SegmentRoadTypeUpdate)updates[n];

                    ArcKey[] keys = null;
                    if (findAssociatedArcs)
                    {
                        keys = createKeys(update.getSegmentID(), networkUpdates);
                    } else
                    {
                        keys = new ArcKey[] { new ArcKey(update.getSegmentID()) };
                    }

                    byte type = update.getRoadType();

                    for (int i = 0; i < keys.length; i++)
                    {
                        networkUpdates.setType(keys[i].getMapKey(), keys[i].getArcOffset(), type);
                    }
                    break;
                }

                case Update.EXCLUDE_TYPE_SEGMENT:
                {
                    SegmentExclude update = (SegmentExclude)updates[n];

                    ArcKey[] keys = null;

                    // Exclusions expand the segment through createKeys whatever findAssociatedArcs
                    // says; each reset case below does the same.
                    keys = createKeys(update.getSegmentID(), networkUpdates);

                    for (int i = 0; i < keys.length; i++)
                    {
                        networkUpdates.setExclude(keys[i].getMapKey(), keys[i].getArcOffset(), true);
                    }
                    break;
                }

                case Update.EXCLUDE_TYPE_LOCATION:
                {
                    LocationExclude update = (LocationExclude)updates[n];

                    ArcKey[] keys = null;

                    keys = m_lowLevelData.getArcs(update.getLocation());

                    for (int i = 0; i < keys.length; i++)
                    {
                        networkUpdates.setExclude(keys[i].getMapKey(), keys[i].getArcOffset(), true);
                    }
                    break;
                }

                case Update.RESET_TYPE_SEGMENT_SPEED:
                {
                    SegmentSpeedReset update = (SegmentSpeedReset)updates[n];

                    ArcKey[] keys = null;

                    keys = createKeys(update.getSegmentID(), networkUpdates);

                    for (int i = 0; i < keys.length; i++)
                    {
                        // clearSpeed drops the per-arc speed entry instead of writing a new value.
                        networkUpdates.clearSpeed(keys[i].getMapKey(), keys[i].getArcOffset());
                    }
                    break;
                }

                case Update.RESET_TYPE_SEGMENT_EXCLUDE:
                {
                    SegmentExcludeReset update = (SegmentExcludeReset)updates[n];

                    ArcKey[] keys = null;

                    keys = createKeys(update.getSegmentID(), networkUpdates);

                    for (int i = 0; i < keys.length; i++)
                    {
                        // Resetting an exclusion writes false rather than removing the entry.
                        networkUpdates.setExclude(keys[i].getMapKey(), keys[i].getArcOffset(), false);
                    }
                    break;
                }

                case Update.RESET_TYPE_LOCATION_SPEED:
                {
                    LocationSpeedReset update = (LocationSpeedReset)updates[n];

                    ArcKey[] keys = m_lowLevelData.getArcs(update.getLocation());

                    for (int i = 0; i < keys.length; i++)
                    {
                        networkUpdates.clearSpeed(keys[i].getMapKey(), keys[i].getArcOffset());
                    }
                    break;
                }

                case Update.RESET_TYPE_LOCATION_EXCLUDE:
                {
                    LocationExcludeReset update = (LocationExcludeReset)updates[n];

                    ArcKey[] keys = m_lowLevelData.getArcs(update.getLocation());

                    for (int i = 0; i < keys.length; i++)
                    {
                        networkUpdates.setExclude(keys[i].getMapKey(), keys[i].getArcOffset(), false);
                    }
                    break;
                }

                case Update.RESET_TYPE_ROADTYPE_SPEED:
                {
                    RoadTypeSpeedReset update = (RoadTypeSpeedReset)updates[n];
                    byte type = update.getRoadType();
                    networkUpdates.clearSpeed(type);
                    break;
                }

                case Update.RESET_TYPE_SEGMENT_ROADTYPE:
                {
                    SegmentRoadTypeReset update = (SegmentRoadTypeReset)updates[n];
                    ArcKey[] keys = createKeys(update.getSegmentID(), networkUpdates);
                    for (int i = 0; i < keys.length; i++)
                    {
                        // Resetting a segment road type writes Byte.MIN_VALUE as the type for each
                        // associated arc instead of clearing an entry.
                        networkUpdates.setType(keys[i].getMapKey(), keys[i].getArcOffset(), Byte.MIN_VALUE);
                    }
                    break;
                }

                default:
                    // Reached for any type code not listed above; the exception carries no
                    // message.
                    throw new IllegalArgumentException();
            }
        }

    }

    // ------------------------------------------------------------------------

    /**
     * Retrieves the speeds, for the given historic speed bucket, associated with an array of
     * {@link ArcKey}.
     * 
     * @param keys
     * @param updates
     * @param historicSpeedBucket
     * @return
     * @throws DataAccessException
     * @throws InvalidInputException
     */
    private short[] getSpeeds(ArcKey[] keys, NetworkUpdates updates, HistoricSpeedBucket historicSpeedBucket)
            throws DataAccessException, InvalidInputException
    {
        // Arcs are built against the given updates view, and arcs[n] is read as the arc for
        // keys[n].
        Arc[] arcs = m_manager.buildArcs(keys, updates, false);
        short[] result = new short[keys.length];

        for (int n = 0; n < keys.length; n++)
        {
            // This initial value is replaced in every branch that does not throw.
            Velocity arcSpeed = new Velocity(0, VelocityUnit.MTPS);

            // NONE takes the arc's base speed; each other bucket takes the matching historic
            // speed, and a bucket not listed throws.
            switch (historicSpeedBucket)
            {
                case NONE:
                    arcSpeed = arcs[n].getSpeed();
                    break;
                case AM_PEAK:
                    arcSpeed = arcs[n].getAMPeakSpeed();
                    break;
                case PM_PEAK:
                    arcSpeed = arcs[n].getPMPeakSpeed();
                    break;
                case OFF_PEAK:
                    arcSpeed = arcs[n].getOffPeakSpeed();
                    break;
                case NIGHT_SPEED:
                    arcSpeed = arcs[n].getNightSpeed();
                    break;
                default:
                    throw new IllegalArgumentException();
            }

            // Rounded to the engine unit and capped at Short.MAX_VALUE, the same way absolute
            // update speeds are converted.
            result[n] = convertToSpeedUnit(arcSpeed);
        }

        return result;
    }

    // ------------------------------------------------------------------------

    /**
     * Adds a velocity to an array of speeds, saturating at MINIMUM_SPEED and the max value of a
     * signed short.
     * 
     * @param speeds
     * @param v
     * @param unit
     * @return
     */
    private short[] addToSpeeds(short[] speeds, Velocity v, VelocityUnit unit)
    {
        short[] result = new short[speeds.length];

        for (int n = 0; n < result.length; n++)
        {
            // The delta is converted into the requested unit; its value is the same on each pass
            // of the loop.
            double convertedVelocity = VelocityUnit.convert(v.getValue(), v.getUnit(), unit);
            // clamp to the range of a short
            short shortVelocity = (short)Math.max(Short.MIN_VALUE, Math.min(convertedVelocity, Short.MAX_VALUE));
            // The sum is computed as an int and then cast, so it can wrap: 32000 + 1000 = 33000
            // becomes -32536, which is below 32000 and is caught just below as an overflow.
            short newSpeed = (short)Math.round(speeds[n] + shortVelocity);
            // If we've wrapped over the edge, clip it to Short.MAX_VALUE
            if (shortVelocity > 0 && newSpeed < speeds[n])
            {
                newSpeed = Short.MAX_VALUE;
            }
            // If we've wrapped under the edge, clip it to MINIMUM_SPEED
            if (shortVelocity < 0 && newSpeed >= speeds[n])
            {
                newSpeed = MINIMUM_SPEED;
            }
            // Enforce MINIMUM_SPEED and clip on Short.MAX_VALUE
            result[n] = (short)Math.max(MINIMUM_SPEED, Math.min(newSpeed, Short.MAX_VALUE));
        }

        return result;
    }

    // ------------------------------------------------------------------------

    /**
     * Adds a percentage to an array of speeds, saturating at MINIMUM_SPEED and the max value of
     * a signed short.
     * 
     * @param speeds
     * @param percentage
     * @return
     */
    private short[] addToSpeeds(short[] speeds, int percentage)
    {
        short[] result = new short[speeds.length];

        for (int n = 0; n < result.length; n++)
        {
            // Computed in int, so it does not wrap at the short range, and division truncates
            // toward zero, e.g. 33 with 10 gives 33 + 330/100 = 36; 30000 with 20 gives 36000,
            // which the final clamp cuts to 32767.
            int newSpeed = speeds[n] + (speeds[n] * percentage) / 100;
            // If we've wrapped over the edge, clip it to Short.MAX_VALUE
            if (percentage > 0 && newSpeed < speeds[n])
            {
                newSpeed = Short.MAX_VALUE;
            }
            // If we've wrapped under the edge, clip it to MINIMUM_SPEED
            if (percentage < 0 && newSpeed > speeds[n])
            {
                newSpeed = MINIMUM_SPEED;
            }
            // Enforce MINIMUM_SPEED and clip on Short.MAX_VALUE
            result[n] = (short)Math.max(MINIMUM_SPEED, Math.min(newSpeed, Short.MAX_VALUE));
        }
        return result;
    }
    
    /**
     * Converts the velocity to the engine speed unit, rounded and capped at Short.MAX_VALUE.
     * 
     * @param velocity
     * @return
     */
    private short convertToSpeedUnit(Velocity velocity)
    {
        // Math.round returns a long, which is capped before the cast to short; there is no lower
        // cap here, so callers that store absolute speeds floor the result at MINIMUM_SPEED
        // themselves.
        return (short) Math.round(Math.min(VelocityUnit.convert(velocity.getValue(), velocity.getUnit(), Engine.ENGINE_SPEED_UNIT), Short.MAX_VALUE));
    }
    
    // ------------------------------------------------------------------------

    /**
     * Creates an array of {@link ArcKey} objects for the arcs associated with a segment ID.
     * 
     * @param segmentID
     * @param networkUpdates
     * @return
     * @throws InvalidInputException
     */
    private ArcKey[] createKeys(String segmentID, ModifiableNetworkUpdates networkUpdates) throws InvalidInputException
    {
        try
        {
            // The associated arcs are looked up with networkUpdates passed along.
            return m_lowLevelData.getAssociatedArcs(new ArcKey(segmentID), networkUpdates);
        } catch (NegativeArraySizeException | DataAccessException | ArrayIndexOutOfBoundsException | IllegalStateException e)
        {
            // Each of these lookup failures is reported as an invalid segment ID carrying the ID;
            // the caught exception is not attached.
            throw new InvalidInputException(EngineErrorCodes.ERROR_INVALID_SEGMENT_ID, new Object[] { segmentID });
        }
    }

    // ------------------------------------------------------------------------

}
