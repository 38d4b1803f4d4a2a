package host;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;

import com.norbelix.mobile.lbs.map.CameraPosition;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.MapRectPoint;
import com.norbelix.mobile.lbs.map.MarkerLevelScale;
import com.norbelix.mobile.lbs.map.RoadSign;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.model.LatLngBounds;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the native map engine (libqhappmap). It keeps each map's camera (centre, zoom,
 * rotation, pitch, viewport, camera offset) in a Web Mercator projection, moves it as the camera
 * calls ask and as gestures (tap, double tap, long press, drag, pinch) on the map view ask, and
 * calls MapCtrl back the way the engine does (onCameraChanged, onCameraChangeFinish, onMapMove,
 * onMapClick, onOverlayClick, ...). Overlays get ids and keep their geometry for bounds and hit
 * tests; a route overlay takes its geometry from the navigation stand-in (RouteRegistry). Nothing
 * is drawn: rendering calls do nothing and a snapshot is the map's background colour.
 *
 * Calls are read as MapCtrl makes them, whatever the native declaration names its parameters:
 * moveTo(handle, lng, lat, duration, zoom, anchorX, anchorY), scaleTo(handle, level, duration,
 * scaleDuration), getDistance(lng1, lat1, lng2, lat2), nativeOnTouch(handle, pointerCount, ids,
 * xs, ys, phase) with phase 0 down, 1 move, 2 up.
 */
@Implements(className = "com.norbelix.mobile.lbs.map.MapJNI")
public class ShadowMapJNI {
    /** Camera change reasons (MapCtrl.OnCameraChangeListener). */
    static final int LOCATE = 101, ROTATE = 106, PITCH = 107, BOUND = 108, DOUBLE_TAP = 109, GRADE = 105, DRAG_UP = 112;
    static final int TOUCH_SLOP = 8;
    static final long LONG_PRESS_MS = 500;
    static final long DOUBLE_TAP_MS = 300;
    static final int BACKGROUND = 0xFFF7F3EF;

    static final class Overlay {
        final String kind;
        /** minLng, minLat, maxLng, maxLat */
        double[] bound;
        /** Points [lng, lat] for hit tests of lines; one point for markers. */
        List<double[]> points = new ArrayList<>();
        int touchSize = 25;
        boolean visible = true;

        Overlay(String kind) {
            this.kind = kind;
        }
    }

    static final class MapState {
        final MapCtrl ctrl;
        final float density;
        double lng, lat;
        float zoom;
        float rotate = 0;
        float pitch = 90;
        int minZoom = 3, maxZoom = 20;
        int viewportW, viewportH;
        float offsetX = 0.5f, offsetY = 0.5f;
        String scene, mode;
        boolean naviMode;
        final Map<Integer, Overlay> overlays = new LinkedHashMap<>();
        int nextId = 1;
        // gesture
        float downX, downY, lastX, lastY;
        long downTime;
        boolean dragging, multi;
        float pinchStart;
        float zoomAtPinch;
        long lastTapTime;
        float lastTapX, lastTapY;

        MapState(MapCtrl ctrl, float density) {
            this.ctrl = ctrl;
            this.density = density <= 0 ? 1 : density;
        }
    }

    private static final Map<Long, MapState> MAPS = new HashMap<>();
    private static long nextHandle = 0x2000;

    @Resetter
    public static void reset() {
        synchronized (MAPS) {
            MAPS.clear();
        }
    }

    static MapState state(long handle) {
        synchronized (MAPS) {
            return MAPS.get(handle);
        }
    }

    /** What the map shows, in words: its camera and how many overlays it has. */
    static String describe(long handle) {
        MapState s = state(handle);
        return s == null ? "" : String.format(Locale.ROOT, "map: centre %.5f,%.5f zoom %.1f rotation %.0f overlays %d",
                s.lat, s.lng, s.zoom, s.rotate, s.overlays.size());
    }

    // ---- life cycle

    @Implementation
    protected static long nativeCreateInstance(long appHandle, MapCtrl ctrl, float density, int ppi, double lng,
            double lat, float zoom, String scene, String mode) {
        MapState s = new MapState(ctrl, density);
        s.lng = lng;
        s.lat = lat;
        s.zoom = zoom;
        s.scene = scene;
        s.mode = mode;
        synchronized (MAPS) {
            long handle = ++nextHandle;
            MAPS.put(handle, s);
            return handle;
        }
    }

    @Implementation
    protected static void nativeReleaseInstance(long appHandle, long handle) {
        synchronized (MAPS) {
            MAPS.remove(handle);
        }
    }

    @Implementation protected static void nativeBind(long handle, long mapHandle) { }
    @Implementation protected static void nativeUnbind(long handle, long mapHandle) { }
    @Implementation protected static void nativeRenderFrame(long handle) { }
    @Implementation protected static void initContext(long appHandle) { }
    @Implementation protected static void releaseContext(long appHandle) { }

    @Implementation
    protected static void nativeSetViewport(long handle, int left, int top, int right, int bottom) {
        MapState s = state(handle);
        if (s != null) {
            s.viewportW = right - left;
            s.viewportH = bottom - top;
        }
    }

    // ---- camera

    @Implementation
    protected static void nativeZoomIn(long handle) {
        zoomTo(handle, zoomOf(handle) + 1);
    }

    @Implementation
    protected static void nativeZoomOut(long handle) {
        zoomTo(handle, zoomOf(handle) - 1);
    }

    @Implementation
    protected static void scaleTo(long handle, float level, int duration, int scaleDuration) {
        zoomTo(handle, level);
    }

    @Implementation
    protected static void offset(long handle, int x, int y) {
        MapState s = state(handle);
        if (s == null) {
            return;
        }
        double[] c = toWorld(s, center(s)[0] + x, center(s)[1] + y);
        s.lng = c[0];
        s.lat = c[1];
        changed(s, LOCATE);
    }

    @Implementation
    protected static void moveTo(long handle, double lng, double lat, int duration, int zoom, int anchorX, int anchorY) {
        MapState s = state(handle);
        if (s == null) {
            return;
        }
        if (zoom >= 0) {
            s.zoom = clamp(s, zoom);
        }
        s.lng = lng;
        s.lat = lat;
        if (anchorX >= 0 && anchorY >= 0) {
            // put the point at the anchor instead of the centre
            double[] c = center(s);
            double[] moved = toWorld(s, (float) (c[0] - (anchorX - c[0])), (float) (c[1] - (anchorY - c[1])));
            s.lng = moved[0];
            s.lat = moved[1];
        }
        changed(s, LOCATE);
    }

    @Implementation
    protected static void moveToBound(long handle, double lng1, double lat1, double lng2, double lat2, int duration) {
        fitBounds(state(handle), lng1, lat1, lng2, lat2, 0, 0, 0, 0);
    }

    @Implementation
    protected static void moveToBoundWithPadding(long handle, double west, double south, double east, double north,
            int left, int top, int right, int bottom, int duration) {
        fitBounds(state(handle), west, south, east, north, left, top, right, bottom);
    }

    @Implementation
    protected static void rotateTo(long handle, int centerX, int centerY, float degrees, int duration) {
        rotateToCamera(handle, degrees, duration, duration > 0);
    }

    @Implementation
    protected static void rotateToCamera(long handle, float degrees, int duration, boolean animation) {
        MapState s = state(handle);
        if (s == null) {
            return;
        }
        s.rotate = ((degrees % 360) + 360) % 360;
        changed(s, ROTATE);
    }

    @Implementation
    protected static void pitchTo(long handle, float degrees, int duration) {
        MapState s = state(handle);
        if (s == null) {
            return;
        }
        s.pitch = Math.max(0, Math.min(90, degrees));
        changed(s, PITCH);
    }

    @Implementation
    protected static void setCameraOffset(long handle, float x, float y, int duration) {
        MapState s = state(handle);
        if (s == null) {
            return;
        }
        s.offsetX = x;
        s.offsetY = y;
        changed(s, LOCATE);
    }

    @Implementation
    protected static void setMapScaleLimit(long handle, int minScale, int maxScale) {
        MapState s = state(handle);
        if (s != null) {
            s.minZoom = minScale;
            s.maxZoom = maxScale;
            s.zoom = clamp(s, s.zoom);
        }
    }

    @Implementation
    protected static void getCameraOffset(long handle, MapRectPoint.MapCameraOffset offset) {
        MapState s = state(handle);
        if (s != null) {
            offset.offsetX = s.offsetX;
            offset.offsetY = s.offsetY;
        }
    }

    @Implementation
    protected static void getCameraPosition(long handle, CameraPosition camera) {
        MapState s = state(handle);
        if (s == null) {
            return;
        }
        camera.targetLat = s.lat;
        camera.targetLng = s.lng;
        camera.zoom = s.zoom;
        camera.targetZoom = s.zoom;
        camera.rotate = s.rotate;
        camera.targetRotate = s.rotate;
        camera.overlook = s.pitch;
    }

    @Implementation
    protected static void getCameraMapRect(long handle, MapRectPoint rect) {
        MapState s = state(handle);
        if (s == null) {
            return;
        }
        int[] v = viewport(s);
        double minLng = Double.MAX_VALUE, minLat = Double.MAX_VALUE, maxLng = -Double.MAX_VALUE, maxLat = -Double.MAX_VALUE;
        for (int[] corner : new int[][]{{0, 0}, {v[0], 0}, {0, v[1]}, {v[0], v[1]}}) {
            double[] p = toWorld(s, corner[0], corner[1]);
            minLng = Math.min(minLng, p[0]);
            maxLng = Math.max(maxLng, p[0]);
            minLat = Math.min(minLat, p[1]);
            maxLat = Math.max(maxLat, p[1]);
        }
        rect.minLon = minLng;
        rect.maxLon = maxLng;
        rect.minLat = minLat;
        rect.maxLat = maxLat;
        rect.zoom = (int) s.zoom;
    }

    // ---- projection

    @Implementation
    protected static double getDistance(double lng1, double lat1, double lng2, double lat2) {
        return Geo.distance(new double[]{lng1, lat1}, new double[]{lng2, lat2});
    }

    @Implementation
    protected static LatLng screenToWorld(long handle, int x, int y) {
        MapState s = state(handle);
        if (s == null) {
            return null;
        }
        double[] p = toWorld(s, x, y);
        return LatLng.make(p[1], p[0]);
    }

    @Implementation
    protected static void worldToScreen(long handle, double lng, double lat, Point point) {
        MapState s = state(handle);
        if (s == null) {
            return;
        }
        double[] p = toScreen(s, lng, lat);
        point.x = (int) Math.round(p[0]);
        point.y = (int) Math.round(p[1]);
    }

    /** Writes the map (world pixel) coordinates of xy[0], xy[1] into xy[2], xy[3]; y grows north. */
    @Implementation
    protected static void wgs84ToMap(long handle, double[] xy) {
        MapState s = state(handle);
        if (s == null || xy.length < 4) {
            return;
        }
        double size = worldSize(s);
        xy[2] = mercX(xy[0]) * size;
        xy[3] = -mercY(xy[1]) * size;
    }

    @Implementation
    protected static boolean isPtInScreen(long handle, double lng, double lat) {
        MapState s = state(handle);
        if (s == null) {
            return false;
        }
        double[] p = toScreen(s, lng, lat);
        int[] v = viewport(s);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= v[0] && p[1] <= v[1];
    }

    @Implementation
    protected static boolean isPtInFrustum(long handle, double lng, double lat) {
        return isPtInScreen(handle, lng, lat);
    }

    // ---- style and modes

    @Implementation
    protected static String getMapStyle(long handle) {
        MapState s = state(handle);
        return s == null ? "none" : s.scene + "_" + s.mode;
    }

    /** id is "scene_mode" (or only the scene); style is the mode when given. */
    @Implementation
    protected static void changeStyle(long handle, String id, String style) {
        MapState s = state(handle);
        if (s == null) {
            return;
        }
        if (id != null && id.contains("_")) {
            s.scene = id.substring(0, id.indexOf('_'));
            s.mode = id.substring(id.indexOf('_') + 1);
        } else if (id != null && !id.isEmpty()) {
            s.scene = id;
        }
        if (style != null && !style.isEmpty() && (id == null || !id.contains("_"))) {
            s.mode = style;
        }
    }

    @Implementation
    protected static void setNaviMode(long handle, boolean naviMode) {
        MapState s = state(handle);
        if (s != null) {
            s.naviMode = naviMode;
        }
    }

    @Implementation protected static void changeMode(long handle, int mode) { }
    @Implementation protected static void setTrafficStateEnabled(long handle, boolean enable) { }
    @Implementation protected static void setBuildingsEnabled(long handle, boolean enable) { }
    @Implementation protected static void setTrafficEventEnabled(long handle, boolean enable) { }
    @Implementation protected static void setZoomCenterEnabled(long handle, boolean enable) { }
    @Implementation protected static void setTrafficStateFreq(long handle, int time) { }
    @Implementation protected static void setTrafficEventFreq(long handle, int time) { }
    @Implementation protected static void setCopyRight(long handle, boolean enable, int horiMargin, int vertMargin, int fontSize, String text) { }
    @Implementation protected static void setLogoPosition(long handle, boolean enable, int pos) { }
    @Implementation protected static void setLogoMargin(long handle, int x, int y, int width, int height) { }
    @Implementation protected static void setSkyHeight(long handle, int height) { }
    @Implementation protected static void setCustomMap(long handle, String name) { }
    @Implementation protected static void fade(long handle, int fadeType, boolean enabled, int duration) { }
    @Implementation protected static void setScrollGesturesEnabled(long handle, boolean enabled) { }
    @Implementation protected static void setRotateGesturesEnabled(long handle, boolean enabled) { }
    @Implementation protected static void setZoomGesturesEnabled(long handle, boolean enabled) { }
    @Implementation protected static void setOverlookingGesturesEnabled(long handle, boolean enabled) { }
    @Implementation protected static void clearMapCache(long handle) { }
    @Implementation protected static void setCompassMode(long handle, int compassMode) { }
    @Implementation protected static void setScaleRuler(long handle, boolean enable) { }

    @Implementation
    protected static int getEventStyle(long handle, int x, int y, int touchSize) {
        return -1;
    }

    @Implementation
    protected static byte[] getStyleImage(long handle, int styleId, int key) {
        return null;
    }

    // ---- snapshots

    @Implementation
    protected static void takeSnapshot(long handle) {
        MapState s = state(handle);
        if (s == null) {
            return;
        }
        int[] v = viewport(s);
        snapshot(s, "onMapSnapshot", v[0], v[1]);
    }

    @Implementation
    protected static void takeRectSnapshot(long handle, int left, int top, int right, int bottom) {
        MapState s = state(handle);
        if (s != null) {
            snapshot(s, "onMapRectSnapshot", Math.max(1, right), Math.max(1, bottom));
        }
    }

    @Implementation
    protected static void takeBundSnapshot(long handle, double minLng, double minLat, double maxLng, double maxLat, int style) {
        MapState s = state(handle);
        if (s == null) {
            return;
        }
        double[] a = toScreen(s, minLng, maxLat);
        double[] b = toScreen(s, maxLng, minLat);
        snapshot(s, "onMapRectSnapshot", (int) Math.max(1, Math.abs(b[0] - a[0])), (int) Math.max(1, Math.abs(b[1] - a[1])));
    }

    @Implementation protected static void cancelRectSnapshot(long handle) { }

    private static void snapshot(MapState s, String callback, int w, int h) {
        byte[] rgba = new byte[w * h * 4];
        for (int i = 0; i < w * h; i++) {
            rgba[i * 4] = (byte) ((BACKGROUND >> 16) & 0xff);
            rgba[i * 4 + 1] = (byte) ((BACKGROUND >> 8) & 0xff);
            rgba[i * 4 + 2] = (byte) (BACKGROUND & 0xff);
            rgba[i * 4 + 3] = (byte) 0xff;
        }
        call(s, callback, ClassParameter.from(int.class, w), ClassParameter.from(int.class, h),
                ClassParameter.from(int.class, 0), ClassParameter.from(byte[].class, rgba));
    }

    // ---- touch

    @Implementation
    protected static void nativeOnTouch(long handle, int count, int[] ids, float[] xs, float[] ys, int phase) {
        MapState s = state(handle);
        if (s == null || count <= 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (count >= 2) {
            float d = (float) Math.hypot(xs[1] - xs[0], ys[1] - ys[0]);
            if (phase == 0 || !s.multi) {
                s.multi = true;
                s.pinchStart = d;
                s.zoomAtPinch = s.zoom;
                call(s, "onMapMultiTouch", ClassParameter.from(int.class, 0), ClassParameter.from(int.class, count),
                        ClassParameter.from(float.class, Math.min(xs[0], xs[1])), ClassParameter.from(float.class, Math.min(ys[0], ys[1])),
                        ClassParameter.from(float.class, d));
            } else if (phase == 1 && s.pinchStart > 0) {
                s.zoom = clamp(s, (float) (s.zoomAtPinch + Math.log(d / s.pinchStart) / Math.log(2)));
                changedOnly(s);
            } else if (phase == 2) {
                s.multi = false;
                finish(s, GRADE);
            }
            return;
        }
        float x = xs[0], y = ys[0];
        switch (phase) {
            case 0:
                s.downX = s.lastX = x;
                s.downY = s.lastY = y;
                s.downTime = now;
                s.dragging = false;
                break;
            case 1:
                if (s.multi) {
                    break;
                }
                if (!s.dragging && Math.hypot(x - s.downX, y - s.downY) > TOUCH_SLOP) {
                    s.dragging = true;
                    call(s, "onMapMove");
                }
                if (s.dragging) {
                    double[] c = center(s);
                    double[] moved = toWorld(s, (float) (c[0] - (x - s.lastX)), (float) (c[1] - (y - s.lastY)));
                    s.lng = moved[0];
                    s.lat = moved[1];
                    s.lastX = x;
                    s.lastY = y;
                    changedOnly(s);
                }
                break;
            case 2:
                if (s.multi) {
                    s.multi = false;
                    finish(s, GRADE);
                    break;
                }
                if (s.dragging) {
                    s.dragging = false;
                    finish(s, DRAG_UP);
                    break;
                }
                double[] p = toWorld(s, x, y);
                if (now - s.downTime >= LONG_PRESS_MS) {
                    call(s, "onMapLongPressed", ClassParameter.from(int.class, (int) x), ClassParameter.from(int.class, (int) y),
                            ClassParameter.from(double.class, p[0]), ClassParameter.from(double.class, p[1]));
                } else if (now - s.lastTapTime <= DOUBLE_TAP_MS && Math.hypot(x - s.lastTapX, y - s.lastTapY) <= TOUCH_SLOP * 4) {
                    s.lastTapTime = 0;
                    call(s, "onMapDoubleClick", ClassParameter.from(int.class, (int) x), ClassParameter.from(int.class, (int) y),
                            ClassParameter.from(double.class, p[0]), ClassParameter.from(double.class, p[1]));
                    s.zoom = clamp(s, s.zoom + 1);
                    changed(s, DOUBLE_TAP);
                } else {
                    s.lastTapTime = now;
                    s.lastTapX = x;
                    s.lastTapY = y;
                    int[] hits = hitTest(s, x, y);
                    if (hits.length > 0) {
                        call(s, "onOverlayClick", ClassParameter.from(int[].class, hits));
                    } else {
                        call(s, "onMapClick", ClassParameter.from(int.class, (int) x), ClassParameter.from(int.class, (int) y),
                                ClassParameter.from(double.class, p[0]), ClassParameter.from(double.class, p[1]));
                    }
                }
                break;
            default:
                break;
        }
    }

    // ---- overlays

    @Implementation
    protected static int nativeAddOverlayRoute(long handle, long naviHandle, String routeId) {
        MapState s = state(handle);
        RouteRegistry.Route route = RouteRegistry.get(routeId);
        if (s == null || route == null) {
            return 0;
        }
        return put(s, 0, "route", route.points, 20);
    }

    @Implementation
    protected static boolean nativeUpdateOverlayRoute(long handle, int id, boolean visible, boolean active, int segPos,
            double lng, double lat, boolean showArrow, boolean showLabel) {
        return setVisible(handle, id, visible);
    }

    @Implementation
    protected static boolean nativeUpdateOverlayRouteGuideLine(long handle, int id, boolean visible, double startX,
            double startY, double endX, double endY) {
        MapState s = state(handle);
        return s != null && s.overlays.containsKey(id);
    }

    @Implementation
    protected static boolean setLineStyle(long handle, int id, int a, int b, int c, int d, int e, int f) {
        MapState s = state(handle);
        return s != null && s.overlays.containsKey(id);
    }

    @Implementation
    protected static boolean setHighLightLineStyle(long handle, int id, int a, int b, int c, int d, int e, int f, int g,
            int h, int i, int j, int k, int l, int m, int n, int o, int p) {
        MapState s = state(handle);
        return s != null && s.overlays.containsKey(id);
    }

    @Implementation
    protected static int updateMarkerBitmap(long handle, int id, boolean visible, int minLevel, int maxLevel, int zIndex,
            boolean zIndexChanged, double lng, double lat, String imagePath, Bitmap bitmap, boolean iconChanged,
            boolean autoDpi, float anchorX, float anchorY, MarkerLevelScale levelScale, String title,
            boolean collision, int touchSize, double weight, boolean showImage, float alpha, float rotate) {
        return marker(handle, id, visible, lng, lat, touchSize);
    }

    @Implementation
    protected static int updateMarker(long handle, int id, boolean visible, int minLevel, int maxLevel, int zIndex,
            boolean zIndexChanged, double lng, double lat, String imagePath, float anchorX, float anchorY,
            MarkerLevelScale levelScale, String title, boolean collision, int touchSize, double weight,
            boolean showImage, float alpha, float rotate) {
        return marker(handle, id, visible, lng, lat, touchSize);
    }

    @Implementation
    protected static int updateMarkerText(long handle, int id, float anchorX, float anchorY, int a, int b, int c,
            int d, int e, int f, int g, int h, int i, int j, int k) {
        return id;
    }

    @Implementation
    protected static int updatePolygon(long handle, int id, boolean visible, int zIndex, float[] pts, int a, int b,
            int c, int d, int e, int f, int g, int h, int i) {
        return line(handle, id, visible, "polygon", pts);
    }

    @Implementation
    protected static int updatePolyline(long handle, int id, boolean visible, int zIndex, float[] points, int a, int b,
            int c, int d, int width, boolean autoWidth, boolean arrow, boolean dash, float dashLen, float gapLen) {
        return line(handle, id, visible, "polyline", points);
    }

    @Implementation
    protected static int updateAirLine(long handle, int id, boolean visible, int zIndex, double lng, double lat,
            int r, int g, int b, int a, int width) {
        return point(handle, id, visible, "airline", lng, lat);
    }

    @Implementation
    protected static int updateScaleRuler(long handle, int id, int left, int bottom, int zOrder, float fontSize,
            boolean enable) {
        MapState s = state(handle);
        return s == null ? 0 : put(s, id, "scaleRuler", new ArrayList<double[]>(), 0);
    }

    @Implementation
    protected static int updateMycompassBitmap(long handle, int id, Bitmap bitmap, boolean autoDpi) {
        return id;
    }

    @Implementation
    protected static int updateCompass(long handle, int id, boolean visible, int zOrder, int left, int top, int right,
            int bottom, int rotate, int duration, int displayType, String imagePath, Bitmap bitmap, boolean autoDpi) {
        MapState s = state(handle);
        return s == null ? 0 : put(s, id, "compass", new ArrayList<double[]>(), 0);
    }

    @Implementation
    protected static int updateMylocation(long handle, int id, boolean visible, double lng, double lat,
            float direction, float accuracy, int mode, boolean enableDirection, boolean showCompass, boolean showAccuracy) {
        MapState s = state(handle);
        if (s == null) {
            return 0;
        }
        int got = point(handle, id, visible, "mylocation", lng, lat);
        s.overlays.get(got).touchSize = 30;
        return got;
    }

    @Implementation
    protected static int updateMylocationPosition(long handle, int id, double lng, double lat, float accuracy,
            float direction, float compass) {
        return point(handle, id, true, "mylocation", lng, lat);
    }

    @Implementation
    protected static int updateMylocationBitmap(long handle, int id, Bitmap bitmap, boolean autoDpi) {
        return id;
    }

    @Implementation
    protected static int updateMylocationAccuracyStyle(long handle, int id, int a, int b, int c, int d, float e, int f,
            int g, int h, int i) {
        return id;
    }

    @Implementation
    protected static int updateMylocationCompass(long handle, int id, float direction) {
        return id;
    }

    @Implementation
    protected static int updateMylocationGuideLine(long handle, int id, boolean show, double lng, double lat, int r,
            int g, int b, int a) {
        return id;
    }

    @Implementation
    protected static int updateMylocationGuideArcStyle(long handle, int id, boolean show, int radius, int a, int b,
            int c, int d, int e, int f, int g, int h) {
        return id;
    }

    @Implementation
    protected static int updateGround(long handle, int id, boolean visible, boolean collision, int zIndex,
            boolean zIndexChanged, double lng, double lat, int width, int height, Bitmap image, boolean imageChanged,
            float transparency, float anchorX, float anchorY) {
        return point(handle, id, visible, "ground", lng, lat);
    }

    @Implementation
    protected static int updateCircle(long handle, int id, boolean visible, int zIndex, double lng, double lat,
            float radius, int a, int b, int c, int d, int e, int f, int g, int h, int i) {
        MapState s = state(handle);
        if (s == null) {
            return 0;
        }
        double[] center = {lng, lat};
        List<double[]> pts = new ArrayList<>();
        pts.add(Geo.offset(center, -radius, -radius));
        pts.add(Geo.offset(center, radius, radius));
        int got = put(s, id, "circle", pts, 0);
        s.overlays.get(got).visible = visible;
        return got;
    }

    @Implementation
    protected static int updateRticLine(long handle, int id, boolean visible, int minLevel, int zIndex, float[] pts,
            int[] colors, float width, boolean autoWidth, boolean shapesChanged) {
        return line(handle, id, visible, "rtic", pts);
    }

    @Implementation
    protected static int updateRoadSign(long handle, int id, boolean visible, int zIndex, double lng, double lat,
            String text) {
        return point(handle, id, visible, "roadSign", lng, lat);
    }

    @Implementation
    protected static int getRoadSignSegment(long handle, int id, RoadSign.RoadSignSegment segment) {
        return 0;
    }

    @Implementation
    protected static void setMarkerAnimatTo(long handle, int id, double lng, double lat, long duration, boolean slerp) {
        point(handle, id, true, "marker", lng, lat);
        MapState s = state(handle);
        if (s != null) {
            call(s, "onOverlayActionFinished", ClassParameter.from(int.class, id));
        }
    }

    @Implementation
    protected static int startMarkerAnimate(long handle, int id, boolean visible, int actionType, int duration) {
        return id;
    }

    @Implementation
    protected static void stopMarkerAnimate(long handle, int id, int duration) {
    }

    @Implementation
    protected static boolean removeOverlay(long handle, int id) {
        MapState s = state(handle);
        return s != null && s.overlays.remove(id) != null;
    }

    @Implementation
    protected static LatLngBounds getOverlayBound(long handle, int id) {
        MapState s = state(handle);
        Overlay o = s == null ? null : s.overlays.get(id);
        if (o == null || o.bound == null) {
            return null;
        }
        return new LatLngBounds(o.bound[3], o.bound[2], o.bound[1], o.bound[0]);
    }

    /** The overlays of a map, for what a test reads back (kind, visibility, points). */
    static List<Overlay> overlays(long handle) {
        MapState s = state(handle);
        return s == null ? new ArrayList<Overlay>() : new ArrayList<>(s.overlays.values());
    }

    private static int marker(long handle, int id, boolean visible, double lng, double lat, int touchSize) {
        MapState s = state(handle);
        if (s == null) {
            return 0;
        }
        int got = point(handle, id, visible, "marker", lng, lat);
        s.overlays.get(got).touchSize = touchSize;
        return got;
    }

    private static int point(long handle, int id, boolean visible, String kind, double lng, double lat) {
        MapState s = state(handle);
        if (s == null) {
            return 0;
        }
        List<double[]> pts = new ArrayList<>();
        pts.add(new double[]{lng, lat});
        int got = put(s, id, kind, pts, 0);
        s.overlays.get(got).visible = visible;
        return got;
    }

    private static int line(long handle, int id, boolean visible, String kind, float[] lngLat) {
        MapState s = state(handle);
        if (s == null) {
            return 0;
        }
        List<double[]> pts = new ArrayList<>();
        if (lngLat != null) {
            for (int i = 0; i + 1 < lngLat.length; i += 2) {
                pts.add(new double[]{lngLat[i], lngLat[i + 1]});
            }
        }
        int got = put(s, id, kind, pts, 20);
        s.overlays.get(got).visible = visible;
        return got;
    }

    private static boolean setVisible(long handle, int id, boolean visible) {
        MapState s = state(handle);
        Overlay o = s == null ? null : s.overlays.get(id);
        if (o == null) {
            return false;
        }
        o.visible = visible;
        return true;
    }

    /** Stores the geometry under id, or under a new id when id is 0 (or unknown). */
    private static int put(MapState s, int id, String kind, List<double[]> points, int touchSize) {
        Overlay o = id > 0 ? s.overlays.get(id) : null;
        if (o == null) {
            o = new Overlay(kind);
            id = id > 0 ? id : s.nextId++;
            s.overlays.put(id, o);
        }
        if (!points.isEmpty()) {
            o.points = new ArrayList<>(points);
            double minLng = Double.MAX_VALUE, minLat = Double.MAX_VALUE, maxLng = -Double.MAX_VALUE, maxLat = -Double.MAX_VALUE;
            for (double[] p : points) {
                minLng = Math.min(minLng, p[0]);
                maxLng = Math.max(maxLng, p[0]);
                minLat = Math.min(minLat, p[1]);
                maxLat = Math.max(maxLat, p[1]);
            }
            o.bound = new double[]{minLng, minLat, maxLng, maxLat};
        }
        if (touchSize > 0) {
            o.touchSize = touchSize;
        }
        return id;
    }

    /** Overlays under the screen point, topmost (latest) first. */
    private static int[] hitTest(MapState s, float x, float y) {
        List<Integer> hits = new ArrayList<>();
        for (Map.Entry<Integer, Overlay> e : s.overlays.entrySet()) {
            Overlay o = e.getValue();
            if (!o.visible || o.points.isEmpty() || o.touchSize <= 0) {
                continue;
            }
            double best = Double.MAX_VALUE;
            double[] prev = null;
            for (double[] p : o.points) {
                double[] q = toScreen(s, p[0], p[1]);
                best = Math.min(best, prev == null ? Math.hypot(q[0] - x, q[1] - y) : segmentDistance(prev, q, x, y));
                prev = q;
            }
            if (best <= o.touchSize) {
                hits.add(0, e.getKey());
            }
        }
        int[] out = new int[hits.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = hits.get(i);
        }
        return out;
    }

    private static double segmentDistance(double[] a, double[] b, float x, float y) {
        double dx = b[0] - a[0], dy = b[1] - a[1];
        double len2 = dx * dx + dy * dy;
        double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((x - a[0]) * dx + (y - a[1]) * dy) / len2));
        return Math.hypot(a[0] + t * dx - x, a[1] + t * dy - y);
    }

    // ---- camera helpers

    private static float zoomOf(long handle) {
        MapState s = state(handle);
        return s == null ? 0 : s.zoom;
    }

    private static void zoomTo(long handle, float level) {
        MapState s = state(handle);
        if (s == null) {
            return;
        }
        s.zoom = clamp(s, level);
        changed(s, GRADE);
    }

    private static float clamp(MapState s, float zoom) {
        return Math.max(s.minZoom, Math.min(s.maxZoom, zoom));
    }

    private static void fitBounds(MapState s, double lng1, double lat1, double lng2, double lat2, int left, int top,
            int right, int bottom) {
        if (s == null) {
            return;
        }
        double west = Math.min(lng1, lng2), east = Math.max(lng1, lng2);
        double south = Math.min(lat1, lat2), north = Math.max(lat1, lat2);
        int[] v = viewport(s);
        double w = Math.max(1, v[0] - left - right);
        double h = Math.max(1, v[1] - top - bottom);
        double spanX = Math.max(1e-9, mercX(east) - mercX(west));
        double spanY = Math.max(1e-9, mercY(south) - mercY(north));
        double size = Math.min(w / spanX, h / spanY);
        float zoom = (float) (Math.log(size / (256 * s.density)) / Math.log(2));
        s.zoom = clamp(s, zoom);
        // centre of the padded area on the bounds' centre
        double cx = (mercX(west) + mercX(east)) / 2;
        double cy = (mercY(south) + mercY(north)) / 2;
        double sizeNow = worldSize(s);
        double[] c = center(s);
        double padCx = left + w / 2, padCy = top + h / 2;
        cx -= (padCx - c[0]) / sizeNow;
        cy -= (padCy - c[1]) / sizeNow;
        s.lng = lngOf(cx);
        s.lat = latOf(cy);
        s.rotate = 0;
        changed(s, BOUND);
    }

    private static int[] viewport(MapState s) {
        if (s.viewportW > 0 && s.viewportH > 0) {
            return new int[]{s.viewportW, s.viewportH};
        }
        View view = null;
        try {
            view = s.ctrl.getSurfaceView();
        } catch (RuntimeException e) {
            // no view yet
        }
        if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            return new int[]{view.getWidth(), view.getHeight()};
        }
        DisplayMetrics dm = android.content.res.Resources.getSystem().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    private static double[] center(MapState s) {
        int[] v = viewport(s);
        return new double[]{v[0] * s.offsetX, v[1] * s.offsetY};
    }

    private static double worldSize(MapState s) {
        return 256 * s.density * Math.pow(2, s.zoom);
    }

    static double mercX(double lng) {
        return (lng + 180) / 360;
    }

    static double mercY(double lat) {
        double phi = Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, lat)));
        return (1 - Math.log(Math.tan(phi) + 1 / Math.cos(phi)) / Math.PI) / 2;
    }

    static double lngOf(double x) {
        return x * 360 - 180;
    }

    static double latOf(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    private static double[] toScreen(MapState s, double lng, double lat) {
        double size = worldSize(s);
        double dx = (mercX(lng) - mercX(s.lng)) * size;
        double dy = (mercY(lat) - mercY(s.lat)) * size;
        double r = Math.toRadians(s.rotate);
        double rx = dx * Math.cos(r) - dy * Math.sin(r);
        double ry = dx * Math.sin(r) + dy * Math.cos(r);
        double[] c = center(s);
        return new double[]{c[0] + rx, c[1] + ry};
    }

    private static double[] toWorld(MapState s, double x, double y) {
        double[] c = center(s);
        double rx = x - c[0], ry = y - c[1];
        double r = -Math.toRadians(s.rotate);
        double dx = rx * Math.cos(r) - ry * Math.sin(r);
        double dy = rx * Math.sin(r) + ry * Math.cos(r);
        double size = worldSize(s);
        return new double[]{lngOf(mercX(s.lng) + dx / size), latOf(mercY(s.lat) + dy / size)};
    }

    // ---- callbacks

    private static void changed(MapState s, int reason) {
        changedOnly(s);
        finish(s, reason);
    }

    private static void changedOnly(MapState s) {
        call(s, "onCameraChanged");
    }

    private static void finish(MapState s, int reason) {
        call(s, "onCameraChangeFinish", ClassParameter.from(int.class, reason));
    }

    private static void call(MapState s, String method, ClassParameter<?>... args) {
        ReflectionHelpers.callInstanceMethod(s.ctrl, method, args);
    }
}
