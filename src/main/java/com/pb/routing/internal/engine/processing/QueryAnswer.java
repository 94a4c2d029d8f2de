package com.pb.routing.internal.engine.processing;

import com.pb.routing.internal.engine.Query;
import com.pb.routing.internal.engine.Response;

/**
 * Object used for returning a query and holding the answer.
 */
public final class QueryAnswer
{
    /** Id of this query answer object */
    private int m_id;

    /** The query */
    private Query m_query;

    /** The response */
    private Response m_answer;

    /** The throwable */
    private Throwable m_throwable;

    /**
     * Constructor
     * 
     * @param id
     *            the id for this query asnwer
     * @param query
     *            the query
     */
    public QueryAnswer(int id, Query query)
    {
        // The id and query are fixed at construction; only the answer and throwable change later.
        m_id = id;

        m_query = query;
    }

    /**
     * Set the response answer
     * 
     * @param answer
     *            the answer
     */
    public synchronized void setAnswer(Response answer)
    {
        m_answer = answer;
    }

    /**
     * Get the response answer;
     * 
     * @return the answer
     */
    public synchronized Response getAnswer()
    {
        return m_answer;
    }

    /**
     * Set the throwable
     * 
     * @param throwable
     *            the throwable
     */
    public synchronized void setThrowable(Throwable throwable)
    {
        m_throwable = throwable;
    }

    /**
     * Get the throwable
     * 
     * @return the throwable
     */
    public synchronized Throwable getThrowable()
    {
        return m_throwable;
    }

    /**
     * Determine if answer is complete
     * 
     * @return true if it is complete
     */
    public synchronized boolean isComplete()
    {
        // Complete once either a response or a failure is stored; both may be set if setThrowable
        // follows setAnswer.
        return m_answer != null || m_throwable != null;
    }

    /**
     * Get the query
     * 
     * @return the query
     */
    public Query getQuery()
    {
        return m_query;
    }

    /**
     * Get the unique query id
     * 
     * @return the id
     */
    public int getId()
    {
        return m_id;
    }
}
