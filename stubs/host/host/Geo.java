package host;

import com.norbelix.mobile.lbs.utils.SpatialDistance;

/**
 * Small geodesy for the map and navigation stand-ins: the app's own great-circle distance, bearings
 * and a local flat projection for points close together. Points are [lng, lat].
 */
final class Geo {
    private Geo() {
    }

    static double distance(double[] a, double[] b) {
        return SpatialDistance.calLineDistance(a[1], a[0], b[1], b[0]);
    }

    /** Bearing from a to b in degrees, 0 north, clockwise. */
    static double bearing(double[] a, double[] b) {
        double phi1 = Math.toRadians(a[1]);
        double phi2 = Math.toRadians(b[1]);
        double dLng = Math.toRadians(b[0] - a[0]);
        double y = Math.sin(dLng) * Math.cos(phi2);
        double x = Math.cos(phi1) * Math.sin(phi2) - Math.sin(phi1) * Math.cos(phi2) * Math.cos(dLng);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    /** The point [lng, lat] moved by dx m east and dy m north. */
    static double[] offset(double[] p, double dx, double dy) {
        double dLat = dy / 111320.0;
        double dLng = dx / (111320.0 * Math.cos(Math.toRadians(p[1])));
        return new double[]{p[0] + dLng, p[1] + dLat};
    }

    /** The point of segment a-b closest to [lng, lat], in a local flat projection. */
    static double[] closestOnSegment(double[] a, double[] b, double lng, double lat) {
        double k = Math.cos(Math.toRadians(a[1]));
        double ax = a[0] * k, ay = a[1], bx = b[0] * k, by = b[1], px = lng * k, py = lat;
        double dx = bx - ax, dy = by - ay;
        double len2 = dx * dx + dy * dy;
        double t = len2 == 0 ? 0 : ((px - ax) * dx + (py - ay) * dy) / len2;
        t = Math.max(0, Math.min(1, t));
        return new double[]{a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t};
    }
}
