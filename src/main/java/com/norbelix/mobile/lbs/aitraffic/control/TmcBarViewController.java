/*
 * Drives a bar that shows traffic along the active route, with a cursor that marks how far along
 * the route the car is. On attach it registers for navigation, routing and map-state events and
 * pulls the latest guide info at once. Each guide update gathers the current traffic status, the
 * merged traffic list, the remaining distance and the route length, and passes them to setData.
 * setData scales the distances to bar pixels and moves the cursor. checkView then shows or hides
 * the bar according to the map mode, other overlay controllers and the mCould flag.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.manager.NaviManager;
import com.norbelix.mobile.lbs.aitraffic.view.TmcBarView;
import com.norbelix.mobile.lbs.control.ViewController;
import com.norbelix.mobile.lbs.manager.BaseMapManger;
import com.norbelix.mobile.lbs.manager.ViewControllerManager;
import com.norbelix.mobile.lbs.navi.IQNaviListener;
import com.norbelix.mobile.lbs.navi.IQRoutingListener;
import com.norbelix.mobile.lbs.navi.QHGuideInfo;
import com.norbelix.mobile.lbs.navi.QHNaviLocation;
import com.norbelix.mobile.lbs.navi.QHNaviTrafficStatus;
import com.norbelix.mobile.lbs.navi.QHRouteInfo;

import java.util.List;

/**
 * 小道路况控制器
 */
public class TmcBarViewController extends ViewController<RelativeLayout>
		implements BaseMapManger.onMapStateChangedListener, IQNaviListener,
		IQRoutingListener {

	ImageView navi_tmc_cursor;// 地图中箭头控件
	View bg_middle;

	TmcBarView tmcBarView;

	@Override
	protected void onBeginLayout() {
		tmcBarView = (TmcBarView) mainView.findViewById(R.id.tmc_bar_view);
		navi_tmc_cursor = (ImageView) mainView
				.findViewById(R.id.navi_tmc_cursor);
		bg_middle = mainView.findViewById(R.id.bg_middle);
		// The bar starts hidden and stays hidden until setCouldShow(true) is called and a later
		// guide or map-state event runs checkView.
		mCould = false;
		hide();
	}

	@Override
	protected void onAttachObj() {
		NaviManager manager = NaviManager.getInstance();
		manager.registerObserver(IQNaviListener.class.getName(), this);
		manager.registerObserver(IQRoutingListener.class.getName(), this);
		BaseMapManger.getInstance().registerObserver(mMapViewTag,
				BaseMapManger.onMapStateChangedListener.class.getName(), this);

		// Draws from the last known guide info straight away instead of waiting for the next
		// navigation callback.
		onGuideInfoChanged(NaviManager.getInstance().getLatestGuideInfo());
	}

	@Override
	protected void onDetachObj() {
		NaviManager manager = NaviManager.getInstance();
		manager.unregisterObserver(IQNaviListener.class.getName(), this);
		manager.unregisterObserver(IQRoutingListener.class.getName(), this);
		BaseMapManger.getInstance().unregisterObserver(mMapViewTag,
				BaseMapManger.onMapStateChangedListener.class.getName(), this);
	}

	@Override
	protected void onEndLayout() {

	}

	String Tag = "TmcBarViewController";
	private boolean hasData;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setData(List<QHNaviTrafficStatus> aList, int resDis,
			int totalLength, QHNaviTrafficStatus qStatus, int qIndex) {
		if (tmcBarView == null) {
			return;
		}
		// The arguments are kept so that resetData can replay the same draw later.
		this.aList = aList;
		this.resDis = resDis;
		this.totalLength = totalLength;
		this.qStatus = qStatus;
		this.qIndex = qIndex;
		tmcBarView.setData(aList, totalLength, qStatus, qIndex);

		float barHeight = tmcBarView.getTmcBarHeight();
		int cursorHeight = 8;
		// The travelled part of the route becomes pixels. For example, a route of 10000 m with
		// 7500 m left on a 400 px bar gives 100 px travelled, so the cursor offset is 400-100-8 =
		// 292. As the car advances, the offset shrinks and the cursor moves up.
		float passedHeight = Math.round((totalLength - resDis)
				* (barHeight * 1f / (totalLength * 1f)));

		maxProgress = barHeight - passedHeight - cursorHeight;

		navi_tmc_cursor.setTranslationY(maxProgress);

		// cursor
		tmcBarView.setCursorPos(maxProgress);
		tmcBarView.invalidate();

		hasData = true;
	}

	public void resetData() {
		// Before the first setData the stored list and status are null and the lengths are 0.
		setData(aList, resDis, totalLength, qStatus, qIndex);
	}

	private QHGuideInfo mLatestGuideInfo;

	float maxProgress = 0;

	private List<QHNaviTrafficStatus> aList;// traffic list
	private int qIndex;// status index
	private int resDis;// left distance
	private QHNaviTrafficStatus qStatus;// status
	private int totalLength;// Total length

	private float outletTagTranlateY;

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onGuideInfoChanged(QHGuideInfo guideInfo) {

		if (guideInfo != null) {
			QHNaviTrafficStatus qStatus = new QHNaviTrafficStatus();
			// Fills qStatus with the status at the remaining target distance and returns its
			// index.
			int qIndex = NaviManager.getInstance().getCurrentStatus(
					guideInfo.getTargetDist(), qStatus);

			List<QHNaviTrafficStatus> aList = NaviManager.getInstance()
					.getMergedTrafficStatus();

			int resDis = guideInfo.getTargetDist();

			int totalLength = NaviManager.getInstance().getRouteDistance();

			setData(aList, resDis, totalLength, qStatus, qIndex);
			int crossDist = guideInfo.getCrossDist();

			int barHeight = tmcBarView.getTmcBarHeight();
			// Uses the same metres-to-pixels scale as setData: the distance between the target
			// distance and the next cross distance becomes a bar offset.
			outletTagTranlateY = Math.round((guideInfo.getTargetDist() - crossDist)
					* (barHeight * 1f / (this.totalLength * 1f)));

			mLatestGuideInfo = guideInfo;
		} else {
			mLatestGuideInfo = null;
		}

		// Runs even when guideInfo is null. The earlier bar data is kept, and only the show or
		// hide decision is made again.
		checkView(BaseMapManger.getInstance().getMap().getCurrState(),
				BaseMapManger.getInstance().getMap().getPrevState());
	}

	@Override
	public void onYawed() {
		hide();
	}

	@Override
	public void onArrivedDest(float remainDist) {
		hide();
	}

	@Override
	public void onRoutePlanSuccess(long requestId, int expire,
			QHRouteInfo[] routeInfo) {
	}

	@Override
	public void onRoutePlanFail(int errcode, int requestId) {
		hide();
	}

	@Override
	public void onSwitchOptionalRoute(String wayPoint) {
	}

	@Override
	public void onWayPoint(int waypoint) {
	}

	@Override
	public void onNaviLocationChanged(QHNaviLocation loc) {
	}

	@Override
	public void onRangeSpeedLimit(int arg0, int arg1, int arg2, int arg3,
			double arg4, double arg5) {
	}

	@Override
	public void onTrafficUpdated() {
	}

	@Override
	public void onAvoidJamAuto(int reasonType) {
	}

	@Override
	public void onOptionalRouteYawed(String arg0) {
	}

	@Override
	public boolean onPlayText(String bright, int voiceId, int dist) {
		return false;
	}

	@Override
	public void onMapStateChanged(BaseMapManger.MapState currentState, BaseMapManger.MapState prevState) {
		checkView(currentState, prevState);
	}

	BaseMapManger.MapState mCurrentState;

	/**
	 * Both map-state events and guide updates call this method, and they share mCurrentState.
	 */
	private synchronized void checkView(BaseMapManger.MapState currentState,
			BaseMapManger.MapState prevState) {
		mCurrentState = currentState;
		if (!couldShow()) {
			hide();
		} else {
			show();
		}
	}

	public boolean couldShow() {
		// Only the 3D compass and 2D north-up map modes can show the bar. If either the
		// ShijingImageController or the NavigationVideoPlayController is visible, the bar is
		// hidden. Otherwise the mCould flag decides.
		if (mCurrentState == BaseMapManger.MapState.state_Compass3D
				|| mCurrentState == BaseMapManger.MapState.state_North2D) {

			ShijingImageController shijingImageController = (ShijingImageController) ViewControllerManager
					.getInstance().getViewController(
							ShijingImageController.class.getName());
			NavigationVideoPlayController navVideoPlayController = (NavigationVideoPlayController) ViewControllerManager
					.getInstance().getViewController(
							NavigationVideoPlayController.class.getName());

			if ((shijingImageController != null && shijingImageController
					.isVisible())
					|| (navVideoPlayController != null && navVideoPlayController
							.isVisible())) {
				// 全息眼显示时，切换为普通小道图
				return false;
			}

			if (!mCould) {
				return false;
			}

			return true;
		}

		return false;
	}

	boolean mCould = false;

	/**
	 * Takes effect only at the next checkView call; it does not redraw the bar by itself.
	 */
	public void setCouldShow(boolean b) {
		mCould = b;
	}

	public void doChangeBaseWgtTheme(boolean isDark) {
		
	}
}
