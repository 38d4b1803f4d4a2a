package host;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The routes the navigation stand-in has planned, by route id, shared with the map stand-in so
 * that a route overlay (MapJNI.nativeAddOverlayRoute) draws the planned geometry. Geometry is a
 * list of [lng, lat] points; legs are the parts between the turn points.
 */
final class RouteRegistry {
    /** One planned route. */
    static final class Route {
        final String id;
        final int travelMode;
        final List<double[]> points;
        /** Index in points where each leg starts; the last leg ends at the last point. */
        final int[] legStarts;
        final String[] legNames;
        /** Cumulative distance in m at each point. */
        final double[] along;
        /** Travel time in s. */
        final int time;

        Route(String id, int travelMode, List<double[]> points, int[] legStarts, String[] legNames, int time) {
            this.id = id;
            this.travelMode = travelMode;
            this.points = Collections.unmodifiableList(new ArrayList<>(points));
            this.legStarts = legStarts;
            this.legNames = legNames;
            this.along = new double[points.size()];
            for (int i = 1; i < points.size(); i++) {
                along[i] = along[i - 1] + Geo.distance(points.get(i - 1), points.get(i));
            }
            this.time = time;
        }

        double length() {
            return along[along.length - 1];
        }

        /** Index of the last point of leg i. */
        int legEnd(int leg) {
            return leg + 1 < legStarts.length ? legStarts[leg + 1] : points.size() - 1;
        }

        int legOf(int pointIndex) {
            int leg = 0;
            for (int i = 0; i < legStarts.length; i++) {
                if (legStarts[i] <= pointIndex && pointIndex < legEnd(i)) {
                    leg = i;
                }
            }
            return leg;
        }

        /** [lng, lat] at the given distance along the route. */
        double[] pointAt(double distance) {
            if (distance <= 0) {
                return points.get(0).clone();
            }
            for (int i = 1; i < points.size(); i++) {
                if (along[i] >= distance) {
                    double[] a = points.get(i - 1);
                    double[] b = points.get(i);
                    double span = along[i] - along[i - 1];
                    double t = span <= 0 ? 0 : (distance - along[i - 1]) / span;
                    return new double[]{a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t};
                }
            }
            return points.get(points.size() - 1).clone();
        }

        /**
         * The projection of [lng, lat] on the route: {distance along, distance off the route in m,
         * index of the point starting the segment}.
         */
        double[] project(double lng, double lat) {
            double best = Double.MAX_VALUE;
            double bestAlong = 0;
            int bestIndex = 0;
            for (int i = 1; i < points.size(); i++) {
                double[] a = points.get(i - 1);
                double[] b = points.get(i);
                double[] p = Geo.closestOnSegment(a, b, lng, lat);
                double off = Geo.distance(p, new double[]{lng, lat});
                if (off < best) {
                    best = off;
                    bestAlong = along[i - 1] + Geo.distance(a, p);
                    bestIndex = i - 1;
                }
            }
            return new double[]{bestAlong, best, bestIndex};
        }

        double[] bound() {
            double minLng = Double.MAX_VALUE, minLat = Double.MAX_VALUE, maxLng = -Double.MAX_VALUE, maxLat = -Double.MAX_VALUE;
            for (double[] p : points) {
                minLng = Math.min(minLng, p[0]);
                maxLng = Math.max(maxLng, p[0]);
                minLat = Math.min(minLat, p[1]);
                maxLat = Math.max(maxLat, p[1]);
            }
            return new double[]{minLng, minLat, maxLng, maxLat};
        }
    }

    private static final Map<String, Route> ROUTES = new LinkedHashMap<>();
    private static int nextId = 1;

    private RouteRegistry() {
    }

    static synchronized String newId() {
        return "R" + (nextId++);
    }

    static synchronized void put(Route route) {
        ROUTES.put(route.id, route);
    }

    static synchronized Route get(String id) {
        return id == null ? null : ROUTES.get(id);
    }

    static synchronized void clear() {
        ROUTES.clear();
        nextId = 1;
    }
}
