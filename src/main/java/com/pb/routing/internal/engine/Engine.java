package com.pb.routing.internal.engine;

import com.mapinfo.midev.unit.LinearUnit;
import com.mapinfo.midev.unit.VelocityUnit;
import com.pb.routing.common.ProcessingOptions;
import com.pb.routing.engine.exceptions.DataAccessException;
import com.pb.routing.engine.exceptions.EngineException;
import com.pb.routing.engine.exceptions.EngineIOException;
import com.pb.routing.engine.exceptions.InvalidArgumentException;
import com.pb.routing.engine.exceptions.InvalidInputException;
import com.pb.routing.engine.exceptions.OutOfMemoryException;
import com.pb.routing.engine.exceptions.QueryException;
import com.pb.routing.engine.exceptions.TimeOutException;
import com.pb.routing.engine.exceptions.UpdatesException;
import com.pb.routing.exceptions.RouteCalculationException;
import com.pb.routing.internal.engine.dataprovider.DataDescriptor;
import com.pb.routing.internal.engine.dataprovider.DataProvider;
import com.pb.routing.internal.engine.dataprovider.filebased.FileDataProvider;
import com.pb.routing.internal.engine.processing.ProcessingThread;
import com.pb.routing.internal.engine.processing.QueryAnswer;
import com.pb.routing.internal.engine.processing.QueryQueue;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The Engine is the main class for interfacing with the routing engine.
 *
 * This class simply takes requests and is set up to process them using
 * a threaded approach. The type, number of threads, and datasets used to
 * process queries can be customized in the constructors of this class.
 *
 * Processing queries uses normal java.lang.Object synchronization mechanisms.
 * As queries are processed, a {@link QueryAnswer} in the Engine is filled out
 * with the response
 */
public final class Engine {

    /**
     * reference to the engine's speed unit
     */
    public static final VelocityUnit ENGINE_SPEED_UNIT = VelocityUnit.MTPM;

    /**
     * reference to the engine's distance unit
     */
    public static final LinearUnit ENGINE_DISTANCE_UNIT = LinearUnit.METER;

    /**
     * a simple counter tracking how many queries have been sent to the engine
     */
    private final AtomicInteger m_qid = new AtomicInteger();

    /**
     * manages the data providers shared by the processing threads
     */
    private DataManager m_dataProviderManager;

    /**
     * place where processing threads wait for work to be applied to them
     */
    private QueryQueue m_queryQueue = new QueryQueue();

    /**
     * a collection of processing threads that are managed by the engine
     */
    private List m_processingThreads = new ArrayList();

    /**
     * A description of the capabilities of the engine
     */
    private ThreadDefinition m_masterThreadDef;

    private ProcessingOptions m_processingOptions;

    /** The routing update file. */
    private final File m_routingUpdateFile;

    // ------------------------------------------------------------------------

    public Engine(DataProvider[] dp, List threadDefn,
        ProcessingOptions processingOptions, File updateFileDirectory)
            throws DataAccessException, EngineIOException {

        // Stored as given; the engine itself never reads it again, it is only handed back by
        // getRoutingUpdateFile.
        m_routingUpdateFile = updateFileDirectory;
        m_processingOptions = processingOptions;
        // The data manager must exist before createThreads runs, because every processing thread
        // is built with a reference to it.
        m_dataProviderManager = new DataManager(dp, updateFileDirectory);
        createThreads(threadDefn);
    }

    /**
     * @param dataSetDirs A list of directories to use as a datasets
     * @param threadDefn A list of {@link ThreadDefinition}s
     */
    public Engine(File[] dataSetDirs, List threadDefn,
        ProcessingOptions processingOptions, File updateFileDirectory)
            throws DataAccessException, EngineIOException {

        // Builds one FileDataProvider per directory, keeping the order of the array; an empty
        // array gives an engine with no providers.
        this (buildProviders(dataSetDirs), threadDefn, processingOptions,
                updateFileDirectory);
    }

    // ------------------------------------------------------------------------
    /**
     * A routing query is performed which returns a {@link RouteResponse};
     */
    public RouteResponse calculate(RouteQuery routeQuery)
    throws TimeOutException, DataAccessException, UpdatesException, QueryException,
            InvalidInputException, EngineException, OutOfMemoryException,
            RouteCalculationException {
        // The cast is safe only while a processing thread answers a RouteQuery with a
        // RouteResponse; any other answer type fails here with a ClassCastException.
        Response result = processAnswer(routeQuery);
        return (RouteResponse) result;
    }

    /**
     * A multi-point query is performed which returns a {@link MultiPointResponse};
     */
    public MultiPointResponse calculate(MultiPointQuery routeQuery)
    throws TimeOutException, DataAccessException, UpdatesException, QueryException,
            InvalidInputException, EngineException, OutOfMemoryException,
            RouteCalculationException {
        Response result = processAnswer(routeQuery);
        return (MultiPointResponse) result;
    }

    /**
     * An iso query is performed which returns a {@link IsoResponse};
     */
    public IsoResponse calculate(final IsoQuery routeQuery)
    throws TimeOutException, DataAccessException, UpdatesException, QueryException,
            InvalidInputException, EngineException, OutOfMemoryException,
            RouteCalculationException {
        Response result = processAnswer(routeQuery);
        return (IsoResponse) result;
    }

    /**
     *  A matrix query is performed which returns a {@link MatrixResponse};
     */
    public MatrixResponse calculate(MatrixQuery matrixQuery)
    throws TimeOutException, DataAccessException, UpdatesException, QueryException,
            InvalidInputException, EngineException, OutOfMemoryException,
            RouteCalculationException {
        Response result = processAnswer(matrixQuery);
        return (MatrixResponse) result;
    }

    /**
     * A Data query is performed which returns a {@link DataResponse}
     */
    public DataResponse calculate(final DataQuery dataQuery)
    throws TimeOutException, DataAccessException, UpdatesException, QueryException,
            InvalidInputException, EngineException, OutOfMemoryException,
            RouteCalculationException {
        Response result = processAnswer(dataQuery);
        return (DataResponse) result;
    }

    /**
     * A PersistentUpdates query is performed which returns
     * {@link PersistentUpdatesResponse}
     */
    public PersistentUpdatesResponse calculate(
            final PersistentUpdatesQuery dataQuery)
    throws TimeOutException, DataAccessException, UpdatesException, QueryException,
            InvalidInputException, EngineException, OutOfMemoryException,
            RouteCalculationException {
        Response result = processAnswer(dataQuery);
        return (PersistentUpdatesResponse) result;
    }

    // ------------------------------------------------------------------------
    /**
     * Safely shutdown the engine. Processing threads will exit after finishing
     * their processing.
     */
    public void shutdown() {
        // Stopping a thread only asks it to exit; a thread busy with a query finishes that query
        // first.
        Iterator itr = m_processingThreads.iterator();
        while (itr.hasNext()) {
            ProcessingThread thread = (ProcessingThread) itr.next();
            thread.stop();
        }

        //-- interupt all threads  that may be waiting for stuff to do
        synchronized (m_queryQueue) {
            // Threads blocked waiting on the queue monitor are woken so they can see the stop
            // request instead of sleeping forever.
            m_queryQueue.notifyAll();
        }
    }

    /**
     * @return DataDescriptor[]
     */
    public DataDescriptor[] getDatasetDescriptorList() {
        return m_dataProviderManager.getDatasetDescriptor();
    }
    public ProcessingOptions getProcessingOptions() {
        return m_processingOptions;
    }
    // ------------------------------------------------------------------------
    /**
     * Shuts down the engine when it is garbage collected.
     */
    protected void finalize() throws Throwable {
        // Runs shutdown only if the collector reaches this object; callers should not rely on it
        // and should call shutdown themselves.
        shutdown();
    }
    // ------------------------------------------------------------------------
    /**
     * @param directoryList A list of engine compatable directory classes
     * @return DataProvider[]
     */
    private static DataProvider[] buildProviders(final File[] directoryList)
            throws DataAccessException, EngineIOException {
        // A null array throws a NullPointerException here; a provider that fails to open stops the
        // loop and the whole constructor with its exception.
        DataProvider[] providers = new DataProvider[directoryList.length];
        for (int i = 0; i < directoryList.length; i++) {
            File datasetDirectory = directoryList[i];
            providers[i] = new FileDataProvider(datasetDirectory);
        }
        return providers;
    }
    // ------------------------------------------------------------------------

    /**
     * Creates the processing threads
     * @param threadDefinitions A list of {@link ThreadDefinition}s
     *
     */
    private void createThreads(final List threadDefinitions) {
        //-- create an initial thread definition representing ALL the threads that
        //-- will be working for us.
        m_masterThreadDef = ThreadDefinition.engineOnlyCreateThread(32);
        //-- start one ProcessingThread that that works on anything.
        //-- save off that all queries will be served by at least one thread.
        ThreadDefinition pThreadDef = ThreadDefinition.engineOnlyCreateThread(32);
        // This catch-all thread is added first, so every query type the master definition reports
        // as handled has at least one thread able to take it.
        m_processingThreads.add(new ProcessingThread(pThreadDef,
                m_dataProviderManager, m_queryQueue, m_processingOptions));

        //-- iterate through creating processing threads and adding their definitions
        Iterator itr = threadDefinitions.iterator();
        while (itr.hasNext()) {
            ThreadDefinition def = (ThreadDefinition) itr.next();
            // The master definition is widened with each supplied definition, so it stays the
            // union of what all threads can handle; processAnswer checks queries against it.
            m_masterThreadDef = new ThreadDefinition(m_masterThreadDef, def);
            m_processingThreads.add(new ProcessingThread(def,
                    m_dataProviderManager, m_queryQueue, m_processingOptions));
        }
    }

    // ------------------------------------------------------------------------

    /**
     * @param query
     */
    private Response processAnswer(Query query)
    throws TimeOutException, DataAccessException, UpdatesException,
            QueryException, InvalidInputException, EngineException,
            OutOfMemoryException, RouteCalculationException {
        long startTime = System.currentTimeMillis();
        // The timeout is added to the current time in milliseconds; a very large timeout overflows
        // to a negative sum.
        long timeOutTarget = startTime + query.getTimeout();

        // A negative target means the addition overflowed, so the query is treated as never timing
        // out. For example, a timeout of Long.MAX_VALUE wraps past zero and becomes Long.MAX_VALUE
        // here.
        if (timeOutTarget < 0)
            timeOutTarget = Long.MAX_VALUE;

        //-- query qid goes here.
        QueryAnswer answer = new QueryAnswer(m_qid.getAndIncrement(), query);

        //-- if the engine can't handle the query, fail out now
        if (!m_masterThreadDef.handlesType(answer))
            throw new QueryException(EngineErrorCodes.ERROR_QUERY_TYPE_NOT_HANDLED,
                new Object[] {answer.getQuery().getClass().toString()});

        //-- add our query to the queue. this will trigger a thread that
        //-- will process our query. Lock on the answer so we can wait on it.
        m_queryQueue.put(answer);
        // The completion check and the wait happen under the answer's lock, so a completion signal
        // sent after the check and before the wait is not lost.
        synchronized (answer) {
            //-- check for when we've completed, as the thread that signals us
            //-- might be finished with our query before we even get here.
            while (!answer.isComplete()) {
                //-- figure out how much time is left
                long currentTime = System.currentTimeMillis();
                //-- if we've gone over, stop processing and throw exception
                if (currentTime >= timeOutTarget) {
                    // The query is withdrawn from the queue or cancelled on its thread before the
                    // exception is thrown, so no thread keeps working on an answer nobody will
                    // read.
                    stopProcessing(answer);
                    long difference = currentTime - startTime;
                    throw new TimeOutException(EngineErrorCodes.ERROR_REQUEST_HAS_TIMED_OUT,difference);
                }

                //-- wait for remaining until time out. This might get signaled
                //-- before we're finished, so we'll loop around and lock again.
                try {
                    // The wait time is always positive here, because the branch above throws once
                    // the current time reaches the target; a wait of zero would block with no time
                    // limit.
                    answer.wait(timeOutTarget - currentTime);
                } catch (InterruptedException e) {
                    //-- maybe the thread is shutting down.
                }
            }
        }

        //--  if we found that something blew up with processing our query, throw
        //--  the appropriate exception and jump out of here.
        Throwable throwable = answer.getThrowable();
        // The checks run in a fixed order, so a throwable matching more than one type is rethrown
        // as the first match. Anything not listed, including other Errors, is wrapped in an
        // EngineException.
        if (throwable != null) {
            if (throwable instanceof DataAccessException)
                throw (DataAccessException) throwable;
            if (throwable instanceof UpdatesException)
                throw (UpdatesException) throwable;
            if (throwable instanceof QueryException)
                throw (QueryException) throwable;
            if (throwable instanceof InvalidInputException)
                throw (InvalidInputException) throwable;
            if (throwable instanceof InvalidArgumentException)
                throw (InvalidArgumentException) throwable;

            // The OutOfMemoryError is wrapped rather than rethrown, so callers receive a checked
            // OutOfMemoryException with the original error kept as the cause.
            if (throwable instanceof OutOfMemoryError)
                {
                    throw new OutOfMemoryException(EngineErrorCodes.ERROR_OUT_OF_MEMORY, null, throwable);
                }
            if (throwable instanceof RouteCalculationException)
                throw (RouteCalculationException) throwable;
            throw new EngineException(EngineErrorCodes.ERROR_GENERATING_RESPONSE, null, throwable);
        }

        //-- all should be ok and this should be our response. return it
        return answer.getAnswer();
    }
    // ------------------------------------------------------------------------
    /**
     * Stops a query from processing if it has not yet completed.
     * @param answer
     */
    private void stopProcessing(QueryAnswer answer) {
        //-- if the answer was still in the queue, we don't need to do anything
        boolean removedFromQueue = m_queryQueue.remove(answer);
        // If remove fails, the answer has already been taken from the queue, so the thread that
        // holds it is found by identity and cancelled. When no thread holds it, nothing is done.
        if (!removedFromQueue) {
            //-- the answer was removed from the queue, so it is being proessed, cancel it.
            Iterator itr = m_processingThreads.iterator();
            while (itr.hasNext()) {
                ProcessingThread thread = (ProcessingThread) itr.next();
                if (thread.getProcessingAnswer() == answer) {
                    thread.cancelCurrentQuery();
                    break;
                }
            }
        }
    }
    // ------------------------------------------------------------------------

    /**
     * @return  The routing update file.
     */
	public File getRoutingUpdateFile() {
	    return m_routingUpdateFile;
    }
}
