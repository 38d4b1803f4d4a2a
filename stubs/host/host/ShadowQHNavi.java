package host;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.norbelix.mobile.lbs.navi.QHNavi;
import com.norbelix.mobile.lbs.navi.QHNaviTrafficStatus;
import com.norbelix.mobile.lbs.navi.QHRouteBound;
import com.norbelix.mobile.lbs.navi.QHRouteSegment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the native navigation engine (libqhappnavi). It plans routes from the origin
 * through the waypoints to the destination (straight legs between turn points, alternatives by a
 * detour on the longest leg), gives each leg the name of the nearest street of
 * stubs/host/data/map/places.json and its traffic from the road states of the traffic cameras in
 * stubs/host/data/map/videos.json, and times them by travel mode (in minutes, as the app reads
 * them). It then guides along the active route, from the positions it is given (navigation) or
 * moving on its own on the main looper (simulation): matched positions, guidance, spoken prompts,
 * waypoints, going off the route (and planning again from there), arrival and the finished trip,
 * through QHNavi's callbacks. Route preferences weigh wider detours: no highway leg when avoiding
 * highways or fees, the shortest jammed stretch first when avoiding jams. With no route (cruise) it
 * reports the position, speed, road and the speed cameras ahead from the fixes. Routes go to
 * RouteRegistry, where the map stand-in draws them from.
 *
 * onGuideInfoChanged is filled by position in the order QHNavi hands its arguments to QHGuideInfo
 * (guide type, turn, road rule, road confusion, roundabout exit, next roundabout exit, distance to
 * the next turn, distance to the destination, minutes to the destination, current road, next road,
 * cross name, last step, image keys, sign post text, lanes, ...).
 */
@Implements(QHNavi.class)
public class ShadowQHNavi {
    static final int CAR = 1, WALK = 2, BIKE = 7;
    /** Plan types: asked by the user, or again after going off the route. */
    static final int PLAN_USER = 0, PLAN_YAW = 1;
    /**
     * Error codes of a failed plan, as the app reads them: no usable origin (4001, on which
     * NaviManager sets the origin again from the last fix), no usable destination (4004).
     */
    static final int ERROR_ORIGIN = 4001, ERROR_DESTINATION = 4004;
    /** Action codes (QHNavi.kLeftTurn ...). */
    static final int RIGHT_TURN = 2, RIGHT_FORWARD = 3, STRAIGHT = 5, LEFT_FORWARD = 7, LEFT_TURN = 8, U_TURN = 0;
    static final int GUIDE_CROSS = 2, GUIDE_DESTINATION = 20, GUIDE_WAYPOINT = 22;
    static final double YAW_DISTANCE = 50;
    static final double ARRIVE_DISTANCE = 30;
    static final long TICK_MS = 1000;
    static final double STEP_M = 100;

    static final class State {
        final long handle;
        final QHNavi navi;
        final int promptType;
        double[] origin;
        double[] destination;
        final List<double[]> waypoints = new ArrayList<>();
        final Set<Integer> passedWaypoints = new HashSet<>();
        int travelMode = CAR;
        int policy;
        boolean avoidJam, avoidHighway, avoidFee, optimizeAuto;
        int routeNum = 1;
        final List<String> routeIds = new ArrayList<>();
        String activeRoute;
        String guidedRoute;
        boolean navigating, simulating, paused;
        double along;
        double speed;
        int simSpeedKmh;
        int lastLeg = -1;
        int lastPrompt = -1;
        int yawCount;
        boolean arrived;
        /** The trip being guided: the positions driven, when it began, its top speed in m/s. */
        final List<double[]> trip = new ArrayList<>();
        long tripStart;
        double tripTopSpeed;
        boolean guidePrompt = true;
        int promptMode = 1;
        boolean saveTrack;
        final Map<String, List<double[]>> tracks = new HashMap<>();
        List<String> trackLines;
        int trackIndex;
        boolean tracking;
        Handler handler;
        Runnable ticker;
        /** Cruising (no route): the last fix and its time, the road and the camera last told of. */
        double[] cruiseAt;
        long cruiseTime;
        String cruiseRoad, cruiseCamera;
        boolean eEyePrompt;

        State(long handle, QHNavi navi, int promptType) {
            this.handle = handle;
            this.navi = navi;
            this.promptType = promptType;
        }
    }

    private static final Map<Long, State> STATES = new HashMap<>();
    private static long nextHandle = 0x3000;
    private static JSONObject places;
    private static JSONArray videos;

    @Resetter
    public static void reset() {
        synchronized (STATES) {
            for (State s : STATES.values()) {
                stopTicker(s);
            }
            STATES.clear();
        }
        RouteRegistry.clear();
        places = null;
        videos = null;
    }

    static State state(long handle) {
        synchronized (STATES) {
            return STATES.get(handle);
        }
    }

    // ---- life cycle and options

    @Implementation
    protected static long nativeCreateInstance(long app, QHNavi navi, int promptType) {
        synchronized (STATES) {
            long handle = ++nextHandle;
            STATES.put(handle, new State(handle, navi, promptType));
            return handle;
        }
    }

    @Implementation
    protected static void nativeReleaseInstance(long app, long handle) {
        synchronized (STATES) {
            State s = STATES.remove(handle);
            if (s != null) {
                stopTicker(s);
            }
        }
    }

    @Implementation protected void nativeSwitchService(long handle, boolean local) { }

    @Implementation
    protected void nativeSetMove(long handle, int mode) {
        State s = state(handle);
        if (s != null) {
            s.travelMode = mode;
        }
    }

    @Implementation
    protected void nativeSetOptimizeRouteAuto(long handle, boolean enable) {
        State s = state(handle);
        if (s != null) {
            s.optimizeAuto = enable;
        }
    }

    @Implementation
    protected boolean nativeIsOptimizeRouteAuto(long handle) {
        State s = state(handle);
        return s != null && s.optimizeAuto;
    }

    @Implementation
    protected void nativeSetOrigin(long handle, double lon, double lat, boolean isGps, int azimuth, int accuracy) {
        State s = state(handle);
        if (s != null) {
            s.origin = new double[]{lon, lat};
        }
    }

    @Implementation
    protected void nativeSetDestination(long handle, double lon, double lat, boolean isGps) {
        State s = state(handle);
        if (s != null) {
            s.destination = new double[]{lon, lat};
        }
    }

    @Implementation
    protected void nativeAddWayPoint(long handle, double lon, double lat) {
        State s = state(handle);
        if (s != null) {
            s.waypoints.add(new double[]{lon, lat});
        }
    }

    @Implementation
    protected void nativeClearWayPoints(long handle) {
        State s = state(handle);
        if (s != null) {
            s.waypoints.clear();
            s.passedWaypoints.clear();
        }
    }

    @Implementation
    protected void nativeSetPassedWayPoint(long handle, int id) {
        State s = state(handle);
        if (s != null) {
            s.passedWaypoints.add(id);
        }
    }

    @Implementation
    protected void nativeSetPolicy(long handle, int policy) {
        State s = state(handle);
        if (s != null) {
            s.policy = policy;
        }
    }

    @Implementation protected void nativeSetAvoidJam(long handle, boolean enable) { State s = state(handle); if (s != null) s.avoidJam = enable; }
    @Implementation protected void nativeSetAvoidHighway(long handle, boolean enable) { State s = state(handle); if (s != null) s.avoidHighway = enable; }
    @Implementation protected void nativeSetAvoidFee(long handle, boolean enable) { State s = state(handle); if (s != null) s.avoidFee = enable; }

    @Implementation
    protected void nativeSetRouteNum(long handle, int num) {
        State s = state(handle);
        if (s != null) {
            s.routeNum = Math.max(1, Math.min(3, num));
        }
    }

    @Implementation protected void nativeSetGuidePromptEnable(long handle, boolean enable) { State s = state(handle); if (s != null) s.guidePrompt = enable; }
    @Implementation protected int nativeGetGuidePromptMode(long handle) { State s = state(handle); return s == null ? 0 : s.promptMode; }
    @Implementation protected void nativeSetGuidePromptMode(long handle, int mode) { State s = state(handle); if (s != null) s.promptMode = mode; }
    @Implementation protected void nativeSetEEyePromptEnable(long handle, boolean enable) { State s = state(handle); if (s != null) s.eEyePrompt = enable; }
    @Implementation protected void nativeSetTrafficPromptEnable(long handle, boolean enable) { }
    @Implementation protected boolean nativeSetSpeakerRole(long handle, int role) { return true; }
    @Implementation protected boolean nativeAddCustomRole(long handle, int id, String filename) { return true; }
    @Implementation protected int nativeGetCurRoadCls(long handle) { return 0; }

    @Implementation
    protected void nativeSetSaveGpsTrackEnable(long handle, boolean save) {
        State s = state(handle);
        if (s != null) {
            s.saveTrack = save;
        }
    }

    // ---- planning

    @Implementation
    protected void nativePlanRoute(long handle) {
        plan(state(handle), PLAN_USER);
    }

    @Implementation
    protected void nativePlanRouteWithoutShape(long handle) {
        plan(state(handle), PLAN_USER);
    }

    @Implementation
    protected void nativePlanRouteWithoutDetail(long handle) {
        plan(state(handle), PLAN_USER);
    }

    @Implementation
    protected void nativePlanRouteWithHistory(long handle, double startLon, double startLat, double destLon,
            double destLat, String routeId) {
        State s = state(handle);
        if (s == null) {
            return;
        }
        s.origin = new double[]{startLon, startLat};
        s.destination = new double[]{destLon, destLat};
        plan(s, PLAN_USER);
    }

    @Implementation
    protected boolean nativeCancelPlan(long handle) {
        return false;
    }

    @Implementation
    protected void nativeActiveRoute(long handle, String routeId) {
        State s = state(handle);
        if (s != null) {
            s.activeRoute = routeId;
        }
    }

    @Implementation
    protected void nativeClearRoute(long handle) {
        State s = state(handle);
        if (s != null) {
            s.routeIds.clear();
            s.activeRoute = null;
        }
    }

    @Implementation
    protected void nativeSwitchAvoidJamRoute(long handle) {
    }

    /** Makes the route the guided one and tells QHNavi, which then starts navigation or simulation. */
    @Implementation
    protected void nativeSwitchRoute(long handle, final String routeId) {
        final State s = state(handle);
        if (s == null) {
            return;
        }
        s.activeRoute = routeId;
        post(s, new Runnable() {
            @Override
            public void run() {
                callback(s, "onRouteSwitched", ClassParameter.from(String.class, routeId));
            }
        });
    }

    // ---- guidance

    @Implementation
    protected void nativeStartNavi(long handle) {
        State s = state(handle);
        if (s == null) {
            return;
        }
        startGuidance(s);
        s.navigating = true;
        prompt(s, "开始导航，全程" + distanceText(route(s).length()));
    }

    @Implementation
    protected void nativeStopNavi(long handle) {
        State s = state(handle);
        if (s != null) {
            s.navigating = false;
        }
    }

    @Implementation
    protected void nativeStartSimulate(long handle) {
        final State s = state(handle);
        if (s == null) {
            return;
        }
        startGuidance(s);
        s.simulating = true;
        s.paused = false;
        prompt(s, "开始模拟导航，全程" + distanceText(route(s).length()));
        stopTicker(s);
        s.ticker = new Runnable() {
            @Override
            public void run() {
                if (!s.simulating) {
                    return;
                }
                if (!s.paused) {
                    RouteRegistry.Route r = route(s);
                    double step = s.simSpeedKmh > 0 ? s.simSpeedKmh / 3.6 : speedOf(s.travelMode);
                    s.speed = step;
                    s.along = Math.min(r.length(), s.along + step * TICK_MS / 1000.0);
                    double[] p = r.pointAt(s.along);
                    guide(s, r, p);
                }
                if (s.simulating && !s.arrived) {
                    s.handler.postDelayed(this, TICK_MS);
                }
            }
        };
        handler(s).postDelayed(s.ticker, TICK_MS);
    }

    @Implementation protected void nativePauseSimulate(long handle) { State s = state(handle); if (s != null) s.paused = true; }
    @Implementation protected void nativeResumeSimulate(long handle) { State s = state(handle); if (s != null) s.paused = false; }

    @Implementation
    protected void nativeStopSimulate(long handle) {
        State s = state(handle);
        if (s != null) {
            s.simulating = false;
            stopTicker(s);
        }
    }

    @Implementation
    protected void nativeSetSimuSpeed(long handle, int speedKmh) {
        State s = state(handle);
        if (s != null) {
            s.simSpeedKmh = speedKmh;
        }
    }

    @Implementation
    protected void nativeSimuSpeedUp(long handle) {
        State s = state(handle);
        if (s != null) {
            s.simSpeedKmh = (s.simSpeedKmh > 0 ? s.simSpeedKmh : (int) (speedOf(s.travelMode) * 3.6)) + 10;
        }
    }

    @Implementation
    protected void nativeSimuSpeedDown(long handle) {
        State s = state(handle);
        if (s != null) {
            int now = s.simSpeedKmh > 0 ? s.simSpeedKmh : (int) (speedOf(s.travelMode) * 3.6);
            s.simSpeedKmh = Math.max(5, now - 10);
        }
    }

    /** A fix from the device: matched to the guided route, or off it. */
    @Implementation
    protected void nativeUpdateLocation(long handle, int type, double lon, double lat, float bearing, float speed,
            float altitude, float accuracy, long time) {
        State s = state(handle);
        if (s == null) {
            return;
        }
        if (s.saveTrack && s.activeRoute != null) {
            List<double[]> track = s.tracks.get(s.activeRoute);
            if (track == null) {
                track = new ArrayList<>();
                s.tracks.put(s.activeRoute, track);
            }
            track.add(new double[]{lon, lat});
        }
        RouteRegistry.Route r = route(s);
        if (!s.simulating && (!s.navigating || r == null)) {
            cruise(s, new double[]{lon, lat}, bearing, speed, time);
            return;
        }
        if (!s.navigating || s.simulating || s.arrived) {
            return;
        }
        double[] proj = r.project(lon, lat);
        if (proj[1] > YAW_DISTANCE) {
            s.yawCount++;
            callback(s, "onMatchChanged", ClassParameter.from(int.class, 0), ClassParameter.from(int.class, -1),
                    ClassParameter.from(double.class, lon), ClassParameter.from(double.class, lat),
                    ClassParameter.from(float.class, bearing), ClassParameter.from(float.class, speed * 3.6f));
            if (s.yawCount == 2) {
                callback(s, "onYawed");
                s.origin = new double[]{lon, lat};
                plan(s, PLAN_YAW);
            }
            return;
        }
        s.yawCount = 0;
        s.speed = speed;
        s.along = Math.max(s.along, proj[0]);
        guide(s, r, new double[]{lon, lat});
    }

    @Implementation
    protected void nativePlayText(long handle, String text, boolean isClear) {
        State s = state(handle);
        if (s != null) {
            speak(s, text, 5);
        }
    }

    /** Guide images are not kept; the answer carries the keys with empty images. */
    @Implementation
    protected void nativeRequestGuideRes(long handle, final String key1, final String key2) {
        final State s = state(handle);
        if (s == null) {
            return;
        }
        post(s, new Runnable() {
            @Override
            public void run() {
                callback(s, "onGuideResResult", ClassParameter.from(String.class, key1), ClassParameter.from(String.class, key2),
                        ClassParameter.from(String.class, ""), ClassParameter.from(String.class, ""));
            }
        });
    }

    // ---- route queries

    @Implementation
    protected boolean nativeGetNaviSegment(long handle, String routeId, int index, QHRouteSegment segment) {
        RouteRegistry.Route r = RouteRegistry.get(routeId);
        if (r == null || index < 0 || index >= r.legStarts.length) {
            return false;
        }
        int start = r.legStarts[index], end = r.legEnd(index);
        boolean last = index == r.legStarts.length - 1;
        segment.setAttrs(1, last ? GUIDE_DESTINATION : GUIDE_CROSS, last ? STRAIGHT : turn(r, index), 0,
                r.travelMode == CAR && !last ? 1 : 0, (int) Math.round(r.along[end] - r.along[start]), r.legNames[index],
                last ? "目的地" : r.legNames[index + 1]);
        double[] shapes = new double[(end - start + 1) * 2];
        for (int i = start; i <= end; i++) {
            shapes[(i - start) * 2] = r.points.get(i)[0];
            shapes[(i - start) * 2 + 1] = r.points.get(i)[1];
        }
        segment.setShapes(shapes);
        return true;
    }

    @Implementation
    protected QHNaviTrafficStatus[] nativeGetTrafficStatus(long handle, String routeId) {
        RouteRegistry.Route r = RouteRegistry.get(routeId);
        if (r == null) {
            return new QHNaviTrafficStatus[0];
        }
        QHNaviTrafficStatus[] out = new QHNaviTrafficStatus[r.legStarts.length];
        for (int i = 0; i < out.length; i++) {
            out[i] = new QHNaviTrafficStatus();
            out[i].setLength((int) Math.round(r.along[r.legEnd(i)] - r.along[r.legStarts[i]]));
            out[i].setTrafficStatus(legTraffic(r, i));
        }
        return out;
    }

    @Implementation
    protected int nativeGetDistanceToEnd(long handle, String routeId, double lon, double lat, int distance) {
        RouteRegistry.Route r = RouteRegistry.get(routeId);
        if (r == null) {
            return -1;
        }
        double[] proj = r.project(lon, lat);
        return proj[1] > distance ? -1 : (int) Math.round(r.length() - proj[0]);
    }

    @Implementation
    protected double[] nativeGetPointByDistance(long handle, String routeId, int distance) {
        RouteRegistry.Route r = RouteRegistry.get(routeId);
        if (r == null || distance < 0 || distance > r.length()) {
            return new double[]{0, 0};
        }
        return r.pointAt(distance);
    }

    @Implementation
    protected int nativeGetTrafficNearPoint(long handle, String routeId, double lon, double lat, int distance) {
        RouteRegistry.Route r = RouteRegistry.get(routeId);
        if (r == null) {
            return -1;
        }
        double[] proj = r.project(lon, lat);
        return proj[1] > distance ? -1 : legTraffic(r, r.legOf((int) proj[2]));
    }

    @Implementation
    protected void nativeGetRouteBound(long handle, String routeId, QHRouteBound rb) {
        RouteRegistry.Route r = RouteRegistry.get(routeId);
        if (r != null) {
            double[] b = r.bound();
            rb.setBound(b[0], b[1], b[2], b[3]);
        }
    }

    @Implementation
    protected void nativeGetForwardRouteBound(long handle, QHRouteBound rb) {
        State s = state(handle);
        RouteRegistry.Route r = s == null ? null : route(s);
        if (r == null) {
            return;
        }
        double minLng = Double.MAX_VALUE, minLat = Double.MAX_VALUE, maxLng = -Double.MAX_VALUE, maxLat = -Double.MAX_VALUE;
        List<double[]> ahead = new ArrayList<>();
        ahead.add(r.pointAt(s.along));
        for (int i = 0; i < r.points.size(); i++) {
            if (r.along[i] > s.along) {
                ahead.add(r.points.get(i));
            }
        }
        for (double[] p : ahead) {
            minLng = Math.min(minLng, p[0]);
            maxLng = Math.max(maxLng, p[0]);
            minLat = Math.min(minLat, p[1]);
            maxLat = Math.max(maxLat, p[1]);
        }
        rb.setBound(minLng, minLat, maxLng, maxLat);
    }

    @Implementation
    protected double[] nativeGetWayPointsETA(long handle) {
        return waypointMeasures(state(handle), true);
    }

    @Implementation
    protected double[] nativeGetWayPointsDistance(long handle) {
        return waypointMeasures(state(handle), false);
    }

    /** Ids of the legs still ahead, "route-leg" joined by commas. */
    @Implementation
    protected String nativeGetForwardRoadIds(long handle) {
        State s = state(handle);
        RouteRegistry.Route r = s == null ? null : route(s);
        if (r == null) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        int current = r.legOf((int) r.project(r.pointAt(s.along)[0], r.pointAt(s.along)[1])[2]);
        for (int i = current; i < r.legStarts.length; i++) {
            if (out.length() > 0) {
                out.append(',');
            }
            out.append(r.id).append('-').append(i);
        }
        return out.toString();
    }

    @Implementation
    protected double[] nativeGetTrackPoints(long handle, String traceId) {
        State s = state(handle);
        List<double[]> track = s == null ? null : s.tracks.get(traceId);
        if (track == null) {
            return null;
        }
        double[] out = new double[track.size() * 2];
        for (int i = 0; i < track.size(); i++) {
            out[i * 2] = track.get(i)[0];
            out[i * 2 + 1] = track.get(i)[1];
        }
        return out;
    }

    // ---- track replay: a file of "lon,lat[,bearing,speed]" lines fed as fixes

    @Implementation
    protected void nativeTrackOpen(long handle, String file) {
        State s = state(handle);
        if (s == null) {
            return;
        }
        s.trackLines = new ArrayList<>();
        s.trackIndex = 0;
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.trim().isEmpty()) {
                    s.trackLines.add(line.trim());
                }
            }
        } catch (Exception e) {
            s.trackLines = null;
        }
    }

    @Implementation
    protected void nativeTrackClose(long handle) {
        State s = state(handle);
        if (s != null) {
            s.trackLines = null;
            s.tracking = false;
        }
    }

    @Implementation
    protected void nativeTrackStart(final long handle) {
        final State s = state(handle);
        if (s == null || s.trackLines == null) {
            return;
        }
        s.tracking = true;
        handler(s).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!s.tracking) {
                    return;
                }
                String line = nativeTrackNextImpl(s);
                if (line == null) {
                    s.tracking = false;
                    return;
                }
                String[] f = line.split(",");
                try {
                    double lon = Double.parseDouble(f[0]);
                    double lat = Double.parseDouble(f[1]);
                    float bearing = f.length > 2 ? Float.parseFloat(f[2]) : 0;
                    float speed = f.length > 3 ? Float.parseFloat(f[3]) : 0;
                    ReflectionHelpers.callInstanceMethod(s.navi, "updateLocation",
                            ClassParameter.from(int.class, 0), ClassParameter.from(double.class, lon),
                            ClassParameter.from(double.class, lat), ClassParameter.from(float.class, bearing),
                            ClassParameter.from(float.class, speed), ClassParameter.from(float.class, 0f),
                            ClassParameter.from(float.class, 10f), ClassParameter.from(long.class, System.currentTimeMillis()));
                } catch (RuntimeException e) {
                    // not a fix
                }
                s.handler.postDelayed(this, TICK_MS);
            }
        }, TICK_MS);
    }

    @Implementation protected void nativeTrackStop(long handle) { State s = state(handle); if (s != null) s.tracking = false; }
    @Implementation protected void nativeTrackPause(long handle) { State s = state(handle); if (s != null) s.tracking = false; }

    @Implementation
    protected String nativeTrackNext(long handle) {
        State s = state(handle);
        return s == null ? null : nativeTrackNextImpl(s);
    }

    private static String nativeTrackNextImpl(State s) {
        if (s.trackLines == null || s.trackIndex >= s.trackLines.size()) {
            return null;
        }
        return s.trackLines.get(s.trackIndex++);
    }

    // ---- the engine

    private static void plan(final State s, final int planType) {
        if (s == null) {
            return;
        }
        final int error = s.origin == null || (s.origin[0] == 0 && s.origin[1] == 0) ? ERROR_ORIGIN
                : s.destination == null || (s.destination[0] == 0 && s.destination[1] == 0) ? ERROR_DESTINATION : 0;
        final List<RouteRegistry.Route> routes = new ArrayList<>();
        if (error == 0) {
            List<double[]> stops = new ArrayList<>();
            stops.add(s.origin);
            for (int i = 0; i < s.waypoints.size(); i++) {
                if (planType != PLAN_YAW || !s.passedWaypoints.contains(i)) {
                    stops.add(s.waypoints.get(i));
                }
            }
            stops.add(s.destination);
            int variants = s.travelMode == CAR ? s.routeNum : 1;
            // with a preference, wider detours to either side are weighed too: no highway leg
            // when avoiding highways (or their fees) and a route has none, the least jammed first
            // when avoiding jams
            boolean noHighway = s.travelMode == CAR && (s.avoidHighway || s.avoidFee);
            boolean lessJam = s.travelMode == CAR && s.avoidJam;
            List<RouteRegistry.Route> free = new ArrayList<>();
            for (int v = 0; v < (noHighway || lessJam ? 7 : variants); v++) {
                routes.add(build(s, stops, v));
                if (!label(routes.get(v), true).contains("高速")) {
                    free.add(routes.get(v));
                }
            }
            if (noHighway && !free.isEmpty()) {
                routes.retainAll(free);
            }
            if (lessJam) {
                Collections.sort(routes, new Comparator<RouteRegistry.Route>() {
                    @Override
                    public int compare(RouteRegistry.Route a, RouteRegistry.Route b) {
                        return Double.compare(jammedLength(a), jammedLength(b));
                    }
                });
            }
            routes.subList(Math.min(variants, routes.size()), routes.size()).clear();
        }
        post(s, new Runnable() {
            @Override
            public void run() {
                int n = routes.size();
                String[] ids = new String[n];
                int[] dist = new int[n], time = new int[n], lights = new int[n], priority = new int[n];
                String[] labels = new String[n];
                double minLng = 0, minLat = 0;
                for (int i = 0; i < n; i++) {
                    RouteRegistry.Route r = routes.get(i);
                    RouteRegistry.put(r);
                    ids[i] = r.id;
                    dist[i] = (int) Math.round(r.length());
                    time[i] = (int) Math.round(r.time / 60.0); // minutes, as the app reads them
                    lights[i] = r.travelMode == CAR ? r.legStarts.length - 1 : 0;
                    priority[i] = i;
                    labels[i] = label(r, false);
                    double[] b = r.bound();
                    minLng = i == 0 ? b[0] : Math.min(minLng, b[0]);
                    minLat = i == 0 ? b[1] : Math.min(minLat, b[1]);
                }
                s.routeIds.clear();
                for (String id : ids) {
                    s.routeIds.add(id);
                }
                if (planType == PLAN_YAW && n > 0) {
                    // the engine keeps guiding on the new route from where the car is
                    s.guidedRoute = ids[0];
                    s.activeRoute = ids[0];
                    s.along = 0;
                    s.lastLeg = -1;
                    s.lastPrompt = -1;
                    s.yawCount = 0;
                }
                callback(s, "onRoutePlaned", ClassParameter.from(long.class, s.handle), ClassParameter.from(int.class, 200),
                        ClassParameter.from(int.class, planType), ClassParameter.from(int.class, error),
                        ClassParameter.from(double.class, 1.0), ClassParameter.from(double.class, 1.0),
                        ClassParameter.from(double.class, minLng), ClassParameter.from(double.class, minLat),
                        ClassParameter.from(String[].class, ids), ClassParameter.from(int[].class, dist),
                        ClassParameter.from(int[].class, time), ClassParameter.from(int[].class, lights),
                        ClassParameter.from(int[].class, priority), ClassParameter.from(String[].class, labels));
            }
        });
    }

    /**
     * A route through the stops; odd and even variants bend the longest leg to one side or the
     * other, by a fifth of its length more every second variant.
     */
    private static RouteRegistry.Route build(State s, List<double[]> stops, int variant) {
        List<double[]> turns = new ArrayList<>(stops);
        if (variant > 0) {
            int longest = 0;
            double best = -1;
            for (int i = 1; i < turns.size(); i++) {
                double d = Geo.distance(turns.get(i - 1), turns.get(i));
                if (d > best) {
                    best = d;
                    longest = i;
                }
            }
            double[] a = turns.get(longest - 1), b = turns.get(longest);
            double bearing = Math.toRadians(Geo.bearing(a, b));
            double side = (variant % 2 == 1 ? 1 : -1) * 0.2 * ((variant + 1) / 2) * best;
            double[] mid = {(a[0] + b[0]) / 2, (a[1] + b[1]) / 2};
            turns.add(longest, Geo.offset(mid, Math.cos(bearing) * side, -Math.sin(bearing) * side));
        }
        List<double[]> points = new ArrayList<>();
        List<Integer> legStarts = new ArrayList<>();
        List<String> names = new ArrayList<>();
        points.add(turns.get(0));
        for (int i = 1; i < turns.size(); i++) {
            double[] a = turns.get(i - 1), b = turns.get(i);
            legStarts.add(points.size() - 1);
            names.add(streetNear(new double[]{(a[0] + b[0]) / 2, (a[1] + b[1]) / 2}));
            int steps = Math.max(1, (int) Math.ceil(Geo.distance(a, b) / STEP_M));
            for (int k = 1; k <= steps; k++) {
                points.add(new double[]{a[0] + (b[0] - a[0]) * k / steps, a[1] + (b[1] - a[1]) * k / steps});
            }
        }
        int[] starts = new int[legStarts.size()];
        for (int i = 0; i < starts.length; i++) {
            starts[i] = legStarts.get(i);
        }
        RouteRegistry.Route draft = new RouteRegistry.Route("", s.travelMode, points, starts, names.toArray(new String[0]), 0);
        double seconds = 0;
        for (int i = 0; i < starts.length; i++) {
            double len = draft.along[draft.legEnd(i)] - draft.along[starts[i]];
            int traffic = legTraffic(draft, i);
            double slow = traffic >= QHNaviTrafficStatus.kTrafficStatusBlocked ? 3 : traffic >= QHNaviTrafficStatus.kTrafficStatusSlow ? 1.8 : 1;
            seconds += len / speedOf(s.travelMode) * (s.travelMode == CAR ? slow : 1);
        }
        return new RouteRegistry.Route(RouteRegistry.newId(), s.travelMode, points, starts, draft.legNames,
                (int) Math.round(seconds));
    }

    private static void startGuidance(State s) {
        s.guidedRoute = s.activeRoute;
        s.along = 0;
        s.lastLeg = -1;
        s.lastPrompt = -1;
        s.arrived = false;
        s.yawCount = 0;
        s.passedWaypoints.clear();
        s.trip.clear();
        s.tripStart = SystemClock.uptimeMillis();
        s.tripTopSpeed = 0;
    }

    /** Matched position, guidance, prompts, waypoints and arrival for a position on the route. */
    private static void guide(State s, RouteRegistry.Route r, double[] position) {
        s.trip.add(position.clone());
        s.tripTopSpeed = Math.max(s.tripTopSpeed, s.speed);
        int index = (int) r.project(position[0], position[1])[2];
        int leg = r.legOf(index);
        double bearing = Geo.bearing(r.points.get(r.legStarts[leg]), r.points.get(r.legEnd(leg)));
        // the speed in km/h, as QHNaviLocation reads it
        callback(s, "onMatchChanged", ClassParameter.from(int.class, 1), ClassParameter.from(int.class, leg),
                ClassParameter.from(double.class, position[0]), ClassParameter.from(double.class, position[1]),
                ClassParameter.from(float.class, (float) bearing), ClassParameter.from(float.class, (float) (s.speed * 3.6)));
        // a waypoint is passed when its leg ends behind us
        int waypointLegs = 0;
        for (int i = 0; i < leg && i < r.legStarts.length; i++) {
            if (isWaypointEnd(s, r, i)) {
                if (!s.passedWaypoints.contains(waypointLegs)) {
                    callback(s, "onWayPoint", ClassParameter.from(int.class, waypointLegs));
                }
                waypointLegs++;
            }
        }
        double remain = r.length() - s.along;
        boolean last = leg == r.legStarts.length - 1;
        double toTurn = r.along[r.legEnd(leg)] - s.along;
        int guideType = last ? GUIDE_DESTINATION : isWaypointEnd(s, r, leg) ? GUIDE_WAYPOINT : GUIDE_CROSS;
        int action = last ? STRAIGHT : turn(r, leg);
        String current = r.legNames[leg];
        String next = last ? "目的地" : r.legNames[leg + 1];
        // minutes, as the app reads them (QHGuideInfo.arrivalTime)
        int remainTime = (int) Math.round(remain / Math.max(1, s.speed > 0 ? s.speed : speedOf(r.travelMode)) / 60);
        callback(s, "onGuideInfoChanged",
                ClassParameter.from(int.class, guideType), ClassParameter.from(int.class, action),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, (int) Math.round(toTurn)), ClassParameter.from(int.class, (int) Math.round(remain)),
                ClassParameter.from(int.class, remainTime), ClassParameter.from(String.class, current),
                ClassParameter.from(String.class, next), ClassParameter.from(String.class, next),
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, ""),
                ClassParameter.from(String.class, ""), ClassParameter.from(String.class, ""),
                ClassParameter.from(String.class, ""), ClassParameter.from(String.class, ""),
                ClassParameter.from(int.class, 0), ClassParameter.from(int[].class, new int[0]),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                ClassParameter.from(double.class, 0.0), ClassParameter.from(double.class, 0.0),
                ClassParameter.from(String[].class, new String[0]), ClassParameter.from(int[].class, new int[0]),
                ClassParameter.from(int[].class, new int[0]), ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, 0), ClassParameter.from(double.class, 0.0),
                ClassParameter.from(double.class, 0.0));
        // prompts at 500 m and 200 m before each turn
        int stage = toTurn <= 200 ? 2 : toTurn <= 500 ? 1 : 0;
        if (leg != s.lastLeg) {
            s.lastLeg = leg;
            s.lastPrompt = 0;
        }
        if (stage > s.lastPrompt && s.guidePrompt) {
            s.lastPrompt = stage;
            String where = last ? "到达目的地" : guideType == GUIDE_WAYPOINT ? "到达途经点" : actionText(action) + "进入" + next;
            prompt(s, "前方" + distanceText(toTurn) + where);
        }
        if (remain <= ARRIVE_DISTANCE && !s.arrived) {
            s.arrived = true;
            s.simulating = false;
            callback(s, "onTarget", ClassParameter.from(float.class, (float) remain));
            finishTrip(s, r);
        }
    }

    /**
     * Driving with no route (cruise): the position and speed (from the fixes when they carry
     * none), the road (told when it changes) and the nearest speed camera of videos.json within
     * 1 km ahead (told once when the electronic-eye prompts are on).
     */
    private static void cruise(State s, double[] at, float bearing, float speed, long time) {
        if (s.cruiseAt != null && time > s.cruiseTime) {
            double moved = Geo.distance(s.cruiseAt, at);
            speed = speed > 0 ? speed : (float) (moved * 1000 / (time - s.cruiseTime));
            bearing = bearing != 0 || moved < 1 ? bearing : (float) Geo.bearing(s.cruiseAt, at);
        }
        s.cruiseAt = at;
        s.cruiseTime = time;
        callback(s, "onMatchChanged", ClassParameter.from(int.class, 0), ClassParameter.from(int.class, -1),
                ClassParameter.from(double.class, at[0]), ClassParameter.from(double.class, at[1]),
                ClassParameter.from(float.class, bearing), ClassParameter.from(float.class, speed * 3.6f));
        String road = streetNear(at);
        String told = road.equals(s.cruiseRoad) ? "" : "当前道路" + road;
        s.cruiseRoad = road;
        JSONObject camera = null;
        double best = 1000;
        JSONArray list = videos();
        for (int i = 0; i < list.length(); i++) {
            JSONObject v = list.optJSONObject(i);
            double[] p = {v.optDouble("lng"), v.optDouble("lat")};
            double d = Geo.distance(at, p);
            double off = Math.abs(((Geo.bearing(at, p) - bearing) % 360 + 540) % 360 - 180);
            if (v.has("limit") && d < best && (bearing == 0 || off <= 90)) {
                camera = v;
                best = d;
            }
        }
        int limit = camera == null ? 0 : camera.optInt("limit");
        // QHNavi hands these to QHSignInfo as (type, speed limit, distance, lng, lat); 36 is a
        // speed camera, a distance of 0 no camera
        callback(s, "onNoRouteWarnInfo", ClassParameter.from(int.class, camera == null ? 0 : 36),
                ClassParameter.from(int.class, limit), ClassParameter.from(int.class, camera == null ? 0 : (int) Math.round(best)),
                ClassParameter.from(double.class, camera == null ? 0.0 : camera.optDouble("lng")),
                ClassParameter.from(double.class, camera == null ? 0.0 : camera.optDouble("lat")),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                ClassParameter.from(double.class, 0.0), ClassParameter.from(double.class, 0.0));
        boolean newCamera = camera != null && s.eEyePrompt && !camera.optString("oid").equals(s.cruiseCamera);
        if (newCamera) {
            s.cruiseCamera = camera.optString("oid");
            told += (told.isEmpty() ? "" : "，") + "前方" + distanceText(best) + "有测速摄像头，限速" + limit;
        }
        if (!told.isEmpty()) {
            speak(s, told, newCamera ? QHNavi.kVoiceTypeEEye : QHNavi.kVoiceTypeTraffic);
        }
    }

    /**
     * The finished trip, as the engine reports it after arrival (QHNavi.onHistoryRoute): where it
     * began and ends, the route, the distance driven (m), the time taken (s), the top and average
     * speed (km/h); its track is kept under the route id for getTrackPoints.
     */
    private static void finishTrip(State s, RouteRegistry.Route r) {
        double meters = 0;
        for (int i = 1; i < s.trip.size(); i++) {
            meters += Geo.distance(s.trip.get(i - 1), s.trip.get(i));
        }
        int seconds = (int) Math.max(1, (SystemClock.uptimeMillis() - s.tripStart) / 1000);
        s.tracks.put(r.id, new ArrayList<>(s.trip));
        double[] start = s.trip.get(0), end = r.points.get(r.points.size() - 1);
        callback(s, "onHistoryRoute", ClassParameter.from(double.class, start[0]), ClassParameter.from(double.class, start[1]),
                ClassParameter.from(double.class, end[0]), ClassParameter.from(double.class, end[1]),
                ClassParameter.from(String.class, r.id), ClassParameter.from(int.class, (int) Math.round(meters)),
                ClassParameter.from(int.class, seconds), ClassParameter.from(double.class, s.tripTopSpeed * 3.6),
                ClassParameter.from(double.class, meters / seconds * 3.6));
    }

    private static boolean isWaypointEnd(State s, RouteRegistry.Route r, int leg) {
        if (leg >= r.legStarts.length - 1) {
            return false;
        }
        double[] end = r.points.get(r.legEnd(leg));
        for (double[] w : s.waypoints) {
            if (Geo.distance(end, w) < 1) {
                return true;
            }
        }
        return false;
    }

    private static void prompt(State s, String text) {
        speak(s, text, QHNavi.kVoiceTypeGuide);
    }

    private static void speak(State s, String text, int type) {
        Object duration = ReflectionHelpers.callInstanceMethod(s.navi, "toGetDuration", ClassParameter.from(String.class, text));
        callback(s, "onPlayAudioStream", ClassParameter.from(String.class, text), ClassParameter.from(int.class, type),
                ClassParameter.from(int.class, (Integer) duration), ClassParameter.from(byte[].class, new byte[0]));
    }

    private static int turn(RouteRegistry.Route r, int leg) {
        double in = Geo.bearing(r.points.get(r.legStarts[leg]), r.points.get(r.legEnd(leg)));
        int nextEnd = r.legEnd(leg + 1);
        double out = Geo.bearing(r.points.get(r.legStarts[leg + 1]), r.points.get(nextEnd));
        double delta = ((out - in) % 360 + 540) % 360 - 180;
        if (Math.abs(delta) < 20) {
            return STRAIGHT;
        }
        if (Math.abs(delta) > 160) {
            return U_TURN;
        }
        if (delta > 0) {
            return delta < 60 ? RIGHT_FORWARD : RIGHT_TURN;
        }
        return delta > -60 ? LEFT_FORWARD : LEFT_TURN;
    }

    private static String actionText(int action) {
        switch (action) {
            case LEFT_TURN: return "左转";
            case RIGHT_TURN: return "右转";
            case LEFT_FORWARD: return "向左前方行驶";
            case RIGHT_FORWARD: return "向右前方行驶";
            case U_TURN: return "掉头";
            default: return "直行";
        }
    }

    private static String distanceText(double meters) {
        if (meters >= 1000) {
            return String.format(java.util.Locale.US, "%.1f公里", meters / 1000);
        }
        return ((int) Math.round(meters / 10) * 10) + "米";
    }

    private static double[] waypointMeasures(State s, boolean eta) {
        RouteRegistry.Route r = s == null ? null : route(s);
        if (r == null) {
            return new double[0];
        }
        List<Double> out = new ArrayList<>();
        for (int leg = 0; leg < r.legStarts.length - 1; leg++) {
            if (isWaypointEnd(s, r, leg)) {
                double d = Math.max(0, r.along[r.legEnd(leg)] - s.along);
                out.add(eta ? d / speedOf(r.travelMode) : d);
            }
        }
        double[] a = new double[out.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = out.get(i);
        }
        return a;
    }

    /** Worst road state of the traffic cameras within 300 m of the leg. */
    private static int legTraffic(RouteRegistry.Route r, int leg) {
        int worst = QHNaviTrafficStatus.kTrafficStatusUnBlocked;
        JSONArray list = videos();
        for (int i = 0; i < list.length(); i++) {
            JSONObject v = list.optJSONObject(i);
            double lng = v.optDouble("lng"), lat = v.optDouble("lat");
            for (int k = r.legStarts[leg]; k < r.legEnd(leg); k++) {
                double[] p = Geo.closestOnSegment(r.points.get(k), r.points.get(k + 1), lng, lat);
                if (Geo.distance(p, new double[]{lng, lat}) <= 300) {
                    worst = Math.max(worst, v.optInt("rc", QHNaviTrafficStatus.kTrafficStatusUnBlocked));
                    break;
                }
            }
        }
        return worst;
    }

    /** How many metres of the route run on jammed legs. */
    private static double jammedLength(RouteRegistry.Route r) {
        double jammed = 0;
        for (int i = 0; i < r.legStarts.length; i++) {
            if (legTraffic(r, i) >= QHNaviTrafficStatus.kTrafficStatusVerySlow) {
                jammed += r.along[r.legEnd(i)] - r.along[r.legStarts[i]];
            }
        }
        return jammed;
    }

    /** The route's first two road names (all of them when asked), joined by "、". */
    private static String label(RouteRegistry.Route r, boolean all) {
        StringBuilder out = new StringBuilder();
        String last = null;
        int named = 0;
        for (String name : r.legNames) {
            if (!name.equals(last) && (all || named < 2)) {
                out.append(named == 0 ? "" : "、").append(name);
                named++;
            }
            last = name;
        }
        return out.toString();
    }

    private static String streetNear(double[] p) {
        JSONArray streets = places().optJSONArray("streets");
        String best = "无名道路";
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; streets != null && i < streets.length(); i++) {
            JSONObject st = streets.optJSONObject(i);
            double d = Geo.distance(p, new double[]{st.optDouble("lng"), st.optDouble("lat")});
            if (d < bestDistance) {
                bestDistance = d;
                best = st.optString("name");
            }
        }
        return bestDistance < 5000 ? best : "无名道路";
    }

    static double speedOf(int mode) {
        return mode == WALK ? 1.2 : mode == BIKE ? 4.0 : 11.1;
    }

    private static RouteRegistry.Route route(State s) {
        return RouteRegistry.get(s.guidedRoute != null ? s.guidedRoute : s.activeRoute);
    }

    private static Handler handler(State s) {
        if (s.handler == null) {
            s.handler = new Handler(Looper.getMainLooper());
        }
        return s.handler;
    }

    private static void post(State s, Runnable r) {
        handler(s).post(r);
    }

    private static void stopTicker(State s) {
        if (s.handler != null && s.ticker != null) {
            s.handler.removeCallbacks(s.ticker);
        }
        s.ticker = null;
    }

    private static void callback(State s, String method, ClassParameter<?>... args) {
        ReflectionHelpers.callInstanceMethod(s.navi, method, args);
    }

    private static synchronized JSONObject places() {
        if (places == null) {
            try {
                places = new JSONObject(StandInServer.dataText("map/places.json"));
            } catch (Exception e) {
                throw new IllegalStateException("cannot read map/places.json", e);
            }
        }
        return places;
    }

    private static synchronized JSONArray videos() {
        if (videos == null) {
            try {
                videos = new JSONObject(StandInServer.dataText("map/videos.json")).getJSONArray("videos");
            } catch (Exception e) {
                throw new IllegalStateException("cannot read map/videos.json", e);
            }
        }
        return videos;
    }
}
