/*
 * Splits a route's ordered segments into named streets and builds the transitions between them for
 * turn-by-turn directions. The constructor first trims the segments to a focus part when a focus
 * preference of 1 or 2 is set and a primary highway segment is found. It then walks the segments
 * in order. Each segment either joins the open street or closes it and starts a new one. The
 * nested TransitionBuilder holds the open street's segments and, at each break, turns them into a
 * RouteStreet with a name, turn angle and transition. A final break marks the destination, after
 * which no more segments or breaks are accepted.
 */
package com.pb.routing.internal;

import com.mapinfo.midev.unit.Angle;
import com.mapinfo.midev.unit.AngularUnit;
import com.mapinfo.midev.unit.Length;
import com.pb.routing.common.RoadType;
import com.pb.routing.common.Time;
import com.pb.routing.internal.common.RouteSegment;
import com.pb.routing.internal.direction.Transition;
import com.pb.routing.internal.engine.util.Arc;
import com.pb.routing.internal.preferences.DirectionsPreferences;
import com.pb.routing.internal.route.RouteStreet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class RouteStreetBuilder
{
   /**
    * Segments left after focus trimming: the whole input, or the prefix or suffix that
    * processForFocus kept.
    */
   private final RouteSegment[] m_segments;
   /**
    * Break threshold in degrees, compared with absolute segment turn angles.
    */
   private    final double         m_turnBreakDirectionAngle;
   private       final TransitionBuilder m_transitionBuilder;

   /**
    * Names of the segment being examined in groupSegments.
    */
   private       String              m_curPrimaryName       = "";
   /**
    * Names of the segment that began the open street. They change only at a street break, so every
    * name test compares against the street's first segment, not the segment just before.
    */
   private       String              m_prevPrimaryName      = "";
   private       String[]            m_curAltNames          = new String[]{};
   private       String[]            m_prevAltNames         = new String[]{};

   /**
    * Set only by processForFocus. Time and distance stay null when no focus segment was found.
    */
   private       boolean             m_foundFocus           = false;
   private       Time                m_focusRouteTime       = null;
   private       Length              m_focusRouteDistance   = null;


   /**
    * processForFocus must run first because it sets m_foundFocus, which TransitionBuilder takes as
    * a final value. The whole grouping is done here, so the getters only read results.
    */
   RouteStreetBuilder(RouteSegment[] segments, DirectionsPreferences prefs)
   {
      m_segments = processForFocus(segments, prefs);
      m_turnBreakDirectionAngle =
         prefs.getDirectionBreakTurnAngle().getValue(AngularUnit.DEGREE);

      m_transitionBuilder = new TransitionBuilder(m_foundFocus,
                                                  prefs.getFocus());

      groupSegments();
   }


   /**
    * TransitionBuilder flushes any open street with a final break before returning. After
    * groupSegments that list is already empty.
    */
   Transition[] getTransitions()
   {
      return m_transitionBuilder.getTransitions();
   }


   RouteStreet[] getRouteStreets()
   {
      return m_transitionBuilder.getRouteStreets();
   }


   boolean getFoundFocus()
   {
      return m_foundFocus;
   }


   Time getFocusRouteTime()
   {
      return m_focusRouteTime;
   }


   Length getFocusRouteDistance()
   {
      return m_focusRouteDistance;
   }


   /**
    * Walks segments 1..n-1 and for each one either appends it to the open street or breaks the
    * street before it. The first matching test in the else-if chain decides, so their order
    * matters. For example, a sharp turn at a simple junction breaks the street even when the names
    * are identical, because isStartJunctionAndTurn is tested before isExactlySameNames.
    */
   private void groupSegments()
   {
      // An empty segment array adds nothing here, the loop below never runs and no break is
      // issued, so it gives no streets and no transitions.
      if (m_segments.length > 0)
      {
         // Segment 0 always opens the first street, and its names become the reference for the
         // tests that follow.
         m_prevPrimaryName = m_segments[0].getPrimaryName();
         m_prevAltNames    = m_segments[0].getAltNames();
         m_transitionBuilder.addSegment(m_segments[0]);
      }

      // Starting at 1 lets every helper read m_segments[n-1] without a bounds check.
      for (int n = 1; n < m_segments.length; n++)
      {
         // The sign of the turn is dropped, so left and right turns are held to the same
         // threshold.
         final double turnAngle = Math.abs(
            m_segments[n].getSegmentTurnAngle().getValue(AngularUnit.DEGREE));

         m_curPrimaryName  = m_segments[n].getPrimaryName();
         m_curAltNames     = m_segments[n].getAltNames();

         // Computed for every segment, but it only reaches TransitionBuilder through a break.
         // Joined segments discard it.
         final int description = getTransitionDescription(n);

         // A street-to-street description means no special transition was detected
         if (description != Transition.TRANSITION_TYPE_STREET_TO_STREET)
            setStreetBreakingTransition(n, description);

         // first segment is access road (driveway) and the current
         // segment has no name then break.
         else if (n == 1 && m_curPrimaryName.length() == 0 &&
             m_segments[0].getRoadType().equals(RoadType.ACCESS_WAY))
            setStreetBreakingTransition(n, description);

         // cur segment is access road (driveway) and previous name is empty.
         else if (m_segments[n].getRoadType().equals(RoadType.ACCESS_WAY) &&
                  m_prevPrimaryName.length() == 0)
            setStreetBreakingTransition(n, description);

         // regular road network logic:
         else if (isPartOfRoundabout(n))
            m_transitionBuilder.addSegment(m_segments[n]);

         else if (m_segments[n].getRoadType() == RoadType.CONNECTOR)
            m_transitionBuilder.addSegment(m_segments[n]);

         else if (isPartOfRamp(n))
            m_transitionBuilder.addSegment(m_segments[n]);

         else if (isStartJunctionAndTurn(n, turnAngle))
             setStreetBreakingTransition(n, description);

         else if (isExactlySameNames())
            m_transitionBuilder.addSegment(m_segments[n]);

         else if (isSimilarNames(turnAngle))
            m_transitionBuilder.addSegment(m_segments[n]);

         else if (isSameStreetsDifferentOrder())
            m_transitionBuilder.addSegment(m_segments[n]);

         else if (isPrimaryAsAlternateName())
            m_transitionBuilder.addSegment(m_segments[n]);

         else if (isPartialPrimaryName())
            m_transitionBuilder.addSegment(m_segments[n]);

         else
            setStreetBreakingTransition(n, description);
      }

      // Integer.MIN_VALUE marks the final (destination) break
      if (m_segments.length > 0)
         m_transitionBuilder.breakStreet(Integer.MIN_VALUE);
   }


   /**
    * Picks the first matching kind in priority order: roundabout, ramp, ferry, then toll. For
    * example, a segment that both enters a roundabout and is a toll road is reported as
    * street-to-roundabout. Requires curIndex >= 1.
    */
   private int getTransitionDescription(int curIndex)
   {
      int description = Transition.TRANSITION_TYPE_STREET_TO_STREET;

      if (isEnteringRoundabout(curIndex))
         description = Transition.TRANSITION_TYPE_STREET_TO_ROUNDABOUT;
      else if (isLeavingRoundabout(curIndex))
         description = Transition.TRANSITION_TYPE_ROUNDABOUT_TO_STREET;
      else if (isEnteringRamp(curIndex))
         description = Transition.TRANSITION_TYPE_STREET_TO_RAMP;
      else if (isLeavingRamp(curIndex))
         description = Transition.TRANSITION_TYPE_RAMP_TO_STREET;
      else if (isEnteringFerry(curIndex))
         description = Transition.TRANSITION_TYPE_STREET_TO_FERRY;
      else if (isLeavingFerry(curIndex))
         description = Transition.TRANSITION_TYPE_FERRY_TO_STREET;
      else if (isEnteringTollRoad(curIndex))
         description = Transition.TRANSITION_TYPE_STREET_TO_STREET_WITH_TOLL;

      return description;
   }


   /**
    * Closes the open street, makes the current segment's names the new reference names, then opens
    * the next street with that segment. Updating the names before addSegment keeps later
    * comparisons tied to this new street's first segment.
    */
   private void setStreetBreakingTransition(int curIndex, int description)
   {
      m_transitionBuilder.breakStreet(description);
      m_prevPrimaryName = m_curPrimaryName;
      m_prevAltNames    = m_curAltNames;
      m_transitionBuilder.addSegment(m_segments[curIndex]);
   }


   /**
    * Focus 1 keeps segments 0 to the first primary highway segment that has a non-null id,
    * inclusive. Focus 2 keeps the last such segment through the end. Time and distance are summed
    * over exactly the kept segments, because each loop adds the segment it stops on before its
    * condition ends the loop. Both sums use segment 0's units. With 5 segments and the match at
    * index 2, focus 1 keeps indices 0..2 and focus 2 keeps 2..4. With no match, or any other focus
    * value, the array is returned unchanged.
    */
   private RouteSegment[] processForFocus(RouteSegment[] segments,
                                          DirectionsPreferences prefs)
   {
      RouteSegment[] newSegments = segments;

      double focusTime     = 0;
      double focusDistance = 0;

      if (prefs.getFocus() == 1)
      {
         int firstPrimaryHighwayIndex = -1;
         for (int n = 0; n < segments.length && firstPrimaryHighwayIndex == -1; n++)
         {
            if (segments[n].getSegmentId() != null &&
                segments[n].getRoadType().isRoadTypePrimaryHighway())
               firstPrimaryHighwayIndex = n;

            focusTime     += segments[n].getSegmentTime().getValue();
            focusDistance += segments[n].getSegmentDistance().getValue();
         }

         if (firstPrimaryHighwayIndex != -1)
         {
            m_foundFocus         = true;
            m_focusRouteTime     = new Time(focusTime, segments[0].getSegmentTime().getUnit());
            m_focusRouteDistance = new Length(focusDistance, segments[0].getSegmentDistance().getUnit());

            // The new length is the matched index plus one, so the highway segment itself stays in
            // the route.
            newSegments = new RouteSegment[firstPrimaryHighwayIndex + 1];
            System.arraycopy(segments, 0, newSegments, 0, firstPrimaryHighwayIndex + 1);
         }
      }
      else if (prefs.getFocus() == 2)
      {
         int lastPrimaryHighwayIndex = -1;
         for (int n = segments.length - 1; n >= 0 && lastPrimaryHighwayIndex == -1; n--)
         {
            if (segments[n].getSegmentId() != null &&
                segments[n].getRoadType().isRoadTypePrimaryHighway())
               lastPrimaryHighwayIndex = n;

            focusTime     += segments[n].getSegmentTime().getValue();
            focusDistance += segments[n].getSegmentDistance().getValue();
         }

         if (lastPrimaryHighwayIndex != -1)
         {
            m_foundFocus         = true;
            m_focusRouteTime     = new Time(focusTime, segments[0].getSegmentTime().getUnit());
            m_focusRouteDistance = new Length(focusDistance, segments[0].getSegmentDistance().getUnit());

            // For example, 6 segments with the match at index 4 gives length 2, holding indices 4
            // and 5.
            newSegments = new RouteSegment[segments.length - lastPrimaryHighwayIndex];
            System.arraycopy(segments, lastPrimaryHighwayIndex, newSegments, 0, segments.length - lastPrimaryHighwayIndex);
         }
      }

      return newSegments;
   }


   //  Checks if current segment is entering roundabout.  It does this
   //  by checking previous segment && isRoundabout flag.
   private boolean isEnteringRoundabout(int curIndex)
   {
      boolean result = false;

      // Requires curIndex >= 1, as do all the neighbour tests below.
      if (m_segments[curIndex].getIsRoundabout() &&
         !m_segments[curIndex-1].getIsRoundabout())
         result = true;

      return result;
   }


   //  Checks if current segment is leaving roundabout.  It does this
   //  by checking previous segment && isRoundabout flag.
   private boolean isLeavingRoundabout(int curIndex)
   {
      boolean result = false;

      if (!m_segments[curIndex].getIsRoundabout() &&
           m_segments[curIndex-1].getIsRoundabout())
         result = true;

      return result;
   }

   private boolean isEnteringFerry(int curIndex)
   {
      boolean result = false;
      // The ferry is detected by road type alone, with no roundabout or ramp check.
      if (m_segments[curIndex].getRoadType().equals(RoadType.FERRY) &&
         !m_segments[curIndex-1].getRoadType().equals(RoadType.FERRY))
        result = true;
     return result;
   }

   private boolean isLeavingFerry(int curIndex)
   {
      boolean result = false;
      if (!m_segments[curIndex].getRoadType().equals(RoadType.FERRY) &&
          m_segments[curIndex-1].getRoadType().equals(RoadType.FERRY))
         result = true;

      return result;
   }


  //  Checks if current segment is entering ramp.  It does this
  //  by checking previous segment && isRamp flag.
  private boolean isEnteringRamp(int curIndex)
  {
   boolean result = false;

   if (m_segments[curIndex].getRoadType().isRoadTypeRamp() &&
       !m_segments[curIndex-1].getRoadType().isRoadTypeRamp() &&
       !m_segments[curIndex].getIsRoundabout() &&
       !m_segments[curIndex-1].getIsRoundabout())
      result = true;

   return result;
}

  //  Checks if current segment is leaving ramp.  It compares the
  //  current segment with the last preceding segment that is not a
  //  connector.
  private boolean isLeavingRamp(int curIndex)
  {
   // Connectors after a ramp are skipped, so [ramp, connector, street] still leaves the ramp at
   // index 2. A connector itself never counts as leaving, which keeps the break on the real
   // street.
   boolean result = false;

   if (!m_segments[curIndex].getRoadType().isRoadTypeRamp() &&
       m_segments[curIndex].getRoadType() != RoadType.CONNECTOR &&
       getLastNonConnector(curIndex).getRoadType().isRoadTypeRamp() &&
       !m_segments[curIndex].getIsRoundabout() &&
       !getLastNonConnector(curIndex).getIsRoundabout())
      result = true;

   return result;
}

  /**
   * Returns the closest segment before curIndex that is not a connector,
   * or the first segment if none is found.
   */
  private RouteSegment getLastNonConnector(int curIndex)
  {
     // Pre-decrement first steps back from curIndex, and the loop stops at index 0 even when that
     // segment is a connector. For curIndex 3 over [ramp, connector, connector, street], it visits
     // 2 and 1 and returns index 0, the ramp.
     while (--curIndex > 0 &&
            m_segments[curIndex].getRoadType() == RoadType.CONNECTOR);
     return m_segments[curIndex];
  }

  //  Checks if current segment is part of an existing ramp.  It does this
  //  by checking previous segment && isRamp flag.
  private boolean isPartOfRamp(int curIndex)
  {
   boolean result = false;

   // Ramp segments are joined only outside roundabouts, because roundabout segments are handled by
   // isPartOfRoundabout.
   if (m_segments[curIndex].getRoadType().isRoadTypeRamp() &&
       m_segments[curIndex-1].getRoadType().isRoadTypeRamp() &&
       !m_segments[curIndex].getIsRoundabout() &&
       !m_segments[curIndex-1].getIsRoundabout())
      result = true;

   return result;
}

  /**
   * Check for 2 segments that are both part of a roundabout
   * @param curIndex the current index
   */
  private boolean isPartOfRoundabout(int curIndex)
  {
         boolean result = false;

         if (m_segments[curIndex].getIsRoundabout() &&
            m_segments[curIndex-1].getIsRoundabout())
            result = true;

         return result;
  }

  /**
   * Check if toll road is entering
   * @param curIndex the current index
   */
  private boolean isEnteringTollRoad(int curIndex)
  {
         boolean result = false;

         // A toll road that continues is not reported again. Only the step from a non-toll to a
         // toll segment counts.
         if (m_segments[curIndex].getIsTollRoad() &&
             !m_segments[curIndex-1].getIsTollRoad()
            )
            result = true;

         return result;
  }

   /**
    * Returns true if the current segment starts at a junction of type 2
    * and the turn angle reaches the direction break threshold.
    * @param curIndex current index
    * @param turnAngle the turn angle between two road segments
    */
   private boolean isStartJunctionAndTurn(int curIndex, double turnAngle)
   {
      boolean result = false;

      // A turn exactly at the threshold counts as a break, which matches the >= test in
      // isSimilarNames.
      if (m_segments[curIndex].getStartJunctionType() == Arc.JUNCTION_TYPE_SIMPLE &&
          turnAngle >= m_turnBreakDirectionAngle)
      {
         result = true;
      }

      return result;
   }


   /**
    * Alternate names must match in the same order. A different order is left to
    * isSameStreetsDifferentOrder.
    */
   private boolean isExactlySameNames()
   {
      boolean result = false;

      if (m_prevPrimaryName.equals(m_curPrimaryName) &&
          Arrays.equals(m_curAltNames, m_prevAltNames))
      {
          result = true;
      }

      return result;
   }


  //  Checks if current segment has similar names to the previous
  //  segment, provided the turn angle is below the break threshold.
  //  It compares primary names, alt names against primary names and
  //  alternate names against alternate names.
   private boolean isSimilarNames(double turnAngle)
   {
      // Unlike the other name tests, this one is gated by the turn angle. With a 45-degree
      // threshold, a 30-degree turn from "Main St" onto a segment whose alternates include "Main
      // St" joins the street, but a 60-degree turn does not pass here.
      if (turnAngle >= m_turnBreakDirectionAngle)
         return false;

      if (m_prevPrimaryName.equals(m_curPrimaryName))
         return true;

      if (Arrays.asList(m_curAltNames).contains(m_prevPrimaryName))
        return true;

      if (Arrays.asList(m_prevAltNames).contains(m_curPrimaryName))
        return true;

      for (int n = 0; n < m_prevAltNames.length; n++)
         if (Arrays.asList(m_curAltNames).contains(m_prevAltNames[n]))
            return true;

      return false;
   }


   //  Checks if names are the same but the order of the names are different
   private boolean isSameStreetsDifferentOrder()
   {
      boolean result = false;

      // One slot more than the alternates, to hold the primary name at the end before sorting.
      String[] prevNames = new String[m_prevAltNames.length + 1];
      String[] curNames  = new String[m_curAltNames.length  + 1];

      System.arraycopy(m_prevAltNames, 0, prevNames, 0, m_prevAltNames.length);
      System.arraycopy(m_curAltNames,  0, curNames,  0, m_curAltNames.length);

      prevNames[prevNames.length - 1] = m_prevPrimaryName;
      curNames[curNames.length - 1]   = m_curPrimaryName;

      // Sorting makes the comparison ignore which name is primary. Primary "A" with alternates
      // ["B"] and primary "B" with alternates ["A"] both become [A, B].
      Arrays.sort(prevNames);
      Arrays.sort(curNames);

      if (Arrays.equals(prevNames, curNames))
         result = true;

      return result;
   }


  //  Checks if the previous segment primary name is one of the
  //  alternate names of the current segment, and the previous
  //  segment has no empty alternate name.
  private boolean isPrimaryAsAlternateName()
  {
     boolean result = false;

     // No turn-angle gate applies here. The second test stops the join when the reference segment
     // lists an empty alternate name.
     if (Arrays.asList(m_curAltNames).contains(m_prevPrimaryName) &&
         !Arrays.asList(m_prevAltNames).contains(""))
        result = true;

     return result;
  }


  /**
   * Checks if either primary name starts with the other one followed by a space
   */
  private boolean isPartialPrimaryName()
  {
     boolean result = false;

     // "Main St North" joins "Main St" because it starts with "Main St ". The trailing space keeps
     // "Mainland" from matching "Main". An empty current name never matches.
     if (m_curPrimaryName.length() != 0 &&
            (m_curPrimaryName.startsWith(m_prevPrimaryName + " ") ||
             m_prevPrimaryName.startsWith(m_curPrimaryName + " ")))
        result = true;

     return result;
  }


   /**
    * Collects segments into the open street and closes it on breakStreet. It records one
    * RouteStreet for each break and one Transition for each street. Integer.MIN_VALUE as a
    * description marks the last break, and after it the builder rejects further calls.
    */
   private static class TransitionBuilder
   {
      private final List m_streetList         = new ArrayList();
      private final List m_transitionList     = new ArrayList();
      private       RouteStreet m_previousStreet = null;
      /**
       * The description passed to the latest breakStreet call, or -1 before any break.
       * Integer.MIN_VALUE here means the route is finished.
       */
      private       int   m_previousDescription = -1;

      private final List m_curSegmentList     = new ArrayList();
      /**
       * Name of the latest named, non-connector segment of the open street, or of its first
       * non-connector segment. Used as the street name when the street ends on a ramp.
       */
      private       String       m_curStreetName = "";

      private final boolean m_foundFocus;
      private final short m_focusType;


      private TransitionBuilder(boolean foundFocus, short focusType)
      {
         m_foundFocus  = foundFocus;
         m_focusType   = focusType;
      }


      private void addSegment(RouteSegment segment)
      {
         // Once the final break has been made, adding a segment is a state error.
         if (m_previousDescription == Integer.MIN_VALUE)
            throw new IllegalStateException();

         String segmentName = segment.getPrimaryName();

         //  determine street name
         if ((m_curSegmentList.size() == 0 ||
             (segmentName != null && segmentName.length() != 0)) &&
            segment.getRoadType() != RoadType.CONNECTOR)
         {
            m_curStreetName = segmentName;
         }

         m_curSegmentList.add(segment);
      }


      /**
       * Requires at least one segment in the open street, because the name step reads the last and
       * first segments.
       */
      private void breakStreet(int description)
      {
         if (m_previousDescription == Integer.MIN_VALUE)
            throw new IllegalStateException();

         RouteStreet newStreet = new RouteStreet();

         newStreet.setSegments((RouteSegment[])
            m_curSegmentList.toArray(new RouteSegment[m_curSegmentList.size()]));

         // A street ending on a ramp takes the tracked name, since its first segment may be
         // unnamed. Other streets use the first segment's primary name.
         if (((RouteSegment)m_curSegmentList.get(m_curSegmentList.size() - 1)).getRoadType().isRoadTypeRamp())
            newStreet.setStreetName(m_curStreetName);
         else
            newStreet.setStreetName(newStreet.getRouteSegments()[0].getPrimaryName());

         newStreet.setTurnAngle(getTurnAngle(newStreet, m_previousStreet));

         m_streetList.add(newStreet);

         // The first closed street always gets a start transition, even when this is also the
         // final break. A single-street route therefore gets no end transition.
         if (m_previousStreet == null)
         {
            if (newStreet.getFirstSegment().getRoadType().equals(RoadType.ACCESS_WAY))
               m_transitionList.add(
                  new Transition(null, newStreet, Transition.TRANSITION_TYPE_START_POINT_TO_ACCESS_WAY));

            else if (m_foundFocus && m_focusType == 2)
               m_transitionList.add(
                  new Transition(null, newStreet, Transition.TRANSITION_TYPE_START_STREET_FOR_FOCUS));
            else
               m_transitionList.add(
                  new Transition(null, newStreet, Transition.TRANSITION_TYPE_START_POINT_ON_STREET));
         }

         else if (description == Integer.MIN_VALUE)
         {
            // Final break with earlier streets: the last street gets only an end transition,
            // chosen by access way, then by focus type 1, then the plain end point.
            if (newStreet.getFirstSegment().getRoadType().equals(RoadType.ACCESS_WAY))
               m_transitionList.add(
                  new Transition(null, newStreet, Transition.TRANSITION_TYPE_ACCESS_WAY_TO_END_POINT));
            else if (m_foundFocus && m_focusType == 1)
               m_transitionList.add(
                  new Transition(null, newStreet, Transition.TRANSITION_TYPE_LAST_STREET_FOR_FOCUS));
            else
               m_transitionList.add(
                  new Transition(null, newStreet, Transition.TRANSITION_TYPE_END_POINT_ON_STREET));
         }
         else
         {
            // The description used here is the one saved at the previous break, not the current
            // argument. With breaks d1, d2 and final, street 1 gets the start transition, street 2
            // gets Transition(street 1, street 2, d1), and street 3 gets the end transition.
            m_transitionList.add(new Transition(m_previousStreet,
                                                newStreet,
                                                m_previousDescription));
         }

         m_previousStreet = newStreet;
         m_previousDescription = description;
         // Reset for the next street. The saved description is then read by the next break.
         m_curSegmentList.clear();
      }


      /**
       * When the boundary passes through connectors, their turn angles are summed and the result
       * is clamped to [-180, 180]. Otherwise the street's first segment angle is used as is.
       */
      private static Angle getTurnAngle(RouteStreet street,
                                        RouteStreet previousStreet)
      {
         if (previousStreet == null)
            return street.getFirstSegment().getSegmentTurnAngle();

         else if (street.getFirstSegment().getRoadType().equals(RoadType.CONNECTOR))
         {
            double turnAngle = 0;
            RouteSegment[] segs = street.getRouteSegments();

            for (int n = 0 ;
                 n < segs.length && segs[n].getRoadType().equals(RoadType.CONNECTOR);
                 n++)
            {
               turnAngle += segs[n].getSegmentTurnAngle().getValue(AngularUnit.DEGREE);
            }

            // Leading connectors of 100 and 120 degrees sum to 220, which clamps to 180. -200
            // would clamp to -180.
            turnAngle = turnAngle < 0 ?  Math.max(-180, turnAngle) : Math.min(180, turnAngle);
            return new Angle(turnAngle, AngularUnit.DEGREE);
         }

         else if (previousStreet.getLastSegment().getRoadType().equals(RoadType.CONNECTOR))
         {
             double turnAngle = 0;
             RouteSegment[] segs = previousStreet.getRouteSegments();

             for (int n = segs.length - 1;
                  n >= 0 && segs[n].getRoadType().equals(RoadType.CONNECTOR);
                  n--)
             {
                turnAngle += segs[n].getSegmentTurnAngle().getValue(AngularUnit.DEGREE);
             }

             // Trailing connectors of the previous street plus the new street's first turn: for
             // example, 30 + 40 + 50 gives 120.
             turnAngle += street.getFirstSegment().getSegmentTurnAngle().getValue(AngularUnit.DEGREE);
             turnAngle = turnAngle < 0 ?  Math.max(-180, turnAngle) : Math.min(180, turnAngle);
             return new Angle(turnAngle, AngularUnit.DEGREE);
         }

         else
            return street.getFirstSegment().getSegmentTurnAngle();
      }


      private Transition[] getTransitions()
      {
         // Flushes a still-open street as the final break before reading the results.
         if (m_curSegmentList.size() != 0)
            breakStreet(Integer.MIN_VALUE);

         return (Transition[])
            m_transitionList.toArray(new Transition[m_transitionList.size()]);
      }


      private RouteStreet[] getRouteStreets()
      {
         if (m_curSegmentList.size() != 0)
            breakStreet(Integer.MIN_VALUE);

         return (RouteStreet[])
            m_streetList.toArray(new RouteStreet[m_streetList.size()]);
      }
   }
}
