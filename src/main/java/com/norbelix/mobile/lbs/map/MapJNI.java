/*
 * Declares the Java side of the native map engine. Every member is a static native method whose
 * body lives in the "qhappmap" library, which the static block loads when the class is first
 * initialized. Most methods take a long handle as their first argument, and nativeCreateInstance
 * is the only one that returns a long. The class has package access, so only code in this package
 * can call it; MapView and Marker are among the callers. Void methods that take an object or array
 * can hand a result back only through that argument.
 */
package com.norbelix.mobile.lbs.map;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.model.LatLngBounds;

class MapJNI {
	static {
		// The load runs once, during class initialization, before any native method here can be
		// bound. An Exception thrown by QHAppFactory.loadLibrary is only printed, and class
		// initialization still completes.
		try {
			QHAppFactory.loadLibrary("qhappmap");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The bounds are given as a minimum corner and then a maximum corner, each with longitude
	 * before latitude, followed by an int style.
	 */
	static native void takeBundSnapshot(long handle, double minlongitude,
			double minlatitude, double maxlongitude, double maxlatitude,
			int style);

	static native void takeRectSnapshot(long handle, int left, int top,
			int right, int bottom);

	/**
	 * cancelRectSnapshot takes only the handle, so it has no rectangle to match against a
	 * particular takeRectSnapshot call.
	 */
	static native void cancelRectSnapshot(long handle);

	static native void takeSnapshot(long handle);

	/**
	 * nativeCreateInstance is the only call here that returns a long. nativeReleaseInstance below
	 * takes the same application handle together with a map handle, so the caller has to keep both
	 * values.
	 */
	static native long nativeCreateInstance(long appHandle, MapCtrl mapmc,
			float dpi, int ppi, double mMapBound,
			double mPrepareForRendersBound, float f, String randomUUID,
			String randomUUID2);

	// jni
	static native void nativeReleaseInstance(long appHandle, long handle);

	/**
	 * nativeBind and nativeUnbind take the same pair of long arguments, handle first and mapHandle
	 * second.
	 */
	static native void nativeBind(long handle, long mapHandle);

	static native void nativeUnbind(long handle, long mapHandle);

	static native void nativeRenderFrame(long handle);

	/**
	 * The route is passed both as a long routeHandle and as a JSON string, and the call returns an
	 * int.
	 */
	static native int nativeAddOverlayRoute(long handle, long routeHandle,
			String jsonRoute);

	static native void initContext(long appHandle);

	static native void releaseContext(long appHandle);

	static native void nativeSetViewport(long handle, int left, int top,
			int right, int bottom);

	/**
	 * The three arrays and count are passed through as they are; nothing at this level checks that
	 * count fits the array lengths.
	 */
	static native void nativeOnTouch(long handle, int action, int[] ids,
			float[] xs, float[] ys, int count);

	static native void nativeZoomIn(long handle);

	static native void nativeZoomOut(long handle);

	/**
	 * scaleTo takes a float delta plus integer x and y, while offset below takes only integer x
	 * and y.
	 */
	static native void scaleTo(long handle, float delta, int x, int y);

	static native void offset(long handle, int x, int y);

	static native void moveToBoundWithPadding(long handle, double west,
			double south, double east, double north, int left, int top,
			int right, int bottom, int duration);

	/**
	 * moveTo takes latitude before longitude. moveToBound and moveToBoundWithPadding take west,
	 * south, east, north, which puts longitude first. All of these are doubles, so a swapped pair
	 * compiles without any warning.
	 */
	static native void moveTo(long handle, double lat, double lng, int zoom,
			int pitch, int rotate, int duration);

	static native void moveToBound(long handle, double west, double south,
			double east, double north, int duration);

	static native void rotateTo(long handle, int offsetX, int offsetY,
			float aninmation, int duration);

	static native void pitchTo(long handle, float angle, int duration);

	static native void setTrafficStateEnabled(long handle, boolean enable);

	static native void setBuildingsEnabled(long handle, boolean enable);

	static native void setTrafficEventEnabled(long handle, boolean enable);

	static native void setZoomCenterEnabled(long handle, boolean enable);

	static native void setTrafficStateFreq(long handle, int time);

	static native void setTrafficEventFreq(long handle, int time);

	static native void rotateToCamera(long handle, float angle, int duration,
			boolean animation);

	static native void setCopyRight(long handle, boolean enable, int horiMargin,
			int vertMargin, int crScribeFontSize, String crScribeAtop);

	static native void setLogoPosition(long handle, boolean enable, int pos);

	static native void setLogoMargin(long handle, int x, int y, int width,
			int height);

	static native void setSkyHeight(long handle, int height);

	static native void setCustomMap(long handle, String name);

	static native void changeStyle(long handle, String id, String style);

	/**
	 * MapView.onResume passes 0 here and MapView.onPause passes 1, after the GL view's own resume
	 * or pause.
	 */
	static native void changeMode(long handle, int mode);

	/**
	 * MapView.onResume sends this on every resume with the value of MapCtrl.isNavigateState, so
	 * the native flag is refreshed whenever the map comes back.
	 */
	static native void setNaviMode(long handle, boolean naviMode);

	static native void fade(long handle, int fadeType, boolean enabled,
			int duration);

	static native void setCameraOffset(long handle, float offsetX,
			float offsetY, int duration);

	static native void setMapScaleLimit(long handle, int minScale, int maxScale);

	static native void setScrollGesturesEnabled(long handle, boolean enabled);

	static native void setRotateGesturesEnabled(long handle, boolean enabled);

	static native void setZoomGesturesEnabled(long handle, boolean enabled);

	static native void setOverlookingGesturesEnabled(long handle,
			boolean enabled);

	/**
	 * getCameraOffset and getCameraMapRect return void, so any result reaches Java only through
	 * the object the caller allocates and passes in.
	 */
	static native void getCameraOffset(long handle, MapRectPoint.MapCameraOffset offset);

	static native void getCameraMapRect(long handle, MapRectPoint rectPoint);

	static native void clearMapCache(long handle);

	/**
	 * Like the two calls above, getCameraPosition can report only through the CameraPosition
	 * argument.
	 */
	static native void getCameraPosition(long handle,
			CameraPosition mapApoCameraPosition);

	static native String getMapStyle(long handle);

	/**
	 * getDistance takes no handle, so it does not depend on any map instance. Each point is given
	 * latitude first, then longitude.
	 */
	static native double getDistance(double lat1, double lng1, double lat2,
			double lng2);

	/**
	 * screenToWorld builds and returns a LatLng. worldToScreen returns void, so it reports only
	 * through the caller's Point, and wgs84ToMap can hand results back only through the caller's
	 * xy array.
	 */
	static native LatLng screenToWorld(long handle, int x, int y);

	static native void worldToScreen(long handle, double x, double y, Point point);

	static native void wgs84ToMap(long handle, double[] xy);

	/**
	 * isPtInScreen and isPtInFrustum take the same double x and y and each return a boolean.
	 */
	static native boolean isPtInScreen(long handle, double x, double y);

	static native boolean isPtInFrustum(long handle, double x, double y);

	static native LatLngBounds getOverlayBound(long handle, int id);

	static native void setCompassMode(long handle, int compassMode);

	// ---- map
	// ---------------------------------------------------------------------------

	static native int getEventStyle(long handle, int x, int y, int touchSize);

	/**
	 * An overlay is named only by its int id, which is also the second argument of the update
	 * methods below.
	 */
	static native boolean removeOverlay(long handle, int id);

	// ---- update overlay
	// --------------------------------------------------------------------------------#
	static native int updateMarkerBitmap(long handle, int id, boolean markershow,
			int markerPrior, int styleId, int markerId, boolean clickable,
			double lng, double lat, String markerTitle, Bitmap bitmap,
			boolean showImage, boolean perspective, float anchorX, float anchorY,
			MarkerLevelScale levelScale, String markerData, boolean flat,
			int labelMode, double weight, boolean freeLabel, float rotate,
			float alpha);

	/**
	 * updateMarker has the same leading arguments as updateMarkerBitmap, including longitude
	 * before latitude. It has no Bitmap, perspective or flat parameter, and its showImage comes
	 * later in the list. With this many same-typed parameters, the compiler cannot catch a
	 * reordering.
	 */
	static native int updateMarker(long handle, int id, boolean markershow,
			int markerPrior, int styleId, int markerId, boolean clickable,
			double lng, double lat, String markerTitle, float anchorX,
			float anchorY, MarkerLevelScale levelScale, String markerData,
			boolean showImage, int labelMode, double weight, boolean freeLabel,
			float rotate, float alpha);

	static native int updateMarkerText(long handle, int id, float anchorX,
			float anchorY, int textColor, int outlineColor, int size,
			int labelMode, int labelWeight, int width, int height,
			int backGroundColor, int borderColor, int strokeWidth,
			int cornorType);

	/**
	 * updatePolygon and updatePolyline take their coordinates as one float array. updateRticLine
	 * also takes an explicit PointCount next to its array.
	 */
	static native int updatePolygon(long handle, int id, boolean polygonShow,
			int prior, float[] pts, int fillColor, int strokeColor, int legindex,
			int szPtnPat, int nWidth, int GlowRadius, int startcap, int endcap,
			int overlayId);

	static native int updatePolyline(long handle, int id, boolean polylineshow,
			int polylinePrior, float[] points, int polylineColor,
			int polylineWidth, int polylineDashLen, int arrowInterval,
			int arrowRotate, boolean dash, boolean arrow, boolean showBorder,
			float overlayId, float nGlowRadius);

	static native int updateAirLine(long handle, int id, boolean airlineshow,
			int airlinePrior, double startlng, double startlat, int startColor,
			int startWidth, int endColor, int endWidth, int airlineOverlayId);

	/**
	 * SuppressWarnings("unused") here and on updateCompass, nativeUpdateOverlayRoute and
	 * nativeUpdateOverlayRouteGuideLine only silences the unused-member warning. It has no effect
	 * on how the native symbol is bound.
	 */
	@SuppressWarnings("unused")
	static native int updateScaleRuler(long handle, int id, int left, int bottom,
			int zOrder, float fontSize, boolean scaleRulerEnable);

	static native int updateMycompassBitmap(long handle, int id, Bitmap bitmap,
			boolean compassEnable);

	@SuppressWarnings("unused")
	static native int updateCompass(long handle, int id, boolean compassEnable,
			int zOrder, int left, int top, int right, int bottom, int rotate,
			int duration, int displayType, String compassData, Bitmap bitmap,
			boolean userBitmap);

	static native int updateMylocation(long handle, int id,
			boolean mylocationshow, double lng, double lat,
			float nMatricCenterX, float nMatricCenterY, int nMatricRotateAngle,
			boolean animation, boolean camera, boolean locationaccuraryshow);

	static native int updateMylocationPosition(long handle, int id, double lat,
			double lng, float nMatricCenterX, float nMatricCenterY,
			float nMatricRotateAngle);

	static native int updateMylocationBitmap(long handle, int id, Bitmap bitmap,
			boolean animation);

	static native int updateMylocationAccuracyStyle(long handle, int id,
			int fillColor, int colorframe, int drawtype, int linewidth,
			float alpha, int pattern, int groudWidth, int cornorType,
			int cornorWidth);

	static native int updateMylocationCompass(long handle, int id,
			float ndirectionAngle);

	static native int updateMylocationGuideLine(long handle, int id,
			boolean switchInfo, double longtitude, double latitude,
			int offsetX, int offsetY, int cx, int cy);

	static native int updateMylocationGuideArcStyle(long handle, int id,
			boolean switchflag, int fillcolor, int frameColor, int drawType,
			int nWidth, int baseAngle, int spanAngle, int locLayer,
			int textLayer, int prior);

	static native void setScaleRuler(long handle, boolean enable);

	@SuppressWarnings("unused")
	static native boolean nativeUpdateOverlayRoute(long handle, int id,
			boolean visible, boolean focus, int focusStyle, double arrowScale,
			double lineWidth, boolean isDashedline, boolean hasShow3dMap);

	@SuppressWarnings("unused")
	static native boolean nativeUpdateOverlayRouteGuideLine(long handle, int id,
			boolean visible, double startX, double startY, double endX,
			double endY);

	static native int updateGround(long handle, int id, boolean visible,
			boolean clickable, int prior, boolean repeat, double left,
			double bottom, int right, int top, Bitmap cb, boolean transparent,
			float mIsClickX, float mIsClickY, float alpha);

	static native boolean setLineStyle(long handle, int id, int colorFill,
			int colorBorder, int widthFill, int widthBorder, int cornorTypeFill,
			int cornorTypeBorder);

	static native boolean setHighLightLineStyle(long handle, int id, int boxColor,
			int boxWitdh, int cap, int join, int miterLimit, int chunkColor,
			int chunkLength, int gapsColor, int gapsLength, int pattern,
			int radius, int blurStyle, int zIndex, int highlightZIndex,
			int fade, int fadeDuration);

	static native int updateCircle(long handle, int id, boolean visible,
			int prior, double centerPosX, double centerPosY, float radius,
			int fillColor, int strokeColor, int strokeWidth, int cap,
			int legIndex, int gapsColor, int gapsLength, int icon, int insertIcon);

	static native int updateRticLine(long handle, int id, boolean Visible,
			int Prior, int PointCount, float[] pts, int[] bodyColor,
			float LinePattern, boolean bFollowPath, boolean bShowLocColor);

	/**
	 * getStyleImage is the only method here that returns a byte array.
	 */
	static native byte[] getStyleImage(long handle, int styleId, int key);

	static native int updateRoadSign(long handle, int id, boolean Visible,
			int StyleId, double Lng, double Lat, String szText);

	static native int getRoadSignSegment(long handle, int id,
			RoadSign.RoadSignSegment roadSignSegment);

	/**
	 * Takes longitude before latitude and a long duration, while startMarkerAnimate and
	 * stopMarkerAnimate take int durations.
	 */
	static native void setMarkerAnimatTo(long handle, int id, double longitude,
			double latitude, long duration, boolean slerp);

	/**
	 * Marker.startMarkerAnimate passes true for Visible and the marker's actionType, which
	 * defaults to QACTION_MARKER_UP (1). It also casts its long duration to int, so 3000000000L
	 * arrives as -1294967296.
	 */
	static native int startMarkerAnimate(long handle, int id, boolean Visible,
			int actionType, int duration);

	/**
	 * Marker.stopAnimate passes 0 as the duration.
	 */
	static native void stopMarkerAnimate(long handle, int id, int duration);

}
