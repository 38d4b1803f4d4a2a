/*
 * Shows the current car route one entry at a time in a horizontal Gallery over a shared map view,
 * with a start entry and an end entry around the route steps. onCreateView reads the origin,
 * destination and steps from NaviManager. It merges each step whose priority is above 1 with the
 * steps after it, and builds the FenduanInfo entries that FenduanInfoAdapter shows. Selecting an
 * entry, by swiping or with the arrow buttons, moves the map through NaviMapController. Other
 * buttons start real or simulated navigation, and onDestroyView removes the step highlight from
 * the map.
 */
package com.norbelix.mobile.lbs.aitraffic.fragment;

import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbelix.mobile.lbs.activity.Host;
import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.base.adapter.FenduanInfoAdapter;
import com.norbelix.mobile.lbs.aitraffic.bean.FenduanInfo;
import com.norbelix.mobile.lbs.aitraffic.control.CarDetailShrinkViewController;
import com.norbelix.mobile.lbs.aitraffic.control.GuideResource;
import com.norbelix.mobile.lbs.aitraffic.control.LocationController;
import com.norbelix.mobile.lbs.aitraffic.control.MapUtil;
import com.norbelix.mobile.lbs.aitraffic.control.NaviMapController;
import com.norbelix.mobile.lbs.aitraffic.control.TrafficController;
import com.norbelix.mobile.lbs.aitraffic.manager.NaviManager;
import com.norbelix.mobile.lbs.control.ZoomController;
import com.norbelix.mobile.lbs.fragment.BaseFragment;
import com.norbelix.mobile.lbs.fragment.MapFragment;
import com.norbelix.mobile.lbs.manager.BaseMapManger;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.navi.QHRouteSegment;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.utils.ImmersionBar;

import java.util.ArrayList;
import java.util.LinkedList;

public class CarFenduanFragment extends MapFragment implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {

	public static final String Tag = "CarFenduanFragment";
	protected Gallery gallery;
	protected TextView tv_title;
	NaviMapController mapController;

	/**
	 * Route steps read from NaviManager in onCreateView; that read replaces any list given through
	 * setSegment.
	 */
	private ArrayList<QHRouteSegment> arrSegments;
	/**
	 * Optional replacement texts and icons, one per merged entry, in order. When null, texts and
	 * icons are built from the steps.
	 */
	private ArrayList<CarDetailShrinkViewController.DetailSegment> arrDetailSegments;

	/**
	 * pos is stored as arg and added to the first Gallery selection, where 0 is the start entry.
	 */
	public static void jump(BaseFragment host, int pos) {
		Bundle bundle = new Bundle();
		bundle.putInt("arg", pos);

		Host.launch(host, "MapPlugin", CarFenduanFragment.class.getName(), bundle);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View root = inflater.inflate(R.layout.fragment_fenduan, null);

		View tintView = root.findViewById(R.id.tint_view);
		ImmersionBar.with(this)
				.statusBarColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? R.color.transparent : R.color.status_bar_color)
				.statusBarDarkFont(true).titleBarMarginTop(tintView).init();

		mapController = addViewController(NaviMapController.class);
		// The map view is looked up in BaseMapManger by mMapViewTag rather than created here, so
		// this controller draws on that shared view.
		mapController.attachMainView(BaseMapManger.getInstance().getMapView(mMapViewTag));
		mapController.setMapViewTag(mMapViewTag);

		LinearLayout zoom = (LinearLayout) root.findViewById(R.id.zoom_tool);
		addViewController(ZoomController.class).attachMainView(zoom);

		// 定位按钮
		ImageView lb = (ImageView) root.findViewById(R.id.location);
		addViewController(LocationController.class).attachMainView(lb);

		// 路况按钮
		ImageView ivTraffic = (ImageView) root.findViewById(R.id.traffic);
		addViewController(TrafficController.class).attachMainView(ivTraffic);
		root.findViewById(R.id.back).setOnClickListener(this);
		//分段描述
		gallery = (Gallery) root.findViewById(R.id.gallery_segment);
		// 设置画廊
		gallery.setUnselectedAlpha(1.0f);
		gallery.setSpacing(0);
		gallery.setOnItemSelectedListener(this);
		//header
		tv_title = (TextView) root.findViewById(R.id.tv_title);
		View tv_simu_navi = root.findViewById(R.id.tv_simu_navi);
		View tv_start_navi = root.findViewById(R.id.tv_start_navi);
		tv_simu_navi.setOnClickListener(this);
		tv_start_navi.setOnClickListener(this);
		tv_simu_navi.setVisibility(View.VISIBLE);
		tv_start_navi.setVisibility(View.VISIBLE);
		View iv_left = root.findViewById(R.id.iv_left);
		View iv_right = root.findViewById(R.id.iv_right);
		iv_left.setOnClickListener(this);
		iv_right.setOnClickListener(this);

		SearchResult.PoiInfo ti = NaviManager.getInstance().getOrigin();//起点信息
		SearchResult.PoiInfo ti2 = NaviManager.getInstance().getDestination();//终点信息
		if (tv_title != null) {
			// Origin and destination must both be set in NaviManager, since their names are read
			// without a null check.
			tv_title.setText(ti.name + " → " + ti2.name);
		}

		int selStep = getArguments().getInt("arg");

		// 分段描述
		ArrayList<String> price_short_describes = new ArrayList<>();//每一段的文本描述
		arrSegments = NaviManager.getInstance().getRouteLines();
		// The capacity leaves room for the start and end entries around the steps.
		ArrayList<FenduanInfo> segments = new ArrayList<>(arrSegments.size() + 2);
		FenduanInfo fi = new FenduanInfo();
		fi.description = new SpannableStringBuilder(ti.name);
		LinkedList<LatLng> points = new LinkedList<>();
		// The start entry holds one point, built from the origin's y as latitude and x as
		// longitude.
		points.add(new LatLng(ti.y, ti.x));
		fi.latLngs = points;
		fi.type = 1;//起点
		fi.resId = R.drawable.qidian;
		segments.add(fi);
		int index = 0;

		for (int i = 0; i < arrSegments.size(); i++) {
			QHRouteSegment segment = arrSegments.get(i);
			int distance = segment.getDistance();
			LinkedList<LatLng> shapes = new LinkedList<>(segment.getShapes());//每一段的好多坐标点
			// 优先级大于1的分段与后续分段合并
			while (segment.getPriority() > 1 && i < arrSegments.size()) {
				i++;
				if (i < arrSegments.size()) {
					segment = arrSegments.get(i);
					distance += segment.getDistance();
					shapes.addAll(segment.getShapes());
				}
			}
			// Text and icon describe the last merged step, placed after the text for the summed
			// distance.
			String instr = MapUtil.getDistInstr(distance)
					+ GuideResource.getTurnInstr4Car(segment.getTurnType())
					+ GuideResource.getRoadNameInstr4Car(segment.getGuideType(), segment.getNextRoadName());
			price_short_describes.add(instr);
			int resId = GuideResource.getTurnIconRes(segment.getGuideType(), segment.getTurnType(),
					segment.getRoundaboutOutlet());
			FenduanInfo info = new FenduanInfo();
			// index counts merged entries, so arrDetailSegments needs at least as many items as
			// there are entries after merging.
			if (arrDetailSegments != null) {
				CarDetailShrinkViewController.DetailSegment s = arrDetailSegments.get(index);
				info.description = new SpannableStringBuilder(s.descript);
				info.resId = s.resId;
				index++;
			} else {
				info.description = new SpannableStringBuilder(instr);
				info.resId = resId;
			}
			info.latLngs = shapes;//定位传需要的坐标
			segments.add(info);
		}
		fi = new FenduanInfo();
		fi.description = new SpannableStringBuilder(ti2.name);
		points = new LinkedList<>();
		points.add(new LatLng(ti2.y, ti2.x));
		fi.latLngs = points;
		// The end entry mirrors the start: one point at the destination, type 2 and its own icon.
		fi.type = 2;//终点
		fi.resId = R.drawable.zhongdian;
		segments.add(fi);
		FenduanInfoAdapter imageesAdapter = new FenduanInfoAdapter();
		imageesAdapter.setFenduanInfos(segments);
		gallery.setAdapter(imageesAdapter);

		// Example: 3 merged steps give 5 entries, so pos 2 selects 5 * 5000 + 2 = 25002, far away
		// from position 0.
		int initSel = segments.size() * 5000 + selStep;
		gallery.setSelection(initSel);
		return root;
	}

	public void setSegment(ArrayList<QHRouteSegment> arrSegments) {
		this.arrSegments = arrSegments;
	}

	public void setDetailSegment(ArrayList<CarDetailShrinkViewController.DetailSegment> arrDetailSegments) {
		this.arrDetailSegments = arrDetailSegments;
	}

	@Override
	public String getPageTag() {
		return "car_fenduan";
	}

	@Override
	public void onBackKey() {
		super.onBackKey();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Full screen is asked for again on every resume. DetailFragment4Car's onResume clears it.
		ImmersionBar.addFullScreen(getActivity());
	}

	@Override
	public void onSetMap() {
		super.setupTheme("day");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			onBackKey();
		} else if (v.getId() == R.id.iv_left) {
			// Each arrow moves the selection by one, animated. The onItemSelected call that
			// follows moves the map.
			int posi = gallery.getSelectedItemPosition();
			posi--;
			gallery.setSelection(posi, true);
		} else if (v.getId() == R.id.iv_right) {
			int posi = gallery.getSelectedItemPosition();
			posi++;
			gallery.setSelection(posi, true);
		} else if (v.getId() == R.id.tv_simu_navi) {//模拟导航
			onEmulateNavigate();
		} else if (v.getId() == R.id.tv_start_navi) {//开始导航
			onNavigatedClicked();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		FenduanInfoAdapter fa = (FenduanInfoAdapter) parent.getAdapter();
		FenduanInfo fi = (FenduanInfo) fa.getItem(position);
		// Start and end entries hold a single point. The map centres on it and scales to 15.
		if (fi.type == 1 || fi.type == 2) {
			mapController.mapLocateTo(fi.latLngs.get(0));
			mapController.getMainView().getMap().scaleTo(15f, 0);
		} else if (fi.type == 0) {
			// A step entry highlights only its own shape points and passes true, where the
			// full-route case below passes false.
			mapController.displayRoutineSegment(fi.latLngs, true);
		}
		else if (fi.type == 3) {
			// Type 3 collects every entry's points, skipping null lists, and draws them as one
			// route.
			LinkedList<LatLng> points = new LinkedList<LatLng>();
			java.util.List<FenduanInfo> segments = fa.getFenduanInfos();
			for (FenduanInfo segment : segments) {
				if (segment.latLngs != null) {
					points.addAll(segment.latLngs);
				}
			}

			mapController.displayRoutineSegment(points, false);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	private void onEmulateNavigate() {
		NavigationFragment.jump(this, true);
	}

	private void onNavigatedClicked() {
		NavigationFragment.jump(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Runs after the parent has torn down the view, so the shared map does not keep this
		// page's highlight.
		mapController.removeFenduanHighlight();
	}
}
