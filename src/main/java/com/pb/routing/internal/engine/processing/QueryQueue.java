package com.pb.routing.internal.engine.processing;

import com.pb.routing.internal.engine.ThreadDefinition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Query queue used to maintain list of queries
 */
public final class QueryQueue
{
    /** list of queries */
    List m_queries = new ArrayList();

    /**
     * Add an object to the queue
     * 
     * @param queryAnswer
     *            the query answer
     */
    public synchronized void put(QueryAnswer queryAnswer)
    {
        // Every waiting worker is woken because each accepts only some types; one woken at random
        // might not handle this query.
        m_queries.add(queryAnswer);

        // let other threads know
        notifyAll();
    }

    /**
     * Remove an object from the queue
     * 
     * @param threadDef
     *            the thread definition of the thread wanting the answer
     * @return the query answer
     */
    public synchronized QueryAnswer remove(ThreadDefinition threadDef)
    {
        // Scans in insertion order and takes the first answer the thread definition handles, so
        // queries of other types are skipped rather than blocking.
        Object result = null;

        Iterator itr = m_queries.iterator();

        while (itr.hasNext())
        {
            Object obj = itr.next();

            if (threadDef.handlesType((QueryAnswer) obj))
            {
                result = obj;
                itr.remove();
                break;
            }
        }

        return (QueryAnswer) result;
    }

    /**
     * Remove the specific query answer from the queue
     * 
     * @param answer
     *            the query answer
     * @return true if it was removed
     */
    public synchronized boolean remove(QueryAnswer answer)
    {
        // Matches by identity, so only that exact object is removed; returns false if a worker
        // already took it.
        boolean result = false;

        Iterator itr = m_queries.iterator();

        while (itr.hasNext())
        {
            Object obj = itr.next();

            if (obj == answer)
            {
                result = true;

                itr.remove();

                break;
            }
        }

        return result;
    }
}
