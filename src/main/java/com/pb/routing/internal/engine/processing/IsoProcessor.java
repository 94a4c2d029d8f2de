package com.pb.routing.internal.engine.processing;

import com.mapinfo.midev.unit.LinearUnit;
import com.mapinfo.midev.unit.TimeUnit;
import com.pb.routing.engine.exceptions.DataAccessException;
import com.pb.routing.engine.exceptions.InvalidInputException;
import com.pb.routing.internal.engine.DataManager;
import com.pb.routing.internal.engine.IsoQuery;
import com.pb.routing.internal.engine.IsoResponseImpl;
import com.pb.routing.internal.engine.algorithm.IsoCalculator;
import com.pb.routing.internal.engine.algorithm.NodeCostContainer;
import com.pb.routing.internal.engine.debug.DebugUtil;
import com.pb.routing.internal.engine.network.Network;
import com.pb.routing.internal.engine.network.NetworkFactory;
import com.pb.routing.internal.engine.network.NetworkRequest;
import com.pb.routing.internal.engine.network.NetworkRequestImpl;
import com.pb.routing.internal.engine.network.ShapePointContainer;

/**
 * Computes an iso area: the nodes reachable from the start location within a time or distance
 * budget.
 */
final class IsoProcessor {
    public IsoProcessor(DataManager manager, IsoCalculator isoCalculator) {
        m_isoCalculator = isoCalculator;
        m_manager = manager;
    }
    
    
    /**
     * Process a IsoQuery and return a IsoResponseImpl.
     * @return IsoResponseImpl built from the query.
     * @throws DataAccessException If a data error occurs. Typically a problem
     * with the data or the installation.
     * @throws InvalidInputException If the user input is invalid for the request.
     */
    public IsoResponseImpl process(IsoQuery query)
        throws DataAccessException, InvalidInputException {
        
        // reset the mapLoadingTime
        m_mapLoadingTime = 0;
        
        NetworkFactory networkFactory = buildNetwork(query);
        Network network = networkFactory.getNetwork();
        ShapePointContainer spc = networkFactory.getShapePointContainer();
        
        int cost = calcCost(query);
        
        long startTime = System.currentTimeMillis();
        // The budget is whole seconds for a time cost or whole meters for a distance cost,
        // matching the unit chosen for the network request.
        NodeCostContainer ncc = m_isoCalculator.calcIso(network, network.getStartNodeId(query.getStartLocation()), cost);
        long pathCalculationTime = System.currentTimeMillis() - startTime;
        
        startTime = System.currentTimeMillis();
        // Nothing runs between the two readings, so the description time is always about zero.
        long pathDescriptionTime = System.currentTimeMillis() - startTime;
        
        IsoResponseImpl result = new IsoResponseImpl(network, spc, ncc, query.getHistoricSpeedBucket());
        
        // Possibly record debug times
        if (DebugUtil.getRecordDebugTimes()) {
            DebugUtil.setLatestMaploadingTime(m_mapLoadingTime);
            DebugUtil.setLatestCalculationTime(pathCalculationTime);
            DebugUtil.setLatestPathDescriptionTime(pathDescriptionTime);
        }

        return result;
    }
    
    
    //--------------------------------------------------------------------------
    
    
    private int calcCost(IsoQuery query) {
        int cost;
        if (query.getTimeCost() != null) {
            // A time cost takes precedence over a distance cost; the fraction is truncated, so
            // 90.9 seconds becomes 90.
            cost = (int) query.getTimeCost().getValue(TimeUnit.SECOND);
        } else {
            // Reached only when no time cost is set, so the distance cost must then be non-null.
            cost = (int) query.getDistanceCost().getValue(LinearUnit.METER);
        }
        return cost;
    }
    
    
    /**
     * Build and prepare the network for this iso request, using the time cost
     * if present and the distance cost otherwise.
     * 
     * @param isoQuery The IsoQuery.
     * @return A prepared NetworkFactory holding the Network and ShapePointContainer.
     * @throws DataAccessException
     * @throws InvalidInputException
     */
    private NetworkFactory buildNetwork(IsoQuery isoQuery) 
        throws DataAccessException, InvalidInputException {
        
        long startTime = System.currentTimeMillis();
        
        // build the network request
        NetworkRequest networkRequest;
        
        if (isoQuery.getTimeCost() != null) {
            networkRequest = new NetworkRequestImpl(isoQuery.getStartLocation(),
                isoQuery.getTimeCost(), null,
                isoQuery.getUseMajorRoadsOnly(),
                isoQuery.getHistoricSpeedBucket(), isoQuery.isAvoidTollRoads());
        } else {
            networkRequest = new NetworkRequestImpl(isoQuery.getStartLocation(),
                isoQuery.getDistanceCost(), null,
                isoQuery.getUseMajorRoadsOnly(),
                isoQuery.getHistoricSpeedBucket(), isoQuery.isAvoidTollRoads());
        }
        
        NetworkFactory networkFactory = new NetworkFactory(m_manager, networkRequest);
        networkFactory.prepareNetwork();
        
        m_mapLoadingTime += (System.currentTimeMillis() - startTime);
        
        return networkFactory;
    }
    
    
    ///////////////////////////////////////////////////////////////////////////
    
    
    DataManager m_manager;
    IsoCalculator m_isoCalculator;
    
    private long m_mapLoadingTime;  // a cumulative time for building the network
}
