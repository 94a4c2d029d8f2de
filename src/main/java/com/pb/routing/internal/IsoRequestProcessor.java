package com.pb.routing.internal;

import com.mapinfo.midev.coordsys.CoordSys;
import com.mapinfo.midev.coordsys.CoordSysConstants;
import com.mapinfo.midev.geometry.DirectPosition;
import com.mapinfo.midev.geometry.IFeatureGeometry;
import com.mapinfo.midev.geometry.IMultiPoint;
import com.mapinfo.midev.geometry.IMultiPolygon;
import com.mapinfo.midev.geometry.InvalidGeometryException;
import com.mapinfo.midev.geometry.MValue;
import com.mapinfo.midev.geometry.SpatialInfo;
import com.mapinfo.midev.geometry.impl.MultiPoint;
import com.mapinfo.midev.geometry.impl.MultiPolygon;
import com.mapinfo.midev.geometry.impl.XYDirectPositionArray;
import com.mapinfo.midev.geometry.operations.GeometryOperations;
import com.mapinfo.midev.unit.LinearUnit;
import com.mapinfo.midev.unit.TimeUnit;
import com.pb.routing.common.RoutingLog;
import com.pb.routing.common.util.IsoUtils;
import com.pb.routing.engine.exceptions.DataAccessException;
import com.pb.routing.engine.exceptions.EngineException;
import com.pb.routing.engine.exceptions.InvalidArgumentException;
import com.pb.routing.engine.exceptions.InvalidInputException;
import com.pb.routing.engine.exceptions.OutOfMemoryException;
import com.pb.routing.engine.exceptions.QueryException;
import com.pb.routing.engine.exceptions.TimeOutException;
import com.pb.routing.engine.exceptions.UpdatesException;
import com.pb.routing.enums.HistoricSpeedBucket;
import com.pb.routing.exceptions.RoutingException;
import com.pb.routing.internal.engine.Engine;
import com.pb.routing.internal.engine.IsoArcIterator;
import com.pb.routing.internal.engine.IsoQuery;
import com.pb.routing.internal.engine.debug.DebugUtil;
import com.pb.routing.internal.engine.util.Location;
import com.pb.routing.internal.preferences.IsoPreferences;
import com.pb.routing.internal.request.IsoRequest;
import com.pb.routing.internal.response.iso.IsoDefinition;
import com.pb.routing.internal.response.iso.IsoNodeResult;
import com.pb.routing.internal.response.iso.IsoPolygonResult;
import com.pb.routing.internal.response.iso.IsoResponse;
import com.pb.routing.internal.response.iso.IsoResult;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;

/**
 * Processes IsoRequests using the routing engine.
 *
 */
final class IsoRequestProcessor extends BaseProcessor {

    /**
     * One response object is shared by every call to process, so results from a second call are
     * appended after those of the first; a new processor per request keeps responses separate.
     */
    private IsoResponse m_response = new IsoResponse();
    private CoordSys m_routeDefaultCoordSys;

    /**
     * Create a new IsoRequestProcessor for the RoutingEngine supplied.
     *
     * @param engine the RoutingEngine
     * @param coordSys the default coordinate system for results
     */
    public IsoRequestProcessor(Engine engine, CoordSys coordSys) {
        super(engine);

        m_routeDefaultCoordSys = coordSys;
    }


    /**
     * Process the supplied IsoRequest.
     *
     * @param isoRequest
     * @return IsoResponse
     * @throws RoutingException if an error process the request
     */
    protected IsoResponse process(IsoRequest isoRequest) throws RoutingException {

        return process(isoRequest, false);
    }

    protected IsoResponse process(IsoRequest isoRequest, boolean preferencesOverriden)
            throws RoutingException {
        m_response.setPreferences(isoRequest.getPreferences());
        m_response.setUserPrefsOverridden(preferencesOverriden);

        IsoDefinition definitions[] = isoRequest.getIsoDefinitions();

        long startTime = System.currentTimeMillis();

        if (DebugUtil.getRecordDebugTimes()) {
            DebugUtil.setLatestCalculationTime( 0 );
            DebugUtil.setLatestMaploadingTime( 0 );
            DebugUtil.setLatestPathDescriptionTime( 0 );
            DebugUtil.setLatestPolygonizationTime( 0 );
            DebugUtil.setLatestSimplificationTime( 0 );
        } // if

        // A null coordinate system falls back to WGS84 longitude/latitude, and the fallback is
        // stored so later calls reuse it.
        m_routeDefaultCoordSys = (CoordSys)
      ObjectUtils.defaultIfNull( m_routeDefaultCoordSys, CoordSysConstants.longLatWGS84 );
        SpatialInfo spatialInfo = SpatialInfo.create( m_routeDefaultCoordSys );

        // Process each iso definition separately.
        for (int i = 0; i < definitions.length; i++) {

            // The result type is read from the response preferences, set just above from the
            // request; any value other than 0, 1 or 2 adds no result for that definition.
            switch( m_response.getPreferences().getResultType() ) {
                case 0: // geometry
                	calculateGeometry(definitions[i], isoRequest.getPreferences().getHistoricSpeedBucket(), spatialInfo);
                    break;
                case 1: // start nodes
                    calculateStartNodes(definitions[i], spatialInfo);
                    break;
                case 2: // accessible nodes
                    calculateAccessibleNodes(definitions[i], spatialInfo);
                    break;
                default:
                	break;
            }
        }


        // Log the time taken if required
        if (RoutingLog.getLog().isDebugEnabled()) {
            double engineTime = ( System.currentTimeMillis() - ( double ) startTime ) / 1000;
            RoutingLog.getLog().debug( 11007, new Object[] { new Double( engineTime ) } );
        } // if

        return m_response;
    }

    /**
     * Calculate with a geometry result.
     *
     * @param isoDefinition The iso definition to be used
     * @param historicSpeedBucket The historic speed bucket
     * @param spatialInfo The spatial info object to be used
     *
     * @throws RoutingException
     */
    private void calculateGeometry(IsoDefinition isoDefinition, HistoricSpeedBucket historicSpeedBucket, SpatialInfo spatialInfo)
            throws RoutingException {

        IsoPolygonBuilder polyBuilder = new IsoPolygonBuilder(historicSpeedBucket);
        com.pb.routing.internal.engine.IsoResponse iso = null;

        int[] costs = isoDefinition.getCosts();
        // This sorts the array returned by getCosts in place; the later loop rereads getCosts for
        // the requested order, which only differs if getCosts returns a copy.
        Arrays.sort(costs);

        Object[][] isoResults = new Object[costs.length][2];

        int cost = 0;

        // Costs are walked from largest to smallest so the single engine run, made for the largest
        // cost, covers every smaller band; each polygon is then cut from that one result.
        for ( int i = costs.length - 1; i >= 0; i-- ) {
            cost = (int)convertCostToBase(isoDefinition, costs[i]);
            // Only the first pass, the largest cost, runs the engine; for example costs {5, 10,
            // 15} give one run to 15 and three polygons from it.
            if ( iso == null ) {
            	iso = runIso(isoDefinition, cost);
            }

            // time to build the response
            IMultiPolygon polygon = polyBuilder.createPolygon( iso, isoDefinition, m_response.getPreferences(), spatialInfo, cost);
            // Clean up invalid points when the geometry fails validation
            try {
                GeometryOperations.assertValidGeometry(polygon);
            } catch (InvalidGeometryException ex) {
                // Invalid polygons are repaired rather than rejected, so one bad band does not
                // fail the whole request.
                polygon = IsoUtils.cleanGeometryPoints(polygon);
            }

            isoResults[i][1] = polygon;
            isoResults[i][0] = new Integer(costs[i]);
        }
        // It's possible that some or most of the geoms for the polygons in between the min and max are empty.
        if ( isoResults.length > 1 && m_response.getPreferences().getBandingStyle() == 1 ) {
            // For banded output each ring keeps only the area beyond the next smaller cost;
            // walking downward means isoResults[i-1] still holds its full polygon when it is
            // subtracted. An empty difference leaves the full polygon in place.
            for ( int i = isoResults.length - 1; i > 0; i-- ) {
                //calculate the difference between each of the polygons and the previous one
                IFeatureGeometry geom = GeometryOperations.difference( (MultiPolygon) isoResults[i][1], (MultiPolygon) isoResults[i-1][1] );
                if ( !geom.isEmpty())
                    isoResults[i][1] = geom;
            }
        }
        // Build the output in the order requested.
        int[] origCosts = isoDefinition.getCosts();
        IsoResult isoResult;
        // Results are matched back to the costs in request order; with duplicate costs the inner
        // break makes every duplicate pick the first matching polygon.
        for ( int i = 0; i < origCosts.length; i++ ) {
            for ( int j = 0; j < isoResults.length; j++ ) {
                if ( ((Integer) isoResults[j][0]).intValue() ==  origCosts[i] ) {
                    isoResult = new IsoPolygonResult((MultiPolygon)isoResults[j][1], isoDefinition.getTag(origCosts[i]));
                    m_response.addIsoResult(isoResult);
                    break;
                }
            }
        }
    }

    /**
     * Calculate with a start nodes result.
     *
     * @param isoDefinition The iso definition to be used
     * @param spatialInfo The spatial info object to be used
     */
    private void calculateStartNodes(IsoDefinition isoDefinition, SpatialInfo spatialInfo) {
        // Each cost yields the same single point, the definition's own start position, tagged for
        // that cost; no engine run is made.
        int[] costs = isoDefinition.getCosts();
        IsoResult isoResult;
        for ( int i = 0; i < costs.length; i++ ) {
               DirectPosition dp = new DirectPosition(isoDefinition.getLongitude(), isoDefinition.getLatitude());
               isoResult = new IsoNodeResult(new MultiPoint(spatialInfo, dp), isoDefinition.getTag(costs[i]));
               m_response.addIsoResult(isoResult);
        }
    }

    /**
     * Calculate with an accessible nodes result.
     *
     * @param isoDefinition The iso definition to be used
     * @param spatialInfo The spatial info object to be used
     *
     * @throws RoutingException
     */
    private void calculateAccessibleNodes(IsoDefinition isoDefinition, SpatialInfo spatialInfo)
            throws RoutingException {
        int[] costs = isoDefinition.getCosts();
        com.pb.routing.internal.engine.IsoResponse iso = null;

        // One engine run to the largest converted cost serves every band, since each band is
        // filtered from its arcs by cost to reach. With no costs the loop never runs and the
        // engine is still asked for Integer.MIN_VALUE.
        int maxCost = Integer.MIN_VALUE;
        for ( int i = 0; i < costs.length; i++ ) {
            int cost = (int)convertCostToBase(isoDefinition, costs[i]);
            if ( cost > maxCost )
                maxCost = cost;
        }

        iso = runIso(isoDefinition, maxCost);

        int convertedCost;
        for ( int i = 0; i < costs.length; i++ ) {
            convertedCost = (int)convertCostToBase(isoDefinition, costs[i]);

            // A fresh iterator is taken per cost, so the same engine result is scanned once for
            // each band.
            Set<DirectPosition> points = buildPointSet( iso.iterator(), convertedCost );

            XYDirectPositionArray array = new XYDirectPositionArray( points.size() );
            for ( DirectPosition position : points )
                array.add( position );

            IMultiPoint multiPoint = new MultiPoint ( spatialInfo, array );
            IsoResult isoResult = new IsoNodeResult(multiPoint, isoDefinition.getTag(costs[i]));
            m_response.addIsoResult(isoResult);
        }
    }

    /**
     * Collects the first polyline location of every arc reachable within the cost, carrying the
     * level as the M value; the set drops arcs that start at the same position.
     */
    private Set<DirectPosition> buildPointSet( IsoArcIterator isoItr, int cost ) {
        Set<DirectPosition> result = new HashSet<DirectPosition>();
        Location first;
        MValue mvalue;
        DirectPosition dp;

        while (isoItr.hasNext()) {
            isoItr.next();

            // The bound is inclusive, so an arc reached at exactly the band cost is included.
            if ( isoItr.getCostToReach() <=  cost ) {
                first = isoItr.getPolylineLocations()[0];
                mvalue = new MValue(first.getLevel());
                dp = new DirectPosition(first.getLongitude(), first.getLatitude(), mvalue);
                result.add(dp);
            }
        }

        return result;
    }

    /**
     * Utility used to run the Iso and manage error conditions.
     *
     * @param isoDefinition The iso definition to be used
     * @param cost The cost to be calculated to
     *
     * @return The IsoResponse from the Engine
     *
     * @throws RoutingException
     */
    private com.pb.routing.internal.engine.IsoResponse runIso(IsoDefinition isoDefinition, int cost)
            throws RoutingException {
            IsoPreferences prefs = m_response.getPreferences();
            // Each run builds its query with the current preference timeout.
            IsoQuery query = new QueryFactory(prefs.getTimeout()).buildIsoQuery(isoDefinition, cost, prefs);
            com.pb.routing.internal.engine.IsoResponse response = null;

            try {
                
                response = getEngine().calculate(query);
                
            } catch (TimeOutException e) {
                throw new RoutingException(5002, e.getArgs(), e);
            } catch (DataAccessException e) {
                throw new RoutingException(5001, new Object[]{String.valueOf(e.getCode())}, e);
            } catch (UpdatesException e) {
                throw new RoutingException(5001, new Object[]{String.valueOf(e.getCode())}, e);
            } catch (QueryException e) {
                throw new RoutingException(5001, new Object[]{String.valueOf(e.getCode())}, e);
            } catch (InvalidArgumentException iae) {
                // Invalid argument errors keep the engine's own code and arguments, and the cause
                // is not attached.
                throw new RoutingException(iae.getCode(), iae.getArgs());
            } catch (InvalidInputException e) {
                throw convertException(e);
            } catch (OutOfMemoryException e) {
                throw new RoutingException(5007, new Object[]{String.valueOf(e.getCode())}, e);
            } catch (EngineException e) {
                throw new RoutingException(5001, new Object[]{String.valueOf(e.getCode())}, e);
            }

            return response;
    }

    /**
     * Converts the supplied iso cost to the base cost.
     * TIME = SECONDS : LENGTH = METERS
     */
    @SuppressWarnings("deprecation")
    private double convertCostToBase(IsoDefinition isoDefinition, double cost) {
        double result;
        // Type 0 is a time iso in seconds; any other type is treated as distance in metres. Both
        // are truncated to whole units, so 1.5 minutes becomes 90 s but 0.9 km becomes 900 m and
        // 1.0005 km becomes 1000 m.
        if (isoDefinition.getIsoType() == 0) { // time iso
            result = (int)TimeUnit.convert(cost, isoDefinition.getTimeUnit(), TimeUnit.SECOND);
        } else {
            result = (int)LinearUnit.convert(cost, isoDefinition.getLinearUnit(), LinearUnit.METER);
        }
        return result;
    }

}
