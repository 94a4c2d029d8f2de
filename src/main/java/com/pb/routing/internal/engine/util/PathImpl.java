package com.pb.routing.internal.engine.util;

import com.mapinfo.midev.unit.Angle;
import com.mapinfo.midev.unit.AngularUnit;
import com.mapinfo.midev.unit.Length;
import com.mapinfo.midev.unit.LinearUnit;
import com.mapinfo.midev.unit.TimeUnit;
import com.pb.routing.common.Time;
import com.pb.routing.enums.HistoricSpeedBucket;

/**
 * A path that consists of connected arcs.
 */
public final class PathImpl implements Path
{
    private Arc[] m_arcs;
    private PathCost m_pathCost;

    /**
     * The cost is computed from the arcs as passed in. calcTurnAngles then replaces m_arcs with
     * copies, so getArcs returns a different array than the caller supplied.
     */
    public PathImpl(Arc[] arcs, boolean ramOnly, HistoricSpeedBucket historicSpeedBucket) {
        m_arcs = arcs;
        m_pathCost = calcPathCost(ramOnly, historicSpeedBucket);
        calcTurnAngles();
    }

    @Override
    public Arc[] getArcs() {
        return m_arcs;
    }

    @Override
    public PathCost getPathCost() {
        return m_pathCost;
    }

    /**
     * Each arc's time keeps its fraction before summing. For example, 100 m at a speed value of 15
     * gives 6.67, which adds 6.67. The totals are stored with their fractions too.
     */
    private PathCost calcPathCost(boolean ramOnly, HistoricSpeedBucket historicSpeedBucket) {
        double timeSec = 0.0;
        double distanceM = 0.0;
        for (int n = 0; n < m_arcs.length; n++) {
            double arcDistance = m_arcs[n].getDistance().getValue(LinearUnit.METER);
            double arcSpeed = 0.0;
            // The bucket selects which speed the arc's travel time is based on. A bucket not
            // listed here throws.
            switch(historicSpeedBucket) {
                case NONE:
                    arcSpeed = m_arcs[n].getSpeed().getValue();
                    break;
                case AM_PEAK:
                    arcSpeed = m_arcs[n].getAMPeakSpeed().getValue();
                    break;
                case PM_PEAK:
                    arcSpeed = m_arcs[n].getPMPeakSpeed().getValue();
                    break;
                case OFF_PEAK:
                    arcSpeed = m_arcs[n].getOffPeakSpeed().getValue();
                    break;
                case NIGHT_SPEED:
                    arcSpeed = m_arcs[n].getNightSpeed().getValue();
                    break;
                default:
                    throw new IllegalArgumentException();
            }

            timeSec += arcDistance / arcSpeed;
            distanceM += arcDistance;
        }

        return new PathCostImpl(new Time(timeSec, TimeUnit.SECOND),
                                  new Length(distanceM, LinearUnit.METER),
                                  ramOnly);

    }

    /**
     * The first arc has no predecessor, so it is kept unchanged. Every later arc is copied and
     * given the turn angle from the previous arc's last segment into its own first segment. This
     * needs at least two polyline points per arc.
     */
    private void calcTurnAngles() {
        Arc[] newArcs = new Arc[m_arcs.length];
        for (int n = 0; n < m_arcs.length; n++) {
            if (n == 0) {
                newArcs[n] = m_arcs[n];
            }
            else {
                ArcImpl newArc = new ArcImpl(m_arcs[n]);

                // this arc firsts two points
                Location[] locs = newArc.getPolylineLocations();
                Location firstLoc = locs[0];
                Location secondLoc = locs[1];

                // prev new arc second last point
                locs = newArcs[n-1].getPolylineLocations();
                Location prevArcLoc = locs[locs.length-2];

                // Longitude is used as x and latitude as y, treated as flat Cartesian coordinates.
                double angleDeg = intersectAngle(prevArcLoc.getLongitude(),
                                                     prevArcLoc.getLatitude(),
                                                     firstLoc.getLongitude(),
                                                     firstLoc.getLatitude(),

                                                     firstLoc.getLongitude(),
                                                     firstLoc.getLatitude(),
                                                     secondLoc.getLongitude(),
                                                     secondLoc.getLatitude());

                newArc.setTurnAngle(new Angle(angleDeg, AngularUnit.DEGREE));
                newArcs[n] = newArc;
            }
        }

        m_arcs = newArcs;
    }

    /**
     * Compute the angle of intersection from the first vector to the second.
     *
     * For angles measured in a Cartesian coordinate system (y increases
     * up the page).
     *
     * @return degrees between -180 and +180.
     */
    private final static double intersectAngle(final double v1FromX,
                                                   final double v1FromY,
                                                   final double v1ToX,
                                                   final double v1ToY,

                                                   final double v2FromX,
                                                   final double v2FromY,
                                                   final double v2ToX,
                                                   final double v2ToY)
    {
        final double x1 = v1ToX - v1FromX;
        final double y1 = v1ToY - v1FromY;
        final double x2 = v2ToX - v2FromX;
        final double y2 = v2ToY - v2FromY;

        final double angle1 = Math.atan2(y1,x1);
        final double angle2 = Math.atan2(y2, x2);

        // The atan2 difference can lie outside -180..180 (e.g. 170 - (-170) = 340), so it is
        // normalised. 340 becomes -20.
        return normaliseAngle(Math.toDegrees(angle2-angle1));
    }

    /**
     * @param degrees
     *
     * @return between -180 to 180
     */
    private static double normaliseAngle(double degrees)
    {
        // The sign is taken before reducing the magnitude, then reapplied. For example, -190:
        // magnitude 190 > 180 gives -170, and times -1 gives 170.
        long sign = Math.round(degrees/Math.abs(degrees));
        // ok so at this point, sign with be -ve or +ve
        // now positive angle only
        degrees = Math.abs(degrees);

        // if less than 360, leave as is else reduce to 0 -> 359
        degrees = degrees - ((long)degrees/360) * 360L;

        // if less than 180, leave as is else reduce to 180 -> -179.99
        return sign * (degrees <= 180 ? degrees : degrees - 360);
    }
}
