package com.pb.routing.internal.engine;

/**
 * A marker interface used by various response types to tag the type of response being returned,
 * e.g. "Route Response". An implementing class provides the necessary return data to be used
 * along side this response.
 * 
 * @see RouteResponse
 */
public interface Response
{
}
