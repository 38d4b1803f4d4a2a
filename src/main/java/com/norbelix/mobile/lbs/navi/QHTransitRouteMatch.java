/*
 * Snaps a raw position fix onto the nearest part of a transit route. matchRoute walks the segments
 * from passSegPos onward. For each one it takes the first transit line, each walking part and each
 * driving part, and drops any polyline whose bounding box misses a small box around the fix. It
 * projects the fix onto the rest with projectOntoPolyline and scores each projection as distance
 * plus a weighted heading term, keeping the lowest in a QHMatchedResult. The geometry helpers
 * share one local flat-plane approximation scaled by the mean latitude of the two points.
 */
package com.norbelix.mobile.lbs.navi;

import android.util.Log;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.transit.QHDrivingSegment;
import com.norbelix.mobile.lbs.transit.QHTransitRoute;
import com.norbelix.mobile.lbs.transit.QHTransitSegment;
import com.norbelix.mobile.lbs.transit.QHWalkSegment;

import java.util.List;

final class QHTransitRouteMatch {
    /**
     * Returns null when loc or route is null, when nothing was scored, or when the best score
     * exceeds 150. The speed argument is handled as an angle in degrees: it seeds the heading
     * array and is compared with each edge heading. The one-element arrays are out-parameters
     * shared by every projectOntoPolyline call in the loop.
     */
    static QHMatchedResult matchRoute(LatLng loc, float speed, float accuracy, QHTransitRoute route, int passSegPos) {
        if (loc == null || route == null) {
            if (QHAppFactory.debug) {
                Log.d("QHTransitNavigation", "loc == null || route == null");
            }
            return null;
        }
        QHRouteBound curBound = new QHRouteBound();
        // Half-width of the search box in degrees of both longitude and latitude; only polylines
        // whose bounds intersect it are projected.
        double range = 0.0018181818181818182d;
        curBound.setBound(loc.longitude - range, loc.latitude - range, loc.longitude + range, loc.latitude + range);
        Double[] prjLon = {Double.valueOf(loc.longitude)};
        Double[] prjLat = {Double.valueOf(loc.latitude)};
        // When a polyline yields no usable edge, projectOntoPolyline leaves prjPos, prjParam and
        // prjHeading as an earlier call set them and returns 2.147483647E9, so such a match fails
        // the final 150 check unless a later candidate replaces it.
        Integer[] prjPos = {0};
        Double[] prjParam = {Double.valueOf(0.0d)};
        Double[] prjHeading = {Double.valueOf((3.141592653589793d * ((double) speed)) / 180.0d)};
        QHMatchedResult result = new QHMatchedResult();
        List<QHTransitSegment> segments = route.getSegmentList();
        // -1 marks that nothing has been scored yet, so the first projected polyline always
        // becomes the current best.
        double minScore = -1.0d;
        int i = 0;
        while (true) {
            if (i >= segments.size()) {
                break;
            }
            // Segments before passSegPos are never scored, so matching cannot fall back to parts
            // already passed.
            if (i >= passSegPos) {
                QHTransitSegment seg = segments.get(i);
                List<QHTransitSegment.QHTransitItem> trans = seg.getTransit();
                if (trans.size() > 0) {
                    List<LatLng> line = trans.get(0).getPolyline();
                    QHRouteBound lineBound = QHRouteBound.getBound(line);
                    if (curBound.isIntersect(lineBound)) {
                        // score = distance to the line plus a weighted heading difference
                        double s = projectOntoPolyline(line, loc.longitude, loc.latitude, prjLon, prjLat, prjPos, prjParam, prjHeading) + (headingDiff((double) speed, (prjHeading[0].doubleValue() * 180.0d) / 3.141592653589793d) * (((double) accuracy) > 5.0d ? 1.0d : 0.1d));
                        // Ties keep the earlier candidate because the test is strict. Example:
                        // distance 12 and heading difference 20 give 12 + 20 × 1 = 32 when
                        // accuracy is 8, but 12 + 20 × 0.1 = 14 when accuracy is 3.
                        if (minScore == -1.0d || minScore > s) {
                            result.longitude = prjLon[0].doubleValue();
                            result.latitude = prjLat[0].doubleValue();
                            result.azimuth = (prjHeading[0].doubleValue() * 180.0d) / 3.141592653589793d;
                            result.segPos = i;
                            result.segType = QHMatchedResult.kStepTypeTransit;
                            result.segItem = 0;
                            result.prjPos = prjPos[0].intValue();
                            result.prjParam = prjParam[0].doubleValue();
                            result.score = s;
                            minScore = s;
                        }
                    }
                }
                QHTransitSegment.QHWalkItem walk = seg.getWalk();
                List<QHWalkSegment> walks = walk.getWalkRoute().getSegmentList();
                for (int j = 0; j < walks.size(); j++) {
                    List<LatLng> line2 = walks.get(j).getPolyline();
                    QHRouteBound lineBound2 = QHRouteBound.getBound(line2);
                    if (curBound.isIntersect(lineBound2)) {
                        // The end check runs for each intersecting walk part, so near the walk's
                        // end every walk part of this segment is skipped and a driving part or
                        // later segment can win instead.
                        LatLng end = walk.getEnd();
                        // skip walk parts when already within 30 m of the walk's end
                        if (end != null && distanceAndBearing(loc.longitude, loc.latitude, end.longitude, end.latitude, null) <= 30.0d) {
                            continue;
                        }
                        double s2 = projectOntoPolyline(line2, loc.longitude, loc.latitude, prjLon, prjLat, prjPos, prjParam, prjHeading) + (headingDiff((double) speed, (prjHeading[0].doubleValue() * 180.0d) / 3.141592653589793d) * (((double) accuracy) > 5.0d ? 1.0d : 0.1d));
                        if (minScore == -1.0d || minScore > s2) {
                            result.longitude = prjLon[0].doubleValue();
                            result.latitude = prjLat[0].doubleValue();
                            result.azimuth = (prjHeading[0].doubleValue() * 180.0d) / 3.141592653589793d;
                            result.segPos = i;
                            result.segType = QHMatchedResult.kStepTypeWalk;
                            result.segItem = j;
                            result.prjPos = prjPos[0].intValue();
                            result.prjParam = prjParam[0].doubleValue();
                            result.score = s2;
                            minScore = s2;
                        }
                    }
                }
                List<QHDrivingSegment> drivings = seg.getDrivingItem().getDrivingRoute().getSegmentList();
                for (int k = 0; k < drivings.size(); k++) {
                    List<LatLng> line3 = drivings.get(k).getPolyline();
                    QHRouteBound lineBound3 = QHRouteBound.getBound(line3);
                    if (curBound.isIntersect(lineBound3)) {
                        double s3 = projectOntoPolyline(line3, loc.longitude, loc.latitude, prjLon, prjLat, prjPos, prjParam, prjHeading) + (headingDiff((double) speed, (prjHeading[0].doubleValue() * 180.0d) / 3.141592653589793d) * (((double) accuracy) > 5.0d ? 1.0d : 0.1d));
                        if (minScore == -1.0d || minScore > s3) {
                            result.longitude = prjLon[0].doubleValue();
                            result.latitude = prjLat[0].doubleValue();
                            result.azimuth = (prjHeading[0].doubleValue() * 180.0d) / 3.141592653589793d;
                            result.segPos = i;
                            result.segType = QHMatchedResult.kStepTypeDrive;
                            result.segItem = k;
                            result.prjPos = prjPos[0].intValue();
                            result.prjParam = prjParam[0].doubleValue();
                            result.score = s3;
                            minScore = s3;
                        }
                    }
                }
            }
            i++;
        }
        // A score of -1 means no polyline intersected the search box.
        if (!(result.score > 150.0d) && result.score != -1.0d) {
            return result;
        }
        if (QHAppFactory.debug) {
            Log.d("QHTransitNavigation", "invalid score:" + result.score);
        }
        return null;
    }

    /**
     * Smallest angle between two headings in degrees, in [0, 180]: for 350 and 10, 340 % 360 =
     * 340, which is over 180, giving 360 − 340 = 20.
     */
    private static double headingDiff(double a, double b) {
        double d = Math.abs(a - b) % 360.0d;
        return d > 180.0d ? 360.0d - d : d;
    }

    /**
     * segPos is the route segment index and segItem the index within its walk or driving list (0
     * for transit). prjPos is the start vertex of the matched edge, prjParam the fraction along
     * that edge, and azimuth is in degrees. A value of -1 marks a field as unset.
     */
    public static class QHMatchedResult {
        public static final int kStepTypeDrive = 2;
        public static final int kStepTypeTransit = 0;
        public static final int kStepTypeWalk = 1;
        public double azimuth = 0.0d;
        public double latitude = 0.0d;
        public double longitude = 0.0d;
        public double prjParam = -1.0d;
        public int prjPos = -1;
        public double score = -1.0d;
        public int segItem = -1;
        public int segPos = -1;
        public int segType = 0;
    }

    /**
     * Converts both points to radians and scales the latitude and longitude differences by radius
     * terms that depend on the sine and cosine of their mean latitude. It then joins the two terms
     * by Pythagoras. A non-null bearing array receives atan2 of the longitude term over the
     * latitude term in radians, raised by 2π when below 1e-10, or 0 for coincident points.
     */
    static double distanceAndBearing(double fromLon, double fromLat, double toLon, double toLat, Double[] bearing) {
        double lon1 = 0.017453292519943295d * fromLon;
        double lat1 = 0.017453292519943295d * fromLat;
        double lon2 = 0.017453292519943295d * toLon;
        double lat2 = toLat * 0.017453292519943295d;
        double lat = (lat1 + lat2) / 2.0d;
        double meridianRadius = Math.cos(lat) * 6378137.0d;
        double primeRadius = meridianRadius / Math.sqrt(1.0d - ((Math.sin(lat) * 0.0066943799d) * Math.sin(lat)));
        double dy = lat2 - lat1;
        double dx = lon2 - lon1;
        double sqrt = Math.sqrt(1.0d - ((0.0066943799d * Math.sin(lat)) * Math.sin(lat)));
        double y = (6335439.327867754d / ((sqrt * sqrt) * sqrt)) * dy;
        double x = primeRadius * dx;
        if (bearing != null) {
            double ret = 0.0d;
            if (Math.abs(lon1 - lon2) >= 1.0E-10d || Math.abs(dy) >= 1.0E-10d) {
                ret = Math.atan2(x, y);
                if (ret < 1.0E-10d) {
                    ret += 3.141592653589793d * 2.0d;
                }
            }
            bearing[0] = ret;
        }
        return Math.sqrt((y * y) + (x * x));
    }

    /**
     * Same plane approximation as distanceAndBearing but returns only the angle, so negative atan2
     * results come back raised by 2π.
     */
    private static double bearing(double lon1, double lat1, double lon2, double lat2) {
        double lon12 = 0.017453292519943295d * lon1;
        double lat12 = 0.017453292519943295d * lat1;
        double lon22 = 0.017453292519943295d * lon2;
        double lat22 = lat2 * 0.017453292519943295d;
        double bearing = 0.0d;
        double lat = (lat12 + lat22) / 2.0d;
        double meridianRadius = Math.cos(lat) * 6378137.0d;
        double primeRadius = meridianRadius / Math.sqrt(1.0d - ((Math.sin(lat) * 0.0066943799d) * Math.sin(lat)));
        double dy = lat22 - lat12;
        double dx = lon22 - lon12;
        double sqrt = Math.sqrt(1.0d - ((0.0066943799d * Math.sin(lat)) * Math.sin(lat)));
        double y = (6335439.327867754d / ((sqrt * sqrt) * sqrt)) * dy;
        double x = primeRadius * dx;
        if (Math.abs(lon12 - lon22) >= 1.0E-10d || Math.abs(dy) >= 1.0E-10d) {
            bearing = Math.atan2(x, y);
            if (bearing < 1.0E-10d) {
                bearing += 3.141592653589793d * 2.0d;
            }
        }
        return bearing;
    }

    /**
     * Bearing from vertex (x1, y1) to (x, y) minus bearing from it to (x2, y2), wrapped by 2π when
     * below 1e-10; callers fold values above π into the unsigned angle at the vertex.
     */
    private static double angleBetween(double x, double y, double x1, double y1, double x2, double y2) {
        double bear1 = bearing(x1, y1, x, y);
        double bear2 = bearing(x1, y1, x2, y2);
        double ret = bear1 - bear2;
        if (ret < 1.0E-10d) {
            ret += 3.141592653589793d * 2.0d;
        }
        return ret;
    }

    /**
     * Returns the distance, in distanceAndBearing's units, from (lon, lat) to the closest point of
     * the polyline and fills the out-arrays with that point, the start index of its edge, the
     * fraction along the edge and the edge heading in radians. The list must be non-empty because
     * element 0 is read first.
     */
    public static double projectOntoPolyline(List<LatLng> points, double lon, double lat, Double[] projectedLon, Double[] projectedLat, Integer[] projectedPos, Double[] projectedParam, Double[] projectedHeading) {
        Double[] bear1 = {Double.valueOf(0.0d)};
        Double[] bear2 = {Double.valueOf(0.0d)};
        Double[] segBearing = {Double.valueOf(0.0d)};
        // An exact hit on the first vertex returns 0 and takes the first segment's heading.
        if (points.get(0).longitude == lon && points.get(0).latitude == lat) {
            if (points.size() > 1) {
                projectedHeading[0] = Double.valueOf(bearing(lon, lat, points.get(1).longitude, points.get(1).latitude));
            }
            projectedLon[0] = Double.valueOf(lon);
            projectedLat[0] = Double.valueOf(lat);
            projectedPos[0] = 0;
            projectedParam[0] = Double.valueOf(0.0d);
            return 0.0d;
        }
        double bestX = lon;
        double bestY = lat;
        int bestPos = -1;
        double bestParam = 0.0d;
        double bestDist = 2.147483647E9d;
        double px = points.get(0).longitude;
        double py = points.get(0).latitude;
        int index = 1;
        while (index < points.size()) {
            double x = points.get(index).longitude;
            double y = points.get(index).latitude;
            double len = distanceAndBearing(px, py, x, y, segBearing);
            // degenerate segments are skipped
            if (!(len <= 1.0E-10d)) {
                double dis1 = distanceAndBearing(lon, lat, px, py, bear1);
                double dis2 = distanceAndBearing(lon, lat, x, y, bear2);
                // a1 is the angle at the end vertex between the fix and the start vertex, and a2
                // the angle at the start vertex between the fix and the end vertex.
                double a1 = angleBetween(lon, lat, x, y, px, py);
                if (a1 > 3.141592653589793d) {
                    a1 = (3.141592653589793d * 2.0d) - a1;
                }
                double a2 = angleBetween(lon, lat, px, py, x, y);
                if (a2 > 3.141592653589793d) {
                    a2 = (3.141592653589793d * 2.0d) - a2;
                }
                if (a2 <= 1.5707963267948966d && a1 <= 1.5707963267948966d) {
                    // foot of the perpendicular lies on the segment: triangle height via Heron's formula
                    double P = (dis1 + dis2 + len) / 2.0d;
                    // Example: dis1 = 5, dis2 = 5 and len = 6 give P = 8 and q = 3 × 8 × 3 × 2 =
                    // 144, so h = 2 × 12 / 6 = 4, p = √(25 − 16) = 3 and param = 0.5. Rounding can
                    // leave q at zero or below for a fix on the line, and h then becomes 0.
                    double q = (P - dis1) * P * (P - dis2) * (P - len);
                    double h = q > 0.0d ? (Math.sqrt(q) * 2.0d) / len : 0.0d;
                    if (h < bestDist) {
                        double p = Math.sqrt((dis1 * dis1) - (h * h));
                        // p is cast to float before dividing, and the point is then interpolated
                        // linearly in raw degrees.
                        double param = ((float) p) / len;
                        bestParam = param;
                        bestX = ((x - px) * param) + px;
                        bestY = ((y - py) * param) + py;
                        bestPos = index - 1;
                        bestDist = h;
                    }
                } else if (dis1 <= dis2) {
                    if (dis1 < bestDist) {
                        bestDist = dis1;
                        bestPos = index - 1;
                        bestX = px;
                        bestY = py;
                        bestParam = 0.0d;
                    }
                } else if (dis2 < bestDist) {
                    bestY = y;
                    bestDist = dis2;
                    bestPos = index - 1;
                    bestParam = 1.0d;
                    bestX = x;
                }
            }
            px = x;
            py = y;
            index++;
        }
        double px2 = bestX;
        double py2 = bestY;
        // bestPos is index − 1 with index below size, so bestPos + 1 is always a valid vertex. The
        // heading comes from that edge's vertices.
        if (bestPos >= 0) {
            double x1 = points.get(bestPos).longitude;
            double y1 = points.get(bestPos).latitude;
            double x2 = points.get(bestPos + 1).longitude;
            double y2 = points.get(bestPos + 1).latitude;
            double dy = y2 - y1;
            double dx = x2 - x1;
            if (Math.abs(x1 - x2) < 1.0E-10d && Math.abs(y1 - y2) < 1.0E-10d) {
                projectedHeading[0] = Double.valueOf(0.0d);
            } else {
                // Heading is taken from bearing() and uses the same (0, 2π]
                // convention as bearing().
                projectedHeading[0] = Double.valueOf(bearing(x1, y1, x2, y2));
                if (projectedHeading[0].doubleValue() < 1.0E-10d) {
                    projectedHeading[0] = Double.valueOf((3.141592653589793d * 2.0d) + projectedHeading[0].doubleValue());
                }
            }
            projectedPos[0] = Integer.valueOf(bestPos);
            projectedParam[0] = Double.valueOf(bestParam);
        }
        projectedLon[0] = Double.valueOf(px2);
        projectedLat[0] = Double.valueOf(py2);
        return bestDist;
    }
}
