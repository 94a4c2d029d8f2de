/*
 * Holds process-wide debug settings and timings, and offers helpers that write graphs, route arcs
 * and node costs to debug files. Settings come from system properties read once when the class
 * loads and can be replaced later by the setters. Each debug helper opens a writer, writes, and
 * closes it in a finally block, printing any exception rather than passing it on, so a failed
 * write does not reach the caller. The latest-time values each start at -1 and are read and set
 * through synchronized accessors.
 */
package com.pb.routing.internal.engine.debug;

import com.mapinfo.midev.dp.tab.map.styles.FontPen;
import com.mapinfo.midev.dp.tab.map.styles.Pen;
import com.pb.routing.internal.engine.algorithm.AlgorithmNodeCostContainer;
import com.pb.routing.internal.engine.debug.mifmid.MifMidArcWriter;
import com.pb.routing.internal.engine.debug.mifmid.MifMidCostWriter;
import com.pb.routing.internal.engine.network.Graph;
import com.pb.routing.internal.engine.util.Arc;

import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Debug utility class */
public final class DebugUtil
{
    private static final String DEBUG_PATH_KEY = "com.pb.routing.engine.debug.prefix";
    private static final String DEBUG_USE_MIFMID = "com.pb.routing.engine.debug.useMifMid";
    private static final String DEBUG_USE_ROUTESHAPEPOINTS = "com.pb.routing.engine.debug.useRouteShapePoints";
    private static final String DEBUG_COST_BOUNDS = "com.pb.routing.engine.debug.costBounds";

    private static String DEBUG_PATH_VALUE;
    private static boolean USE_MIFMID;
    private static boolean USE_ROUTESHAPEPOINTS;
    /**
     * Each property is read inside its own try, so a failure reading one leaves that setting at
     * null or false without stopping the others.
     */
    static
    {
        String path = null;
        try
        {
            path = System.getProperty(DEBUG_PATH_KEY);
        }
        catch(Exception e)
        {
            path = null;
        }
        DEBUG_PATH_VALUE = path;
        boolean temp = false;
        try
        {
            // Boolean.getBoolean is true only when the property exists and equals "true", ignoring
            // case; any other value gives false.
            temp = Boolean.getBoolean(DEBUG_USE_MIFMID);
        }
        catch(Exception e)
        {
            temp = false;
        }
        USE_MIFMID = temp;
        
        temp = false;
        try
        {
            temp = Boolean.getBoolean(DEBUG_USE_ROUTESHAPEPOINTS);
        }
        catch(Exception e)
        {
            temp = false;
        }
        USE_ROUTESHAPEPOINTS = temp;
    }
    /**
     * Falls back to 1000000 when the property is missing or not an integer; it is passed to every
     * cost writer that getCostWriter creates.
     */
    private static int COST_BOUNDS = Integer.getInteger(DEBUG_COST_BOUNDS, 1000000);

    private static boolean m_debugTimes;
    /**
     * Each time stays -1 until its setter is first called.
     */
    private static long m_latestMaploadingTime = -1;
    private static long m_latestCalculationTime = -1;
    private static long m_latestPathDescriptionTime = -1;
    private static long m_latestAnnealingTime = -1;
    private static long m_latestPolygonizationTime = -1;
    private static long m_latestSimplificationTime = -1;

    public static final void setDebugPath(String path)
    {
        DEBUG_PATH_VALUE = path;
    }
    
    public static final void setUseMifMid(boolean useMifMid)
    {
        USE_MIFMID = useMifMid;
    }
    
    public static final void setUseShapePoints(boolean useShapePoints)
    {
        USE_ROUTESHAPEPOINTS = useShapePoints;
    }
    
    public static final String getDebugPath()
    {
        return DEBUG_PATH_VALUE;
    }
    
    public static final boolean getUseRouteShapePoints()
    {
        return USE_ROUTESHAPEPOINTS;
    }
    
    /** Debug method to simplify debug code at high use locations */
    public static void debugGraphs(File minorFile, Graph minorGraph, File ramFile, Graph ramGraph)
    {
        // One variable serves both writers, so the first is closed in its own finally before the
        // second is created.
        ArcWriter writer = null;
        // Write the whole minor graph in black
        try
        {
            writer = getArcWriter(ArcWriter.PEN_MINOR, minorFile);
            writer.writeGraph(minorGraph);        
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (writer != null) try{writer.close();}catch(Exception e){e.printStackTrace();}
        }
        
        // The minor graph's node box grown by 20% of its width and height on each side; only RAM
        // arcs with an endpoint in it are written.
        Rectangle bounds = DebugUtil.getBounds(minorGraph, 0.2);
        
        // Write the RAM graph arcs near the minor graph in red
        try
        {
            writer = getArcWriter(ArcWriter.PEN_MAJOR, ramFile);
            writer.writeGraph(ramGraph, bounds);        
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (writer != null) try{writer.close();}catch(Exception e){e.printStackTrace();}
        }
    }

    /** Debug method to simplify debug code at high use locations */
    public static void debugArcs(File file, Arc[] arcs, boolean includeShapePoints)
    {
        ArcWriter writer = null;
        try
        {
            writer = getArcWriter(ArcWriter.PEN_PATH, file);
            writer.writeArcs(arcs, includeShapePoints);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (writer != null) try{writer.close();}catch(Exception e){e.printStackTrace();}
        }
    }

    /** Debug method to simplify debug code at high use locations */
    public static void debugCosts(File file, AlgorithmNodeCostContainer nodeCostContainer, Graph graph, int startPoint)
    {
        CostWriter writer = null;
        try
        {
            writer = getCostWriter(CostWriter.FONT_PEN_COSTS, file);
            writer.writeCosts(nodeCostContainer, graph, startPoint);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (writer != null) try{writer.close();}catch(Exception e){e.printStackTrace();}
        }
    }

    private static Rectangle getBounds(Graph graph, double padding)
    {
        Rectangle result = getBounds(graph);
        result = pad(result, padding);
        return result;
    }

    private static Rectangle getBounds(Graph graph)
    {
        // Starts as a zero-size rectangle at node 0 and grows to include every node from 0 up to
        // and including getMaxNodeId.
        Rectangle result = new Rectangle();
        result.x = graph.getLon(0);
        result.y = graph.getLat(0);
        for (int i = 0; i <= graph.getMaxNodeId(); i++)
        {
            result.add(graph.getLon(i), graph.getLat(i));
        }
        return result;
    }

    static Rectangle pad(Rectangle bounds, double percentage)
    {
        // Casting truncates: width 1000 with 0.2 adds 200 per side, giving x - 200 and width 1400,
        // while width 7 adds only 1 per side.
        int addWidth = (int)(bounds.width * percentage);
        int addHeight = (int)(bounds.height * percentage);
        return new Rectangle(bounds.x - addWidth, bounds.y - addHeight, bounds.width + addWidth * 2, bounds.height + addHeight
                * 2);
    }

    static Rectangle pad(Rectangle bounds, int value)
    {
        // Grows each side by the same fixed amount; CostWriter uses this overload to build its
        // cost square.
        return new Rectangle(bounds.x - value, bounds.y - value, bounds.width + value * 2, bounds.height + value * 2);
    }

    /** Returns a readable short date in form "HH-mm-ss-SSS" */
    public static String getTimeStamp()
    {
        // A new formatter on each call, because one SimpleDateFormat must not be shared between
        // threads without locking; hours use the 24-hour clock.
        return new SimpleDateFormat("HH-mm-ss-SSS").format(new Date());
    }

    private static ArcWriter getArcWriter(Pen pen, File file) throws IOException, IllegalAccessException
    {
        // Each call creates a new writer for the given file, which the caller has to close.
        return new MifMidArcWriter(pen, file);
    }

    private static CostWriter getCostWriter(FontPen fontPen, File file) throws IOException, IllegalAccessException
    {
        return new MifMidCostWriter(fontPen, file, COST_BOUNDS);
    }

    /**
     * Synchronized so that a time set on one thread is seen when read on another.
     */
    public static synchronized long getLatestMaploadingTime()
    {
        return m_latestMaploadingTime;
    }

    public static synchronized void setLatestMaploadingTime(long time)
    {
        m_latestMaploadingTime = time;
    }

    public static synchronized long getLatestCalculationTime()
    {
        return m_latestCalculationTime;
    }

    public static synchronized void setLatestCalculationTime(long time)
    {
        m_latestCalculationTime = time;
    }

    public static synchronized long getLatestPathDescriptionTime()
    {
        return m_latestPathDescriptionTime;
    }

    public static synchronized void setLatestPathDescriptionTime(long time)
    {
        m_latestPathDescriptionTime = time;
    }

    public static void setRecordDebugTimes(boolean record)
    {
        m_debugTimes = record;
    }

    public static boolean getRecordDebugTimes()
    {
        return m_debugTimes;
    }

    public static synchronized void setLatestAnnealingTime(long time)
    {
        m_latestAnnealingTime = time;
    }

    public static synchronized long getLatestAnnealingTime()
    {
        return m_latestAnnealingTime;
    }

    public static synchronized void setLatestPolygonizationTime(long time)
    {
        m_latestPolygonizationTime = time;
    }

    public static synchronized long getLatestPolygonizationTime()
    {
        return m_latestPolygonizationTime;
    }

    /**
     * Synchronized like its getter and the other time setters.
     */
    public static synchronized void setLatestSimplificationTime(long time)
    {
        m_latestSimplificationTime = time;
    }

    public static synchronized long getLatestSimplificationTime()
    {
        return m_latestSimplificationTime;
    }
}
