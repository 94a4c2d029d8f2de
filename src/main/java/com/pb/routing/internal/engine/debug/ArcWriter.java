/*
 * Turns routing arcs into calls on an abstract per-arc writer for debug output. writeArcs reads
 * arcs that carry polyline locations, while both writeGraph methods walk a Graph by arc id and
 * read node coordinates from it. All three reduce each arc to endpoints, levels, type, direction,
 * length, speed, shape points and a travel time in seconds, then pass it to writeArc; subclasses
 * choose the output and are closed once writing is done.
 */
package com.pb.routing.internal.engine.debug;

import com.mapinfo.midev.dp.tab.map.styles.Pen;
import com.mapinfo.midev.unit.LinearUnit;
import com.mapinfo.midev.unit.VelocityUnit;
import com.pb.routing.internal.engine.Engine;
import com.pb.routing.internal.engine.network.ArcKey;
import com.pb.routing.internal.engine.network.Graph;
import com.pb.routing.internal.engine.util.Arc;
import com.pb.routing.internal.engine.util.Coord;
import com.pb.routing.internal.engine.util.Location;

import java.awt.Color;
import java.awt.Rectangle;

/** Debug utility class */
public abstract class ArcWriter
{
    /**
     * DebugUtil uses PEN_PATH for route arcs, PEN_MINOR for the minor graph and PEN_MAJOR for the
     * RAM graph.
     */
    public static final Pen PEN_PATH = new Pen(1, 2, Color.GREEN);
    public static final Pen PEN_MINOR = new Pen(3, 2, Color.BLACK);
    public static final Pen PEN_MAJOR = new Pen(5, 2, Color.RED);

    protected Pen m_pen;

    public ArcWriter(Pen pen)
    {
        m_pen = pen;
    }
    
    public abstract void close() throws Exception;

    /**
     * Receives integer longitudes and latitudes, intermediatePoints as interleaved longitude and
     * latitude pairs, and time in whole seconds.
     */
    protected abstract void writeArc(String id, int begLon, int begLat, short begLevel, int endLon, int endLat,
            short endLevel, byte type, byte oneWay, int length, short speed, int[] intermediatePoints, int time) throws Exception;

    public void writeArcs(Arc[] arcs, boolean includeShapePoints) throws Exception
    {
        // Stays empty for every arc when includeShapePoints is false, so only endpoints are
        // written.
        int[] intermediatePoints = new int[0];
        int numCoords;
        for (int i = 0; i < arcs.length; i++)
        {
            Arc arc = arcs[i];

            Location[] locs = arc.getPolylineLocations();

            if (includeShapePoints)
            {
                // Two ints per interior location: 4 locations have 2 interior ones, so 4 ints,
                // filled as j=1 into indices 0 and 1 and j=2 into indices 2 and 3.
                numCoords = (locs.length - 2) * 2;
                intermediatePoints = new int[numCoords];
                for (int j = 1; j < locs.length - 1; j++)
                {
                    Location loc = locs[j];

                    intermediatePoints[(j - 1) * 2] = Coord.convertToInt(loc.getLongitude());
                    intermediatePoints[j * 2 - 1] = Coord.convertToInt(loc.getLatitude());
                }
            }

            // Metres divided by metres per second gives seconds, rounded to the nearest whole one:
            // 150 m at 10 m/s gives 15.
            int time = (int)Math.round(arc.getDistance().getValue(LinearUnit.METER) / arc.getSpeed().getValue(VelocityUnit.MTPS));
            
            // Length is truncated to whole metres, while speed stays in the engine speed unit and
            // is truncated to an int and then to a short.
            writeArc(arc.getUID(), Coord.convertToInt(locs[0].getLongitude()), Coord.convertToInt(locs[0].getLatitude()),
                    locs[0].getLevel(), Coord.convertToInt(locs[locs.length - 1].getLongitude()), Coord
                            .convertToInt(locs[locs.length - 1].getLatitude()), locs[locs.length - 1].getLevel(), arc
                            .getType(), arc.getOneWay(), (int)arc.getDistance().getValue(LinearUnit.METER), (short)(int)arc
                            .getSpeed().getValue(Engine.ENGINE_SPEED_UNIT), intermediatePoints, time);
        }
    }
    
    public void writeGraph(Graph graph) throws Exception
    {
        int[] intermediatePoints = new int[0];
        
        // Arc ids run from 0 up to and including getMaxArcId; graph arcs carry no shape points, so
        // the empty array is passed each time.
        for (int i = 0; i <= graph.getMaxArcId(); i++) 
        {
            // Length and speed are converted from engine units to metres and metres per second
            // before dividing, so the time is in seconds, as writeRoute writes it.
            int time = (int)Math.round(LinearUnit.convert(graph.getLength(i), Engine.ENGINE_DISTANCE_UNIT, LinearUnit.METER) /
                                       VelocityUnit.convert(graph.getSpeed(i), Engine.ENGINE_SPEED_UNIT, VelocityUnit.MTPS));
            
            // The written id comes from the arc's map key and offset, not from the index i.
            writeArc(ArcKey.calcUid(graph.getMapKey(i), graph.getArcOffset(i)), 
                     graph.getLon(graph.getBegNodeId(i)), 
                     graph.getLat(graph.getBegNodeId(i)),
                     graph.getLev(graph.getBegNodeId(i)),
                     graph.getLon(graph.getEndNodeId(i)), 
                     graph.getLat(graph.getEndNodeId(i)),
                     graph.getLev(graph.getEndNodeId(i)),
                     graph.getType(i), 
                     graph.getTravelDir(i), 
                     graph.getLength(i),
                     graph.getSpeed(i), 
                     intermediatePoints, 
                     time);        
        }
    }

    public void writeGraph(Graph graph, Rectangle bounds) throws Exception
    {
        if (bounds == null)
        {
            //write entirety of graph
            writeGraph(graph);
            return;
        }

        int[] intermediatePoints = new int[0];
        
        for (int i = 0; i <= graph.getMaxArcId(); i++) 
        {
            // An arc is kept when either endpoint lies inside, so one crossing the rectangle with
            // both ends outside is skipped; Rectangle.contains also excludes the right and bottom
            // edges.
            if (bounds.contains(graph.getLon(graph.getBegNodeId(i)), graph.getLat(graph.getBegNodeId(i))) 
                    || bounds.contains(graph.getLon(graph.getEndNodeId(i)), graph.getLat(graph.getEndNodeId(i))))
            {
                int time = (int)Math.round(LinearUnit.convert(graph.getLength(i), Engine.ENGINE_DISTANCE_UNIT, LinearUnit.METER) /
                                           VelocityUnit.convert(graph.getSpeed(i), Engine.ENGINE_SPEED_UNIT, VelocityUnit.MTPS));
                
                writeArc(ArcKey.calcUid(graph.getMapKey(i), graph.getArcOffset(i)), 
                         graph.getLon(graph.getBegNodeId(i)), 
                         graph.getLat(graph.getBegNodeId(i)),
                         graph.getLev(graph.getBegNodeId(i)),
                         graph.getLon(graph.getEndNodeId(i)), 
                         graph.getLat(graph.getEndNodeId(i)),
                         graph.getLev(graph.getEndNodeId(i)),
                         graph.getType(i), 
                         graph.getTravelDir(i), 
                         graph.getLength(i),
                         graph.getSpeed(i), 
                         intermediatePoints, 
                         time);            
            }
        }
    }
}
