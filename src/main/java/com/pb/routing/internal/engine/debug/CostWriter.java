/*
 * Writes debug text features for node costs reached by a routing algorithm, limited to a square
 * around the start node; subclasses supply writeCost and close.
 */
package com.pb.routing.internal.engine.debug;

import com.mapinfo.midev.dp.tab.map.styles.FontPen;
import com.pb.routing.internal.engine.algorithm.AlgorithmNodeCostContainer;
import com.pb.routing.internal.engine.network.Graph;
import com.pb.routing.internal.engine.util.Coord;

import java.awt.Color;
import java.awt.Rectangle;

/** Debug utility class */
public abstract class CostWriter
{
    public static final FontPen FONT_PEN_COSTS = new FontPen('#', 8, 0, 0, Color.BLACK, Color.WHITE);

    protected FontPen m_fontPen;
    /**
     * Distance in graph coordinate units added on each side of the start node to form the square
     * in which costs are written.
     */
    private final int boundsPadding;

    public CostWriter(FontPen fontPen, int boundsPadding)
    {
        m_fontPen = fontPen;
        this.boundsPadding = boundsPadding;
    }
    
    public abstract void close() throws Exception;

    protected abstract void writeCost(double lon, double lat, int cost, short level, int nodeId) throws Exception;

    /** Write text features for current instance costs in displayable coordinates. */
    public void writeCosts(AlgorithmNodeCostContainer nodeCostContainer, Graph graph, int startPoint) throws Exception
    {
        // Limit costs written to cost bound value of our start point
        Rectangle bounds = new Rectangle();
        bounds.x = graph.getLon(startPoint);
        bounds.y = graph.getLat(startPoint);
        // The rectangle starts with zero size at the start node, so padding 100 around a node at
        // (500, 700) covers x 400 to 599 and y 600 to 799, since contains excludes the far edges.
        bounds = DebugUtil.pad(bounds, boundsPadding);

        int[] foundNodes = nodeCostContainer.getFoundNodes();
        for (int i = 0; i < foundNodes.length; i++)
        {
            int longitude = graph.getLon(foundNodes[i]);
            int latitude = graph.getLat(foundNodes[i]);

            if (bounds.contains(longitude, latitude))
            {
                writeCost(Coord.convertToDouble(longitude), Coord.convertToDouble(latitude), nodeCostContainer.getNodeCost(foundNodes[i]),
                        graph.getLev(foundNodes[i]), foundNodes[i]);
            }
        }
    }
}
