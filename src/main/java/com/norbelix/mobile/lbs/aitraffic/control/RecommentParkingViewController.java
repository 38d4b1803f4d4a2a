/*
 * Finds up to three parking places near the navigation destination, keeps them as markers and lets
 * the user pick one from a swipeable panel. startSearchDestParkings queries nearby parking around
 * the destination. onSearchNearby sorts the hits by distance, drops an entry lying exactly on the
 * destination, rebuilds the markers and decides whether the parking icon shows. Tapping the icon
 * or a marker inflates the panel, and its gallery selection highlights the matching marker; a
 * 10-second timer, restarted on each selection, closes the panel. setParkingIcon and onBeginLayout
 * must run first, because the search callback and the panel code use the icon and the inflater.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.location.Location;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.manager.NaviManager;
import com.norbelix.mobile.lbs.control.ViewController;
import com.norbelix.mobile.lbs.map.BitmapDescriptorFactory;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.Marker;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.navi.QHGuideInfo;
import com.norbelix.mobile.lbs.search.Search;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class RecommentParkingViewController extends ViewController<RelativeLayout> implements View.OnClickListener, Search.SearchListener,//
		AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, MapCtrl.OnMarkerClickListener {
	private static final int DISTANCE_PARKING = 1500;
	private static final int RADIUS = 1000;
	private LayoutInflater layoutInflater;
	private View parkingIcon;
	private long lastClick;
	private int resId;
	private int parkingItemResId;
	private Gallery pathInfoContainer;
	private String formatCancel;
	private ArrayList<Marker> parkingMarkers;
	private QHGuideInfo mGuideInfo;
	/**
	 * Non-null while the panel is open; isPanelDisplaying, the icon click and reInit all read it
	 * that way.
	 */
	private CountDownTimer countDownTimer;
	private int selectPos;
	/**
	 * -2 differs from every item index and from -1, which means no highlight, so the first
	 * updateParkMarker call after a search always repaints.
	 */
	private int lastIndex = -2;
	private LinkedList<ParkingInfo> parkingInfos;
	/**
	 * Becomes true when results exist and the target distance is under 3000. It stays true until a
	 * search returns nothing.
	 */
	private boolean isParkingIconCanDisplay;
	private OnParkingOnConfirmListener onParkingOnConfirmListener;

	public void setLayoutResID(int layoutResID) {
		this.resId = layoutResID;
	}

	public void setParkingItemResID(int parkingItemResID) {
		this.parkingItemResId = parkingItemResID;
	}

	/**
	 * Moves the controller onto a new root view. With no parkings the icon is hidden. If a panel
	 * was open, it is re-inflated into the new root with the same selection and a fresh 10-second
	 * timer.
	 */
	public void reInit(View newMainView) {
		this.mainView = (RelativeLayout) newMainView;
		if (parkingInfos == null || parkingInfos.size() == 0) {
			parkingIcon.setVisibility(View.GONE);
		} else {
			if (countDownTimer != null) {
				initViews();
				addParkingItems(pathInfoContainer, parkingInfos);
				pathInfoContainer.setSelection(selectPos);
				restartCountDown();
			}
			if (isParkingIconCanDisplay) {
				parkingIcon.setVisibility(View.VISIBLE);
				parkingIcon.setOnClickListener(this);
			} else {
				parkingIcon.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Builds a fresh adapter each time, with this controller handling the confirm buttons.
	 */
	private void addParkingItems(Gallery parkingItemContainer, List<ParkingInfo> parkingInfos) {
		ParkingInfoAdapter parkingInfoAdapter = new ParkingInfoAdapter();
		parkingInfoAdapter.setParkingInfos(parkingInfos);
		parkingInfoAdapter.setOnClickListener(this);
		pathInfoContainer.setAdapter(parkingInfoAdapter);
	}

	private void searchDestParkings() {
		try {
			SearchResult.PoiInfo destination = NaviManager.getInstance().getDestination();
			if (destination == null) return;
			// Results come back through onSearchNearby, since this controller is the listener. y
			// is used as latitude and x as longitude throughout.
			Search search = new Search(mainView.getContext(), this);
			MapUtil.initSearchSignature(mainView.getContext());
			search.setLocation(destination.y, destination.x);
			search.searchNearby("停车场", destination.y, destination.x, RADIUS);
		} catch (Exception e) {
			// A failure while starting the search is only printed, and the previous parking list
			// stays in place.
			e.printStackTrace();
		}
	}

	private List<ParkingInfo> convertPoiInfoListToParkingInfoList(List<SearchResult.PoiInfo> poiInfoList, LatLng center) {
		ArrayList<ParkingInfo> parkingInfoList = new ArrayList<ParkingInfo>(poiInfoList.size());
		for (SearchResult.PoiInfo poiInfo : poiInfoList) {
			if (poiInfo.x == 0 || poiInfo.y == 0) continue;
			ParkingInfo parkingInfo = new ParkingInfo();
			parkingInfo.name = poiInfo.name;
			LatLng latLng = MapUtil.getLatLng(poiInfo);
			float[] results = new float[3];
			// results[0] is the straight-line distance in metres from the hit to the centre.
			Location.distanceBetween(latLng.latitude, latLng.longitude, center.latitude, center.longitude, results);
			parkingInfo.distance = results[0];
			parkingInfo.latLng = MapUtil.getLatLng(poiInfo);
			parkingInfoList.add(parkingInfo);
		}
		return parkingInfoList;
	}

	@Override
	public void onSearchNearby(SearchResult searchResult) {
		// An empty or missing result clears the list and hides the icon until a later search finds
		// parking.
		if (searchResult == null || searchResult.getList() == null || searchResult.getList().size() == 0) {
			if (parkingInfos != null) parkingInfos.clear();
			isParkingIconCanDisplay = false;
			parkingIcon.setVisibility(View.GONE);
			return;
		}
		SearchResult.PoiInfo destination = NaviManager.getInstance().getDestination();
		// Without a destination, the earlier list and markers are kept.
		if (destination == null) return;
		LatLng destLatLng = new LatLng(destination.y, destination.x);
		List<ParkingInfo> parkingInfoList = convertPoiInfoListToParkingInfoList(searchResult.getList(), destLatLng);
		ParkingComparator parkingComparator = new ParkingComparator();
		parkingComparator.setCenter(destLatLng);
		// Sorted by ascending distance, so index 0 is the nearest parking.
		Collections.sort(parkingInfoList, parkingComparator);
		ParkingInfo firstParking = parkingInfoList.isEmpty() ? null : parkingInfoList.get(0);
		// Only the nearest entry is checked. If it sits exactly on the destination, the
		// destination itself is a parking place and is not offered again.
		if (firstParking != null && destination.y == firstParking.latLng.latitude && destination.x == firstParking.latLng.longitude) {
			parkingInfoList.remove(0);
		}
		int maxLen = 3;
		// At most three are kept: five hits give 3, two give 2.
		int len = parkingInfoList.size() > maxLen ? maxLen : parkingInfoList.size();
		parkingInfos = new LinkedList<ParkingInfo>();
		parkingInfos.addAll(parkingInfoList.subList(0, len));
		removeAllparkingMarkers();
		parkingMarkers = new ArrayList<Marker>();
		// New markers all start unchecked, so the highlight sentinel is reset.
		lastIndex = -2;
		for (int index = 0; index < parkingInfos.size(); index++) {
			ParkingInfo parkingInfo = parkingInfos.get(index);
			Marker marker = new Marker();
			marker.setPosition(parkingInfo.latLng);
			marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.parking_unchecked));
			// Unchecked markers use z-index 65 and the checked one 66, so the selection draws on
			// top.
			marker.setzIndex(65);
			parkingMarkers.add(marker);
		}
		if (parkingIcon != null) {
			if (len == 0) {
				isParkingIconCanDisplay = false;
				parkingIcon.setVisibility(View.GONE);
			} else {
				// Results alone do not show the icon: guide info with a target distance under 3000
				// must also be present. Otherwise the display flag is left as it was.
				if (mGuideInfo != null && mGuideInfo.getTargetDist() < 3000) {
					isParkingIconCanDisplay = true;
					parkingIcon.setVisibility(View.VISIBLE);
				} else {
					parkingIcon.setVisibility(View.GONE);
				}
			}
		}
	}

	private void updateParkMarker(int currentIndex) {
		// Selecting the same item again skips repainting, and -1 paints every marker unchecked.
		// The icon resource is looked up by the name parking_checked or parking_unchecked.
		if (lastIndex == currentIndex) return;
		if (parkingMarkers != null) {
			for (int index = 0; index < parkingMarkers.size(); index++) {
				Marker marker = parkingMarkers.get(index);
				marker.setIcon(BitmapDescriptorFactory.fromResource(MapUtil.getLocalResId("parking_" + (index == currentIndex ? "checked" : "unchecked"))));
				marker.setzIndex(index == currentIndex ? 66 : 65);
			}
		}
		lastIndex = currentIndex;
	}

	private void restartCountDown() {
		if (countDownTimer != null) countDownTimer.cancel();
		// Runs 10 seconds in 1-second ticks; the ticks do nothing, and only the finish matters.
		countDownTimer = new CountDownTimer(10000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				// Nulled first so that removeItemContainer does not cancel a timer that has
				// already finished.
				countDownTimer = null;
				removeItemContainer();
			}
		};
		countDownTimer.start();
	}

	public void removeAllparkingMarkers() {
		if (parkingMarkers != null) {
			for (Marker marker : parkingMarkers) {
				marker.remove();
			}
			parkingMarkers.clear();
			// Nulling the list turns marker highlighting and marker clicks into no-ops until the
			// next search builds new markers.
			parkingMarkers = null;
		}
	}

	private void initViews() {
		// Inflates the panel layout into the root. The layout must contain the
		// parkingitem_container gallery and, for later removal, a view with id parking_panel.
		// onBeginLayout and setLayoutResID must have run first.
		layoutInflater.inflate(resId, mainView);
		pathInfoContainer = (Gallery) mainView.findViewById(R.id.parkingitem_container);
		pathInfoContainer.setGravity(Gravity.CENTER_VERTICAL);
		// Side items keep full opacity and sit edge to edge, and selection changes go to
		// onItemSelected.
		pathInfoContainer.setUnselectedAlpha(1f);
		pathInfoContainer.setSpacing(DisplayUtils.toPixel(0f));
		pathInfoContainer.setOnItemSelectedListener(this);
	}

	@Override
	public void onSearchResult(SearchResult searchResult) {
	}

	@Override
	public void onSearchBus(SearchResult searchResult) {
	}

	@Override
	public void onSearchSuggestion(SearchResult searchResult) {
	}

	@Override
	public void onSearchPoi(SearchResult searchResult) {
	}

	@Override
	public void onSearchMapDti(SearchResult searchResult) {
	}

	@Override
	public void onSearchMapPoi(SearchResult searchResult) {
	}

	@Override
	@RequiresApi(api = 16)
	public void onLightChanged(boolean light) {
		super.onLightChanged(light);
		if (light) {
			// true selects the night drawable, false the day one.
			parkingIcon.setBackground(parkingIcon.getContext().getResources().getDrawable(R.drawable.ic_parking_night));
		} else {
			parkingIcon.setBackground(parkingIcon.getContext().getResources().getDrawable(R.drawable.ic_parking_day));
		}
	}

	public interface OnParkingOnConfirmListener {
		void onConfirm(ParkingInfo info);
	}

	public static class ParkingInfo {
		public String name;
		public int index;
		public float distance;
		public LatLng latLng;
	}

	public static class ParkingInfoAdapter extends BaseAdapter {

		private List<ParkingInfo> parkingInfos;
		private View.OnClickListener onClickListener;

		@Override
		public int getCount() {
			return parkingInfos == null ? 0 : parkingInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return parkingInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ParkingInfo parkingInfo = (ParkingInfo) getItem(position);
			// Recycled rows keep their inflated layout and params, but every row is refilled
			// below. The confirm button's tag carries the item that onClick reads back.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.parking_item1, null);
				Gallery.LayoutParams layoutParams = new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, DisplayUtils.toPixel(100));
				convertView.setLayoutParams(layoutParams);
			}
			TextView nameTv = (TextView) convertView.findViewById(R.id.name);
			TextView distanceTv = (TextView) convertView.findViewById(R.id.distance);
			nameTv.setText(parkingInfo.name);
			distanceTv.setText(String.format("距终点%s", MapUtil.getDistInstr3((int) parkingInfo.distance)));
			TextView confirmBtn = (TextView) convertView.findViewById(R.id.parking_confirm);
			confirmBtn.setTag(parkingInfo);
			confirmBtn.setOnClickListener(onClickListener);
			handleIndicator(convertView, position, getCount());
			return convertView;
		}

		/**
		 * Shows a run of dots, one per item, that slides so the middle dot always marks this item.
		 * With 5 dots and 3 items, position 0 shows dots 2-4, position 1 shows dots 1-3 and
		 * position 2 shows dots 0-2.
		 */
		private void handleIndicator(View convertView, int position, int size) {
			ViewGroup indicatorContainer = (ViewGroup) convertView.findViewById(R.id.parking_indicator_container);
			int dotN = indicatorContainer.getChildCount();
			int dotStartPos = dotN / 2 - position;
			int dotEndPos = dotStartPos + size - 1;
			for (int dotIndex = 0; dotIndex < indicatorContainer.getChildCount(); dotIndex++) {
				View child = indicatorContainer.getChildAt(dotIndex);
				if (dotIndex < dotStartPos || dotIndex > dotEndPos) {
					child.setVisibility(View.GONE);
				} else {
					child.setVisibility(View.VISIBLE);
				}
			}
		}

		public List<ParkingInfo> getParkingInfos() {
			return parkingInfos;
		}

		public void setParkingInfos(List<ParkingInfo> parkingInfos) {
			this.parkingInfos = parkingInfos;
		}

		public View.OnClickListener getOnClickListener() {
			return onClickListener;
		}

		public void setOnClickListener(View.OnClickListener onClickListener) {
			this.onClickListener = onClickListener;
		}
	}

	public static class ParkingComparator implements Comparator<ParkingInfo> {

		private LatLng center;

		public LatLng getCenter() {
			return center;
		}

		public void setCenter(LatLng center) {
			this.center = center;
		}

		@Override
		public int compare(ParkingInfo parkingInfo1, ParkingInfo parkingInfo2) {
			// signum keeps small gaps from vanishing: casting a 0.4 difference straight to int
			// would give 0 and call the two items equal.
			return (int) Math.signum(parkingInfo1.distance - parkingInfo2.distance);
		}
	}

	public OnParkingOnConfirmListener getOnParkingOnConfirmListener() {
		return onParkingOnConfirmListener;
	}

	public void setOnParkingOnConfirmListener(OnParkingOnConfirmListener onParkingOnConfirmListener) {
		this.onParkingOnConfirmListener = onParkingOnConfirmListener;
	}

	/**
	 * Stores the latest guide info. Once the icon has been allowed it stays visible; otherwise it
	 * is allowed when parkings exist and the target distance is under 3000.
	 */
	public void onGuideInfo(QHGuideInfo mGuideInfo) {
		this.mGuideInfo = mGuideInfo;
		if (isParkingIconCanDisplay) {
			parkingIcon.setVisibility(View.VISIBLE);
			parkingIcon.setOnClickListener(this);
		} else if (parkingInfos != null && parkingInfos.size() != 0 && mGuideInfo.getTargetDist() < 3000) {
			isParkingIconCanDisplay = true;
			parkingIcon.setVisibility(View.VISIBLE);
			parkingIcon.setOnClickListener(this);
		} else {
			parkingIcon.setVisibility(View.GONE);
		}
	}

	public void test() {
		searchDestParkings();
	}

	public void startSearchDestParkings() {
		searchDestParkings();
	}

	@Override
	protected void onBeginLayout() {
		// Set here so initViews can inflate the panel; panel code that runs before this has no
		// inflater.
		layoutInflater = LayoutInflater.from(mainView.getContext());
	}

	/**
	 * Stops the timer and drops the markers, but an open panel view stays in the root.
	 */
	public void release() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		removeAllparkingMarkers();
	}

	@Override
	protected void onEndLayout() {

	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		if (parkingMarkers != null) {
			for (int i = 0; i < parkingMarkers.size(); i++) {
				Marker parkingMarker = parkingMarkers.get(i);
				// Markers are matched by exact position, and a match rebuilds the panel at that
				// index and highlights it.
				if (parkingMarker.getPosition().latitude == marker.getPosition().latitude && parkingMarker.getPosition().longitude == marker.getPosition().longitude) {
					removeItemContainer();
					selectPos = i;
					initViews();
					addParkingItems(pathInfoContainer, parkingInfos);
					pathInfoContainer.setSelection(selectPos);
					restartCountDown();
					updateParkMarker(i);
				}
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.parking_confirm) {
			ParkingInfo parkingInfo = (ParkingInfo) v.getTag();
			// The panel and markers are removed before the listener hears of the chosen parking.
			removeItemContainer();
			removeAllparkingMarkers();
			if (onParkingOnConfirmListener != null) {
				onParkingOnConfirmListener.onConfirm(parkingInfo);
			}
		} else if (v.getId() == R.id.parking_icon) {
			long currentClick = SystemClock.elapsedRealtime();
			// Taps within 1000 ms of the last accepted tap are ignored, and an open panel is not
			// rebuilt. A new panel opens on item 0, the nearest parking.
			if (currentClick - lastClick > 1000) {
				lastClick = currentClick;
				if (countDownTimer == null) {
					removeItemContainer();
					selectPos = 0;
					initViews();
					addParkingItems(pathInfoContainer, parkingInfos);
					pathInfoContainer.setSelection(selectPos);
					restartCountDown();
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectPos = position;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Every swipe keeps the panel open another 10 seconds and moves the highlight.
		selectPos = position;
		restartCountDown();
		updateParkMarker(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	boolean hasRequest;

	public boolean isPanelDisplaying() {
		return (countDownTimer != null);
	}

	public void removeItemContainer() {
		// Also works when no panel is open: the lookup then finds nothing, and only the timer and
		// the highlight are reset.
		View parkingPanel = mainView.findViewById(R.id.parking_panel);
		if (parkingPanel != null) mainView.removeView(parkingPanel);
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		updateParkMarker(-1);
	}

	public void setParkingIcon(View parkingIcon) {
		this.parkingIcon = parkingIcon;
		// Most of the code uses the icon without a null check, so this must be called before
		// searches, guide info or reInit.
		this.parkingIcon.setOnClickListener(this);
	}
}
