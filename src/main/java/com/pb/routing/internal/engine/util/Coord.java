package com.pb.routing.internal.engine.util;

import com.pb.routing.common.util.RoutingUtils;

import java.awt.Point;

/**
 * Lat/lon point stored as fixed-point ints with 7 decimal places plus a level. Equality is exact
 * on these ints, which is the network precision used by sameToNetworkPrecision.
 */
public final class Coord 
{
    public static final short LEVEL_FACTOR = 11;
    private static final int COORD_CONVERSION = (int) Math.pow(10, 7);
    private static final double MAX_VAL = 180;
    private static final double MIN_VAL = -180;
    private static final double RADIUS_OF_EARTH = 6367000.0;

    private int m_longitude;
    private int m_latitude;
    private short m_level;

    public Coord(int longitude, int latitude, short level)
    {
        this.m_longitude = longitude;
        this.m_latitude = latitude;
        this.m_level = level;
    }

    public Coord(Location loc)
    {
        // Converting to fixed point throws IllegalArgumentException when a value is outside
        // -180..180.
        this(convertToInt(loc.getLongitude()), convertToInt(loc.getLatitude()), loc.getLevel());
    }

    public int getLongitude()
    {
        return m_longitude;
    }

    public int getLatitude()
    {
        return m_latitude;
    }

    public short getLevel()
    {
        return m_level;
    }

    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        try
        {
            // A cast failure is caught to return false for non-Coord objects; a Coord subclass
            // cannot exist because this class is final.
            Coord testCoord = (Coord) obj;
            return (testCoord.m_longitude == this.m_longitude
                && testCoord.m_latitude == this.m_latitude
                && testCoord.m_level == this.m_level);
        }
        catch (ClassCastException ex)
        {
            return false;
        }
    }

    public int hashCode()
    {
        // The hash mixes the same three fields that equals compares, so equal Coords always hash
        // equally.
        int result = 17;
        result = result * 37 + this.m_longitude;
        result = result * 37 + this.m_latitude;
        result = result * 37 + this.m_level;
        return result;
    }

    public String toString()
    {
        return "(" + m_longitude + "," + m_latitude + "," + m_level + ")";
    }

    /**
     * Convenience method to compute the great-circle angle between two points on the earth. Takes int values for
     * longitude and latitude.
     * 
     * @param lon1
     *            Coordinate one, longitude as lat/lon value
     * @param lat1
     *            Coordinate one, latitude as lat/lon value
     * @param lon2
     *            Coordinate two, longitude as lat/lon value
     * @param lat2
     *            Coordinate two, latitude as lat/lon value
     * @return The great-circle (central) angle between the two points, in radians.
     */
    public static double greatCircleDistance(int lon1, int lat1, int lon2, int lat2)
    {
        // Fixed-point ints become degrees first. For example, 1234567890 becomes 123.456789.
        double dLon1 = convertToDouble(lon1);
        double dLat1 = convertToDouble(lat1);
        double dLon2 = convertToDouble(lon2);
        double dLat2 = convertToDouble(lat2);

        return greatCircleDistance(dLon1, dLat1, dLon2, dLat2);
    }

    /**
     * Compute the great-circle angle between two points on the earth; takes double values.
     * 
     * @param lon1
     *            Coordinate one, longitude as lat/lon value
     * @param lat1
     *            Coordinate one, latitude as lat/lon value
     * @param lon2
     *            Coordinate two, longitude as lat/lon value
     * @param lat2
     *            Coordinate two, latitude as lat/lon value
     * @return The great-circle (central) angle between the two points, in radians.
     */
    public static double greatCircleDistance(double lon1, double lat1, double lon2, double lat2)
    {
        lon1 = Math.toRadians(lon1);
        lat1 = Math.toRadians(lat1);
        lon2 = Math.toRadians(lon2);
        lat2 = Math.toRadians(lat2);

        // haversine formula
        return 2.0
            * Math.asin(Math.sqrt(Math.pow((Math.sin((lat1 - lat2) / 2.0)), 2.0) 
                            + Math.cos(lat1) * Math.cos(lat2)
                            * Math.pow((Math.sin((lon1 - lon2) / 2.0)), 2.0)));

    }

    public static double[] convertLatLonToCartesian(double plat, double plon)
    {
        double lat = Math.toRadians(plat);
        double lon = Math.toRadians(plon);

        // Spherical projection onto the equatorial plane; the z component is not computed, so
        // points mirrored across the equator give the same x and y.
        double x = RADIUS_OF_EARTH * Math.cos(lat) * Math.cos(lon);
        double y = RADIUS_OF_EARTH * Math.cos(lat) * Math.sin(lon);

        double[] results = { x, y };

        return results;
    }

    /**
     * Find the minimum distance between a point and a line segment. Coordinates must be converted to int with
     * Coord.convertToInt().
     * 
     * @param lon1  the x position of the start of the line segment
     * @param lat1  the y position of the start of the line segment
     * @param lon2  the x position of the end of the line segment
     * @param lat2  the y position of the end of the line segment
     * @param ptLon  the x position of the point from which the minimum distance to the line segment is calculated
     * @param ptLat  the y position of the point from which the minimum distance to the line segment is calculated
     * @return  the distance in meters between the specified point and the closest point on the
     *          specified line segment
     */   
    public static double distanceToSegment(int lon1, int lat1, int lon2, int lat2,
            int ptLon, int ptLat)
    {

        // The projection runs in the flat lon/lat plane, and only the final distance is spherical.
        // The nearest point can therefore drift slightly at high latitudes.
        Coord coord = closestCoordOnSeg(lon1, lat1, lon2, lat2, ptLon, ptLat);

        return distanceInMeters(coord.getLongitude(), coord.getLatitude(), ptLon, ptLat);

    }
    
    /**
     * Find the minimum distance between a Location and a line segment.
     * 
     * @param p1  the position of the start of the line segment
     * @param p2  the position of the end of the line segment
     * @param p3  the point from which the minimum distance to the line segment is calculated
     * @return  the distance in meters between the specified point and the closest point on the
     *          specified line segment
     * @throws IllegalArgumentException  if a longitude or latitude is out of range
     */   
    public static double distanceToSegment(Location p1, Location p2, Location p3)
    {
        return distanceToSegment(convertToInt(p1.getLongitude()), convertToInt(p1.getLatitude()),
                convertToInt(p2.getLongitude()), convertToInt(p2.getLatitude()),
                convertToInt(p3.getLongitude()), convertToInt(p3.getLatitude()));

    }

    /**
     * Return the azimuth (heading) between two points.
     * @param p1  the lat/lon of the start point.
     * @param p2  the lat/lon of the end point.
     * @return the azimuth from p1 to p2, in radians.
     */   
    public static double azimuthRadian(Location p1, Location p2)
    {
        // Get the longitude and latitude in radians
        double lat1 = Math.toRadians(p1.getLatitude());
        double lat2 = Math.toRadians(p2.getLatitude());
        // Bearing from p1 to p2 in radians from north.
        double dLon = Math.toRadians(p2.getLongitude()) - Math.toRadians(p1.getLongitude());
        double y = Math.atan2(Math.sin(dLon) * Math.cos(lat2),
                Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon));

        // Do some scale to the correct quadrant
        y = (y + 2 * Math.PI) % (2 * Math.PI);
        return y;
    }
    
    
    
    /**
     * Convenience function for computing the distance in meters from two
     * <code>Location</code> instances.
     * 
     * @param loc1
     * @param loc2
     * @return the distance in meters
     */
    public static double distanceInMeters(Location loc1, Location loc2)
    {
        return distanceInMeters(loc1.getLongitude(), loc1.getLatitude(), loc2.getLongitude(),
                loc2.getLatitude());
    }

    /**
     * Returns the distance in meters between two lat/lon points, assuming a spherical world.
     * 
     * @param lon1
     *            The x component for the first point of the distance.
     * @param lat1
     *            The y component for the first point of the distance.
     * @param lon2
     *            The x component for the second point of the distance.
     * @param lat2
     *            The y component for the second point of the distance.
     * @return The distance between the two points in meters.
     */
    public static double distanceInMeters(int lon1, int lat1, int lon2, int lat2)
    {
        return greatCircleDistance(lon1, lat1, lon2, lat2) * RADIUS_OF_EARTH;
    }

    /**
     * Returns the distance in meters between two lat/lon points, assuming a spherical world.
     * 
     * @param lon1
     *            The x component for the first point of the distance.
     * @param lat1
     *            The y component for the first point of the distance.
     * @param lon2
     *            The x component for the second point of the distance.
     * @param lat2
     *            The y component for the second point of the distance.
     * @return The distance between the two points in meters.
     */
    public static double distanceInMeters(double lon1, double lat1, double lon2, double lat2)
    {
        return greatCircleDistance(lon1, lat1, lon2, lat2) * RADIUS_OF_EARTH;
    }
    

    
    /**
     * Convert a distance in meters to a value in decimal degrees calculated from the input location on a horizontal 
     * axis in an east-west orientation through the same input location. This is useful if you want to represent 
     * something like a 10 meter square cell in coordinate units.
     * 
     * This assumes that you are using a Geodetic coord system!
     * 
     * @param meters  distance in meters.
     * @param lon  longitude in decimal degrees.
     * @param lat  latitude in decimal degrees.
     * @return  distance converted to decimal degrees for longitude, as an int from convertToInt.
     * @throws  IllegalArgumentException if this value results in an invalid longitude degree value.
     */
    public static int metersToLon(double meters, double lon, double lat) throws IllegalArgumentException
    {
        // The width of one degree of longitude shrinks with cos(lat): about 111 km at the equator
        // and about 55.6 km at 60 degrees.
        double oneDegLon = distanceInMeters(lon, lat, lon + 1, lat);
        double longVal = meters / oneDegLon;
        // Reject results beyond 180 degrees before the int conversion, which would otherwise throw
        // with the same message.
        validateDistanceRange(longVal);
        return convertToInt(longVal);
    }

    
    
    
    /**
     * Convert a distance in meters to a value in decimal degrees calculated from the input location on a vertical
     * axis in an north-south orientation through the same input location. This is useful if you want to represent 
     * something like a 10 meter square cell in coordinate units.
     * 
     * This assumes that you are using a Geodetic coord system!
     * 
     * @param meters  distance in meters.
     * @param lon  longitude in decimal degrees.
     * @param lat  latitude in decimal degrees.
     * @return  distance converted to decimal degrees for latitude, as an int from convertToInt.
     * @throws  IllegalArgumentException if this value results in an invalid latitude degree value.
     */
    public static int metersToLat(double meters, double lon, double lat) throws IllegalArgumentException
    {
        double oneDegLat = distanceInMeters(lon, lat, lon, lat + 1);
        double latVal = meters / oneDegLat;
        validateDistanceRange(latVal);
        return convertToInt(latVal);
    }
    

    
    private static void validateDistanceRange(double latVal) throws IllegalArgumentException
    {
        if (latVal > MAX_VAL || latVal < MIN_VAL)
        {
            throw new IllegalArgumentException(
                    RoutingUtils.getRoutingBundleMessage(4123, null));            
        }
    }

    
    
    /**
     * Convert from double to int for longitude and latitude.
     * 
     * @param lonOrLat is either longitude or latitude value.
     * @return int value.
     * @throws  IllegalArgumentException if longitude or latitude is outside -180..180    
     */
    public static int convertToInt(double lonOrLat)
    {
        // The range check also keeps lonOrLat * 10^7 within int range: 180 * 10^7 = 1.8e9, which
        // is below Integer.MAX_VALUE (about 2.147e9).
        if (lonOrLat > MAX_VAL || lonOrLat < MIN_VAL)
        {
            throw new IllegalArgumentException(
                    RoutingUtils.getRoutingBundleMessage(4123, null));
        }
        // Rounding rather than truncating, so that 0.12345675 gives 1234568.
        return (int)Math.round(lonOrLat * COORD_CONVERSION);
    }

    /**
     * Convert from int to double for longitude and latitude.
     * 
     * @param lonOrLat  is either longitude or latitude value.
     * @return double value.
     */
    public static double convertToDouble(int lonOrLat)
    {
        return (double) lonOrLat / (double) COORD_CONVERSION;
    }
    
    public static Location buildLocation(Coord coord)
    {
        return buildLocation(coord.getLongitude(), coord.getLatitude(), coord.getLevel());
    }

    
    /**
     * Convenience method for creating new Locations.
     * 
     * @param lon  longitude
     * @param lat  latitude
     * @param lev  level
     * @return  the preceding values formed into a LocationImpl.
     */
    public static Location buildLocation(int lon, int lat, short lev)
    {
        return new LocationImpl(convertToDouble(lon), convertToDouble(lat), lev);
    }

    /**
     * The two-dimensional point (px, py) is projected to the closest point on segment
     * ((x1, y1), (x2, y2)). Return the Coord of closest point to P on segment AB.
     * 
     * @param x1  location one, longitude as lat/lon value
     * @param y1  location one, latitude as lat/lon value
     * @param x2  location two, longitude as lat/lon value
     * @param y2  location two, latitude as lat/lon value
     * @param px  testLoc lon
     * @param py  testLoc lat
     * @return The closest coordinate on the segment to the test location.
     */
    public static Coord closestCoordOnSeg(double x1, double y1, double x2, double y2, double px, double py)
    {
        return closestCoordOnSeg(convertToInt(x1), convertToInt(y1), convertToInt(x2), convertToInt(y2), 
                                convertToInt(px), convertToInt(py));
    }

    
    /**
     * The two-dimensional point (px, py) is projected to the closest point on segment
     * ((x1, y1), (x2, y2)). Return the Coord of closest point to P on segment AB.
     * 
     * @param x1  location one, longitude as lat/lon value
     * @param y1  location one, latitude as lat/lon value
     * @param x2  location two, longitude as lat/lon value
     * @param y2  location two, latitude as lat/lon value
     * @param px  testLoc lon
     * @param py  testLoc lat
     * @return The closest coordinate on the segment to the test location.
     */
    public static Coord closestCoordOnSeg(int x1, int y1, int x2, int y2, int px, int py)
    {
        // Subtracted as doubles, since an int difference of far apart longitudes overflows.
        double pDx = (double) px - x1;
        double pDy = (double) py - y1;
        double toDx = (double) x2 - x1;
        double toDy = (double) y2 - y1;

        double dotProduct = (pDx * toDx + pDy * toDy);

        // A zero-length segment would divide by zero below, so it returns its single point.
        if (x1 == x2 && y1 == y2)
        {
            // The level is always 0 in the result; the inputs carry no level.
            return new Coord(x1, y1, (short)0);
        }

        // The term dotProduct(slope) is the relative distance along 
        // the line.
        double alpha = dotProduct / (Point.distanceSq(x1, y1, x2, y2));

        // Check if we are outside the line segment.
        if (alpha < 0)
        {
            return new Coord(x1, y1, (short)0);
        }
        else if (alpha > 1)
        {
            return new Coord(x2, y2, (short)0);
        } 
        else
        {
            // Truncation toward zero can move the point up to one unit, which is 1e-7 degree.
            int x = (int) (x1 + alpha * toDx);
            int y = (int) (y1 + alpha * toDy);
            return new Coord(x, y, (short)0);
        }
    }
    
    
    
    /**
     * Compares two <code>Location</code>s for equality.
     * 
     * @param locA 
     * @param locB
     * @return  true if the longitude, latitude, and level of <code>locA</code>
     * and <code>locB</code> are the same down to the 7th decimal place of the
     * latitude and longitude and if <code>locA</code>'s level is the same as
     * <code>locB</code>'s level.
     */
    public static boolean sameToNetworkPrecision(Location locA, Location locB)
    {
        return convertToInt(locA.getLongitude()) == convertToInt(locB.getLongitude()) 
                && convertToInt(locA.getLatitude()) == convertToInt(locB.getLatitude())
                && locA.getLevel() == locB.getLevel();
    }    

}
