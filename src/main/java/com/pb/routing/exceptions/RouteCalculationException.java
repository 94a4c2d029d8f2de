package com.pb.routing.exceptions;

/**
 * No route could be calculated between the points of a request.
 */
public class RouteCalculationException extends RoutingException {

    private static final long serialVersionUID = 1L;

    /**
     * @param code the message number
     * @param args the message arguments, or null
     */
    public RouteCalculationException(int code, Object[] args) {
        // RoutingException builds the message from the code and arguments.
        super(code, args);
    }
}
