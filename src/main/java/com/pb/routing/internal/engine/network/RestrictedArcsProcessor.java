/*
 * Rejects candidate arcs for closest-arc analysis when either end node's level lies outside a
 * fixed set of permitted levels.
 */
package com.pb.routing.internal.engine.network;

import java.util.HashSet;
import java.util.Set;

/**
 * ArcsProcessor which removes restricted arcs from considering in closest arc analysis
 */
public final class RestrictedArcsProcessor implements ArcsProcessor
{

  /**
   * Filled once in the static block below and not changed after that.
   */
  private static final Set<Short> m_permittedLevels;

  static 
  {
    m_permittedLevels = new HashSet<Short>();
    m_permittedLevels.add(Network.START_NODE_LEVEL);
    m_permittedLevels.add(Network.END_NODE_LEVEL);
    m_permittedLevels.add((short)0);
    m_permittedLevels.add((short)1);
    m_permittedLevels.add((short)-1);
    m_permittedLevels.add((short)2);
    m_permittedLevels.add((short)3);
    m_permittedLevels.add((short)9);
    m_permittedLevels.add((short)8);	
  }

  public RestrictedArcsProcessor()
  {
  }

  /**
   * Returns true to drop the arc. End levels 0 and 1 give false, while levels 0 and 5 give true
   * because 5 is not in the set.
   */
  public boolean process(ClosestArcs.ArcToSplit arc) 
  {
    short begLevel = arc.getBegLev();    
    short endLevel = arc.getEndLev();
    if( m_permittedLevels.contains(begLevel) && m_permittedLevels.contains(endLevel) )
      return false;
    return true;
  }
}
