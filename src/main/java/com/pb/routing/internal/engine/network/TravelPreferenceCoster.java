/*
 * Scales a wrapped coster's result by the travel preference for the arc's road type: avoid ×10,
 * low ×2, medium unchanged, high ×0.5.
 */
package com.pb.routing.internal.engine.network;

import com.pb.routing.internal.engine.TravelPreference;

final class TravelPreferenceCoster implements Coster
{
  private static final double AVOID_COST = 10.0;
  private static final double LOW_COST = 2.0;
  private static final double HIGH_COST = 0.5;

  private Coster m_coster;
  private TravelPreference m_preference;


  public TravelPreferenceCoster (Coster coster, TravelPreference preference )
  {
    m_coster = coster;
    m_preference = preference;
  }

  public int getCost( int arcId, int startNodeId, int prevNodeId, Graph graph )
  {
    int cost = m_coster.getCost( arcId, startNodeId, prevNodeId, graph );
    // Integer.MAX_VALUE passes through unscaled. Scaling goes through double and truncates back to
    // int, so 301 with high preference gives 150.
    if ( cost != Integer.MAX_VALUE )
    {
      byte type = graph.getType( arcId );
      
      switch ( m_preference.getPreference(type) )
      {
        case TravelPreference.AVOID:
          // A cost above Integer.MAX_VALUE / 10 is clamped to Integer.MAX_VALUE when narrowed back
          // to int.
          cost *= AVOID_COST;
          break;
          
        case TravelPreference.LOW:
          cost *= LOW_COST;
          break;
          
        case TravelPreference.MEDIUM:
          break;

        case TravelPreference.HIGH:
          cost *= HIGH_COST;
          break;

        // A preference code outside the four cases throws IllegalArgumentException.
        default:
          throw new IllegalArgumentException ();
      }
    }

    return cost;
  }
}
