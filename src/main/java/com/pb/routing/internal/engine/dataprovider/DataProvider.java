package com.pb.routing.internal.engine.dataprovider;

import com.pb.routing.engine.exceptions.DataAccessException;
import com.pb.routing.engine.exceptions.InvalidInputException;
import com.pb.routing.internal.engine.network.ArcKey;

import java.awt.Rectangle;

/**
 * Data provider interface.
 */
public interface DataProvider {

    /**
     * Returns data descriptor.
     *
     * @return data description
     * @throws com.pb.routing.engine.exceptions.DataAccessException upon failure to access data
     */
    DataDescriptor getDataDescriptor() throws DataAccessException;

    /**
     * Returns all available map keys.
     *
     * @return array of existing map keys
     * @throws com.pb.routing.engine.exceptions.DataAccessException upon failure to access data
     */
    int[] getMapKeys() throws DataAccessException;

    /**
     * Loads arcs for the specified arc keys. The data loaded in the specified arc container.
     *
     * @param arcContainer           arc container where the data is expected to be loaded
     * @param arcKeys                arc keys for the arcs that data is requested for
     * @param filterByTimeRestriction filter arc information by time restriction
     * @throws com.pb.routing.engine.exceptions.DataAccessException upon failure to access data
     */
    void loadArcs(FullArcContainer arcContainer, ArcKey[] arcKeys, boolean filterByTimeRestriction)
            throws DataAccessException, InvalidInputException;

    /**
     * Loads arcs for bounding box specified in the filter, base bounding box is excluded from results.
     *
     * @param arcContainer  arc container where the data is expected to be loaded
     * @param baseBoundary  inner boundary
     * @param testBoundary  outer boundary
     * @param transportType transport type restrictions flag
     * @param justTolls     if true filters loaded arcs by toll attribute
     * @throws com.pb.routing.engine.exceptions.DataAccessException upon failure to access data
     */
    void loadArcs(MinimumArcContainer arcContainer, Rectangle baseBoundary, Rectangle testBoundary,
                  boolean justTolls, boolean transportType) throws DataAccessException;

    /**
     * Loads arcs inside test bounding box that are outside base bounding box.
     *
     * @param arcContainer  arc container where data is expected to be loaded.
     * @param baseBoundary  base bounding.
     * @param testBoundary  test bounding box.
     * @param transportType transport type restrictions flag.
     * @param justTolls     if true filters loaded arcs by toll attribute.
     * @throws DataAccessException upon failure to access data.
     */
    void loadArcs(PartialArcContainer arcContainer, Rectangle baseBoundary, Rectangle testBoundary,
                  boolean transportType, boolean justTolls) throws DataAccessException;

    /**
     * Loads all the arcs from the database that suits the specified parameters.
     *
     * @param arcContainer  arc container where data is expected to be loaded.
     * @param transportType transport type restrictions flag.
     * @param justTolls     if true filters loaded arcs by toll attribute.
     * @throws DataAccessException upon failure to access data.
     */
    void loadArcs(MinimumArcContainer arcContainer, boolean transportType, boolean justTolls)
            throws DataAccessException;

}
