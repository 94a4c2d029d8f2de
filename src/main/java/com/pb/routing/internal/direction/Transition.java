package com.pb.routing.internal.direction;

import com.pb.routing.internal.route.RouteStreet;

/**
 * A Transition describes transitions from one RouteStreet
 * to another.  Many transitions between RouteStreets don't
 * describe actual traversable movements (for example base on
 * the segment) but a Transition should be made for every movement
 * where directions are to be given.
 *
 * Transition descriptions range from START_POINT_TO_ACCESS_WAY to
 * LAST_STREET_FOR_FOCUS and generally describe what is at the the
 * transition between the fromStreet and the toStreet.
 */
public class Transition
{
    /**
     * Describes driving from a start point to the first routable
     * roadway.
     * From street: null
     * To street: any
     */
    public static final int TRANSITION_TYPE_START_POINT_TO_ACCESS_WAY = 0;

    /**
     * Describes driving from a start point which began on the routable
     * roadway.
     * From street: null
     * To street: any
     */
    public static final int TRANSITION_TYPE_START_POINT_ON_STREET     = 1;

    /**
     * This is the first transition from a street to a focus before
     * pruning of transitions happens.
     * From street: routable but any
     * To street: routable but any
     */
    public static final int TRANSITION_TYPE_START_STREET_FOR_FOCUS = 2;
    
    /**
     * Generic transition between RouteStreets. 
     * From street: routable but any
     * To street: routable but any
     */
    public static final int TRANSITION_TYPE_STREET_TO_STREET          = 3;

    /**
     * Describes driving from any RouteStreet onto a roundabout.
     * From street: routable but any
     * To street: roundabout
     */
    public static final int TRANSITION_TYPE_STREET_TO_ROUNDABOUT      = 4;

    /**
     * Describes driving from a roundabout to any RouteStreet.
     * From street: roundabout
     * To street: routable but any
     */
    public static final int TRANSITION_TYPE_ROUNDABOUT_TO_STREET      = 5;

    /**
     * Describes driving from any RouteStreet onto a ramp.
     * From street: routable but any
     * To street: ramp
     */
    public static final int TRANSITION_TYPE_STREET_TO_RAMP            = 6;

    /**
     * Describes driving from a ramp to any RouteStreet.
     * From street: ramp
     * To street: routable but any
     */
    public static final int TRANSITION_TYPE_RAMP_TO_STREET            = 7;

    /**
     * Describes driving from any RouteStreet onto a ferry.
     * From street: routable but any
     * To street: ferry
     */
    public static final int TRANSITION_TYPE_STREET_TO_FERRY           = 8;

    /**
     * Describes driving from a ferry to any RouteStreet.
     * From street: ferry
     * To street: routable but any
     */
    public static final int TRANSITION_TYPE_FERRY_TO_STREET           = 9;

    /**
     * Describes driving from a non-toll RouteStreet onto a toll RouteStreet.
     * From street: routable, non-toll
     * To street: routable, toll
     */
    public static final int TRANSITION_TYPE_STREET_TO_STREET_WITH_TOLL = 10;

    /**
     * Describes driving from any RouteStreet to the end point.
     * From street: routable but any
     * To street: null
     */
    public static final int TRANSITION_TYPE_ACCESS_WAY_TO_END_POINT   = 11;

    /**
     * Describes driving from a RouteStreet to the end point along the
     * RouteStreet.
     * From street: routable but any
     * To street: null
     */
    public static final int TRANSITION_TYPE_END_POINT_ON_STREET       = 12;
    
    /**
     * This is the final transition before pruning of transitions.
     * From street: routable but any
     * To street: routable but any
     */
    public static final int TRANSITION_TYPE_LAST_STREET_FOR_FOCUS = 13;

    /**
     * From street is null for the start-point types and to street is null for the end-point types;
     * the constructor does not check either.
     */
    private final RouteStreet m_fromStreet;
    private final RouteStreet m_toStreet;
    private final int m_description;

    public Transition(RouteStreet fromStreet, RouteStreet toStreet, int description)
    {
        m_fromStreet = fromStreet;
        m_toStreet = toStreet;
        // The fields are assigned before the range check, but a bad value still throws before the
        // object can be used.
        m_description = description;

        // index constants must remain sequential from 0 to 13
        if (description < 0 || description > TRANSITION_TYPE_LAST_STREET_FOR_FOCUS)
            throw new IllegalArgumentException();
    }

    /**
     * @return The street from which the transition began.
     */
    public RouteStreet getFromStreet() { return m_fromStreet; }

    /**
     * @return The street to which the transition ends.
     */
    public RouteStreet getToStreet() { return m_toStreet; }

    /**
     * @return The type of transition which this Transition describes.
     */
    public int getDescription() { return m_description; }

}
