/*
 * Holds the values of a network request, built in one of three ways. The general constructor takes
 * every setting and loads by connection count with a fixed count. The two single-location
 * constructors load by distance. They derive the distance value from a time or length budget, set
 * the optimization mode to match, and use default travel preferences with no vehicle attributes.
 * Getters return the stored values unchanged.
 */
package com.pb.routing.internal.engine.network;

import com.mapinfo.midev.unit.Length;
import com.mapinfo.midev.unit.LinearUnit;
import com.mapinfo.midev.unit.TimeUnit;
import com.pb.routing.common.Time;
import com.pb.routing.common.VehicleAttributes;
import com.pb.routing.enums.HistoricSpeedBucket;
import com.pb.routing.internal.engine.TravelPreference;
import com.pb.routing.internal.engine.network.update.NetworkUpdates;
import com.pb.routing.internal.engine.util.Location;

import java.util.Collections;
import java.util.Set;

/**
 * Network request implementation.
 *
 */
public final class NetworkRequestImpl implements NetworkRequest
{
  // Default number of connections to load when no max cost specified.
  private static final int DEFAULT_MERGE_COUNT = 120;
  /**
   * Multiplier applied to a time budget in seconds to turn it into the distance load value; see
   * the Time constructor.
   */
  private static final int MAX_SPEED = 30;

  private Set<Location> m_locations;
  private int m_loadBy;
  private int m_loadByValue;
  private boolean m_useRamOnly;
  private byte m_optimizeBy;
  private NetworkUpdates m_networkUpdates;
  private TravelPreference m_travelPreference;
  private final VehicleAttributes m_vehicleAttributes;
  private final HistoricSpeedBucket m_historicSpeedBucket;
  private int m_localRoadsLoadFactor;
  private boolean m_isMatrixRequest;
  private final boolean m_avoidTollRoads;
 

  /**
   * Keeps the caller's location set by reference, so later changes to that set are visible through
   * getLocations.
   */
  public NetworkRequestImpl ( Set<Location> locations,
                              boolean useRamOnly,
                              byte optimizeBy,
                              NetworkUpdates networkUpdates,
                              TravelPreference preferences,
                              VehicleAttributes vehicleAttributes,
                              HistoricSpeedBucket historicSpeedBucket,
                              int localRoadsLoadFactor,
                              boolean isMatrixRequest,
                              boolean avoidTollRoads)
  {
    m_locations = locations;
    m_loadBy = LOAD_BY_CONNECTION_COUNT;
    // In this constructor the load value is always the default count, however many locations are
    // passed.
    m_loadByValue = DEFAULT_MERGE_COUNT;
    m_useRamOnly = useRamOnly;
    m_optimizeBy = optimizeBy;
    m_networkUpdates = networkUpdates;
    m_travelPreference = preferences;
    m_vehicleAttributes = vehicleAttributes;
    m_historicSpeedBucket = historicSpeedBucket;
    m_localRoadsLoadFactor = localRoadsLoadFactor;
    m_isMatrixRequest = isMatrixRequest;
    m_avoidTollRoads = avoidTollRoads;
  }

  /**
   * Builds a request around one location for a time budget; the local-roads load factor and matrix
   * flag keep their field defaults of 0 and false.
   */
  public NetworkRequestImpl ( Location location,
                              Time cost,
                              NetworkUpdates networkUpdates,
                              boolean useRamOnly,
                              HistoricSpeedBucket historicSpeedBucket,
                              boolean avoidTollRoads)
  {
    // The singleton set cannot be modified.
    m_locations = Collections.singleton(location);
    m_loadBy = LOAD_BY_DISTANCE;
    // Distance value = seconds × 30 × 2, truncated; a 60 second budget gives 60 × 30 × 2 = 3600. A
    // double too large for int is clamped to Integer.MAX_VALUE by the cast.
    m_loadByValue = (int) ( cost.getValue(TimeUnit.SECOND) * MAX_SPEED * 2);
    m_optimizeBy = OPTIMIZE_BY_TIME;
    m_useRamOnly = useRamOnly;
    m_networkUpdates = networkUpdates;
    m_travelPreference = new TravelPreference();
    m_vehicleAttributes = null;
    m_historicSpeedBucket = historicSpeedBucket;
    m_avoidTollRoads = avoidTollRoads;
  }

  /**
   * Same as the Time constructor, but for a length budget and optimizing by distance.
   */
  public NetworkRequestImpl ( Location location,
                              Length cost,
                              NetworkUpdates networkUpdates,
                              boolean useRamOnly,
                              HistoricSpeedBucket historicSpeedBucket,
                              boolean avoidTollRoads)
  {
    m_locations = Collections.singleton(location);
    m_loadBy = LOAD_BY_DISTANCE;
    // Distance value = metres × 2, truncated; a 1000.7 m budget gives 2001.
    m_loadByValue = (int) ( cost.getValue(LinearUnit.METER) * 2);
    m_optimizeBy = OPTIMIZE_BY_DISTANCE;
    m_useRamOnly = useRamOnly;
    m_networkUpdates = networkUpdates;
    m_travelPreference = new TravelPreference();
    m_vehicleAttributes = null;
    m_historicSpeedBucket = historicSpeedBucket;
    m_avoidTollRoads = avoidTollRoads;
  }


  public int getLoadByValue ()
  {
    return m_loadByValue;
  }

  public int getLoadBy ()
  {
    return m_loadBy;
  }

  public Set getLocations ()
  {
    return m_locations;
  }

  public boolean useRamOnly ()
  {
    return m_useRamOnly;
  }

  public byte getOptimizeBy ()
  {
    return m_optimizeBy;
  }

  public TravelPreference getTravelPreferences() {
    return m_travelPreference;
  }

  public NetworkUpdates getUpdates ()
  {
    return m_networkUpdates;
  }
  
  public VehicleAttributes getVehicleAttributes() {
    return m_vehicleAttributes;
  }
  
  public HistoricSpeedBucket getHistoricSpeedBucket() {
    return m_historicSpeedBucket;
  }
  
  public int getLocalRoadsLoadFactor() {
    return m_localRoadsLoadFactor;
  }
  
  public boolean isMatrixRequest() {
    return m_isMatrixRequest;
  }
  
  public boolean isAvoidTollRoads() {
    return m_avoidTollRoads;
  }

}
