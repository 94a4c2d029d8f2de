/*
 * Builds a routing server instance from a Properties object and routes each request type through a
 * shared Engine. Construction turns property keys into real property names through the
 * com.pb.routing.RoutingStrings resource bundle. It then fills five default preference objects,
 * one per request type, builds the Engine from data set paths, thread definitions, processing
 * options and an optional update directory, and resolves a default coordinate system. Each process
 * method merges the matching defaults into the request's own preferences and hands the request to
 * a new processor built around the shared engine. destroy shuts that engine down.
 */
package com.pb.routing.internal;

import com.mapinfo.midev.coordsys.CoordSys;
import com.mapinfo.midev.unit.LinearUnit;
import com.mapinfo.midev.unit.TimeUnit;
import com.mapinfo.midev.unit.Velocity;
import com.mapinfo.midev.unit.VelocityUnit;
import com.pb.routing.common.ProcessingOptions;
import com.pb.routing.common.RoadType;
import com.pb.routing.common.RoutingLog;
import com.pb.routing.common.util.SpatialUtils;
import com.pb.routing.engine.exceptions.DataAccessException;
import com.pb.routing.engine.exceptions.EngineIOException;
import com.pb.routing.exceptions.RoutingException;
import com.pb.routing.internal.direction.DirectionsFactory;
import com.pb.routing.internal.direction.DirectionsGenerator;
import com.pb.routing.internal.engine.Engine;
import com.pb.routing.internal.engine.PersistentUpdatesResponse;
import com.pb.routing.internal.engine.ThreadDefinition;
import com.pb.routing.internal.engine.dataprovider.DataDescriptor;
import com.pb.routing.internal.preferences.IsoPreferences;
import com.pb.routing.internal.preferences.MatrixRoutePreferences;
import com.pb.routing.internal.preferences.MultiPointPreferences;
import com.pb.routing.internal.preferences.RoutingDataPreferences;
import com.pb.routing.internal.preferences.RoutingPreferences;
import com.pb.routing.internal.request.IsoRequest;
import com.pb.routing.internal.request.MatrixRouteRequest;
import com.pb.routing.internal.request.MultiPointRequest;
import com.pb.routing.internal.request.RouteRequest;
import com.pb.routing.internal.request.RoutingDataRequest;
import com.pb.routing.internal.response.MultiPointResult;
import com.pb.routing.internal.response.RouteResult;
import com.pb.routing.internal.response.RoutingDataResult;
import com.pb.routing.internal.response.iso.IsoResponse;
import com.pb.routing.internal.response.matrix.MatrixRouteResponse;
import com.pb.routing.internal.update.Update;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import org.apache.commons.lang.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is the main entry point for implementation of the Routing Java Server interface.
 */
public final class RJSInstanceImpl implements RJSInstance
{
    private static final Logger LOGGER = LoggerFactory.getLogger(RJSInstanceImpl.class);
    /**
     * EPSG:4326 is the WGS 84 longitude/latitude system; it is used when the
     * ROUTE_DEFAULT_COORDSYS property is absent.
     */
    private static final String DEFAULT_COORDSYS = "EPSG:4326";
    /**
     * Static, yet reassigned by every constructor call; getPropertyName and the optimize-by check
     * read it, so it must be loaded before any property is read.
     */
    private static ResourceBundle m_resourceBundle;
    /**
     * Built once in initEngine and shared by every processor this instance creates; destroy and a
     * failed coordinate-system lookup shut it down.
     */
    private Engine m_engine;
    private DirectionsFactory m_directionsFactory;
    /**
     * The five defaults start from each class's own defaults, are adjusted only by the init
     * methods during construction, and are then merged into every incoming request of the matching
     * type.
     */
    private RoutingPreferences m_defaultRoutingPreferences = new RoutingPreferences();
    private MultiPointPreferences m_defaultMultiPointPreferences = new MultiPointPreferences();
    private MatrixRoutePreferences m_defaultMatrixRoutePreferences = new MatrixRoutePreferences();
    private IsoPreferences m_defaultIsoPreferences = new IsoPreferences();
    private RoutingDataPreferences m_defaultRoutingDataPreferences = new RoutingDataPreferences();
    /**
     * Set by getDefaultRouteCoordSys, and passed only to the iso request processor.
     */
    private CoordSys m_routeDefaultCoordSys;

    /**
     * Steps run in a fixed order: bundle, preferences, engine, logging, coordinate system.
     * Preferences are parsed before the engine is built, so a bad unit, optimize-by or directions
     * value fails before any data set is loaded.
     */
    private RJSInstanceImpl(Properties initParams) throws RoutingException
    {
        try
        {
            // Must come first, because every getPropertyName call reads this bundle.
            m_resourceBundle = ResourceBundle.getBundle("com.pb.routing.RoutingStrings");
        }
        catch (MissingResourceException e)
        {
            // A missing bundle becomes RoutingException code 0 with no arguments.
            throw new RoutingException(0, null);
        }

        initPreferences(initParams);
        // initEngine reports its failures as RuntimeException, not RoutingException; no engine
        // exists yet in that case, so there is nothing to shut down.
        initEngine(initParams);
        // Logs the defaults as they stand after property parsing.
        logPreferences();

        // Runs last, so a bad coordinate system name fails construction after the engine is
        // built; the engine is then shut down.
        try
        {
            getDefaultRouteCoordSys(initParams);
        }
        catch (RoutingException | RuntimeException e)
        {
            m_engine.shutdown();
            throw e;
        }
    }

    /**
     * Creates a new RJSInstance initialized from the given properties.
     *
     * @param initParams This must contain at least the KEY_DATA_SET_LIST property.
     * @return A new RJSInstance.
     * @throws RoutingException Thrown when an initialization error occurs.
     */
    public static RJSInstance getInstance(Properties initParams) throws RoutingException
    {
        // Each call builds a completely new instance, with its own engine and defaults.
        return new RJSInstanceImpl(initParams);
    }

    /**
     * Tears down this instance and releases all resources.
     */
    @Override
    public void destroy()
    {
        // Call only on a fully constructed instance; construction that failed has no engine to
        // shut down, or has shut it down already.
        m_engine.shutdown();
        RoutingLog.getLog().info(10025, null);
    }

    private void initEngine(Properties initParams)
    {
        RoutingLog.getLog().info(10000, null);
        // Only the case-insensitive value "true" enables fallback; absent, "yes" or "1" all leave
        // it false. The extended-calculation flag below follows the same rule.
        boolean allowFallback = false;
        String allowFallbackVal = initParams.getProperty(getPropertyName("KEY_ALLOW_FALLBACK"));
        if (allowFallbackVal != null && allowFallbackVal.equalsIgnoreCase("true"))
        {
            allowFallback = true;
        }

        boolean useExtendedCalculation = false;
        String extCalcVal = initParams.getProperty(getPropertyName("KEY_USE_EXTENDED_CALCULATION"));
        if (extCalcVal != null && extCalcVal.equalsIgnoreCase("true"))
        {
            useExtendedCalculation = true;
        }

        ProcessingOptions options = new ProcessingOptions(allowFallback, useExtendedCalculation);

        try
        {
            // Arguments are evaluated left to right, so a missing data set list (code 6) is
            // reported before a bad update directory (code 5). A null update path is passed
            // through when none is configured.
            m_engine = new Engine(getDataSets(initParams), getThreadDefs(initParams), options, getUpdateFilePath(initParams));
        }
        catch (DataAccessException | EngineIOException | RoutingException e)
        {
            RoutingLog.getLog().fatal(10023, new Object[]
            { e.getMessage() });
            // Checked engine errors are logged as fatal and rethrown unchecked, so they leave the
            // constructor as RuntimeException with the original exception as cause.
            throw new RuntimeException(e);
        }

        // Log the datasets loaded
        for (DataDescriptor descriptor : m_engine.getDatasetDescriptorList())
        {
            // One info entry is logged per data set descriptor that the engine reports.
            RoutingLog.getLog().info(10001, new Object[]
            { descriptor.toString() });
        }

        // directions factory
        m_directionsFactory = new DirectionsFactory();

        RoutingLog.getLog().info(10003, null);

        // Only the fallback flag is logged; the extended-calculation flag is not.
        RoutingLog.getLog().info(10005, new Object[]
        { allowFallback });

    }

    /**
     * Each step writes into the default preference objects; the order matters only in that the
     * first failing step stops the rest.
     */
    private void initPreferences(Properties initParams) throws RoutingException
    {
        initUnitPreferences(initParams);
        initTimeoutPreferences(initParams);
        initResponsePreferences(initParams);
        initGeneralAlgorithmPreferences(initParams);
        initIsoAlgorithmPreferences(initParams);
    }

    /**
     * For all three unit keys the value is matched case-insensitively. An unknown value is ignored
     * and leaves the built-in default. A setter that throws IllegalArgumentException becomes a
     * RoutingException: code 1 for distance, 2 for time, 3 for speed.
     */
    private void initUnitPreferences(Properties initParams) throws RoutingException
    {

        // initialize distance units preferences
        try
        {
            // Distance unit goes to the route, multi-point, matrix and routing-data defaults; iso
            // defaults are not touched. For example "Mile" sets LinearUnit.MILE on all four.
            String propName = getPropertyName("KEY_DISTUNIT");
            String val = initParams.getProperty(propName);
            if (val != null)
            {
                if (val.equalsIgnoreCase("feet"))
                {
                    m_defaultRoutingPreferences.setDistanceUnit(LinearUnit.FOOT);
                    m_defaultMultiPointPreferences.setDistanceUnit(LinearUnit.FOOT);
                    m_defaultMatrixRoutePreferences.setDistanceUnit(LinearUnit.FOOT);
                    m_defaultRoutingDataPreferences.setDistanceUnit(LinearUnit.FOOT);
                }
                else if (val.equalsIgnoreCase("yard"))
                {
                    m_defaultRoutingPreferences.setDistanceUnit(LinearUnit.YARD);
                    m_defaultMultiPointPreferences.setDistanceUnit(LinearUnit.YARD);
                    m_defaultMatrixRoutePreferences.setDistanceUnit(LinearUnit.YARD);
                    m_defaultRoutingDataPreferences.setDistanceUnit(LinearUnit.YARD);
                }
                else if (val.equalsIgnoreCase("mile"))
                {
                    m_defaultRoutingPreferences.setDistanceUnit(LinearUnit.MILE);
                    m_defaultMultiPointPreferences.setDistanceUnit(LinearUnit.MILE);
                    m_defaultMatrixRoutePreferences.setDistanceUnit(LinearUnit.MILE);
                    m_defaultRoutingDataPreferences.setDistanceUnit(LinearUnit.MILE);
                }
                else if (val.equalsIgnoreCase("meter"))
                {
                    m_defaultRoutingPreferences.setDistanceUnit(LinearUnit.METER);
                    m_defaultMultiPointPreferences.setDistanceUnit(LinearUnit.METER);
                    m_defaultMatrixRoutePreferences.setDistanceUnit(LinearUnit.METER);
                    m_defaultRoutingDataPreferences.setDistanceUnit(LinearUnit.METER);
                }
                else if (val.equalsIgnoreCase("kilometer"))
                {
                    m_defaultRoutingPreferences.setDistanceUnit(LinearUnit.KILOMETER);
                    m_defaultMultiPointPreferences.setDistanceUnit(LinearUnit.KILOMETER);
                    m_defaultMatrixRoutePreferences.setDistanceUnit(LinearUnit.KILOMETER);
                    m_defaultRoutingDataPreferences.setDistanceUnit(LinearUnit.KILOMETER);
                }
            }
        }
        catch (IllegalArgumentException e)
        {
            throw new RoutingException(1, null);
        }

        // initialize time units preferences
        try
        {
            String propName = getPropertyName("KEY_TIMEUNIT");
            String val = initParams.getProperty(propName);
            if (val != null)
            {
                if (val.equalsIgnoreCase("second"))
                {
                    // Time unit goes to the same four defaults as the distance unit.
                    m_defaultRoutingPreferences.setTimeUnit(TimeUnit.SECOND);
                    m_defaultMultiPointPreferences.setTimeUnit(TimeUnit.SECOND);
                    m_defaultMatrixRoutePreferences.setTimeUnit(TimeUnit.SECOND);
                    m_defaultRoutingDataPreferences.setTimeUnit(TimeUnit.SECOND);
                }
                else if (val.equalsIgnoreCase("minute"))
                {
                    m_defaultRoutingPreferences.setTimeUnit(TimeUnit.MINUTE);
                    m_defaultMultiPointPreferences.setTimeUnit(TimeUnit.MINUTE);
                    m_defaultMatrixRoutePreferences.setTimeUnit(TimeUnit.MINUTE);
                    m_defaultRoutingDataPreferences.setTimeUnit(TimeUnit.MINUTE);
                }
                else if (val.equalsIgnoreCase("hour"))
                {
                    m_defaultRoutingPreferences.setTimeUnit(TimeUnit.HOUR);
                    m_defaultMultiPointPreferences.setTimeUnit(TimeUnit.HOUR);
                    m_defaultMatrixRoutePreferences.setTimeUnit(TimeUnit.HOUR);
                    m_defaultRoutingDataPreferences.setTimeUnit(TimeUnit.HOUR);
                }
            }
        }
        catch (IllegalArgumentException e)
        {
            throw new RoutingException(2, null);
        }

        // initialize speed units preferences
        try
        {
            String propName = getPropertyName("KEY_SPEEDUNIT");
            String val = initParams.getProperty(propName);
            if (val != null)
            {
                if (val.equalsIgnoreCase("mph"))
                {
                    // Speed unit is set on route, multi-point and routing-data defaults only;
                    // matrix and iso defaults keep their own speed unit.
                    m_defaultRoutingPreferences.setSpeedUnit(VelocityUnit.MPH);
                    m_defaultMultiPointPreferences.setSpeedUnit(VelocityUnit.MPH);
                    m_defaultRoutingDataPreferences.setSpeedUnit(VelocityUnit.MPH);
                }
                else if (val.equalsIgnoreCase("kph"))
                {
                    m_defaultRoutingPreferences.setSpeedUnit(VelocityUnit.KPH);
                    m_defaultMultiPointPreferences.setSpeedUnit(VelocityUnit.KPH);
                    m_defaultRoutingDataPreferences.setSpeedUnit(VelocityUnit.KPH);
                }
                else if (val.equalsIgnoreCase("mtps"))
                {
                    m_defaultRoutingPreferences.setSpeedUnit(VelocityUnit.MTPS);
                    m_defaultMultiPointPreferences.setSpeedUnit(VelocityUnit.MTPS);
                    m_defaultRoutingDataPreferences.setSpeedUnit(VelocityUnit.MTPS);
                }
            }
        }
        catch (IllegalArgumentException e)
        {
            throw new RoutingException(3, null);
        }

    }

    /**
     * Each timeout key applies to exactly one request type. Integer.parseInt is not guarded, so a
     * non-numeric value such as "30s" throws NumberFormatException out of the constructor.
     */
    private void initTimeoutPreferences(Properties initParams)
    {
        String propName = getPropertyName("KEY_ROUTE_TIMEOUT");
        String val = initParams.getProperty(propName);
        if (val != null)
        {
            m_defaultRoutingPreferences.setTimeout(Integer.parseInt(val));
        }
        propName = getPropertyName("KEY_MULTI_POINT_TIMEOUT");
        val = initParams.getProperty(propName);
        if (val != null)
        {
            m_defaultMultiPointPreferences.setTimeout(Integer.parseInt(val));
        }
        propName = getPropertyName("KEY_MATRIX_ROUTE_TIMEOUT");
        val = initParams.getProperty(propName);
        if (val != null)
        {
            m_defaultMatrixRoutePreferences.setTimeout(Integer.parseInt(val));
        }
        propName = getPropertyName("KEY_ISO_TIMEOUT");
        val = initParams.getProperty(propName);
        if (val != null)
        {
            m_defaultIsoPreferences.setTimeout(Integer.parseInt(val));
        }
        propName = getPropertyName("KEY_ROUTING_DATA_TIMEOUT");
        val = initParams.getProperty(propName);
        if (val != null)
        {
            m_defaultRoutingDataPreferences.setTimeout(Integer.parseInt(val));
        }
    }

    private void initResponsePreferences(Properties initParams) throws RoutingException
    {
        // initialize which segment geometry is returned
        try
        {
            // Matched case-sensitively, unlike the unit keys: "all" maps to 2, "end" to 1 and
            // "none" to 0, while "All" or any other value is ignored. Matrix and iso defaults are
            // not touched.
            String propName = getPropertyName("KEY_RETURN_POINTS");
            String val = initParams.getProperty(propName);
            if (val != null)
            {
                if (val.equals("all"))
                {
                    m_defaultRoutingPreferences.setReturnSegmentGeometry((short) 2);
                    m_defaultMultiPointPreferences.setReturnSegmentGeometry((short) 2);
                    m_defaultRoutingDataPreferences.setReturnSegmentGeometry((short) 2);
                }
                else if (val.equals("end"))
                {
                    m_defaultRoutingPreferences.setReturnSegmentGeometry((short) 1);
                    m_defaultMultiPointPreferences.setReturnSegmentGeometry((short) 1);
                    m_defaultRoutingDataPreferences.setReturnSegmentGeometry((short) 1);
                }
                else if (val.equals("none"))
                {
                    m_defaultRoutingPreferences.setReturnSegmentGeometry((short) 0);
                    m_defaultMultiPointPreferences.setReturnSegmentGeometry((short) 0);
                    m_defaultRoutingDataPreferences.setReturnSegmentGeometry((short) 0);
                }
            }
        }
        catch (IllegalArgumentException e)
        {
            throw new RoutingException(4, null);
        }

        // Strictly "true" or "false" in any case; any other value throws code 5 with the value as
        // argument. Only the route and multi-point defaults carry directions settings.
        String propName = getPropertyName("KEY_RETURN_DIRECTIONS");
        String val = initParams.getProperty(propName);
        if (val != null)
        {
            boolean returnDirections;
            if (val.equalsIgnoreCase("true"))
            {
                returnDirections = true;
            }
            else
            {
                if (val.equalsIgnoreCase("false"))
                {
                    returnDirections = false;
                }
                else
                {
                    throw new RoutingException(5, new Object[]
                    { val });
                }
            }
            m_defaultRoutingPreferences.getDirectionsPreferences().setReturnDirections(returnDirections);
            m_defaultMultiPointPreferences.getDirectionsPreferences().setReturnDirections(returnDirections);
        }

        // Same true/false rule and code 5 as the directions flag, applied to route, multi-point
        // and routing-data defaults.
        propName = getPropertyName("KEY_RETURN_SEGMENT_DATA");
        val = initParams.getProperty(propName);
        if (val != null)
        {
            boolean returnSegmentData;
            if (val.equalsIgnoreCase("true"))
            {
                returnSegmentData = true;
            }
            else
            {
                if (val.equalsIgnoreCase("false"))
                {
                    returnSegmentData = false;
                }
                else
                {
                    throw new RoutingException(5, new Object[]
                    { val });
                }
            }
            m_defaultRoutingPreferences.setReturnSegmentData(returnSegmentData);
            m_defaultMultiPointPreferences.setReturnSegmentData(returnSegmentData);
            m_defaultRoutingDataPreferences.setReturnSegmentData(returnSegmentData);
        }
    }

    /**
     * The accepted option strings come from the resource bundle, not from fixed literals. The
     * match is case-sensitive: shortest time maps to 1 and shortest distance maps to 0.
     */
    private void initGeneralAlgorithmPreferences(Properties initParams) throws RoutingException
    {
        // initialize optimize by
        String propName = getPropertyName("KEY_OPTIMIZE_BY");
        String val = initParams.getProperty(propName);
        if (val != null)
        {
            if (val.equals(m_resourceBundle.getString("KEY_OPTIMIZE_SHORTEST_TIME")))
            {
                m_defaultRoutingPreferences.setOptimizeBy((short) 1);
                m_defaultMultiPointPreferences.setOptimizeBy((short) 1);
                m_defaultMatrixRoutePreferences.setOptimizeBy((short) 1);
            }
            else
            {
                if (val.equals(m_resourceBundle.getString("KEY_OPTIMIZE_SHORTEST_DISTANCE")))
                {
                    m_defaultRoutingPreferences.setOptimizeBy((short) 0);
                    m_defaultMultiPointPreferences.setOptimizeBy((short) 0);
                    m_defaultMatrixRoutePreferences.setOptimizeBy((short) 0);
                }
                else
                {
                    // An optimize-by value that matches neither bundle string fails construction
                    // with code 7.
                    throw new RoutingException(7, null);
                }
            }
        }
    }

    /**
     * Unlike the other init steps, bad numbers and unknown road types are silently skipped here.
     * The exception is an unrecognized ambient speed unit, which throws IllegalArgumentException
     * out of the constructor.
     */
    private void initIsoAlgorithmPreferences(Properties initParams)
    {
        // process Iso Major Roads
        String propName = getPropertyName("KEY_MAJOR_ROADS_ONLY");
        String val = initParams.getProperty(propName);
        if (val != null)
        {
            // Any value other than case-insensitive "true" explicitly sets major-roads-only to
            // false, rather than leaving the default.
            if (val.equalsIgnoreCase("true"))
            {
                m_defaultIsoPreferences.setMajorRoadsOnly(true);
            }
            else
            {
                m_defaultIsoPreferences.setMajorRoadsOnly(false);
            }
        }

        // process Iso Simplification Factor
        propName = getPropertyName("KEY_SIMPLIFICATION_FACTOR");
        val = initParams.getProperty(propName);
        if (val != null)
        {
            try
            {
                // A non-numeric factor keeps whatever simplification factor the iso defaults
                // already hold.
                m_defaultIsoPreferences.setSimplificationFactor(Double.parseDouble(val));
            }
            catch (NumberFormatException e)
            {
                // parse error - do nothing
            }
        }

        // process Non Ambient Road Types
        propName = getPropertyName("KEY_NON_AMBIENT_ROAD_TYPES");
        val = initParams.getProperty(propName);
        if (val != null)
        {
            // The value is a semicolon-separated list; StringTokenizer skips empty tokens, so
            // "A;;B" yields two names. Each recognized road type gets both an ambient speed
            // override and a propagation factor override of zero.
            StringTokenizer st = new StringTokenizer(val, ";");
            Velocity zeroVelocity = new Velocity(0.0, VelocityUnit.MPH);
            double zeroPropagation = 0.0;
            while (st.hasMoreTokens())
            {
                String roadTypeStr = st.nextToken();
                try
                {
                    // Names that RoadType.getRoadType rejects with IllegalArgumentException are
                    // dropped, and the remaining tokens are still processed.
                    RoadType roadType = RoadType.getRoadType(roadTypeStr);
                    m_defaultIsoPreferences.addAmbientSpeedOverride(roadType, zeroVelocity);
                    m_defaultIsoPreferences.addPropagationFactorOverride(roadType, zeroPropagation);
                }
                catch (IllegalArgumentException e)
                {
                    // ignore invalid road types
                }
            }
        }

        // process Default Propagation Factor
        propName = getPropertyName("KEY_DEFAULT_PROPAGATION_FACTOR");
        val = initParams.getProperty(propName);
        if (val != null)
        {
            try
            {
                // A non-numeric default propagation factor is ignored, like the simplification
                // factor.
                m_defaultIsoPreferences.setDefaultPropagationFactor(Double.parseDouble(val));
            }
            catch (NumberFormatException e)
            {
                // parse error - do nothing
            }
        }

        // process default ambient speed
        // if the value and its unit are not both specified, then the property is ignored - and the DefaultAmbientSpeed remains on its default
        // value
        propName = getPropertyName("KEY_DEFAULT_AMBIENT_SPEED");
        // Both the speed and its unit must be present. For example, "30" with "kph" becomes
        // Velocity(30.0, KPH), while "30" with no unit property is ignored.
        String ambientSpeed = initParams.getProperty(propName);
        propName = getPropertyName("KEY_DEFAULT_AMBIENT_SPEED_UNIT");
        String ambientSpeedUnit = initParams.getProperty(propName);
        if (ambientSpeed != null && ambientSpeedUnit != null)
        {
            VelocityUnit vu;
            if (ambientSpeedUnit.equalsIgnoreCase("kph"))
            {
                vu = VelocityUnit.KPH;
            }
            else
            {
                if (ambientSpeedUnit.equalsIgnoreCase("mph"))
                {
                    vu = VelocityUnit.MPH;
                }
                else
                {
                    if (ambientSpeedUnit.equalsIgnoreCase("mtps"))
                    {
                        vu = VelocityUnit.MTPS;
                    }
                    else
                    {
                        // This exception is not caught in this method or the constructor, so an
                        // unknown unit such as "knots" aborts construction before the engine
                        // exists.
                        throw new IllegalArgumentException();
                    }
                }
            }

            try
            {
                // Only parsing of the number is guarded; a non-numeric speed keeps the existing
                // default ambient speed.
                Velocity velocity = new Velocity(Double.parseDouble(ambientSpeed), vu);
                m_defaultIsoPreferences.setDefaultAmbientSpeed(velocity);
            }
            catch (NumberFormatException e)
            {
                // parse error - do nothing
            }
        }
    }

    /**
     * Process an Isochrones/Isodistances request and return the appropriate response.
     *
     * @param request an Iso request.
     * @return an Iso response.
     * @throws RoutingException
     */
    @Override
    public IsoResponse processIsoRequest(IsoRequest request) throws RoutingException
    {
        // The request's own preferences object receives the instance defaults.
        IsoPreferences prefs = request.getPreferences();
        // applyDefaults returns a flag that is passed on to the processor as userPrefsOverridden;
        // every process method follows this pattern.
        boolean userPrefsOverridden = prefs.applyDefaults(m_defaultIsoPreferences);

        // Iso is the only request type whose processor receives the instance's default coordinate
        // system.
        IsoRequestProcessor processor = new IsoRequestProcessor(m_engine, m_routeDefaultCoordSys);
        return processor.process(request, userPrefsOverridden);
    }

    /**
     * Each default preference object is logged under its own message code, through toString(true).
     */
    private void logPreferences()
    {
        RoutingLog.getLog().info(10014, new Object[]
        { m_defaultIsoPreferences.toString(true) });

        RoutingLog.getLog().info(10015, new Object[]
        { m_defaultMatrixRoutePreferences.toString(true) });

        RoutingLog.getLog().info(10016, new Object[]
        { m_defaultMultiPointPreferences.toString(true) });

        RoutingLog.getLog().info(10018, new Object[]
        { m_defaultRoutingPreferences.toString(true) });

        RoutingLog.getLog().info(10019, new Object[]
        { m_defaultRoutingDataPreferences.toString(true) });
    }

    /**
     * Each count defaults to the number of available processors. On an 8-processor machine with
     * neither key set, the list holds 8 long-process and 8 short-process definitions, 16 in all.
     */
    private List<ThreadDefinition> getThreadDefs(Properties initParams)
    {
        List<ThreadDefinition> result = new ArrayList<ThreadDefinition>();
        int numLongProcessThreads = getProcessThreadCount(initParams, "KEY_LONG_PROCESS_THREADS");
        int numShortProcessThreads = getProcessThreadCount(initParams, "KEY_SHORT_PROCESS_THREADS");

        for (int i = 0; i < numLongProcessThreads; i++)
        {
            // Long-process threads accept iso, multi-point and matrix queries; the query types are
            // bit flags combined with OR.
            result.add(new ThreadDefinition(ThreadDefinition.QUERY_TYPE_ISO | ThreadDefinition.QUERY_TYPE_MULTI_POINT
                                          | ThreadDefinition.QUERY_TYPE_MATRIX));
        }
        for (int i = 0; i < numShortProcessThreads; i++)
        {
            // Short-process threads accept only point-to-point route and routing-data queries.
            result.add(new ThreadDefinition(ThreadDefinition.QUERY_TYPE_ROUTE | ThreadDefinition.QUERY_TYPE_DATA));
        }
        return result;
    }

    /**
     * The list is required and split on semicolons into one File per non-empty token. For example
     * "a;;b" gives two files, while an empty value gives an empty array without an error here.
     * Existence of the files is not checked in this method.
     */
    private File[] getDataSets(Properties initParams) throws RoutingException
    {
        String propName = getPropertyName("KEY_DATA_SET_LIST");
        String dataSetString = initParams.getProperty(propName);
        if (dataSetString == null)
        {
            // A missing list throws code 6, with the resolved property name as the message
            // argument.
            throw new RoutingException(6, new Object[]
            { getPropertyName("KEY_DATA_SET_LIST") });
        }

        StringTokenizer st = new StringTokenizer(dataSetString, ";");
        List<File> dataSetList = new ArrayList<File>();
        while (st.hasMoreTokens())
        {
            dataSetList.add(new File(st.nextToken()));
        }

        return dataSetList.toArray(new File[dataSetList.size()]);
    }

    /**
     * The property is optional: when it is absent, a warning is logged and null is returned. When
     * it is present, it must name an existing directory, or construction fails with code 5 and the
     * path as argument.
     */
    private File getUpdateFilePath(Properties initParams) throws RoutingException
    {

        String propName = getPropertyName("KEY_ROUTING_UPDATE_FILE_PATH");
        String routingUpdateFilePath = initParams.getProperty(propName);

        if (routingUpdateFilePath == null)
        {
            LOGGER.warn("Updates file path not configured.");
            return null;
        }

        File result = new File(routingUpdateFilePath);

        if (!result.exists() || !result.isDirectory())
        {
            throw new RoutingException(5, new Object[]
            { routingUpdateFilePath });
        }

        return result;
    }

    /**
     * Looks up the real property name for a logical key in the bundle; ResourceBundle.getString
     * throws MissingResourceException if the bundle lacks the key.
     */
    private String getPropertyName(String propertyName)
    {
        return m_resourceBundle.getString(propertyName);
    }

    /**
     * Process a point-to-point Route request and return the appropriate response.
     *
     * @param routeRequest a route request
     * @return a RouteResult
     * @throws RoutingException
     */
    @Override
    public RouteResult processRouteRequest(RouteRequest routeRequest) throws RoutingException
    {
        RoutingPreferences prefs = routeRequest.getRoutingPrefs();
        boolean userPrefsOverridden = prefs.applyDefaults(m_defaultRoutingPreferences);
        // The directions generator is chosen after defaults are merged, so the locale and
        // directions settings may come from the instance defaults.
        DirectionsGenerator generator = m_directionsFactory.getGenerator(prefs.getUserLocale(), prefs.getDirectionsPreferences());

        // A new processor is created for every request; only the engine is shared between them.
        RouteRequestProcessor processor = new RouteRequestProcessor(m_engine);
        return processor.process(prefs, userPrefsOverridden, routeRequest.getStartPoint(), routeRequest.getEndPoint(), generator,
                routeRequest.getVehicleAttributes());
    }

    /**
     * Process a MultiPoint request and return the appropriate Response.
     *
     * @param multiPointRequest - multi-point request
     * @return multi-point result
     * @throws RoutingException
     */
    @Override
    public MultiPointResult processMultiPointRequest(MultiPointRequest multiPointRequest) throws RoutingException
    {
        MultiPointPreferences prefs = multiPointRequest.getMultiPointPrefs();
        boolean userPrefsOverridden = prefs.applyDefaults(m_defaultMultiPointPreferences);
        // Same generator selection as for point-to-point routes. The start, end and intermediate
        // points are passed unchanged to the processor.
        DirectionsGenerator generator = m_directionsFactory.getGenerator(prefs.getUserLocale(), prefs.getDirectionsPreferences());

        MultiPointRequestProcessor processor = new MultiPointRequestProcessor(m_engine);

        return processor.process(prefs, userPrefsOverridden, multiPointRequest.getStartPoint(), multiPointRequest.getEndPoint(),
                multiPointRequest.getIntermediatePoints(), generator, multiPointRequest.getVehicleAttributes());
    }

    /**
     * Process a MatrixRoute request and return the appropriate response.
     *
     * @param request a matrix route request
     * @return a MatrixRouteResponse
     * @throws RoutingException
     */
    @Override
    public MatrixRouteResponse processMatrixRouteRequest(MatrixRouteRequest request) throws RoutingException
    {
        MatrixRoutePreferences prefs = request.getPreferences();
        // Matrix requests get no directions generator; the processor receives the whole request
        // plus the override flag.
        boolean userPrefsOverridden = prefs.applyDefaults(m_defaultMatrixRoutePreferences);

        MatrixRouteRequestProcessor processor = new MatrixRouteRequestProcessor(m_engine);
        return processor.process(request, userPrefsOverridden);
    }

    /**
     * Process a RoutingData request and returns the requested data.
     *
     * @param request Routing data request
     * @return result Routing data result
     * @throws RoutingException
     * @throws IOException
     */
    @Override
    public RoutingDataResult processRoutingDataRequest(RoutingDataRequest request) throws RoutingException, IOException
    {
        RoutingDataPreferences prefs = request.getPreferences();
        // Routing-data defaults are merged the same way before the processor reads the request.
        boolean userPrefsOverridden = prefs.applyDefaults(m_defaultRoutingDataPreferences);

        RoutingDataRequestProcessor processor = new RoutingDataRequestProcessor(m_engine);

        return processor.process(request, userPrefsOverridden);
    }

    /**
     * Process a persistent Updates request and returns the response.
     *
     * @param request Persistent Updates request
     * @return response persistent Updates response
     * @throws RoutingException
     * @throws IOException
     */
    @Override
    public PersistentUpdatesResponse processPersistentUpdatesRequest(PersistentUpdatesRequest request) throws RoutingException,
            IOException
    {
        // Persistent-update requests have no default preferences, so nothing is merged before
        // processing.
        PersistentUpdatesRequestProcessor processor = new PersistentUpdatesRequestProcessor(m_engine);
        return processor.process(request);
    }

    /**
     * The key is a bundle key, not a property name. A configured value replaces the processor
     * count outright: "2" gives 2 even on a 16-processor machine. Parsing is unguarded, so a
     * non-numeric value throws NumberFormatException.
     */
    private int getProcessThreadCount(Properties initParams, String key)
    {
        int result = Runtime.getRuntime().availableProcessors();
        String propName = getPropertyName(key);
        String strShortProcessThreads = initParams.getProperty(propName);
        if (strShortProcessThreads != null)
        {
            result = Integer.parseInt(strShortProcessThreads);
        }
        return result;
    }

    private void getDefaultRouteCoordSys(Properties initParams) throws RoutingException
    {
        String propName = getPropertyName("ROUTE_DEFAULT_COORDSYS");
        // ObjectUtils.defaultIfNull substitutes EPSG:4326 only when the property is absent; an
        // empty string is still passed to the factory.
        String coordSys = (String) ObjectUtils.defaultIfNull(initParams.getProperty(propName), DEFAULT_COORDSYS);
        try
        {
            m_routeDefaultCoordSys = SpatialUtils.DEFAULT_COORD_SYS_FACTORY.getCoordSys(coordSys);
        }
        catch (IllegalArgumentException e)
        {
            // A name the factory rejects with IllegalArgumentException becomes code 2219. Other
            // runtime errors pass through unchanged, and the constructor shuts the engine down for
            // both.
            throw new RoutingException(2219, null);
        }
    }

    /**
     * Read persistent Updates specified in the request.
     *
     * @param request Persistent Updates request
     * @return List of persistent Updates
     * @throws RoutingException
     * @throws IOException
     */
    @Override
    public ArrayList<Update> readPersistentUpdates(PersistentUpdatesRequest request) throws RoutingException, IOException
    {
        // Uses the same kind of per-call processor as processPersistentUpdatesRequest, but returns
        // the updates read from the request instead of a response object.
        PersistentUpdatesRequestProcessor processor = new PersistentUpdatesRequestProcessor(m_engine);
        return processor.readUpdates(request);
    }
}
