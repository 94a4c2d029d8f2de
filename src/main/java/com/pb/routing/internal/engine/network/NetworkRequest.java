/*
 * Describes a request for a portion of the routing network: the locations to load around, how much
 * to load (by connection count or by distance), whether to optimize by time or by distance,
 * network updates, travel preferences, vehicle attributes, historic speed bucket, local-roads load
 * factor, and the matrix and toll-avoidance flags.
 */
package com.pb.routing.internal.engine.network;

import com.pb.routing.common.VehicleAttributes;
import com.pb.routing.enums.HistoricSpeedBucket;
import com.pb.routing.internal.engine.TravelPreference;
import com.pb.routing.internal.engine.network.update.NetworkUpdates;

import java.util.Set;

/**
 * Request for retrieval of portion of Routing Network.
 *
 */
public interface NetworkRequest
{
  /**
   * Codes returned by getLoadBy; getLoadByValue is read as a connection count or as a distance to
   * match.
   */
  static final int LOAD_BY_CONNECTION_COUNT = 0;
  static final int LOAD_BY_DISTANCE = 1;

  static final byte OPTIMIZE_BY_TIME = (byte) 0;
  static final byte OPTIMIZE_BY_DISTANCE = (byte) 1;

  static final int DEFAULT_OPTIMIZATION_FACTOR = 1;
  static final int MAX_OPTIMIZATION_FACTOR= 3;


  Set getLocations ();

  int getLoadBy ();

  int getLoadByValue ();

  boolean useRamOnly ();

  byte getOptimizeBy ();

  NetworkUpdates getUpdates ();

  TravelPreference getTravelPreferences();  

  public VehicleAttributes getVehicleAttributes();

  public HistoricSpeedBucket getHistoricSpeedBucket();
  
  public int getLocalRoadsLoadFactor();  
  
  public boolean isMatrixRequest();  
  
  public boolean isAvoidTollRoads();
}
