/*
 * Keeps integer keys ordered by non-negative cost in four levels of 256 buckets, each level's
 * buckets 256 times wider than the level below and measured from that level's base cost in
 * m_minDist. add files a key at the lowest level whose index fits. remove takes keys from level 0
 * in bucket order, refilling it from the first non-empty bucket higher up. An empty queue yields
 * Integer.MIN_VALUE, which DijkstraCore treats as no next node.
 */
package com.pb.routing.internal.engine.algorithm;

import java.util.Arrays;

/**
 * An implementation of a priority queue based on 4 hierarchical levels of buckets.
 * 
 * @see PriorityQueue
 *
 */
final class QuadLevelBucket implements PriorityQueue {
  private final static int BUCKETS_PER_LEVEL = 256;
  private final static int LEVELS = 4;
  private Bucket m_buckets[][] = new Bucket[LEVELS][BUCKETS_PER_LEVEL];
  private int m_startPointer[] = new int[LEVELS];
  private int m_endPointer[] = new int[LEVELS];
  private int m_shiftPerLevel[] = new int[LEVELS];
  private int m_minDist[] = new int[LEVELS];
  private int m_count;
  
  /**
   * Creates an instance of this priority queue.
   */
  public QuadLevelBucket() {
    for (int i=0;i<BUCKETS_PER_LEVEL;++i) {
      m_buckets[0][i] = new Bucket(1);
      m_buckets[1][i] = new Bucket(10);
      m_buckets[2][i] = new Bucket(25);
      m_buckets[3][i] = new Bucket(50);
    }
    // Level i buckets each span 2^(8i) costs, so a level 1 bucket holds 256 costs and a level 3
    // bucket 2^24.
    m_shiftPerLevel[0] = 0;
    m_shiftPerLevel[1] = 8;
    m_shiftPerLevel[2] = 16;
    m_shiftPerLevel[3] = 24;
    Arrays.fill(m_minDist,0);
    Arrays.fill(m_startPointer,0);
    Arrays.fill(m_endPointer,-1);
    m_count = 0;
  }
  
  @Override
  public void adjustPosition(int key, int oldCost, int newCost) {
    if (newCost > oldCost) {
      throw new IllegalArgumentException("Priority queue only handles adjusting costs down.  Old cost: " + oldCost + " New cost: " + newCost);
    }
    int idx;
    for (int i=0;i<LEVELS;++i) {
      // The key is sought in the bucket its old cost maps to at each level, so oldCost must equal
      // the cost it was last filed under.
      idx = (oldCost-m_minDist[i])>>m_shiftPerLevel[i];
      boolean removed = false;
      if (idx < BUCKETS_PER_LEVEL && m_buckets[i][idx].remove(key)) {
        m_count--;
        removed = true;
      }
      if (removed) {
        add(key,newCost);
        return;
      }
    }
    throw new IllegalStateException("Unable to adjust queue position. Key: "+key+" Old Cost: "+oldCost + " New Cost: "+newCost);
  }

  @Override
  public int remove() {
    int result = Integer.MIN_VALUE;
    if (m_count > 0) {
      while (result == Integer.MIN_VALUE) {
        // Level 0 has run out, so a higher level is spread into it before scanning.
        if (m_startPointer[0] > m_endPointer[0]) {
          distribute(1);
        }
        for (int i=m_startPointer[0];i<=m_endPointer[0];++i) {
          if (m_buckets[0][i].size() > 0) {
            result = m_buckets[0][i].remove();
            --m_count;
            break;
          } else {
            // Empty buckets are skipped for later calls too; add lowers the pointer again if a key
            // lands earlier.
            m_startPointer[0]++;
          }
        }
      }
    }
    return result;
  }

  @Override
  public void add(int key, int cost) {
    int idx;
    for (int i=0;i<LEVELS;++i) {
      // With every base at 0, cost 700 gives index 700 at level 0, which is too large, then 700>>8
      // = 2 at level 1.
      idx = (cost-m_minDist[i])>>m_shiftPerLevel[i];
      if (idx < BUCKETS_PER_LEVEL && idx >= 0) {
        m_buckets[i][idx].add(key, cost);
        if (idx > m_endPointer[i]) {
          m_endPointer[i] = idx;
        }
        if (idx < m_startPointer[i]) {
          m_startPointer[i] = idx;
        }
        m_count++;
        return;
      }
    }
    // Reached when no level gives an index from 0 to 255, such as a negative cost.
    throw new IllegalStateException("Failure to add queue element. Key: "+key+" Cost: "+cost);
  }

  @Override
  public void clear() {
    Arrays.fill(m_minDist,0);
    Arrays.fill(m_startPointer,0);
    Arrays.fill(m_endPointer,-1);
    m_count = 0;
    for (int i=0;i<BUCKETS_PER_LEVEL;++i) {
      m_buckets[0][i].clear();
      m_buckets[1][i].clear();
      m_buckets[2][i].clear();
      m_buckets[3][i].clear();
    }
  }
  
  /**
   * Moves the first non-empty bucket of the given level down into the level below,
   * pulling from higher levels if needed.
   */
  private void distribute(int level) {
    boolean distributed = false;
    while (!distributed && level < LEVELS) {
      for (int i=m_startPointer[level];i<=m_endPointer[level];++i) {
        if (m_buckets[level][i].size() > 0) {
          // The lower level is rebased to this bucket's first cost: level 1 bucket 3 with base 0
          // gives base 768, so cost 800 is re-added to level 0 bucket 32.
          m_minDist[level-1] = m_minDist[level]+(i<<m_shiftPerLevel[level]);
          Bucket toDistribute = m_buckets[level][i];
          while (toDistribute.size() > 0) {
            int cost = toDistribute.nextCost();
            int nodeId = toDistribute.remove();
            m_count--;
            add(nodeId,cost);
          }
          distributed = true;
          break;
        } else {
          m_startPointer[level]++;
        }
      }
      // This level is empty, so the level above is spread into it and the while loop scans it
      // again.
      if (!distributed && (level+1) < LEVELS) {
        // need to look to the next level up.
        distribute(level+1);
      }
    }
  }

}
