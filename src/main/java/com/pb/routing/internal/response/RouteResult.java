package com.pb.routing.internal.response;

import com.pb.routing.internal.route.RouteImpl;

/**
 * The result of a point-to-point route request (a route of type 0).
 */
public class RouteResult extends RouteImpl {

    private static final long serialVersionUID = 1L;

    /**
     * @param route the route as calculated
     */
    public RouteResult(RouteImpl route) {
        // Keeps the given route's type rather than fixing it, so the result has whatever type the
        // calculated route carries.
        super(route.getType(), route);
    }
}
