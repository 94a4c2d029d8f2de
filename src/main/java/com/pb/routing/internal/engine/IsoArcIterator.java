package com.pb.routing.internal.engine;

import com.mapinfo.midev.unit.LinearUnit;
import com.mapinfo.midev.unit.VelocityUnit;
import com.pb.routing.internal.engine.util.Location;

/**
 * An iterator for iterating through an Iso graph and the information it contains.
 *
 */
public interface IsoArcIterator {

    /**
     * There is another arc in the graph to iterate to
     * @return boolean
     */
    boolean hasNext();

    /**
     * Moves to the following arc. The getters report on the arc that next last moved to.
     */
    void next();

    byte getType();

    /**
     * This is the cost to reach the node the arc is iterated from, not the cost of the arc itself.
     */
    int getCostToReach();

    double getSpeedValue(VelocityUnit unit);

    double getDistanceValue(LinearUnit unit);

    Location[] getPolylineLocations();
}
