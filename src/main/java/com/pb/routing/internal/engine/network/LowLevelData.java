package com.pb.routing.internal.engine.network;

import com.pb.routing.engine.exceptions.DataAccessException;
import com.pb.routing.engine.exceptions.InvalidInputException;
import com.pb.routing.enums.HistoricSpeedBucket;
import com.pb.routing.internal.engine.DataManager;
import com.pb.routing.internal.engine.network.update.NetworkUpdates;
import com.pb.routing.internal.engine.util.Arc;
import com.pb.routing.internal.engine.util.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class provides certain low level map data capabilities for developer
 * tools.  It does not have full access rights to the entire map data set -- it
 * simply has what is need for current utilities.
 */
public final class LowLevelData
{
    /**
     * Manager for map data.
     */
    private DataManager m_dataProviderManager;

    public LowLevelData(DataManager manager)
    {
        m_dataProviderManager = manager;
    }


    /**
     * Finds the <tt>ArcKey[]</tt> for the <tt>Location</tt> given.
     * @param   loc             what <tt>Location</tt> to find <tt>ArcKey</tt>s for
     * @return  <tt>ArcKey[]</tt> closest to the given <tt>Location</tt>
     * @throws  DataAccessException if there was a problem accessing some data source
     */
    public ArcKey[] getArcs(Location loc)
            throws DataAccessException, InvalidInputException
    {
        // A one-location request is built just to reach the splicer's closest-arc lookup; the
        // whole network is still prepared for each call.
        NetworkRequest request =
                new NetworkRequestImpl(Collections.singleton(loc), false, NetworkRequest.OPTIMIZE_BY_DISTANCE, null, null,
                         null, HistoricSpeedBucket.NONE, 1, false, false);
        NetworkFactory factory = new NetworkFactory(m_dataProviderManager, request);
        factory.prepareNetwork();
        return factory.getClosestArcs(loc);
    }

    /**
     * Finds all the arcs associated with the one provided.  This is done by
     * walking the shape points of the passed in <tt>ArcKey<tt> and finding all
     * <tt>ArcKey</tt>s near those based on the network provided.  This could
     * be because of an update or just the main map data.
     *
     * @param  key      <tt>ArcKey</tt> to find all associated <tt>ArcKey</tt>s
     * @param  updates  <tt>NetworkUpdates</tt> to aid in building the <tt>Arc</tt>s
     */
    public ArcKey[] getAssociatedArcs(ArcKey key, NetworkUpdates updates)
            throws DataAccessException, InvalidInputException
    {
        return getAssociatedArcs(new ArcKey[] { key }, updates);
    }

    /**
     * Finds all the arcs associated with the set provided.  This is done by
     * walking their shape points and finding all <tt>ArcKey</tt>s near those
     * based on the network provided.  This could be because of an update or
     * just the main map data.
     *
     * @param  keys     <tt>ArcKey<tt>s to find all associated <tt>ArcKey</tt>s
     * @param  updates  <tt>NetworkUpdates</tt> to aid in building the <tt>Arc</tt>s
     */
    public ArcKey[] getAssociatedArcs(ArcKey[] keys, NetworkUpdates updates)
            throws DataAccessException, InvalidInputException
    {
        List result = new ArrayList();

        // Arcs are built from the given keys together with the supplied updates, so shape points
        // reflect updated geometry when updates are present.
        Arc[] originalArcs = m_dataProviderManager.buildArcs(keys, updates, false);

        ArcKey[][][] associatedArcs = new ArcKey[originalArcs.length][][];

        // collate all arcs near to each shape point of each original arc
        for (int n=0; n<originalArcs.length; n++) {
            Location[] shapePoints = originalArcs[n].getPolylineLocations();
            associatedArcs[n] = new ArcKey[shapePoints.length][];
            for (int i=0; i<shapePoints.length; i++) {
                // Each shape point gets its own getArcs call, so every point builds and prepares a
                // fresh NetworkFactory.
                associatedArcs[n][i] = getArcs(shapePoints[i]);
            }
        }

        // find arcs that are _common_ to subsequent shape points
        for (int arcIndex=0; arcIndex<associatedArcs.length; arcIndex++) {
            // Starts at the second shape point because each point is compared with the one before
            // it; an arc with a single shape point contributes nothing to the result.
            for (int pointIndex=1; pointIndex<associatedArcs[arcIndex].length; pointIndex++) {
                for (int keyIndex=0; keyIndex<associatedArcs[arcIndex][pointIndex].length; keyIndex++) {
                    ArcKey curArcKey = associatedArcs[arcIndex][pointIndex][keyIndex];
                    // An arc key counts as associated only when it is among the closest arcs of
                    // two consecutive shape points, so an arc merely touching one point is
                    // dropped.
                    if (arrayContainsArc(associatedArcs[arcIndex][pointIndex-1], curArcKey)) {
                        // List.contains keeps the result free of duplicates across all original
                        // arcs, at a cost that grows with the square of the result size.
                        if (!result.contains(curArcKey)) {
                            result.add(curArcKey);
                        }
                    }
                }
            }
        }

        return (ArcKey[])result.toArray(new ArcKey[result.size()]);
    }

    private boolean arrayContainsArc(ArcKey[] arcs, ArcKey key)
    {
        // Elements are compared with equals, so equal keys from different lookups still match.
        for (int n=0; n<arcs.length; n++) {
            if (arcs[n].equals(key)) {
                return true;
            }
        }
        return false;
    }

}
