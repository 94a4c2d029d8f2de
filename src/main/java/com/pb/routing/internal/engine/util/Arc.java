package com.pb.routing.internal.engine.util;

import com.mapinfo.midev.unit.Angle;
import com.mapinfo.midev.unit.Length;
import com.mapinfo.midev.unit.Velocity;
import com.pb.routing.common.Time;
import com.pb.routing.internal.common.RestrictionCollection;

import java.util.TimeZone;

/**
 The arc interface - represents a "link" or section of the road network.  A more formal
 definition is a section of edges that lie between two nodes (intersections) in the road 
 network.

 @see Location
 */
public interface Arc 
{
    /**
     The BIDIRECTIONAL constant indicates this arc is two-way (non-one-way).  It can
     be used in both directions.
     */
    public static final byte BIDIRECTIONAL = 1;

    /**
     If the arc is one-way, the START_END constant indicates that it can only be traversed
     from the from node to the to node.
     */
    public static final byte START_END = 2;

    /**
     If the arc is one-way, the END_START constant indicates that it can only be traversed
     from the to node to the from node (opposite direction from how it was digitized).
     */
    public static final byte END_START = 3;

    /**
     If the junction type is unknown, the JUNCTION_TYPE_UNKNOWN constant indicates it.
     */
    public static final byte JUNCTION_TYPE_UNKNOWN = 0;

    /**
     The JUNCTION_TYPE_OTHER constant indicates that it is not simple junction.
     */
    public static final byte JUNCTION_TYPE_OTHER = 1;

    /**
     The JUNCTION_TYPE_SIMPLE constant indicates that it is a simple junction.
     */
    public static final byte JUNCTION_TYPE_SIMPLE = 2;


    /**
     Retrieves the display names for this arc.  If there are multiple names then their
     exact order is not guaranteed.
     
     @return An array of Strings representing the names for this arc
     */
    public String[] getStreetNames();

    /**
     Retrieves the language for each of the names for this arc.
     
     @return An array of Strings representing the languages for the 
     corresponding names retrieved from {@link #getStreetNames}
     */
    public String[] getStreetLanguages();
    
    /**
     Retrieves the unique ID assigned to this arc.
     
     @return The String ID. 
     */
    public String getUID();

    
    
    
    /**
     Retrieves the type of this arc within the network.  
     @return The constant for this arc type within the network.  
     */
    public byte getType();
    
    
    
    /**
     Retrieves the one way constant for this arc.  If this arc is not one-way, the returned
     value will be BIDIRECTIONAL.  If the arc is one-way, is can be traversed from the from
     node to the to node (START_END) or only from the to node to the from node (END_START).
     
     @return BIDIRECTIONAL, START_END or END_START.
     */
    public byte getOneWay();
    
    
    
    /**
     Retrieves the time needed to travel along this arc.
     
     @return The travel time 
     */
    public Time getTime();
    
    
    
    /**
     Retrieves the length (distance) of this arc.
     
     @return The length of this arc
     @see Length
     */
    public Length getDistance();
    
    
    
    /**
     Retrieves the angle between this arc and the previous on a traveling path.  
     
     @return The turn angle
     @see Angle
     */
    public Angle getTurnAngle();
    
    
    
    /**
     Retrieves the speed for this arc.  
     
     @return The speed
     */
    public Velocity getSpeed();



    /**
     Retrieves the am peak speed for this arc.  
     
     @return The speed
     */
    public Velocity getAMPeakSpeed();



    /**
     Retrieves the pm peak speed for this arc.  
     
     @return The speed
     */
    public Velocity getPMPeakSpeed();



    /**
     Retrieves the off peak speed for this arc.  
     
     @return The speed
     */
    public Velocity getOffPeakSpeed();



    /**
     Retrieves the night speed for this arc.  
     
     @return The speed
     */
    public Velocity getNightSpeed();



    /**
     Returns whether this arc is part of a roundabout.  
     
     @return True if it is part of a roundabout.
     */
    public boolean isRoundabout();



    /**
     Returns whether this arc is the exit connector for a roundabout.  
     
     @return True if it is the exit connector for a roundabout.
     */
    public boolean isRoundaboutExit();



    /**
     Returns true if this arc is either partially or totally a toll road.
     */
    public boolean isTollRoad();



    /**
     Retrieves all of the locations of this arc in order.  The Location object has the
     following properties: latitude, longitude and level (Vertical positions in general. 
     0 Means ground level).  E.g. if you were interested in accessing the first point along
     the arc, you would call the following method: getPolylineLocations()[0].getLatitude() or 
     getPolylineLocations()[0].getLongitude().
     
     @return An array of Locations.
     @see Location
     */
    public Location[] getPolylineLocations();
    
    
    /**
     Retrieves the start location of the arc (the from node).
     
     @return The first Location of the arc.
     
     @see Location
     */
    public Location getFrom();




    /**
     Retrieves the end location of the arc (the to node).
     
     @return The last Location of the arc.
     
     @see Location
     */
    public Location getTo();
    



    /**
     Retrieves the TimeZone for this arc.
     
     @return The TimeZone of this arc.
     */
    public TimeZone getTimeZone();


    
    /**
     Retrieves the junction type for the to node of this arc.  
     
     @return a constant (JUNCTION_TYPE_UNKNOWN, JUNCTION_TYPE_OTHER, or JUNCTION_TYPE_SIMPLE).
     
     @see Arc
     */

    public byte getToJunctionType();

    /**
     Retrieves the junction type for the from node of this arc.  
     
     @return a constant (JUNCTION_TYPE_UNKNOWN, JUNCTION_TYPE_OTHER, or JUNCTION_TYPE_SIMPLE).
     
     @see Arc
     */

    public byte getFromJunctionType();

    
    
    /**
     * Restrictions attached to this arc; the interface places no rule on whether an implementation
     * may return null here or whether a copy is made.
     */
    public RestrictionCollection getRestrictions();
}
