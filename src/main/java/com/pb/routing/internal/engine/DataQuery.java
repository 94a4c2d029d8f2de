package com.pb.routing.internal.engine;

/**
 * Defines the interface for a Query object.  DataQuery contains inputs relating to the input to,
 * state of and parameters to be used when performing a query.  What parameters are applicable to a
 * DataQuery depend on the type of Query to be performed.  DataQuery can be publicly used in routing
 * engine access.
 */
public interface DataQuery extends Query
{
    /**
     * Byte used in {@link #getObjectType} to represent operations using a
     * {@link com.pb.routing.internal.engine.util.Location}
     */
    byte OBJECT_TYPE_LOCATION = 0;

    /**
     * Byte used in {@link #getObjectType} to represent operations using a
     * segment ID
     */
    byte OBJECT_TYPE_SEGMENT  = 1;
    
    /**
     * Gets the type of object to get data with.
     * 
     * @return either {@link #OBJECT_TYPE_LOCATION} or {@link #OBJECT_TYPE_SEGMENT}
     */
    byte getObjectType();
    
    /**
     * Gets the Object for the Query which can be either a String or a Location.
     * 
     * @return the object (either a segment id or a point)
     */
    Object getObject();
    
    /**
     * Queries if we should use dynamic overrides or pure data
     * 
     * @return true if dynamic overrides should be applied
     */
    boolean getUseDynamicOverrides();
    
    /**
     * Returns true for queries for which the server is expected to locate
     * an arc(s) associated with the segment ID. These arcs may
     * not be echoed back to the client.
     * 
     * @return true for arc queries based on segments
     */
    boolean getFindAssociatedArcs();
}
