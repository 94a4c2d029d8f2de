/*
 * Answers network queries by reading the underlying graph and, when network updates are present,
 * overlaying them. Arc type and every speed pass through the updates, and arc traversal from a
 * node skips arcs that the updates exclude. Geometry, length, direction, restrictions and toll
 * flags come straight from the graph. Location lookups turn coordinates into node ids at the start
 * or end node level. getArcs turns arc ids into keys for the data manager to build full arcs, and
 * getCost hands this network to the coster so costs see the overlaid values.
 */
package com.pb.routing.internal.engine.network;

import com.pb.routing.engine.exceptions.DataAccessException;
import com.pb.routing.engine.exceptions.InvalidInputException;
import com.pb.routing.internal.common.RestrictionCollection;
import com.pb.routing.internal.engine.DataManager;
import com.pb.routing.internal.engine.network.update.NetworkUpdates;
import com.pb.routing.internal.engine.util.Arc;
import com.pb.routing.internal.engine.util.Coord;
import com.pb.routing.internal.engine.util.IntArray;
import com.pb.routing.internal.engine.util.Location;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Implements read-only access to Routing Network data, reading data from the Graph and
 * augmenting results with data from applicable Updates.
 *
 */
final class RouteNetwork implements Network
{
  /**
   * Zero-length typed array passed to toArray, which then allocates an ArcKey array of the right
   * size.
   */
  private static final ArcKey[] EMPTY_ARC_KEYS_ARRAY = new ArcKey[0];

  /**
   * May be null; every overlay below checks for null and then uses the graph value alone.
   */
  private final NetworkUpdates m_networkUpdates;

  private final Graph m_graph;
  
  private final DataManager m_manager; 

  private final boolean m_ramOnly;

  private final Coster m_coster;
 
  protected RouteNetwork ( Graph graphData,
                           DataManager manager,
                           NetworkUpdates updates,
                           boolean ramOnly,
                           Coster coster )
  {
    m_graph = graphData;
    m_networkUpdates = updates;
    m_manager = manager;
    m_ramOnly = ramOnly;
    m_coster = coster;
  }

  public int getMaxArcId()
  {
    return m_graph.getMaxArcId();
  }

  public int getMaxNodeId()
  {
    return m_graph.getMaxNodeId();
  }

  public int getLength( int arcId )
  {
    return m_graph.getLength( arcId );
  }

  public byte getTravelDir( int arcId )
  {
    return m_graph.getTravelDir( arcId );
  }

  /**
   * Type updates are looked up by map key and arc offset and receive the graph type as their
   * starting value.
   */
  public byte getType( int arcId )
  {
    byte result = m_graph.getType( arcId );

    if ( m_networkUpdates != null )
      result = m_networkUpdates.getType( getMapKey(arcId), getArcOffset(arcId), result );

    return result;
  }

  public int getMapKey( int arcId )
  {
    return m_graph.getMapKey( arcId );
  }

  public int getArcOffset( int arcId )
  {
    return m_graph.getArcOffset( arcId );
  }

  public int getBegNodeId( int arcId )
  {
    return m_graph.getBegNodeId( arcId );
  }

  public int getEndNodeId( int arcId )
  {
    return m_graph.getEndNodeId( arcId );
  }

  public int getLon( int nodeId )
  {
    return m_graph.getLon( nodeId );
  }

  public int getLat( int nodeId )
  {
    return m_graph.getLat( nodeId );
  }

  public short getLev( int nodeId )
  {
    return m_graph.getLev( nodeId );
  }

  public int findNodeId( int lon, int lat, short lev )
  {
    return m_graph.findNodeId( lon, lat, lev );
  }

  /**
   * Integer.MIN_VALUE marks no arc. If the first arc is excluded, getNextArc continues past it and
   * skips any further excluded arcs itself.
   */
  public int getFirstArc( int nodeId )
  {
    int result = m_graph.getFirstArc( nodeId );

    if (    result != Integer.MIN_VALUE
         && m_networkUpdates != null
         && m_networkUpdates.getExcluded( getMapKey(result), getArcOffset(result) ) )
    {
      result = getNextArc ( nodeId, result );
    }

    return result;
  }

  /**
   * Skips excluded arcs by recursing, so a run of n excluded arcs in a row adds n nested calls
   * before a usable arc or Integer.MIN_VALUE is returned.
   */
  public int getNextArc( int nodeId, int lastArcId )
  {
    int result = m_graph.getNextArc( nodeId, lastArcId );

    if (    result != Integer.MIN_VALUE
         && m_networkUpdates != null
         && m_networkUpdates.getExcluded( getMapKey(result), getArcOffset(result) ) )
    {
      result = getNextArc ( nodeId, result );
    }

    return result;
  }

  public int getStartNodeId( Location loc )
  {
    return findNodeId( Coord.convertToInt( loc.getLongitude() ),
                       Coord.convertToInt( loc.getLatitude() ),
                       START_NODE_LEVEL );
  }

  /**
   * Lookups run one by one in the collection's iteration order, so result positions match that
   * order.
   */
  public int[] getEndNodeIds( Collection<Location> locations )
  {
    IntArray result = new IntArray ();

    for (Location location : locations) {
    	result.add(getEndNodeId(location));
    }

    return result.asArray ();
  }

  public int getEndNodeId( Location loc )
  {
    return findNodeId( Coord.convertToInt( loc.getLongitude() ),
                       Coord.convertToInt( loc.getLatitude() ),
                       END_NODE_LEVEL );
  }

  /**
   * arcIds must hold at least one id, because index 0 is read before the loop. Only adjacent
   * duplicates collapse: keys A, A, B, A become A, B, A.
   */
  public Arc[] getArcs( int[] arcIds, boolean loadRestrictions )   throws DataAccessException,InvalidInputException
  {
    List<ArcKey> arcKeys = new ArrayList<ArcKey>(arcIds.length);
    int arcId = arcIds[0];
    ArcKey previousArcKey = new ArcKey(getMapKey(arcId), getArcOffset(arcId), getLtrOffset(arcId), getLrsOffset(arcId));
    arcKeys.add(previousArcKey);
    for (int i = 1; i < arcIds.length; i++)
    {
      int arcId1 = arcIds[i];
      ArcKey arcKey = new ArcKey(getMapKey(arcId1), getArcOffset(arcId1), getLtrOffset(arcId1), getLrsOffset(arcId1));
      if( !arcKey.equals(previousArcKey) )
      {
        arcKeys.add(arcKey);
        previousArcKey = arcKey;
      }
    }

    ArcKey[] arcKeysArray = arcKeys.toArray( EMPTY_ARC_KEYS_ARRAY );
    // The data manager builds the arcs from the collapsed keys, with the updates and the
    // restriction flag passed through.
    return m_manager.buildArcs(arcKeysArray, m_networkUpdates, loadRestrictions);
  }

  public int getLrsOffset( int arcId )
  {
    return m_graph.getLrsOffset(arcId);
  }

  public int getLtrOffset( int arcId )
  {
    return m_graph.getLtrOffset(arcId);
  }
  
  public boolean isTollRoad(int arcId) {
    return m_graph.isTollRoad(arcId);
  }

  /**
   * Each speed getter reads the graph value for its period and then applies the same update
   * overlay through getUpdatedSpeed.
   */
  public short getSpeed( int arcId )
  {
    short result = m_graph.getSpeed( arcId );
    result = getUpdatedSpeed(arcId, result);
    return result;
  }

  @Override
  public short getAMPeakSpeed(int arcId)
  {
    short result = m_graph.getAMPeakSpeed( arcId );
    result = getUpdatedSpeed(arcId, result);
    return result;
  }

  @Override
  public short getPMPeakSpeed(int arcId)
  {
    short result = m_graph.getPMPeakSpeed( arcId );
    result = getUpdatedSpeed(arcId, result);
    return result;
  }

  @Override
  public short getOffPeakSpeed(int arcId)
  {
    short result = m_graph.getOffPeakSpeed( arcId );
    result = getUpdatedSpeed(arcId, result);
    return result;
  }

  @Override
  public short getNightSpeed(int arcId)
  {
    short result = m_graph.getNightSpeed( arcId );
    result = getUpdatedSpeed(arcId, result);
    return result;
  }

  /**
   * Passing this network rather than the raw graph means the coster reads types and speeds with
   * updates applied.
   */
  public int getCost( int arcId, int startNodeId, int prevNodeId )
  {
    return m_coster.getCost( arcId, startNodeId, prevNodeId, this);
  }

  public boolean isRamOnly() {
    return m_ramOnly;
  }

  public RestrictionCollection getRestrictions( int arcId )
  {
    return m_graph.getRestrictions(arcId);
  }

  /**
   * The updates receive the arc type from getType, so type updates are applied before speed
   * updates. Short.MIN_VALUE from the updates means no change and keeps the given speed; a graph
   * speed of 50 with no matching update stays 50.
   */
  public short getUpdatedSpeed( int arcId, short speed )
  {
    short result = speed;
    if ( m_networkUpdates != null )
    {
      short updSpeed = m_networkUpdates.applyAllUpdates( getMapKey(arcId),
                                                         getArcOffset(arcId),
                                                         getType(arcId),
                                                         result );
      if (updSpeed != Short.MIN_VALUE) {
        result = updSpeed;
      }
    }
    return result;
  }
}
