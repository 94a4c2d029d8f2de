package com.pb.routing.internal.engine;

import java.util.List;

public final class PersistentUpdatesResponseImpl
   implements PersistentUpdatesResponse
{
    private String m_resultMessage;
    /**
     * Stays null until setWarnings is called, which matches the contract that null means no
     * warnings.
     */
    private List<String> m_warnings;

    /**
      * Returns a result message indicating success if the response is
      * associated with a successful query or a failure message and an 
      * indication of why the response failed.
      * 
      * @return a result message.
     */
    public String getResultMessage()
    {
        return m_resultMessage;
    }

    public void setResultMessage(String resultMessage)
    {
        m_resultMessage = resultMessage;
    }

    /**
     * Returns non fatal warnings associated with the response.  If no
     * warnings were generated null is returned.
     * 
     * @return non fatal warnings associated with the response.
     */
    public List<String> getWarnings()
    {
        return m_warnings;
    }

    public void setWarnings(List<String> warnings)
    {
        m_warnings = warnings;
    }
}
