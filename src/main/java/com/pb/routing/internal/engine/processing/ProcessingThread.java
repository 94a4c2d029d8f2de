/*
 * Runs one worker thread that takes query answers from a shared QueryQueue, computes each one and
 * wakes whoever waits on that answer. The constructor builds one processor per query type, sharing
 * routing calculators among them, and then starts the thread. The run loop takes the first queued
 * answer this thread's ThreadDefinition handles, or waits on the queue until put() notifies.
 * processQueryAnswer then picks a processor by the query's runtime type and stores either a
 * response or a Throwable on the answer. stop() clears the thread reference so the loop ends at
 * its next check, and it also shuts down the matrix processor's executor.
 */
package com.pb.routing.internal.engine.processing;

import com.pb.routing.common.ProcessingOptions;
import com.pb.routing.engine.exceptions.QueryException;
import com.pb.routing.internal.engine.DataManager;
import com.pb.routing.internal.engine.DataQuery;
import com.pb.routing.internal.engine.DataResponseImpl;
import com.pb.routing.internal.engine.EngineErrorCodes;
import com.pb.routing.internal.engine.IsoQuery;
import com.pb.routing.internal.engine.IsoResponseImpl;
import com.pb.routing.internal.engine.MatrixQuery;
import com.pb.routing.internal.engine.MatrixResponseImpl;
import com.pb.routing.internal.engine.MultiPointQuery;
import com.pb.routing.internal.engine.MultiPointResponseImpl;
import com.pb.routing.internal.engine.PersistentUpdatesQuery;
import com.pb.routing.internal.engine.PersistentUpdatesResponseImpl;
import com.pb.routing.internal.engine.Query;
import com.pb.routing.internal.engine.RouteQuery;
import com.pb.routing.internal.engine.RouteResponseImpl;
import com.pb.routing.internal.engine.ThreadDefinition;
import com.pb.routing.internal.engine.algorithm.BidirectionalDijkstra;
import com.pb.routing.internal.engine.algorithm.Dijkstra;

public final class ProcessingThread implements Runnable
{
    private volatile Thread m_thread;

    private QueryAnswer m_queryAnswer;

    private ThreadDefinition m_def;

    private DataManager m_dataProviderManager;

    private QueryQueue m_queryQueue;

    private RouteProcessor m_routeProcessor;

    private DataProcessor m_dataProcessor;

    private MultiPointProcessor m_multiPointProcessor;

    private MatrixProcessor m_matrixProcessor;

    private PersistentUpdatesProcessor m_persistentUpdatesProcessor;

    private IsoProcessor m_isoProcessor;

    /** number of processors available on system */
    private static final int PROCESSOR_COUNT = Runtime.getRuntime().availableProcessors();

    /**
     * constructor
     * 
     * @param options
     *            - processing options
     */
    public ProcessingThread(ThreadDefinition def, DataManager manager, QueryQueue queryQueue, ProcessingOptions options)
    {
        this.m_def = def;
        this.m_dataProviderManager = manager;
        this.m_queryQueue = queryQueue;

        // One plain Dijkstra serves iso queries, and one bidirectional instance serves route and
        // multi-point queries as both their one-to-one and one-to-many calculator. The matrix
        // processor gets its own pool with one instance per available processor.
        Dijkstra dijkstra = new Dijkstra();

        BidirectionalDijkstra biDijkstra = new BidirectionalDijkstra(options.useExtendedCalculation());

        BidirectionalDijkstra[] bidirectionalDijkstraPool = new BidirectionalDijkstra[PROCESSOR_COUNT];
        for (int i = 0; i < PROCESSOR_COUNT; i++)
        {
            bidirectionalDijkstraPool[i] = new BidirectionalDijkstra(options.useExtendedCalculation());
        }

        this.m_routeProcessor = new RouteProcessor(this.m_dataProviderManager, biDijkstra, biDijkstra, options);

        this.m_multiPointProcessor = new MultiPointProcessor(this.m_dataProviderManager, biDijkstra, biDijkstra, options);

        this.m_matrixProcessor = new MatrixProcessor(this.m_dataProviderManager, bidirectionalDijkstraPool, options);
        this.m_dataProcessor = new DataProcessor(this.m_dataProviderManager);
        this.m_persistentUpdatesProcessor = new PersistentUpdatesProcessor(this.m_dataProviderManager);
        this.m_isoProcessor = new IsoProcessor(this.m_dataProviderManager, dijkstra);

        // The thread starts only after every processor field is assigned, so run() never sees a
        // processor that is still null.
        start();
    }

    /**
     * Run method for thread
     */
    public void run()
    {
        Thread curThread = Thread.currentThread();

        // The loop continues only while m_thread still refers to this thread. Once stop() clears
        // the field or start() replaces it, this loop exits after its current pass. The field is
        // volatile, so the worker sees that change.
        while (this.m_thread == curThread)
        {
            try
            {
                // Taking the item and waiting happen under the queue's lock. A put(), which also
                // locks the queue and calls notifyAll, therefore cannot arrive between the empty
                // check and wait() and go unseen.
                synchronized (m_queryQueue)
                {
                    // remove returns the first answer whose type the definition handles, or null.
                    // Answers of other types stay queued for other threads.
                    setProcessingAnswer(m_queryQueue.remove(m_def));

                    if (m_queryAnswer == null)
                    {
                        try
                        {
                            // wait() releases the queue lock until put() notifies or the thread is
                            // interrupted, for example by cancelCurrentQuery. In either case the
                            // loop just tries to take an item again.
                            m_queryQueue.wait();
                        }
                        catch (InterruptedException ie)
                        {

                        }
                    }
                }

                // m_queryAnswer is not null so process object
                if (m_queryAnswer != null)
                {
                    // Whatever the outcome, the answer is afterwards notified under its own lock
                    // so a thread waiting on it can read the result or throwable. The Throwable
                    // catch records what the per-type catches in processQueryAnswer, which only
                    // catch Exception, let through.
                    try
                    {
                        processQueryAnswer(m_queryAnswer);
                    }
                    // This exception is thrown
                    // when a processing is cancelled
                    catch (CancelProcessingException ie)
                    {
                        // method was cancelled
                    }
                    // we use Throwable here because is it the
                    // only clean way to catch java errors
                    catch (Throwable obj)
                    {
                        // method call generated some kind of exception
                        // so set this exception in the execption member
                        // of the answer object
                        m_queryAnswer.setThrowable(obj);
                    }

                    // if this var is set then call is complete
                    synchronized (m_queryAnswer)
                    {
                        // notify whoeve that's waiting for our answer
                        // that's it complete
                        m_queryAnswer.notify();
                    }
                }
            }
            finally
            {
                // clear out this manager's currently assigned answer
                setProcessingAnswer(null);

                Thread m_thread = this.m_thread;

                // give other threads a chance to do something
                Thread.yield();
            }
        }
    }

    /**
     * Process the object
     * 
     * @param queryAnswer
     *            the query answer
     */
    public void processQueryAnswer(QueryAnswer queryAnswer)
    {
        System.currentTimeMillis();

        // Each branch casts to the matched type and records its processor's exceptions on the
        // answer instead of propagating them. A caller therefore checks getThrowable as well as
        // getAnswer.
        Query query = queryAnswer.getQuery();

        if (query instanceof RouteQuery)
        {
            try
            {
                RouteResponseImpl response = m_routeProcessor.process((RouteQuery) query);
                queryAnswer.setAnswer(response);
            }
            catch (Exception e)
            {
                queryAnswer.setThrowable(e);
            }
        }
        else if (query instanceof DataQuery)
        {
            try
            {
                DataResponseImpl response = m_dataProcessor.process((DataQuery) query);
                queryAnswer.setAnswer(response);
            }
            catch (Exception e)
            {
                queryAnswer.setThrowable(e);
            }
        }
        else if (query instanceof MultiPointQuery)
        {
            try
            {
                MultiPointResponseImpl response = m_multiPointProcessor.process((MultiPointQuery) query);
                queryAnswer.setAnswer(response);
            }
            catch (Exception e)
            {
                queryAnswer.setThrowable(e);
            }
        }
        else if (query instanceof MatrixQuery)
        {
            try
            {
                MatrixResponseImpl response = m_matrixProcessor.process((MatrixQuery) query);
                queryAnswer.setAnswer(response);
            }
            catch (Exception e)
            {
                queryAnswer.setThrowable(e);
            }
        }
        else if (query instanceof PersistentUpdatesQuery)
        {
            try
            {
                PersistentUpdatesResponseImpl response = m_persistentUpdatesProcessor.process((PersistentUpdatesQuery) query);
                queryAnswer.setAnswer(response);
            }
            catch (Exception e)
            {
                queryAnswer.setThrowable(e);
            }
        }
        else if (query instanceof IsoQuery)
        {
            try
            {
                IsoResponseImpl response = m_isoProcessor.process((IsoQuery) query);
                queryAnswer.setAnswer(response);
            }
            catch (Exception e)
            {
                queryAnswer.setThrowable(e);
            }
        }
        else
        {
            // Any other query type is finished with a QueryException carrying the query's class
            // name, so the answer still completes.
            queryAnswer.setThrowable(new QueryException(EngineErrorCodes.ERROR_QUERY_TYPE_NOT_HANDLED, new Object[] { query.getClass().toString() }));
        }
    }

    /**
     * Cancel the current query
     */
    public void cancelCurrentQuery()
    {
        // The interrupt reaches the thread in m_thread. If that thread is blocked in the queue
        // wait(), the wait ends at once.
        this.m_thread.interrupt();
    }

    /**
     * Stop this
     */
    public void stop()
    {
        // Setting the field to null fails the run loop's identity check, and the loop exits after
        // its current pass. A worker blocked in wait() stays blocked until the queue is notified.
        this.m_thread = null;
        m_matrixProcessor.shutdownExecutor();
    }

    /**
     * Start this
     */
    public void start()
    {
        // A fresh Thread replaces any earlier one. A previous run loop ends because it no longer
        // matches m_thread.
        m_thread = new Thread(this);
        m_thread.start();
    }

    /**
     * Get the currently assigned answer from the queue for this thread
     * 
     * @return the assigned answer from the queue for this thread
     */
    public synchronized QueryAnswer getProcessingAnswer()
    {
        // This locks on the ProcessingThread itself, not on the queue or the answer.
        return m_queryAnswer;
    }

    /**
     * Set the currently assigned answer from the queue for this thread
     * 
     * @param answer
     *            the assigned answer from the queue for this thread
     */
    public synchronized void setProcessingAnswer(QueryAnswer answer)
    {
        m_queryAnswer = answer;
    }

    /**
     * Get the thread definition
     * 
     * @return the thread definition
     */
    public ThreadDefinition getThreadDefinition()
    {
        return this.m_def;
    }
}
