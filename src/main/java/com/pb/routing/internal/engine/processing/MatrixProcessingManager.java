package com.pb.routing.internal.engine.processing;

import com.mapinfo.midev.unit.Length;
import com.mapinfo.midev.unit.LinearUnit;
import com.mapinfo.midev.unit.TimeUnit;
import com.pb.routing.common.Time;
import com.pb.routing.common.util.RoutingUtils;
import com.pb.routing.engine.exceptions.DataAccessException;
import com.pb.routing.engine.exceptions.InvalidInputException;
import com.pb.routing.exceptions.ErrorInfo;
import com.pb.routing.exceptions.RoutingRuntimeException;
import com.pb.routing.internal.engine.DataManager;
import com.pb.routing.internal.engine.MatrixQuery;
import com.pb.routing.internal.engine.MatrixResponse;
import com.pb.routing.internal.engine.MatrixResponseImpl;
import com.pb.routing.internal.engine.algorithm.OneToManyCalculator;
import com.pb.routing.internal.engine.network.NetworkFactory;
import com.pb.routing.internal.engine.network.NetworkRequest;
import com.pb.routing.internal.engine.network.NetworkRequestImpl;
import com.pb.routing.internal.engine.network.update.NetworkUpdates;
import com.pb.routing.internal.engine.util.Location;
import com.pb.routing.internal.engine.util.PathCost;
import com.pb.routing.internal.engine.util.PathCostImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.collections4.CollectionUtils;

final class MatrixProcessingManager {
    private static final int PROCESSOR_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * This instance's pool, sized to the processor count like its calculator pool; the task split
     * below assumes this size. It is shut down with the processing thread that owns it.
     */
    private final ExecutorService m_matrixExecutor = Executors.newFixedThreadPool(PROCESSOR_COUNT);
    
    /**
     * Instantiate a new MatrixProcessingManager. The OneToManyPool is used to process tasks
     * so that duplicate OneToMany's aren't used across threads.
     * 
     * @param manager The DataManager.
     * @param oneToManyPool An array containing an OMM for each processor.
     * It has the same length as the number of processors in the system.
     */
    public MatrixProcessingManager(DataManager manager, OneToManyCalculator[] oneToManyPool) {
        m_dataManager = manager;
        m_oneToManyPool = oneToManyPool;
    }
    
    /**
     * Calculate routes on the network. Use the OMM algorithm.
     * @return MatrixResponse response.
     * @throws DataAccessException If there is an error with the data layer.
     * @throws InvalidInputException If the user input is incorrect.
     */
    public MatrixResponse processMatrix(Location[] startPoints, List<Location> endPoints, boolean ramOnly,
            NetworkUpdates networkUpdates, MatrixQuery query) throws InvalidInputException, DataAccessException {
        List<Callable<PathCost[]>> taskList;
        List<PathCost[]> completeResult;
        Set<Location> pointsOutOfBoundary = getPointsOutOfBoundary(startPoints, endPoints, ramOnly, networkUpdates,
                query);
        List<Integer> outOfBoundaryStartPointsIndexes = new ArrayList<>();
        List<Integer> outOfBoundaryEndPointsIndexes = new ArrayList<>();
        List<Location> validStartPoints = new ArrayList<>();
        List<Location> validEndPoints = new ArrayList<>();

        for (int i = 0; i < startPoints.length; i++) {
            if (pointsOutOfBoundary.contains(startPoints[i])) {
                outOfBoundaryStartPointsIndexes.add(i);
            } else {
                validStartPoints.add(startPoints[i]);
            }
        }
        for (int j = 0; j < endPoints.size(); j++) {
            if (pointsOutOfBoundary.contains(endPoints.get(j))) {
                outOfBoundaryEndPointsIndexes.add(j);
            } else {
                validEndPoints.add(endPoints.get(j));
            }
        }
        if (validStartPoints.size() == 0 || validEndPoints.size() == 0) {
            // With no valid start or no valid end nothing can be routed, so every cell is filled
            // with an invalid cost.
            return getInvalidMatrix(startPoints, endPoints, pointsOutOfBoundary);
        }

        taskList = prepareTasks(validStartPoints.toArray(new Location[validStartPoints.size()]), validEndPoints, ramOnly,
                networkUpdates, query);
        
        completeResult = processTasks(taskList);
        

        // One start point means prepareTasks split the end points across tasks; the partial rows
        // come back in task order and are joined left to right. For 10 end points on 4 processors
        // the parts are 4, 4 and 2 wide.
        if (validStartPoints.size() == 1) {
            // with a single start point the end points are split over several tasks,
            // each returning part of the row. Join all the parts into one
            // 2-D matrix with 1 row and N columns
            PathCost[][] singleResult = new PathCost[validStartPoints.size()][validEndPoints.size()];
            int destPos = 0;
            for (PathCost[] pathCost : completeResult) {

                System.arraycopy(pathCost, 0, singleResult[0], destPos, pathCost.length);

                destPos = destPos + pathCost.length;
            }

            completeResult = Arrays.asList(singleResult);
        }

        PathCost[][] pathCosts = completeResult
                .toArray(new PathCost[validStartPoints.size()][validEndPoints.size()]);
       
        PathCost[][] resultantPathCosts = getResultantPathCosts(pathCosts, startPoints, endPoints,
                outOfBoundaryStartPointsIndexes, outOfBoundaryEndPointsIndexes);
        MatrixResponseImpl matrixResponse = new MatrixResponseImpl();
        matrixResponse.setPathCosts(resultantPathCosts);
        if (CollectionUtils.isNotEmpty(pointsOutOfBoundary)) {
            List<ErrorInfo> warnings = new ArrayList<>();

            pointsOutOfBoundary.forEach(point -> warnings.add(new ErrorInfo(5008,
                    RoutingUtils.getRoutingBundleMessage(5008, new Object[] { point.toString() }))));
            matrixResponse.setWarnings(warnings);
        }
        return matrixResponse;

    }

    private MatrixResponse getInvalidMatrix(Location[] startPoints, List<Location> endPoints,
            Set<Location> pointsOutOfBoundary) {
        PathCost invalidRowPath = new PathCostImpl(new Time(0, TimeUnit.SECOND), new Length(
                Integer.MAX_VALUE, LinearUnit.METER), false);
        PathCost invalidColumnPath = new PathCostImpl(new Time(Integer.MAX_VALUE, TimeUnit.SECOND),
                new Length(0, LinearUnit.METER), false);
        PathCost invalidRowNColumnPath = new PathCostImpl(new Time(Integer.MAX_VALUE, TimeUnit.SECOND),
                new Length(Integer.MAX_VALUE, LinearUnit.METER), false);
        PathCost[][] pathCosts = new PathCost[startPoints.length][endPoints.size()];
        for (int i = 0; i < startPoints.length; i++) {
            for (int j = 0; j < endPoints.size(); j++) {
                // Validity in both dimensions is marked by a MAX_VALUE time and length; a bad row
                // alone has MAX_VALUE length, a bad column alone MAX_VALUE time.
                if (pointsOutOfBoundary.contains(startPoints[i])
                        && pointsOutOfBoundary.contains(endPoints.get(j))) {
                    pathCosts[i][j] = invalidRowNColumnPath;
                } else if (pointsOutOfBoundary.contains(startPoints[i])) {
                    pathCosts[i][j] = invalidRowPath;
                } else {
                    pathCosts[i][j] = invalidColumnPath;
                }
            }
        }
        MatrixResponseImpl matrixResponse = new MatrixResponseImpl();
        matrixResponse.setPathCosts(pathCosts);
        if (CollectionUtils.isNotEmpty(pointsOutOfBoundary)) {
            List<ErrorInfo> warnings = new ArrayList<>();

            pointsOutOfBoundary.forEach(point -> warnings.add(new ErrorInfo(5008,
                    RoutingUtils.getRoutingBundleMessage(5008, new Object[] { point.toString() }))));
            matrixResponse.setWarnings(warnings);
        }
        return matrixResponse;
    }

    private PathCost[][] getResultantPathCosts(PathCost[][] pathCosts, Location[] startPoints,
            List<Location> endPoints, List<Integer> outOfBoundaryStartPointsIndexes,
            List<Integer> outOfBoundaryEndPointsIndexes) {
        PathCost invalidRowPath = new PathCostImpl(new Time(0, TimeUnit.SECOND), new Length(
                Integer.MAX_VALUE, LinearUnit.METER), false);
        PathCost invalidColumnPath = new PathCostImpl(new Time(Integer.MAX_VALUE, TimeUnit.SECOND),
                new Length(0, LinearUnit.METER), false);
        PathCost invalidRowNColumnPath = new PathCostImpl(new Time(Integer.MAX_VALUE, TimeUnit.SECOND),
                new Length(Integer.MAX_VALUE, LinearUnit.METER), false);
        // Out-of-boundary rows are filled first, so a non-null cell in an out-of-boundary column
        // shows its row is also out of boundary.
        PathCost[][] resultantPathCosts = new PathCost[startPoints.length][endPoints.size()];
        int m;
        for (Integer integer : outOfBoundaryStartPointsIndexes) {
            int startIndex = integer;
            for (int i = 0; i < endPoints.size(); i++) {
                resultantPathCosts[startIndex][i] = invalidRowPath;
            }

        }
        for (Integer integer : outOfBoundaryEndPointsIndexes) {
            int endIndex = integer;
            for (int j = 0; j < startPoints.length; j++) {
                if (null != resultantPathCosts[j][endIndex]) {
                    resultantPathCosts[j][endIndex] = invalidRowNColumnPath;
                } else {
                    resultantPathCosts[j][endIndex] = invalidColumnPath;
                }
            }
        }
        // fill the remaining cells with the calculated costs of the valid points
        m = 0;
        // Remaining null cells are filled in order from the compact calculated matrix; m moves to
        // the next calculated row only after a row took at least one value, so out-of-boundary
        // rows use none.
        for (int k = 0; k < startPoints.length; k++) {
            int n = 0;
            boolean isRowProcessed = false;
            for (int l = 0; l < endPoints.size(); l++) {
                if (null == resultantPathCosts[k][l]) {
                    resultantPathCosts[k][l] = pathCosts[m][n];
                    n++;
                    isRowProcessed = true;
                }

            }
            if (isRowProcessed) {
                m++;
            }

        }

        return resultantPathCosts;
    }

    private Set<Location> getPointsOutOfBoundary(Location[] startPoints, List<Location> endPoints,
            boolean ramOnly, NetworkUpdates networkUpdates, MatrixQuery query) throws InvalidInputException, DataAccessException {

        // Start and end points share one set, so a location given twice is checked and reported
        // once.
        Set<Location> locations = new HashSet<>();
        locations.addAll(Arrays.asList(startPoints));
        locations.addAll(endPoints);

        NetworkRequest networkRequest = new NetworkRequestImpl(locations, ramOnly, query.getQueryType(),
                networkUpdates, query.getTravelPreferences(), query.getVehicleAttributes(),
                query.getHistoricSpeedBucket(), query.getLocalRoadsLoadFactor(),  false, query.isAvoidTollRoads());

        NetworkFactory networkFactory = new NetworkFactory(m_dataManager, networkRequest);
        return networkFactory.getPointsOutOfBoundary();
    }

    private List<Callable<PathCost[]>> prepareTasks(Location[] startPoints, List<Location> endPoints,
            boolean ramOnly, NetworkUpdates networkUpdates, MatrixQuery query) {
        List<Callable<PathCost[]>> jobList;
        
        // calculate the job list
        jobList = new ArrayList<>();
        if (startPoints.length > 1) {
            // many start points, start a single task per start location
            for (int i = 0; i < startPoints.length; ++i) {
                // Tasks beyond the processor count reuse pool calculators by modulo; processTasks
                // runs at most PROCESSOR_COUNT at once, so in one batch no calculator is shared.
                jobList.add(createMatrixTask(startPoints[i], endPoints, ramOnly,
                        m_oneToManyPool[i % PROCESSOR_COUNT], networkUpdates, query));
            }
        } else if (endPoints.size() <= PROCESSOR_COUNT) {
            // one to one or one to many with not too many endpoints - start a task per end location
            for (int i = 0; i < endPoints.size(); ++i) {
                // Here end points count at most PROCESSOR_COUNT, so i indexes the pool directly.
                jobList.add(createMatrixTask(startPoints[0], endPoints.subList(i, i+1), ramOnly,
                        m_oneToManyPool[i], networkUpdates, query));
            }
        } else {
            // one to many with more endpoints - split the end points into sized subtasks
            int endPointsMod = endPoints.size() % PROCESSOR_COUNT;
            int matrixJobSize = endPoints.size() / PROCESSOR_COUNT;
            
            // calculate the actual matrix job size to use;
            // a job holds at least PROCESSOR_COUNT end points, the remainder
            // goes to an extra last job
            int jobCount = PROCESSOR_COUNT;
            // Each job takes at least PROCESSOR_COUNT end points. With 4 processors and 18 end
            // points: size 4, 4 full jobs plus 1 job of 2.
            if (matrixJobSize < PROCESSOR_COUNT) {
                matrixJobSize = PROCESSOR_COUNT;
                jobCount = endPoints.size() / matrixJobSize;
            }
            if (endPointsMod > 0) {
                ++jobCount;
            }
            
            int fromIndex = 0;
            for (int i = 0; i < jobCount; ++i) {
                final List<Location> jobEndPoints;
                if (i == (jobCount - 1) && endPointsMod > 0) {
                    // last and remaining calculation job
                    jobEndPoints = endPoints.subList(fromIndex, fromIndex + endPointsMod);
                } else {
                    // first and middle jobs
                    jobEndPoints = endPoints.subList(fromIndex, fromIndex + matrixJobSize);
                }
                jobList.add(createMatrixTask(startPoints[0], jobEndPoints, ramOnly,
                        m_oneToManyPool[i % PROCESSOR_COUNT], networkUpdates, query));
                
                // update the from index
                fromIndex += matrixJobSize;
            }
        }
        return jobList;
    }

    private List<PathCost[]> processTasks(List<Callable<PathCost[]>> jobList)
            throws InvalidInputException, DataAccessException {
        List<PathCost[]> completeResult;
        List<Future<PathCost[]>> futureList;
        completeResult = new ArrayList<>();
        futureList = new ArrayList<>();
        try {
            // Jobs run in batches of PROCESSOR_COUNT; each invokeAll waits for its batch, so
            // calculators reused by modulo never run concurrently.
            if (jobList.size() > PROCESSOR_COUNT) {
                // the number of jobs will exceed the number of processors
                // invoke in groups
                int modJobCount = jobList.size() % PROCESSOR_COUNT;
                int subJobSize = jobList.size() / PROCESSOR_COUNT;
                if (modJobCount > 0) {
                    ++subJobSize;
                }
                
                int fromIndex = 0;
                for (int i = 0; i < subJobSize; ++i) {
                    if (i == (subJobSize - 1) && modJobCount > 0) {
                        // last sub job
                        futureList.addAll(m_matrixExecutor.invokeAll(jobList.subList(fromIndex, fromIndex+modJobCount)));
                    } else {
                        // invoke using a full processor amount
                        futureList.addAll(m_matrixExecutor.invokeAll(jobList.subList(fromIndex, fromIndex+PROCESSOR_COUNT)));
                        fromIndex += PROCESSOR_COUNT;
                    }
                }
            } else {
                futureList = m_matrixExecutor.invokeAll(jobList);
            }

            for (Future<PathCost[]> future : futureList) {
                PathCost[] jobResult = future.get();
                completeResult.add(jobResult);
            }
        } catch (InterruptedException | ExecutionException ex) {
            // Checked exceptions thrown inside a task arrive wrapped in ExecutionException and are
            // rethrown as themselves; anything else becomes code 5001.
            if (ex.getCause() instanceof InvalidInputException) {
                throw (InvalidInputException) ex.getCause();
            }
            if (ex.getCause() instanceof DataAccessException) {
                throw (DataAccessException) ex.getCause();
            }
            throw new RoutingRuntimeException(5001, ex, null);
        }
        return completeResult;
    }
    
    /**
     * Create a task that calculates the routes from one starting point to many
     * end points.
     * @param startPoint The Location to start the routes from
     * @param endPoints A List of end points
     * @param oneToMany the OMM instance to use to process the routes
     * @return the MatrixProcessingTask used for processing the from to routes
     */
    private MatrixProcessingTask createMatrixTask(Location startPoint,
            List<Location> endPoints, boolean ramOnly, OneToManyCalculator oneToMany,
            NetworkUpdates networkUpdates, MatrixQuery query) {
        // Use a PathProcessor to help construct the tasks
        Set<Location> allLocations = new HashSet<>();
        allLocations.add(startPoint);
        allLocations.addAll(endPoints);
        
        // A new PathProcessor per task, holding only this task's locations and its own calculator.
        PathProcessor m_pathProcessor = new PathProcessor(m_dataManager, null,
                oneToMany, allLocations, query.getQueryType(), networkUpdates, query.getTravelPreferences(),
                query.getVehicleAttributes(), query.getHistoricSpeedBucket(), query.getLocalRoadsLoadFactor(), true, query.isAvoidTollRoads());
        
        return new MatrixProcessingTask(m_pathProcessor, startPoint, endPoints, ramOnly);
    }
    
    
    public void shutdownExecutor() {
        // A pool that is already shut down is left as it is.
        if (!m_matrixExecutor.isShutdown()) {
            m_matrixExecutor.shutdown();
        }
    }
    
    
    ///////////////////////////////////////////////////////////////////////////
    
    
    private final OneToManyCalculator[] m_oneToManyPool;
    private final DataManager m_dataManager;
}
