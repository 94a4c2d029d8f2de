package com.pb.routing.internal.engine.util;

import com.mapinfo.midev.geometry.MValue;

import java.io.Serializable;

public interface Location extends Serializable {

	/** Returns the longitude for this instance.
	 *
	 * @return the longitude of this location
	 */
	double getLongitude();

	/** Returns the latitude for this instance.
	 *
	 * @return the latitude of this location
	 */
	double getLatitude();

    /**
     * Level separates coincident points, for example stacked roads; LocationImpl equality and
     * hashing include it.
     */
    short getLevel();
    
    /**
     * This value may be null in LocationImpl when it is built without one.
     */
    MValue getMValue();
}
