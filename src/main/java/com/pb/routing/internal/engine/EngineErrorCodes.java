package com.pb.routing.internal.engine;

/**
 * Error codes used by the routing engine.
 * 
 */
public interface EngineErrorCodes {

	// Problem encountered before processing starts.
    public static final int ERROR_READING_FILE=50000;  
    public static final int ERROR_WRITING_FILE=50001;  
    public static final int ERROR_FILE_NOT_FOUND=50002;
    public static final int INVALID_DATARESOURCE_DIRECTORY = 50003;

	// Problem encountered during processing.
    public static final int ERROR_REQUEST_HAS_TIMED_OUT=51000;
    public static final int ERROR_POINT_OUT_OF_BOUNDS=51004;
    public static final int ERROR_INVALID_SEGMENT_ID=51005;
    public static final int ERROR_GENERATING_RESPONSE=51007;
    public static final int ERROR_SEGMENT_NOT_FOUND=51010;
    //-- thread type and query type did not match
    public static final int ERROR_QUERY_TYPE_NOT_HANDLED=51017;  
    //-- out of memory found, should only happen in extreme conditions
    public static final int ERROR_OUT_OF_MEMORY=52007;
    //-- there was a problem reading or applying one of the updates, for any reason.
    public static final int ERROR_APPYING_UPDATES=52008;


}
