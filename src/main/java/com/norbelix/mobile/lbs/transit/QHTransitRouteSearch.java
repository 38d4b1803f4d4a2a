/*
 * Builds route-query URLs for transit, train and plane trips, fetches each one on a background
 * AsyncTask, parses the JSON reply into a QHTransitRouteResult tree, and passes it to the
 * registered listener on the UI thread with an error code. Each trip kind keeps its own task
 * field, so starting a new request of one kind cancels only the pending request of that kind. All
 * instances share the static server choice. The parse methods run top-down (result, route,
 * segment, then walk, bus or driving item), and most of them turn a JSON failure into null or a
 * partial list.
 */
package com.norbelix.mobile.lbs.transit;

import android.os.AsyncTask;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import com.norbelix.mobile.lbs.model.LatLng;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QHTransitRouteSearch {

	public static int kLongTransitLeaveEarly = 1;
	public static int kLongTransitArriveEarly = 3;

	public static int kTransitPolicyLessTime = 0; // 时间短
	public static int kTransitPolicyLessInterchange = 2; // 换乘少
	public static int kTransitPolicyLessWalk = 3; // 少步行
	public static int kTransitPolicyNoSubway = 5; // 不乘地铁

	public static int kLongTransitLessTime = 0;

	/**
	 * Error codes passed to the listener. onHttpResult uses the literals 0, 30 and 31, so these
	 * values must stay in step with it.
	 */
	public static int kTransitErrorNone = 0;
	/**
	 * 请求失败
	 */
	public static int kTransitErrorRequest = 30;
	/**
	 * 无可用路线
	 */
	public static int kTransitErrorRoute = 31;

	public interface OnTransitRouteListener {
		public void onTransitRouteResult(QHTransitRouteResult result, int error);
	}

	/**
	 * Stays null until setListener is called. A reply that arrives while it is null is parsed and
	 * then dropped.
	 */
	private OnTransitRouteListener listener = null;

	public void setListener(OnTransitRouteListener listener) {
		this.listener = listener;
	}

	private static String prodBaseUrl = "https://api.routes.example/route?sid=7003&output=json&";
	private static String testBaseUrl = "https://testapiserver.routes.example/route?sid=7003&output=json&";
	/**
	 * Static, so SwitchService on any instance changes the server for every instance, including
	 * requests built later by other objects.
	 */
	private static boolean useProdServer = true;

	public void SwitchService(boolean use) {
		useProdServer = use;
	}

	private RouteRequestTask transitTask = null;
	private RouteRequestTask trainTask = null;
	private RouteRequestTask planeTask = null;

	public void calculateTransitRouteWithoutShape(LatLng start, LatLng end, int strategy, Date expectedTime) {
		calculateTransitRoute(start, end, strategy, expectedTime, true);
	}

	public void calculateTransitRoute(LatLng start, LatLng end, int strategy, Date expectedTime) {
		calculateTransitRoute(start, end, strategy, expectedTime, false);
	}

	/**
	 * Coordinates are sent longitude first, e.g. start (lat 39.9, lng 116.3) becomes
	 * "from=116.3;39.9". Only the hour and minute of expectedTime are sent, in the formatter's
	 * default time zone, so 08:05 becomes "expected_time=0805" and the date is lost. Cancelling
	 * the earlier task first means AsyncTask calls its onCancelled instead of onPostExecute, so
	 * the listener hears only from the latest transit request.
	 */
	public void calculateTransitRoute(LatLng start, LatLng end, int strategy, Date expectedTime, boolean withoutShape) {
		String baseUrl = useProdServer ? prodBaseUrl : testBaseUrl;
		baseUrl += "from=";
		baseUrl += start.longitude + ";" + start.latitude;
		baseUrl += "&to=";
		baseUrl += end.longitude + ";" + end.latitude;
		baseUrl += "&strategy=";
		baseUrl += strategy;
		baseUrl += "&origin_mark=true";
		baseUrl += "&destination_mark=false";
		if (withoutShape) {
			baseUrl += "&without_shape=true";
		}
		SimpleDateFormat dateFormat = new SimpleDateFormat("HHmm");
		baseUrl += "&expected_time=" + dateFormat.format(expectedTime);
		if (transitTask != null) {
			transitTask.cancel(true);
		}
		transitTask = new RouteRequestTask();
		transitTask.execute(new String[] { baseUrl });
	}

	/**
	 * Same URL shape as calculateTransitRoute, but strategy is sent as sort_rule together with
	 * transit_type=train, and there is no without_shape option.
	 */
	public void calculateTrainRoute(LatLng start, LatLng end, int strategy, Date expectedTime) {
		String baseUrl = useProdServer ? prodBaseUrl : testBaseUrl;
		baseUrl += "from=";
		baseUrl += start.longitude + ";" + start.latitude;
		baseUrl += "&to=";
		baseUrl += end.longitude + ";" + end.latitude;
		baseUrl += "&transit_type=train";
		baseUrl += "&sort_rule=" + strategy;
		baseUrl += "&origin_mark=true";
		baseUrl += "&destination_mark=false";
		SimpleDateFormat dateFormat = new SimpleDateFormat("HHmm");
		baseUrl += "&expected_time=" + dateFormat.format(expectedTime);
		if (trainTask != null) {
			trainTask.cancel(true);
		}
		trainTask = new RouteRequestTask();
		trainTask.execute(new String[] { baseUrl });
	}

	/**
	 * Plane variant of calculateTrainRoute; only transit_type differs.
	 */
	public void calculatePlaneRoute(LatLng start, LatLng end, int strategy, Date expectedTime) {
		String baseUrl = useProdServer ? prodBaseUrl : testBaseUrl;
		baseUrl += "from=";
		baseUrl += start.longitude + ";" + start.latitude;
		baseUrl += "&to=";
		baseUrl += end.longitude + ";" + end.latitude;
		baseUrl += "&transit_type=plane";
		baseUrl += "&sort_rule=" + strategy;
		baseUrl += "&origin_mark=true";
		baseUrl += "&destination_mark=false";
		SimpleDateFormat dateFormat = new SimpleDateFormat("HHmm");
		baseUrl += "&expected_time=" + dateFormat.format(expectedTime);
		if (planeTask != null) {
			planeTask.cancel(true);
		}
		planeTask = new RouteRequestTask();
		planeTask.execute(new String[] { baseUrl });
	}

	/**
	 * The task fields are not cleared, so a later call may call cancel on a task that has already
	 * finished. That call has no effect.
	 */
	public void cancelRoutePlan() {
		if (transitTask != null) {
			transitTask.cancel(true);
		}
		if (trainTask != null) {
			trainTask.cancel(true);
		}
		if (planeTask != null) {
			planeTask.cancel(true);
		}
	}

	public void cancelTransitRoutePlan() {
		if (transitTask != null) {
			transitTask.cancel(true);
		}
	}

	public void cancelTrainRoutePlan() {
		if (trainTask != null) {
			trainTask.cancel(true);
		}
	}

	public void cancelPlaneRoutePlan() {
		if (planeTask != null) {
			planeTask.cancel(true);
		}
	}

	/**
	 * Runs on the UI thread from onPostExecute. parseResult never returns null. A null route list
	 * means the body was empty, was not valid JSON, failed mid-parse, or had count <= 0, and all
	 * of these are reported as 30. An empty list means every transit entry failed to parse or none
	 * was given, and that is reported as 31.
	 */
	private void onHttpResult(String result) {
		QHTransitRouteResult planResult = parseResult(result);
		if (listener != null) {
			int error = 0;
			if (planResult.getRouteList() == null) {
				// 请求失败
				error = 30;
			} else if (planResult.getRouteList().isEmpty()) {
				// 无可用路线
				error = 31;
			}
			listener.onTransitRouteResult(planResult, error);
		}
	}

	/**
	 * An empty body from requestText makes the JSONObject constructor throw, and the method then
	 * returns a result with no route list. setRouteList comes last, so a failure partway through
	 * leaves taxi cost or endpoints set but the list null. Missing numeric fields read through
	 * optDouble become NaN.
	 */
	private QHTransitRouteResult parseResult(String text) {
		QHTransitRouteResult result = new QHTransitRouteResult();
		try {
			JSONObject json = new JSONObject(text);
			int count = json.getInt("count");
			if (count > 0) {
				JSONObject item = json.getJSONObject("route");
				result.setTaxiCost((float) item.optDouble("taxi_cost"));
				result.setStart(parseCoord(item.getString("origin")));
				result.setEnd(parseCoord(item.getString("destination")));
				result.setType(item.optString("transit_type"));
				// 解析线路
				List<QHTransitRoute> list = new ArrayList<QHTransitRoute>();
				JSONArray transits = item.getJSONArray("transits");
				for (int i = 0; i < transits.length(); i++) {
					JSONObject transit = transits.getJSONObject(i);
					QHTransitRoute route = parseRoute(transit);
					if (route != null) {
						list.add(route);
					}
				}
				result.setRouteList(list);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * A missing origin or destination makes this return null, and parseResult then skips the
	 * route. Distance is the sum of transit and walking distance, so NaN in either field makes the
	 * total NaN. A missing segments array gives an empty segment list, not null.
	 */
	private QHTransitRoute parseRoute(JSONObject item) {
		try {
			QHTransitRoute result = new QHTransitRoute();
			result.setStart(parseCoord(item.getString("origin")));
			result.setEnd(parseCoord(item.getString("destination")));
			result.setTravelTime((float) item.optDouble("duration"));
			result.setTransitCost((float) item.optDouble("cost"));
			result.setBusStatus(item.optInt("time_limit"));
			result.setTransitDistance((float) item.optDouble("transit_distance"));
			result.setWalkDistance((float) item.optDouble("walking_distance"));
			result.setWayStations(item.optInt("way_stations"));
			result.setDistance(result.getTransitDistance() + result.getWalkDistance());

			List<QHTransitSegment> list = new ArrayList<QHTransitSegment>();
			JSONArray segments = item.optJSONArray("segments");
			for (int i = 0; segments != null && i < segments.length(); i++) {
				JSONObject segment = segments.getJSONObject(i);
				QHTransitSegment seg = parseSegment(segment);
				if (seg != null) {
					list.add(seg);
				}
			}
			result.setSegmentList(list);
			return result;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * A segment may hold walking, bus and driver parts at the same time, and each one is optional.
	 * A sub-parser that fails leaves its part null without dropping the segment. An entrance or
	 * exit object without name or location throws, and the whole segment is then dropped.
	 */
	private QHTransitSegment parseSegment(JSONObject segment) {
		try {
			QHTransitSegment result = new QHTransitSegment();
			JSONObject walking = segment.optJSONObject("walking");
			if (walking != null) {
				result.setWalk(parseWalking(walking));
			}
			JSONObject bus = segment.optJSONObject("bus");
			if (bus != null) {
				result.setTransit(parseTransit(bus));
			}
			JSONObject driver = segment.optJSONObject("driver");
			if (driver != null) {
				result.setDrivingItem(parseDriving(driver));
			}

			JSONObject entrance = segment.optJSONObject("entrance");
			if (entrance != null) {
				result.setEntraceName(entrance.getString("name"));
				result.setEntrancePoint(parseCoord(entrance.getString("location")));
			}
			JSONObject exit = segment.optJSONObject("exit");
			if (exit != null) {
				result.setExitName(exit.getString("name"));
				result.setExitPoint(parseCoord(exit.getString("location")));
			}
			return result;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Every step field is read with getString, so one step that lacks any of them makes the whole
	 * walk item null. The step's "action" goes to setTurn and "assistant_action" goes to
	 * setAction.
	 */
	private QHTransitSegment.QHWalkItem parseWalking(JSONObject walking) {
		try {
			QHTransitSegment.QHWalkItem result = new QHTransitSegment.QHWalkItem();
			result.setStart(parseCoord(walking.getString("origin")));
			result.setEnd(parseCoord(walking.getString("destination")));
			// 步行路线
			QHWalkRoute walkRoute = new QHWalkRoute();
			walkRoute.setDistance((float) walking.optDouble("distance"));
			walkRoute.setTravelTime((float) walking.optDouble("duration"));

			List<QHWalkSegment> list = new ArrayList<QHWalkSegment>();
			JSONArray segments = walking.getJSONArray("steps");
			for (int i = 0; i < segments.length(); i++) {
				JSONObject step = segments.getJSONObject(i);
				QHWalkSegment segment = new QHWalkSegment();
				segment.setDistance((float) step.optDouble("distance"));
				segment.setTravelTime((float) step.optDouble("duration"));
				segment.setInstruction(step.getString("instruction"));
				segment.setOrientation(step.getString("orientation"));
				segment.setTurn(step.getString("action"));
				segment.setAction(step.getString("assistant_action"));
				segment.setRoadName(step.getString("road"));
				segment.setPolyline(parsePolyline(step.getString("polyline")));
				list.add(segment);
			}
			walkRoute.setSegmentList(list);
			result.setWalkRoute(walkRoute);
			return result;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same structure and failure rules as parseWalking, applied to the driver object and driving
	 * types.
	 */
	private QHTransitSegment.QHDrivingItem parseDriving(JSONObject driving) {
		try {
			QHTransitSegment.QHDrivingItem result = new QHTransitSegment.QHDrivingItem();
			result.setStart(parseCoord(driving.getString("origin")));
			result.setEnd(parseCoord(driving.getString("destination")));
			// 驾车线路
			QHDrivingRoute drivingRoute = new QHDrivingRoute();
			drivingRoute.setDistance((float) driving.optDouble("distance"));
			drivingRoute.setTravelTime((float) driving.optDouble("duration"));

			List<QHDrivingSegment> list = new ArrayList<QHDrivingSegment>();
			JSONArray segments = driving.getJSONArray("steps");
			for (int i = 0; i < segments.length(); i++) {
				JSONObject step = segments.getJSONObject(i);
				QHDrivingSegment segment = new QHDrivingSegment();
				segment.setDistance((float) step.optDouble("distance"));
				segment.setTravelTime((float) step.optDouble("duration"));
				segment.setInstruction(step.getString("instruction"));
				segment.setOrientation(step.getString("orientation"));
				segment.setTurn(step.getString("action"));
				segment.setAction(step.getString("assistant_action"));
				segment.setRoadName(step.getString("road"));
				segment.setPolyline(parsePolyline(step.getString("polyline")));
				list.add(segment);
			}
			drivingRoute.setSegmentList(list);
			result.setDrivingRoute(drivingRoute);
			return result;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Never returns null. If any bus line throws a JSONException, the list holds only the lines
	 * parsed before it, and the failing line and all later ones are lost.
	 */
	private List<QHTransitSegment.QHTransitItem> parseTransit(JSONObject transit) {
		List<QHTransitSegment.QHTransitItem> list = new ArrayList<QHTransitSegment.QHTransitItem>();
		try {
			JSONArray buslines = transit.getJSONArray("buslines");
			for (int i = 0; i < buslines.length(); i++) {
				JSONObject busline = buslines.getJSONObject(i);
				QHTransitSegment.QHTransitItem result = new QHTransitSegment.QHTransitItem();
				result.setDistance((float) busline.optDouble("distance"));
				result.setTravelTime((float) busline.optDouble("duration"));
				result.setTransitCost((float) busline.optDouble("cost"));
				result.setName(busline.getString("name"));
				result.setTransitId(busline.getString("id"));
				result.setTransitType(busline.getString("type"));

				// Parses times such as "05:30" as time of day only, on the formatter's base day. A
				// bad format keeps the line but leaves both times unset.
				SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
				try {
					result.setStartTime(dateFormat.parse(busline.getString("start_time")));
					result.setEndTime(dateFormat.parse(busline.getString("end_time")));
				} catch (ParseException e) {
					e.printStackTrace();
				}

				JSONObject departureStop = busline.getJSONObject("departure_stop");
				QHTransitStation start = new QHTransitStation();
				start.setStationId(departureStop.getString("id"));
				start.setStationName(departureStop.getString("name"));
				start.setStationPoint(parseCoord(departureStop.getString("location")));
				result.setDepartureStation(start);

				JSONObject arrivalStop = busline.getJSONObject("arrival_stop");
				QHTransitStation end = new QHTransitStation();
				end.setStationId(arrivalStop.getString("id"));
				end.setStationName(arrivalStop.getString("name"));
				end.setStationPoint(parseCoord(arrivalStop.getString("location")));
				result.setArrivalStation(end);

				// Pass stations are filled only when via_num matches the length of via_stops. For
				// example, via_num 3 with two entries leaves the pass count and list unset, and
				// via_num 0 never reads via_stops.
				int count = busline.getInt("via_num");
				if (count != 0) {
					JSONArray viaStops = busline.getJSONArray("via_stops");

					// 验证数量
					if (count == viaStops.length()) {
						result.setPassStationNum(count);
						List<QHTransitStation> stations = new ArrayList<QHTransitStation>();
						for (int j = 0; j < viaStops.length(); j++) {
							JSONObject stop = viaStops.getJSONObject(j);
							QHTransitStation station = new QHTransitStation();
							station.setStationId(stop.getString("id"));
							station.setStationName(stop.getString("name"));
							station.setStationPoint(parseCoord(stop.getString("location")));
							stations.add(station);
						}
						result.setPassStations(stations);
					}
				}
				result.setPolyline(parsePolyline(busline.getString("polyline")));
				list.add(result);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	// 坐标格式为 "经度,纬度"
	private LatLng parseCoord(String coord) {
		// "116.40,39.90" yields LatLng(lat 39.90, lng 116.40), and extra parts after the second
		// are ignored. A string without a comma returns null. A non-numeric part throws
		// NumberFormatException, which the callers' JSONException handlers do not catch.
		String[] items = coord.split(",");
		if (items.length < 2) {
			return null;
		}
		double lng = Double.parseDouble(items[0]);
		double lat = Double.parseDouble(items[1]);
		return new LatLng(lat, lng);
	}

	private List<LatLng> parsePolyline(String polyline) {
		// Points are separated by ';', so "1,2;3,4" gives two points. Any piece without a comma is
		// stored as a null element, and an empty string gives a list with one null.
		String[] segments = polyline.split(";");
		List<LatLng> list = new ArrayList<LatLng>();
		for (int i = 0; i < segments.length; i++) {
			list.add(parseCoord(segments[i]));
		}
		return list;
	}

	/**
	 * Takes one URL in params[0]. doInBackground runs off the main thread, and onPostExecute hands
	 * the body to onHttpResult on the UI thread only if the task was not cancelled.
	 */
	final class RouteRequestTask extends AsyncTask<String, Object, String> {
		@Override
		protected final String doInBackground(String... params) {
			return requestText(params);
		}

		@Override
		protected final void onPostExecute(String result) {
			onHttpResult(result);
		}

		@Override
		protected final void onCancelled() {
			super.onCancelled();
		}

		/**
		 * The status comes back through the one-element array. Any status other than 200, or any
		 * exception, yields "", which parseResult later turns into a failed result. The bytes are
		 * decoded with the platform default charset.
		 */
		private String requestText(String... params) {
			String result = "";
			try {
				String url = params[0];
				int[] status_code = new int[1];
				boolean useGzip = true;
				byte[] data = QHAppFactory.readEntireBinary(status_code, url, useGzip);
				if (status_code[0] == 200) {
					result = new String(data);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return result;
		}
	}
}
