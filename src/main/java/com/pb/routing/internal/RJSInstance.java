/*
 * Declares the routing service's entry points: one method per request kind, each taking a request
 * object and returning its matching result or response type. RoutingException reports failures,
 * and IOException is added for the routing-data and persistent-update calls; destroy releases
 * whatever the instance holds.
 */
package com.pb.routing.internal;

import com.pb.routing.exceptions.RoutingException;
import com.pb.routing.internal.engine.PersistentUpdatesResponse;
import com.pb.routing.internal.request.IsoRequest;
import com.pb.routing.internal.request.MatrixRouteRequest;
import com.pb.routing.internal.request.MultiPointRequest;
import com.pb.routing.internal.request.RouteRequest;
import com.pb.routing.internal.request.RoutingDataRequest;
import com.pb.routing.internal.response.MultiPointResult;
import com.pb.routing.internal.response.RouteResult;
import com.pb.routing.internal.response.RoutingDataResult;
import com.pb.routing.internal.response.iso.IsoResponse;
import com.pb.routing.internal.response.matrix.MatrixRouteResponse;
import com.pb.routing.internal.update.Update;

import java.io.IOException;
import java.util.ArrayList;

/**
 * This is the generic routing interface to the RJS.
 */
public interface RJSInstance
{
    /**
     * Destroy any resource associated with this RJS instance.
     */
    void destroy();

    IsoResponse processIsoRequest(IsoRequest rq)
            throws RoutingException;

    RouteResult processRouteRequest(RouteRequest request)
            throws RoutingException;

    MultiPointResult processMultiPointRequest(MultiPointRequest rq)
            throws RoutingException;

    MatrixRouteResponse processMatrixRouteRequest(MatrixRouteRequest rq)
            throws RoutingException;

    RoutingDataResult processRoutingDataRequest(RoutingDataRequest rq)
            throws RoutingException, IOException;

    /**
     * Both persistent-update methods take the same request type. This one yields a
     * PersistentUpdatesResponse, while readPersistentUpdates below returns the updates as a list
     * of interface-layer Update objects.
     */
    public PersistentUpdatesResponse processPersistentUpdatesRequest(PersistentUpdatesRequest rq)
            throws RoutingException, IOException;

    public ArrayList<Update> readPersistentUpdates(PersistentUpdatesRequest rq)
            throws RoutingException, IOException;
}
