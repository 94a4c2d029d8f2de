package com.pb.routing.internal.engine;

import java.io.Serializable;
import java.util.List;

/**
 * A response to a PersistentUpdatesQuery.
 */
public interface PersistentUpdatesResponse
   extends Response, Serializable
{
    /**
     * Returns a result message indicating success if the response is
     * associated with a successful query or a failure message and an 
     * indication of why the response failed.
     * 
     * @return a result message.
     */
    String getResultMessage();

    /**
     * Returns non fatal warnings associated with the response.  If no
     * warnings were generated null is returned.
     * 
     * @return non fatal warnings associated with the response.
     */
    List<String> getWarnings ();
}
