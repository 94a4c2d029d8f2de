/*
 * Stores, for each arc in order of addition, its full point list (begin point, intermediate
 * points, end point) as locations, along with its raw intermediate coordinates. An arc's id is its
 * position in that order.
 */
package com.pb.routing.internal.engine.network;

import com.pb.routing.internal.engine.util.Location;
import com.pb.routing.internal.engine.util.LocationImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Internal class which contains all shape points for given set of arcs.
 *
 */
public final class ShapePointContainer
{
  private List m_shapePoints;
  private List m_intermediatePointArrays;
  private static final int[] EMPTY_PTS = new int[0];

  public ShapePointContainer()
  {
    m_shapePoints = new ArrayList();
    m_intermediatePointArrays = new ArrayList();
  }

  public void add(int begLon, int begLat, int endLon, int endLat,
                  int[] intermediatePoints)
  {
    // Null means no intermediate points; the shared empty array is stored in its place.
    if ( intermediatePoints == null  )
      intermediatePoints = EMPTY_PTS;
    // Coordinates come as lon, lat pairs: 4 values give 2 points and a 4-location array, and an
    // odd trailing value is ignored.
    int intPntCnt = intermediatePoints.length/2;
    Location[] locs = new Location[intPntCnt + 2];
    locs[0] = new LocationImpl( begLon, begLat, (short)0 );
    for(int i=0;i<intPntCnt;i++)
      locs[i+1] = new LocationImpl(intermediatePoints[i*2], intermediatePoints[i*2+1],(short)0);
    locs[locs.length-1] = new LocationImpl( endLon, endLat, (short)0 );
    m_shapePoints.add(locs);
    m_intermediatePointArrays.add(intermediatePoints);
  }

  /**
   * arcId is the zero-based add position; an id outside 0..size()-1 throws
   * IndexOutOfBoundsException.
   */
  public Location[] getLocations(int arcId)
  {
    return (Location[])m_shapePoints.get(arcId);
  }

  public int[] getIntermediatePoints(int arcId)
  {
    return (int[])m_intermediatePointArrays.get(arcId);
  }

  public int size()
  {
    return m_shapePoints.size();
  }

}
