package com.pb.routing.internal.engine.processing;

import com.mapinfo.midev.unit.Angle;
import com.mapinfo.midev.unit.AngularUnit;
import com.mapinfo.midev.unit.Length;
import com.mapinfo.midev.unit.LinearUnit;
import com.mapinfo.midev.unit.TimeUnit;
import com.mapinfo.midev.unit.VelocityUnit;
import com.pb.routing.common.Time;
import com.pb.routing.engine.exceptions.DataAccessException;
import com.pb.routing.engine.exceptions.InvalidInputException;
import com.pb.routing.enums.HistoricSpeedBucket;
import com.pb.routing.internal.engine.network.Network;
import com.pb.routing.internal.engine.util.Arc;
import com.pb.routing.internal.engine.util.ArcImpl;
import com.pb.routing.internal.engine.util.Coord;
import com.pb.routing.internal.engine.util.Location;
import com.pb.routing.internal.engine.util.LocationImpl;
import com.pb.routing.internal.engine.util.Path;
import com.pb.routing.internal.engine.util.PathImpl;

import org.apache.commons.collections.CollectionUtils;

/**
 * Methods to create the description, or {@link Path} instance, for a path.
 */
public final class PathDescriptor
{
	
    /**
     * Creates an empty {@link Path}, used when the start and end point are on
     * the same spot.
     * 
     * @param network
     * @param start
     * @param end
     * @param includeRestrictions
     * @param historicSpeedBucket 
     * @return
     * @throws DataAccessException for problems accessing data
     * @throws InvalidInputException for invalid input
     */
    public static Path buildEmptyPath(Network network, Location start, Location end, 
    								  boolean includeRestrictions, HistoricSpeedBucket historicSpeedBucket) 
    		throws DataAccessException, InvalidInputException
    {
        // First we need to pick a (random) arc, such that the Path doesn't have only
        // a driveway and nothing to go down:
                
        // Get the first arc away from the node:
        int node  = network.getStartNodeId(start);        
        // The first arc leaving the start node is treated as the driveway; the empty path needs a
        // second, different arc so it has a real road segment between its access ways.
        int driveway = network.getFirstArc(node);  // i.e. driveway
        
        // That gives us a node on the other side of the driveway.
        // Pick any arc away from it, but not back on our start arc:
        int anotherNode = network.getBegNodeId(driveway);

        // either the one just obtained, or the opposite
        if ( anotherNode == node )
            anotherNode = network.getEndNodeId(driveway);
        
        // A node's arcs are enumerated with getFirstArc followed by repeated getNextArc calls.
        int nextArc = network.getFirstArc(anotherNode);
        
        // Skips the driveway itself so the chosen arc leads onward rather than back to the start
        // node. If the node's only arc is the driveway, this loop keeps getting whatever
        // getNextArc returns for it.
        while ( nextArc == driveway ) 
            nextArc = network.getNextArc(anotherNode, nextArc);
        
        Arc[] shortCut = network.getArcs(new int[]{nextArc}, includeRestrictions);
        // The copy is edited below, so the arc returned by the network is not changed.
        ArcImpl a = new ArcImpl(shortCut[0]);
        
        // set values appropriately: from start to end with zero distance and time
        a.setPolylineLocations(new Location[]{start, end});
        // Start and end are the same spot, so the path has zero length and zero time.
        a.setDistance(new Length(0.0, LinearUnit.METER));
        a.setTime(new Time(0.0, TimeUnit.SECOND));
        
        // The start and end access ways are copies of the same arc
        ArcImpl startAccessWay = new ArcImpl(a);
        // Every arc in the empty path is a separate copy of the same zero-cost arc, so editing one
        // does not change the others.
        ArcImpl endAccessWay = new ArcImpl(a);
        return new PathImpl(new Arc[]{startAccessWay, a, endAccessWay},
        					network.isRamOnly(), historicSpeedBucket);
    }
    
    
    /**
     * Creates a path with its description, attaching partial arcs at its beginning
     * and end to connect to the Locations on the original requests.
     * 
     * @param network The network object to use.
     * @param arcIds The IDs of the arcs the represent the core of the path.
     * @param start The start Location.
     * @param end The end Location.
     * @param includeRestrictions
     * @param historicSpeedBucket
     * @return Path object with start arc and end arc.
     * @throws InvalidInputException for problems with the input
     * @throws DataAccessException for problems accessing data
     */ 
    public static Path buildPath(Network network, int[] arcIds, Location start, 
    							 Location end, boolean includeRestrictions, HistoricSpeedBucket historicSpeedBucket) 
        throws DataAccessException, InvalidInputException
    {        
        // Drop the dummy arcs (negative offset) at the beginning and end of the path
    	
        boolean firstArcIsDummy = (network.getArcOffset(arcIds[0]) < 0);
        // A negative offset marks a dummy arc. Only the first and last ids are checked, so dummies
        // in the middle are kept.
        boolean lastArcIsDummy = (network.getArcOffset(arcIds[arcIds.length-1]) < 0);
        int[] usefulArcIds;
        // Trims 0, 1 or 2 ids depending on which ends are dummies. Example: 5 ids with both ends
        // dummy leave 3 ids, copied from index 1.
        if (firstArcIsDummy && lastArcIsDummy)
        {
        	usefulArcIds = new int[arcIds.length-2];
        	System.arraycopy(arcIds, 1, usefulArcIds, 0, arcIds.length-2);
        }
        else if (!firstArcIsDummy && lastArcIsDummy)
        {
        	usefulArcIds = new int[arcIds.length-1];
        	System.arraycopy(arcIds, 0, usefulArcIds, 0, arcIds.length-1);
        }
        else if (firstArcIsDummy && !lastArcIsDummy)
        {
        	usefulArcIds = new int[arcIds.length-1];
        	System.arraycopy(arcIds, 1, usefulArcIds, 0, arcIds.length-1);
        }
        else
        {
        	usefulArcIds = new int[arcIds.length];
        	System.arraycopy(arcIds, 0, usefulArcIds, 0, arcIds.length);
        }
        
        // Find the Arc objects for the arcs that make up the path
        Arc[] arcs = network.getArcs(usefulArcIds, includeRestrictions);
        
        // Get the intended first junction.  It must be attached to the first arc in the path.
        Location firstJunctionLoc = determineInitialJunction(network, usefulArcIds, arcs, start, end);
        
        // Align the shape points on the arcs so that they are consistent with the path's first junction.
        arcs = alignShapePoints(arcs, firstJunctionLoc);

        // Split the first and last arcs to capture closing polylines to the start and end points. 
		arcs = splitFirstAndLastArcs(arcs, start, end);
        
        // The path holds the aligned and split arcs, which include the two added driveways.
        return new PathImpl(arcs, network.isRamOnly(), historicSpeedBucket);
    }


    /**
     * This method determines which node the first arc in the path, the start arc, is 
     * attached to: presumably the node at which the subsequent arc is attached. That
     * arc will be split at the start point, and a polyline from the start point to 
     * this node will be added as a part of the description of the path.
     * @param network the Network object
     * @param usefulArcIds the final list of arcs in the chosen path
     * @param arcs An array of Arc objects corresponding to the usefulArcIds list.
     * @param start
     * @param end 
     * @return The location of the start node.
     */
    private static Location determineInitialJunction(Network network, int[] usefulArcIds, 
        Arc[] arcs, Location start, Location end)
    {
        // Determine the start location based on the start arc. 
        // It is assumed that all intermediate arcs are connected to it.
        Location firstJunctionLoc;

        int currentBegId = network.getBegNodeId(usefulArcIds[0]);
        int currentEndId = network.getEndNodeId(usefulArcIds[0]);
        // With two or more arcs, the first junction is the end of the first arc that is shared
        // with the second arc.
        if (usefulArcIds.length > 1)
        {
            // more than one arc in the path
            if ((currentBegId == network.getBegNodeId(usefulArcIds[1])) ||
                (currentBegId == network.getEndNodeId(usefulArcIds[1])))
            {
                // Only the begin node is compared; if it is not shared, the end node is assumed to
                // be the shared one without checking.
                firstJunctionLoc = new LocationImpl(network.getLon(currentBegId), network.getLat(currentBegId), network.getLev(currentBegId));
            }
            else
            {
                firstJunctionLoc = new LocationImpl(network.getLon(currentEndId), network.getLat(currentEndId), network.getLev(currentEndId));
            }
        }
        else
        {
            // one arc in the path - first point is either to or from location depending on which is closer to the end location
            if (Coord.distanceInMeters(arcs[0].getFrom(), end) <
                Coord.distanceInMeters(arcs[0].getFrom(), start) )
            {
                // The from point is used when it lies nearer the end than the start, so the single
                // arc is read toward the end location.
                firstJunctionLoc = arcs[0].getFrom();
            }
            else
            {
                firstJunctionLoc = arcs[0].getTo();
            }
        }
        return firstJunctionLoc;
    }

    
    /** 
     * Splits the first and last arcs at the start and end locations and adds
     * the driveways to those locations.
     * @param arcs
     * @param start
     * @param end
     * @return A newly created array containing the split arcs and driveways.
     */
    private static Arc[] splitFirstAndLastArcs(Arc[] arcs, Location start, Location end)
    {
    	Arc[] ret;
    	// Result length is arcs.length + 2: each end arc becomes a part arc plus a driveway.
    	// Example: 4 arcs give 2 + 2 middle arcs + 2 = 6.
    	if (arcs.length > 1)
    	{
            Arc[] firstArc = splitArc(arcs[0], start, false);
            Arc[] lastArc = splitArc(arcs[arcs.length - 1], end, true);
            ret = new Arc[arcs.length + 2];
            System.arraycopy(firstArc, 0, ret, 0, firstArc.length);
            // Copies only the middle arcs, skipping the first and last because they are replaced
            // by their split versions.
            System.arraycopy(arcs, 1, ret, firstArc.length, arcs.length - 2);
            System.arraycopy(lastArc, 0, ret, firstArc.length + arcs.length - 2, lastArc.length);
    	}
    	else
    	{
        	// the first and last arcs are the same
    		ret = new Arc[3];
            // A single arc is split twice: first at the start, then the remaining part is split at
            // the end. This gives driveway, middle piece and driveway.
            Arc[] firstArc = splitArc(arcs[0], start, false);
            ret[0] = firstArc[0];
            Arc[] lastArc = splitArc(firstArc[1], end, true);
            ret[1] = lastArc[0]; 
            ret[2] = lastArc[1];
    	}
    	return ret;
    }
    

    /**
     * Splits an arc at the point closest to the given location and adds a
     * driveway from that point to the location.  It keeps the part starting
     * with the first point of the arc if <code>useFirstPart</code> is true,
     * otherwise the part ending with the last point.
     *
     * If <code>useFirstPart</code> is true, the result is {partArc, driveway};
     * if false, it is {driveway, partArc}.
     *
     * @param arc the arc being split
     * @param loc the point at which to split the arc
     * @param useFirstPart determines whether the part starting with the first
     *                     point in the arc is kept after splitting.
     * @return the resulting part and driveway
     */
    protected static Arc[] splitArc(Arc arc, Location loc, boolean useFirstPart)
    {
        Arc[] ret = new Arc[2];
        Location[] locs = arc.getPolylineLocations();
        // Needs at least two polyline points, because closestSegment + 1 is read below.
        int closestSegment = findClosestSegment(locs, loc);

        // Find the point where the query LOI is orthogonal to the closest line segment.
        Location firstLoc = locs[closestSegment];
        Location secondLoc = locs[closestSegment + 1];
        Coord closestPoint = Coord.closestCoordOnSeg(firstLoc.getLongitude(), firstLoc.getLatitude(),
                                                                        secondLoc.getLongitude(), secondLoc.getLatitude(),
                                                                        loc.getLongitude(), loc.getLatitude());
        Location closestLoc = new LocationImpl(closestPoint);

        // Include everything up to and including
        // the beginning point of the closest line segment.
        // and add the newly calculated point.
        Location[] partialLocs;
        if (useFirstPart)
        {
            // Keeps points 0..closestSegment and then adds the projected point. Example:
            // closestSegment 2 gives 4 points.
            partialLocs = new Location[closestSegment + 2];
            for (int n = 0; n < closestSegment + 1; ++n)
            {
                partialLocs[n] = locs[n];
            }
            partialLocs[closestSegment + 1] = closestLoc;
        }
        else
        {
            // Starts with the projected point, followed by points closestSegment+1 to the end.
            // Example: 6 points and closestSegment 2 give 4 points.
            partialLocs = new Location[locs.length - closestSegment];
            partialLocs[0] = closestLoc;
            for (int n = closestSegment + 1; n < locs.length; ++n)
            {
                partialLocs[n - closestSegment] = locs[n];
            }
        }

        // Calculate length of the partial polyline.
        // The total keeps the fraction of each segment distance.
        double distance = 0;
        for (int i = 1; i < partialLocs.length; i++)
        {
            distance += Coord.distanceInMeters(partialLocs[i - 1], partialLocs[i]);
        }

        // Make new arc representing the appropriate part of the arc, adding the point of the given location.
        ArcImpl partArc = new ArcImpl(arc);
        partArc.setPolylineLocations(partialLocs);
        partArc.setDistance(new Length(distance, LinearUnit.METER));
        double speedMPS = arc.getSpeed().getValue(VelocityUnit.MTPS);
        // Time is the partial distance divided by the arc speed in m/s, cut to whole seconds. A
        // zero speed gives infinity, and the cast turns that into Integer.MAX_VALUE.
        partArc.setTime(new Time((int)(distance / speedMPS), TimeUnit.SECOND));
        if (useFirstPart)
        {
            // Provisionally add junction type at the end of the arc.  This might
            // be changed when the path is assembled.
            partArc.setToJunctionType(Arc.JUNCTION_TYPE_SIMPLE);
        }
        else
        {
            // Marks the cut end of the part arc as a simple junction, the same type the driveway
            // has at its end on the road.
            partArc.setFromJunctionType(Arc.JUNCTION_TYPE_SIMPLE);
        }

        // Add the driveway.
        Arc driveway = createDriveway(partArc, partialLocs, loc, useFirstPart);


        // The driveway sits outside the part arc: it comes after the part at the path's end and
        // before the part at the path's start.
        if (useFirstPart)
        {
            ret[0] = partArc;
            ret[1] = driveway;
        }
        else
        {
            ret[0] = driveway;
            ret[1] = partArc;
        }
        return ret;
    }

    /**
     * Find the closest line segment to a location of interest.
     * @param locations All points of all line segments.
     * @param poi The point of interest.
     * @return index of the closest segment
     */
    private static int findClosestSegment(Location[] locations, Location poi)
    {
        double finalClosestDist = Double.MAX_VALUE;

        int closestSegment = 0;
        int counter = 0;

        // Segment i joins points i and i+1. The strict < keeps the earliest segment when two are
        // equally close. With fewer than two points it returns 0.
        for (int n = 1; n < locations.length; n++)
        {
            double closestDist = Coord.distanceToSegment(locations[n - 1], locations[n], poi);
            if (closestDist < finalClosestDist)
            {
                finalClosestDist = closestDist;
                closestSegment = counter;
            }

            counter++;
        }
        return closestSegment;
    }

    /** 
     * Creates a driveway for an arc in the final return path.  
     * If the driveway is first in the path, the newly added arc goes from 
     * starting point to the closest point on the referenced arc.  If the 
     * driveway is last in the path, the newly added arc goes from the 
     * terminal point of the referenced arc to the terminating point.
     *
     * @param arc the arc the driveway attaches to
     * @param locs the polyline locations of that arc
     * @param loi
     * @param loiAtEnd Determines if the location of interest is at the end of
     *                 the path or beginning.
     * @return the driveway arc
     */ 
    private static Arc createDriveway(Arc arc, Location[] locs, Location loi, boolean loiAtEnd)
    {
        Location startLocation;
        Location endLocation;

        if (loiAtEnd)
        {
            // An end driveway leaves the last point of the part arc; a start driveway goes into
            // that part arc's first point, which is the projected point.
            startLocation = locs[locs.length - 1];
            endLocation = loi;
        }
        else
        {
            startLocation = loi;
            endLocation = locs[0];
        }

        ArcImpl driveway = new ArcImpl();
        
        driveway.setPolylineLocations(new Location[]{startLocation, endLocation});
        // Straight-line distance between the two ends of the driveway.
        int distanceM = (int)Coord.distanceInMeters(
            startLocation.getLongitude(), startLocation.getLatitude(), endLocation.getLongitude(), endLocation.getLatitude());
        driveway.setDistance(new Length(distanceM, LinearUnit.METER));
        driveway.setIsRoundabout(false);
        driveway.setIsTollRoad(false);
        // START_END is also the value used when reversed arcs have their one-way indicator
        // reset.
        driveway.setOneWay(Arc.START_END);
        driveway.setSpeed(arc.getSpeed());
        driveway.setAMPeakSpeed(arc.getAMPeakSpeed());
        driveway.setPMPeakSpeed(arc.getPMPeakSpeed());
        driveway.setOffPeakSpeed(arc.getOffPeakSpeed());
        driveway.setNightSpeed(arc.getNightSpeed());
        // Empty street names and language codes.
        driveway.setStreetNames(new String[0]);
        driveway.setStreetLanguages(new String[0]);
        double speedMPS = driveway.getSpeed().getValue(VelocityUnit.MTPS);
        // Time is in whole seconds, cut from distance divided by speed. The driveway uses the
        // speed of the arc it joins.
        int timeSec = (int)(distanceM / speedMPS);
        driveway.setTime(new Time(timeSec, TimeUnit.SECOND));
        driveway.setTurnAngle(new Angle(0.0, AngularUnit.DEGREE));
        driveway.setType(arc.getType());
        driveway.setUID("");
        driveway.setTimeZone(arc.getTimeZone());
        // Add the junction types of the driveway arc.
        if (loiAtEnd)
        {
            // A simple junction is put on the end that touches the road and an other junction on
            // the end at the requested location. This matches the types given to the part arc.
            driveway.setFromJunctionType(Arc.JUNCTION_TYPE_SIMPLE);
            driveway.setToJunctionType(Arc.JUNCTION_TYPE_OTHER);
        }
        else
        {
            driveway.setFromJunctionType(Arc.JUNCTION_TYPE_OTHER);
            driveway.setToJunctionType(Arc.JUNCTION_TYPE_SIMPLE);
        }
        return driveway;
    }

    
    /**
     * Align the shape points on the arcs so that they are consistent with the 
     * path's first junction, by reversing any arcs that need reversing.
     * @param arcs The arcs that make up the path in a preliminary form.
     * @param initialJunction
     * @return the aligned arcs
     */
    private static Arc[] alignShapePoints(Arc[] arcs, Location initialJunction)
    {
        Arc[] alignedArcs = new Arc[arcs.length];
        Location lastArcEndLoc = initialJunction;
        
        for (int n = 0; n < arcs.length; n++)
        {
        	// Each arc must start where the previous one ended. The first arc must end at the
        	// initial junction.
        	boolean needToReverse = 
        		(n > 0 && !arcs[n].getFrom().equals(lastArcEndLoc)) || 
        		(n == 0 && !arcs[n].getTo().equals(initialJunction));  
            if (needToReverse)
            {
                ArcImpl newArc = new ArcImpl(arcs[n]);
                Location[] locs = newArc.getPolylineLocations();
                
                // shapepoints are in-line, no need to recalculate length, etc.
                CollectionUtils.reverseArray(locs);
                newArc.setPolylineLocations(locs);
                // reset the one-way indicator unless it is bidirectional
                if (newArc.getOneWay() != Arc.BIDIRECTIONAL)
                {
                    newArc.setOneWay(Arc.START_END);
                }
                alignedArcs[n] = newArc;
                lastArcEndLoc = newArc.getTo();
            }
            else
            {
                alignedArcs[n] = arcs[n];
                lastArcEndLoc = arcs[n].getTo();
            }
        }
        return alignedArcs;
    }


}
