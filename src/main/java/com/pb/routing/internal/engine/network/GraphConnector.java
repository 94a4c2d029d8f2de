package com.pb.routing.internal.engine.network;

import com.pb.routing.internal.common.RestrictionCollection;

import java.util.Arrays;

/**
 * This graph in effect presents a view of two underlying graphs as a single graph. The mapping between the two graphs
 * is stored externally, thus permitting the construction and maintenance of the mapping independently of the
 * components. Internally the graphs are identified by the variables 'top' and 'base'. The ids of the top graph are
 * offset by the maxnodeid and maxarcid of the base graph plus one. Base graph nodes and arcs retain their ids.
 * <p>
 * Nodes of the two graphs are connected on an equivalence relation of location and level.
 */
final class GraphConnector implements Graph {
   /**
    * The link arrays start at this size and double when full; the hash tables grow separately, so
    * their lengths need not match the link arrays.
    */
   private static final int DEFAULT_HASH_CAPACITY = 16;
   /**
    * The load factor is above 1, so the tables resize only once links exceed 1.5 times the slot
    * count, and chains average up to 1.5 entries.
    */
   private static final float DEFAULT_LOAD_FACTOR = 1.5f;

   private Graph m_baseGraph;
   private Graph m_topGraph;

   private int m_baseMaxNodeId;
   private int m_baseMaxArcId;

   private int[] m_baseGraphNodes = new int[DEFAULT_HASH_CAPACITY];       // Node ids in base graphs
   private int[] m_basePointer = new int[DEFAULT_HASH_CAPACITY];          // Pointer to next element with the same hash
   private int[] m_baseGraphHashTable = new int[DEFAULT_HASH_CAPACITY];   // At this slot, the first link whose base graph node has this hash

   private int[] m_topGraphNodes = new int[DEFAULT_HASH_CAPACITY];        // Node ids of top graph, with top graph ids offset by baseGraph.maxNodeId + 1
   private int[] m_topPointer = new int[DEFAULT_HASH_CAPACITY];           // Pointer to next element with the same hash
   private int[] m_topGraphHashTable = new int[DEFAULT_HASH_CAPACITY];    // At this slot, the first link whose top graph node has this hash

   /**
    * Starts at 0, so the first addLink always resizes: the tables go from 16 to 32 slots and the
    * threshold becomes 48.
    */
   private int m_threshold;
   private int m_linkCount = 0;


   public GraphConnector(Graph baseGraph, Graph topGraph) {
      // Integer.MIN_VALUE marks an empty slot and, through the pointer arrays, the end of a chain.
      // Lookups stop on any negative index.
      Arrays.fill(m_baseGraphHashTable, Integer.MIN_VALUE);
      Arrays.fill(m_topGraphHashTable, Integer.MIN_VALUE);
      m_baseGraph = baseGraph;
      m_topGraph = topGraph;
      // These must be set before createLinks, because addLink and the id offsets read them.
      m_baseMaxArcId = m_baseGraph.getMaxArcId();
      m_baseMaxNodeId = m_baseGraph.getMaxNodeId();
      createLinks();
   }

   @Override
   public int getMaxArcId() {
      // The two id ranges are laid end to end. With a base max of 99 and a top max of 49, ids run
      // 0..149.
      return m_baseMaxArcId + m_topGraph.getMaxArcId() + 1;
   }

   @Override
   public int getMaxNodeId() {
      return m_baseMaxNodeId + m_topGraph.getMaxNodeId() + 1;
   }

   @Override
   public int getLength(int arcId) {
      int result;
      if (arcId <= m_baseMaxArcId) {
         result = m_baseGraph.getLength(arcId);
      }
      else {
         result = m_topGraph.getLength(normaliseArcId(arcId));
      }
      return result;
   }

   @Override
   public short getSpeed(int arcId) {
      short result;
      if (arcId <= m_baseMaxArcId) {
         result = m_baseGraph.getSpeed(arcId);
      }
      else {
         result = m_topGraph.getSpeed(normaliseArcId(arcId));
      }
      return result;
   }

   @Override
   public short getAMPeakSpeed(int arcId) {
      short result;
      if (arcId <= m_baseMaxArcId) {
         result = m_baseGraph.getAMPeakSpeed(arcId);
      }
      else {
         result = m_topGraph.getAMPeakSpeed(normaliseArcId(arcId));
      }
      return result;
   }

   @Override
   public short getPMPeakSpeed(int arcId) {
      short result;
      if (arcId <= m_baseMaxArcId) {
         result = m_baseGraph.getPMPeakSpeed(arcId);
      }
      else {
         result = m_topGraph.getPMPeakSpeed(normaliseArcId(arcId));
      }
      return result;
   }

   @Override
   public short getOffPeakSpeed(int arcId) {
      short result;
      if (arcId <= m_baseMaxArcId) {
         result = m_baseGraph.getOffPeakSpeed(arcId);
      }
      else {
         result = m_topGraph.getOffPeakSpeed(normaliseArcId(arcId));
      }
      return result;
   }

   @Override
   public short getNightSpeed(int arcId) {
      short result;
      if (arcId <= m_baseMaxArcId) {
         result = m_baseGraph.getNightSpeed(arcId);
      }
      else {
         result = m_topGraph.getNightSpeed(normaliseArcId(arcId));
      }
      return result;
   }

   @Override
   public boolean isTollRoad(int arcId) {
      if (arcId <= m_baseMaxArcId) {
         return m_baseGraph.isTollRoad(arcId);
      }
      return m_topGraph.isTollRoad(normaliseArcId(arcId));
   }

   @Override
   public byte getTravelDir(int arcId) {
      byte result;
      if (arcId <= m_baseMaxArcId) {
         result = m_baseGraph.getTravelDir(arcId);
      }
      else {
         result = m_topGraph.getTravelDir(normaliseArcId(arcId));
      }
      return result;
   }

   @Override
   public byte getType(int arcId) {
      byte result;
      if (arcId <= m_baseMaxArcId) {
         result = m_baseGraph.getType(arcId);
      }
      else {
         result = m_topGraph.getType(normaliseArcId(arcId));
      }
      return result;
   }

   @Override
   public int getMapKey(int arcId) {
      int result;
      if (arcId <= m_baseMaxArcId) {
         result = m_baseGraph.getMapKey(arcId);
      }
      else {
         result = m_topGraph.getMapKey(normaliseArcId(arcId));
      }
      return result;
   }

   @Override
   public int getArcOffset(int arcId) {
      int result;
      if (arcId <= m_baseMaxArcId) {
         result = m_baseGraph.getArcOffset(arcId);
      }
      else {
         result = m_topGraph.getArcOffset(normaliseArcId(arcId));
      }
      return result;
   }

   @Override
   public int getBegNodeId(int arcId) {
      int result;
      if (arcId <= m_baseMaxArcId) {
         result = m_baseGraph.getBegNodeId(arcId);
      }
      else {
         // A top graph node id is shifted past the base range. With a base max node id of 99, top
         // node 0 becomes 100.
         result = m_topGraph.getBegNodeId(normaliseArcId(arcId)) + m_baseMaxNodeId + 1;

         // Where the top node shares a location and level with a base node, the base id is
         // returned, so the two graphs meet at a single node id.
         int linkedNode = getLinkedNode(result);
         if (linkedNode != Integer.MIN_VALUE) {
            // Is one of the connection points, return the base graph's node id for the location
            result = linkedNode;
         }
      }
      return result;
   }

   @Override
   public int getEndNodeId(int arcId) {
      int result;

      if (arcId <= m_baseMaxArcId) {
         result = m_baseGraph.getEndNodeId(arcId);
      }
      else {
         result = m_topGraph.getEndNodeId(normaliseArcId(arcId)) + m_baseMaxNodeId + 1;

         int linkedNode = getLinkedNode(result);
         if (linkedNode != Integer.MIN_VALUE) {
            // Is one of the connection points, return the base graph's node id for the location
            result = linkedNode;
         }
      }
      return result;
   }

   @Override
   public int getLon(int nodeId) {
      int result;
      if (nodeId <= m_baseMaxNodeId) {
         result = m_baseGraph.getLon(nodeId);
      }
      else {
         result = m_topGraph.getLon(normaliseNodeId(nodeId));
      }
      return result;
   }

   @Override
   public int getLat(int nodeId) {
      int result;
      if (nodeId <= m_baseMaxNodeId) {
         result = m_baseGraph.getLat(nodeId);
      }
      else {
         result = m_topGraph.getLat(normaliseNodeId(nodeId));
      }
      return result;
   }

   @Override
   public short getLev(int nodeId) {
      short result;
      if (nodeId <= m_baseMaxNodeId) {
         result = m_baseGraph.getLev(nodeId);
      }
      else {
         result = m_topGraph.getLev(normaliseNodeId(nodeId));
      }
      return result;
   }

   @Override
   public int findNodeId(int lon, int lat, short lev) {
      // The top graph is searched first. Where both graphs have a node here, the shifted top id is
      // returned, not the base id.
      int result = m_topGraph.findNodeId(lon, lat, lev);

      if (result == Integer.MIN_VALUE) {
         result = m_baseGraph.findNodeId(lon, lat, lev);
      }
      else {
         // Only a real id is shifted; the Integer.MIN_VALUE "not found" result is left unchanged.
         result += m_baseMaxNodeId + 1;
      }
      return result;
   }

   @Override
   public int getFirstArc(int nodeId) {
      int result;
      if (nodeId <= m_baseMaxNodeId) {
         result = m_baseGraph.getFirstArc(nodeId);
      }
      else {
         result = m_topGraph.getFirstArc(normaliseNodeId(nodeId));
         // The "no arc" sentinel must not be offset, or it would look like a valid top arc id.
         if (result != Integer.MIN_VALUE) {
            result += m_baseMaxArcId + 1;
         }
      }
      return result;
   }

   @Override
   public int getNextArc(int nodeId, int lastArcId) {
      int result;
      boolean nodeFromBaseGraph = nodeId <= m_baseMaxNodeId;
      boolean arcFromBaseGraph = lastArcId <= m_baseMaxArcId;

      if (arcFromBaseGraph) {
         if (nodeFromBaseGraph) {
            // All operations on base graph, simple case no conversions needed
            result = m_baseGraph.getNextArc(nodeId, lastArcId);
         }
         else {
            // Start node is a top graph node, need to get base graph node from linkedNode hashtable.
            int linkedNode = getLinkedNode(nodeId);
            if (linkedNode == Integer.MIN_VALUE) {
               result = Integer.MIN_VALUE;
            }
            else {
               result = m_baseGraph.getNextArc(linkedNode, lastArcId);
            }
         }
      }
      else {
         // LastArcId is from the top graph
         if (nodeFromBaseGraph) {
            // Start node is from base graph, convert to top graph version using node map
            int linkedNode = getLinkedNode(nodeId);
            if (linkedNode == Integer.MIN_VALUE) {
               result = Integer.MIN_VALUE;
            }
            else {
               result = m_topGraph.getNextArc(normaliseNodeId(linkedNode), normaliseArcId(lastArcId));
               if (result != Integer.MIN_VALUE) {
                  result += m_baseMaxArcId + 1;
               }
            }
         }
         else {
            // Start node is from top graph as is LastArcId
            result = m_topGraph.getNextArc(normaliseNodeId(nodeId), normaliseArcId(lastArcId));
            if (result != Integer.MIN_VALUE) {
               result += m_baseMaxArcId + 1;
            }
         }
      }

      // The walk crosses to the other graph only from the first phase, where node and arc come
      // from the same graph. A mixed pair already belongs to the second phase, so running out
      // there ends the walk.
      if (result == Integer.MIN_VALUE && (arcFromBaseGraph == nodeFromBaseGraph)) {
         // There are no more arcs at nodeId in the graph that nodeId and lastArcId are from, so continue with the
         // first arc of the linked node in the other graph.
         if (arcFromBaseGraph) {
            // Node and arc were from the base graph, continue with the first arc of the linked top graph node.
            int linkedNode = getLinkedNode(nodeId);
            if (linkedNode == Integer.MIN_VALUE) {
               result = Integer.MIN_VALUE;
            }
            else {
               result = m_topGraph.getFirstArc(normaliseNodeId(linkedNode));
               if (result != Integer.MIN_VALUE) {
                  result += m_baseMaxArcId + 1;
               }
            }
         }
         else {
            // Node and arc were from the top graph, continue with the first arc of the linked base graph node.
            int linkedNode = getLinkedNode(nodeId);
            if (linkedNode == Integer.MIN_VALUE) {
               result = Integer.MIN_VALUE;
            }
            else {
               result = m_baseGraph.getFirstArc(linkedNode);
            }
         }
      }
      return result;
   }

   @Override
   public RestrictionCollection getRestrictions(int arcId) {
      RestrictionCollection result;
      if (arcId <= m_baseMaxArcId) {
         result = m_baseGraph.getRestrictions(arcId);
      }
      else {
         result = m_topGraph.getRestrictions(normaliseArcId(arcId));
      }
      return result;
   }

   @Override
   public int getLtrOffset(int arcId) {
      int ltrOffset;
      if (arcId <= m_baseMaxArcId) {
         ltrOffset = m_baseGraph.getLtrOffset(arcId);
      }
      else {
         ltrOffset = m_topGraph.getLtrOffset(normaliseArcId(arcId));
      }
      return ltrOffset;
   }

   @Override
   public int getLrsOffset(int arcId) {
      int lrsOffset;
      if (arcId <= m_baseMaxArcId) {
         lrsOffset = m_baseGraph.getLrsOffset(arcId);
      }
      else {
         lrsOffset = m_topGraph.getLrsOffset(normaliseArcId(arcId));
      }
      return lrsOffset;
   }

   /**
    * Nothing is linked unless both graphs have a node at this location and level. A base node that
    * is already linked keeps its first link, so each base node maps to at most one top node.
    */
   private void updateLink(int lon, int lat, short lev) {

      int topGraphNode = m_topGraph.findNodeId(lon, lat, lev);
      int baseGraphNode = m_baseGraph.findNodeId(lon, lat, lev);
      if (baseGraphNode != Integer.MIN_VALUE && topGraphNode != Integer.MIN_VALUE) {
         topGraphNode += m_baseMaxNodeId + 1;
         if (getLinkedNode(baseGraphNode) == Integer.MIN_VALUE) {
            addLink(baseGraphNode, topGraphNode);
         }
      }
   }

   /**
    * Links are built in ascending top node id order. Where several top nodes match one base node,
    * the lowest id wins.
    */
   private void createLinks() {

      for (int topGraphNode = 0; topGraphNode <= m_topGraph.getMaxNodeId(); topGraphNode++) {
         updateLink(m_topGraph.getLon(topGraphNode), m_topGraph.getLat(topGraphNode), m_topGraph.getLev(topGraphNode));
      }
   }

   /**
    * Each link is pushed onto the head of one chain in each table, so the same link index can be
    * found from either node.
    */
   private void addLink(int baseGraphNode, int topGraphNode) {
      int hash1Index = hash(baseGraphNode) & (m_baseGraphHashTable.length - 1);
      int hash2Index = hash(topGraphNode) & (m_topGraphHashTable.length - 1);

      // This is called with one more than the current count, so a single doubling is always
      // enough.
      ensureLinkCapacity(m_linkCount + 1);

      m_baseGraphNodes[m_linkCount] = baseGraphNode;
      m_topGraphNodes[m_linkCount] = topGraphNode;
      m_basePointer[m_linkCount] = m_baseGraphHashTable[hash1Index];
      m_topPointer[m_linkCount] = m_topGraphHashTable[hash2Index];
      m_baseGraphHashTable[hash1Index] = m_linkCount;
      m_topGraphHashTable[hash2Index] = m_linkCount;

      m_linkCount++;

      // The hash tables are rebuilt at double their size, while the link arrays keep their own
      // capacity.
      if (m_linkCount >= m_threshold) {
         resize(2 * m_baseGraphHashTable.length);
      }
   }

   /**
    * Both tables are rebuilt from the stored node ids and the pointer arrays are rewritten in
    * place. The link entries themselves are not moved, so link indices stay valid.
    */
   private void resize(int newSize) {

      m_baseGraphHashTable = new int[newSize];
      Arrays.fill(m_baseGraphHashTable, Integer.MIN_VALUE);

      for (int i = 0; i < m_linkCount; i++) {
         int hashIndex = hash(m_baseGraphNodes[i]) & (m_baseGraphHashTable.length - 1);
         m_basePointer[i] = m_baseGraphHashTable[hashIndex];
         m_baseGraphHashTable[hashIndex] = i;
      }

      m_topGraphHashTable = new int[newSize];
      Arrays.fill(m_topGraphHashTable, Integer.MIN_VALUE);

      for (int i = 0; i < m_linkCount; i++) {
         int hashIndex = hash(m_topGraphNodes[i]) & (m_topGraphHashTable.length - 1);
         m_topPointer[i] = m_topGraphHashTable[hashIndex];
         m_topGraphHashTable[hashIndex] = i;
      }

      // With 64 slots the next resize happens at 96 links.
      m_threshold = (int) (newSize * DEFAULT_LOAD_FACTOR);
   }

   /**
    * The four parallel arrays must always share one length, because a link index selects the same
    * entry in each.
    */
   private void ensureLinkCapacity(int reqCapacity) {
      int oldCapacity = m_baseGraphNodes.length;
      if (reqCapacity > oldCapacity) {
         int newCapacity = oldCapacity * 2;
         int[] newBaseGraphNodes = new int[newCapacity];
         System.arraycopy(m_baseGraphNodes, 0, newBaseGraphNodes, 0, oldCapacity);
         m_baseGraphNodes = newBaseGraphNodes;

         int[] newBasePointer = new int[newCapacity];
         System.arraycopy(m_basePointer, 0, newBasePointer, 0, oldCapacity);
         m_basePointer = newBasePointer;

         int[] newTopGraphNodes = new int[newCapacity];
         System.arraycopy(m_topGraphNodes, 0, newTopGraphNodes, 0, oldCapacity);
         m_topGraphNodes = newTopGraphNodes;

         int[] newTopPointer = new int[newCapacity];
         System.arraycopy(m_topPointer, 0, newTopPointer, 0, oldCapacity);
         m_topPointer = newTopPointer;
      }
   }

   /**
    * Returns the node at the same location in the other graph, or Integer.MIN_VALUE if none is
    * linked. The side is chosen by the id range, so top ids must already be shifted. The chain is
    * walked to its end, and the last match in chain order is returned.
    */
   private int getLinkedNode(int nodeId) {
      int result = Integer.MIN_VALUE;


      if (nodeId <= m_baseMaxNodeId) {
         int hashIndex = hash(nodeId) & (m_baseGraphHashTable.length - 1);
         int i = m_baseGraphHashTable[hashIndex];
         while (i >= 0) {
            if (nodeId == m_baseGraphNodes[i]) {
               result = m_topGraphNodes[i];
            }
            i = m_basePointer[i];
         }
      }
      else {
         // The two tables always have the same length, because resize rebuilds both at the same
         // size.
         int hashIndex = hash(nodeId) & (m_baseGraphHashTable.length - 1);
         int i = m_topGraphHashTable[hashIndex];
         while (i >= 0) {
            if (nodeId == m_topGraphNodes[i]) {
               result = m_baseGraphNodes[i];
            }
            i = m_topPointer[i];
         }
      }

      return result;
   }

   /**
    * Returns 629 + nodeId. Callers mask the result with length - 1, which needs power-of-two table
    * lengths. For example, node 10 in a 32-slot table gives 639 & 31 = 31.
    */
   private int hash(int nodeId) {
      int result = 17;
      result = result * 37 + nodeId;
      return result;
   }

   /**
    * Ids within the base range pass through unchanged; higher ids lose the offset. With a base max
    * of 99, 100 becomes 0.
    */
   private int normaliseNodeId(int nodeId) {
      int result = nodeId;
      if (nodeId > m_baseMaxNodeId) {
         result = nodeId - (m_baseMaxNodeId + 1);
      }
      return result;
   }

   /**
    * Ids within the base range pass through unchanged; higher ids lose the offset. With a base max
    * arc id of 99, 150 becomes 50.
    */
   private int normaliseArcId(int arcId) {
      int result = arcId;
      if (arcId > m_baseMaxArcId) {
         result = arcId - (m_baseMaxArcId + 1);
      }
      return result;
   }

}
