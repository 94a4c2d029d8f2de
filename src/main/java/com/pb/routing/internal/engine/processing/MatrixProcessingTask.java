package com.pb.routing.internal.engine.processing;

import com.pb.routing.engine.exceptions.DataAccessException;
import com.pb.routing.engine.exceptions.InvalidInputException;
import com.pb.routing.internal.engine.util.Location;
import com.pb.routing.internal.engine.util.PathCost;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * This is a utility class that wraps the information for a partial computation 
 * of MxN: the path costs from one start point to a list of end points.
 */
final class MatrixProcessingTask implements Callable<PathCost[]> {
    /**
     * Instantiate a new MatrixProcessingTask.
     * @param pathProcessor The PathProcessor used to calculate the path costs
     * @param startPoint The start node to use for the calculations.
     * @param endPoints The end nodes to build the calculations for.
     * @param majorRoadsOnly If true only major roads will be used for the calculation
     * and false for other type of roads
     */
    public MatrixProcessingTask(PathProcessor pathProcessor, Location startPoint,
            List<Location> endPoints, boolean majorRoadsOnly) {
        m_pathProcessor = pathProcessor;
        m_startPoint = startPoint;
        m_endPoints = endPoints;
        // Taken from the ramOnly argument of the caller, despite this name.
        m_majorRoadsOnly = majorRoadsOnly;
    }
    
    
    /**
     * Calculate the routes and return the array of path costs.
     * @return The path costs from the start point to each end point.
     * @throws DataAccessException If there is a problem accessing data
     * @throws InvalidInputException If the user input is incorrect.
     */
    @Override
    public PathCost[] call() throws DataAccessException, InvalidInputException {
        // Called on a pool thread; exceptions reach the caller wrapped in ExecutionException by
        // Future.get.
        return m_pathProcessor.getPathCosts(m_startPoint, m_endPoints, m_majorRoadsOnly);
    }
    
    
    ///////////////////////////////////////////////////////////////////////////////
    
    
    /** The PathProcessor used for the calculation */
    private final PathProcessor m_pathProcessor;

    /** The start point for this request */
    private final Location m_startPoint;
    
    /** The end points for this request */
    private final List<Location> m_endPoints;

    /** Whether major roads only should be used during the loading */
    private final boolean m_majorRoadsOnly;
}
