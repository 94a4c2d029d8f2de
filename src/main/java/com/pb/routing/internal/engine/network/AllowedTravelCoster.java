package com.pb.routing.internal.engine.network;

import com.pb.routing.internal.engine.util.Arc;

/**
 * Checks if a particular turn at a node is allowed to be taken or not. This
 * cost prevents us from making illegal u-turns and/or traveling the wrong
 * direction in a oneway arc.
 */
public final class AllowedTravelCoster implements Coster
{
    private Coster m_coster;

    public AllowedTravelCoster( Coster coster )
    {
        m_coster = coster;
    }

    /**
     * Returns Integer.MAX_VALUE for a forbidden move, otherwise the wrapped coster's cost.
     */
    @Override
    public int getCost( int arcToId, int node, int fromNode, Graph graph )
    {
        //Check for travel against the oneway direction of the arc
        byte dir = graph.getTravelDir( arcToId );
        // START_END forbids entering at the end node and END_START at the begin node.
        if ( ( dir == Arc.START_END
              && node == graph.getEndNodeId( arcToId ) )
             || ( dir == Arc.END_START
                 && node == graph.getBegNodeId( arcToId ) ) )
        {
            return Integer.MAX_VALUE;
        }

        //Check for U turn onto the from-edge
        if ( fromNode != Integer.MIN_VALUE )
        {
            // oa is the arc's node opposite the entry node.
            int oa = graph.getEndNodeId( arcToId );
            if ( oa == node )
            {
                oa = graph.getBegNodeId( arcToId );
            }

            // Also blocks a U-turn through a different node id at the same lon, lat and level
            // modulo 0xB.
            if ( node == fromNode
                 || oa == fromNode
                 || ( graph.getLon( fromNode ) == graph.getLon( oa )
                      && graph.getLat( fromNode ) == graph.getLat( oa )
                      && ( ( graph.getLev( fromNode ) % 0xB )
                           == ( graph.getLev( oa ) % 0xB ) ) )
                 || ( graph.getLon( fromNode ) == graph.getLon( node )
                      && graph.getLat( fromNode ) == graph.getLat( node )
                      && ( graph.getLev( fromNode ) % 0xB )
                      == ( ( graph.getLev( node ) % 0xB ) ) ) )
            {
                return Integer.MAX_VALUE;
            }
        }

        // Only reached when the move is allowed.
        int cost = m_coster.getCost( arcToId, node, fromNode, graph );

        return cost;
    }
}
