/*
 * Shows lane guidance icons during navigation. Registered with NaviManager as an IQNaviListener,
 * it receives guide updates in onGuideInfoChanged and passes the lane and guide info to
 * showLaneInfo. showLaneInfo decides from the maneuver type and distance whether to fill the ten
 * lane ImageViews collected in onBeginLayout. isLaneInfoAutualHas records whether valid lanes are
 * on screen, and blockByOutletIfNeed and reShowWholeLaneInfo use it to set the container's
 * visibility and position. View changes go through mActivity.runOnUiThread, so onBeginLayout must
 * run before any guide callback.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.manager.NaviManager;
import com.norbelix.mobile.lbs.control.ViewController;
import com.norbelix.mobile.lbs.manager.ViewControllerManager;
import com.norbelix.mobile.lbs.navi.IQNaviListener;
import com.norbelix.mobile.lbs.navi.QHGuideInfo;
import com.norbelix.mobile.lbs.navi.QHLaneInfo;
import com.norbelix.mobile.lbs.navi.QHNavi;
import com.norbelix.mobile.lbs.navi.QHNaviLocation;
import com.norbelix.mobile.lbs.utils.DisplayUtils;

import java.util.ArrayList;

@SuppressLint("NewApi")
@TargetApi(17)
public class LaneInfoController extends ViewController<LinearLayout> implements
		IQNaviListener {
	/**
	 * Holds one ImageView per LaneInfoIds entry, in the same order; slot i displays lane i.
	 */
	private ArrayList<ImageView> laneInfoViewList;
	private LinearLayout laneinfoContainer;
	/**
	 * Ten ids, which match the hard-coded 10 in the loops that hide unused slots.
	 */
	private final static int[] LaneInfoIds = { R.id.laneInfo1, R.id.laneInfo2,
			R.id.laneInfo3, R.id.laneInfo4, R.id.laneInfo5, R.id.laneInfo6,
			R.id.laneInfo7, R.id.laneInfo8, R.id.laneInfo9, R.id.laneInfo10, };

	private QHLaneInfo laneinfo;
	/**
	 * True only while a valid lane set is being drawn; blockByOutletIfNeed and reShowWholeLaneInfo
	 * read it.
	 */
	protected boolean isLaneInfoAutualHas;
	private QHGuideInfo guideInfo;
	Activity mActivity;

	@Override
	protected void onBeginLayout() {
		mainView.setClickable(true);
		laneinfoContainer = (LinearLayout) mainView
				.findViewById(R.id.laneinfo_container);

		// Kept so that guide callbacks can post their view changes to the UI thread.
		mActivity = mHostFragment.getActivity();
		
		if (laneInfoViewList != null && laneInfoViewList.size() > 0) {
			laneInfoViewList.clear();
		}
		// The list is rebuilt on every layout so it always refers to the current mainView's
		// children.
		laneInfoViewList = new ArrayList<ImageView>();
		for (int i = 0; i < LaneInfoIds.length; i++) {
			ImageView ivLaneInfo = (ImageView) mainView
					.findViewById(LaneInfoIds[i]);
			laneInfoViewList.add(ivLaneInfo);
		}
	}

	@Override
	protected void onEndLayout() {
	}

	@Override
	protected void onAttachObj() {
		NaviManager.getInstance().registerObserver(
				IQNaviListener.class.getName(), this);
	}

	@Override
	protected void onDetachObj() {
		NaviManager.getInstance().unregisterObserver(
				IQNaviListener.class.getName(), this);
	}

	/**
	 * Interchange (kGuideIC) and junction (kGuideJCT) maneuvers show lanes from 600 away, other
	 * maneuvers only from 300. For example, IC at 500 shows, an ordinary turn at 500 hides, an
	 * ordinary turn at 250 shows, and IC at 700 hides. Invalid lane info also hides the container.
	 */
	public void showLaneInfo(final QHLaneInfo laneInfo, final QHGuideInfo guideInfo) {
		this.laneinfo = laneInfo;
		this.guideInfo = guideInfo;
		int turnType = guideInfo.getGuideType();
		int turnDistance = guideInfo.getCrossDist();
		if (turnDistance <= 600 && (turnType == QHNavi.kGuideIC || turnType == QHNavi.kGuideJCT)) {
			if (laneInfo.isValid()) {
				// The fields are set on the calling thread, while the flag and the drawing are
				// posted to the UI thread.
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						isLaneInfoAutualHas = true;
						// The container's visibility is settled before the slots are filled, so an
						// exit sign that is showing keeps the lanes hidden.
						blockByOutletIfNeed();

						int sum = laneInfo.getLaneNum();

						int i = 0;
						for (i = 0; i < sum; i++) {
							QHLaneInfo.QHLane lane = laneInfo.getLane(i);
							showLaneInfo(i, lane, laneInfo);

						}
						// Slots from the lane count up to 10 are hidden; this assumes getLaneNum()
						// is at most the ten available views.
						for (i=sum;i<10;i++){
							laneInfoViewList.get(i).setVisibility(View.GONE);
						}
					}
				});
			} else {
				isLaneInfoAutualHas = false;
				hideLaneInfo();
			}
		} else if (turnDistance <= 300) {
			if (laneInfo.isValid()) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						isLaneInfoAutualHas = true;
						blockByOutletIfNeed();

						int sum = laneInfo.getLaneNum();

						int i = 0;
						for (i = 0; i < sum; i++) {
							QHLaneInfo.QHLane lane = laneInfo.getLane(i);
							showLaneInfo(i, lane, laneInfo);

						}
						for (i=sum;i<10;i++){
							laneInfoViewList.get(i).setVisibility(View.GONE);
						}
					}
				});
			} else {
				isLaneInfoAutualHas = false;
				hideLaneInfo();
			}
		} else {
			isLaneInfoAutualHas = false;
			hideLaneInfo();
		}
	}
	/**
	 * A lane with no matching drawable from GuideResource hides its slot instead of showing an
	 * empty image.
	 */
	private void showLaneInfo(int index, final QHLaneInfo.QHLane lane,final QHLaneInfo info) {
		ImageView laneView = laneInfoViewList.get(index);
		Drawable drawable = GuideResource.getLaneRes(mainView.getContext(), lane,
				info);
		if (drawable == null) {
			laneView.setVisibility(View.GONE);
		} else {
			laneView.setVisibility(View.VISIBLE);
			laneView.setImageDrawable(drawable);
			laneView.setScaleType(ImageView.ScaleType.CENTER);
		}
	}

	/**
	 * Hides only the container; the individual lane views keep their last state for the next time
	 * it is shown.
	 */
	public void hideLaneInfo() {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
					laneinfoContainer.setVisibility(View.GONE);
			}
		});
	}

	public void hideWholeLaneInfo(){
		hideWholeLaneInfo(false);
	}
	public void hideWholeLaneInfo(boolean anim) {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				laneinfoContainer.setVisibility(View.GONE);
			}
		});
	}

	@SuppressLint("NewApi")
	public void reShowWholeLaneInfo() {
		if (orientation == Configuration.ORIENTATION_PORTRAIT && mainView != null) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainView
					.getLayoutParams();
			if (isShiJingImageExist()) {
				layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.relative_guideinfoview);
				layoutParams.removeRule(RelativeLayout.BELOW);
				if (isLaneInfoAutualHas) {
					laneinfoContainer.setVisibility(View.VISIBLE);
				}
			} else {
				layoutParams.addRule(RelativeLayout.BELOW, R.id.relative_guideinfoview);
				layoutParams.removeRule(RelativeLayout.ALIGN_BOTTOM);
				layoutParams.topMargin = DisplayUtils.dp2px(10);
				blockByOutletIfNeed();
			}
		} else {
			blockByOutletIfNeed();
		}
	}
	
	// hide the lane info while the exit sign view is shown
	private void blockByOutletIfNeed(){
		// The exit view is searched for in the container's parent. When it is not shown,
		// visibility follows isLaneInfoAutualHas.
		View mainRelative = (View)laneinfoContainer.getParent();
		View chukou = mainRelative.findViewById(R.id.navi_chukou);
		if (chukou != null && chukou.getVisibility() == View.VISIBLE) {
			laneinfoContainer.setVisibility(View.GONE);
		} else if (isLaneInfoAutualHas) {
			laneinfoContainer.setVisibility(View.VISIBLE);
		} else {
			laneinfoContainer.setVisibility(View.GONE);
		}
	}
	/**
	 * Set from outside through setOrientation; until then it holds 0, which is not
	 * ORIENTATION_PORTRAIT, so reShowWholeLaneInfo takes the non-portrait branch.
	 */
	private int orientation;

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	/**
	 * Returns false when no GuideInfoViewController is registered with ViewControllerManager.
	 */
	boolean isShiJingImageExist() {
		GuideInfoViewController guideInfoView = (GuideInfoViewController) ViewControllerManager
				.getInstance().getViewController(
						GuideInfoViewController.class.getName());
		return guideInfoView != null ? guideInfoView.isShiJingImageExist()
				: false;
	}

	@Override
	public void onGuideInfoChanged(QHGuideInfo info) {

		if (info == null) {
			return;
		}
		QHLaneInfo laneInfo = info.getLaneInfo();
		// An update without lane info leaves the current lane display exactly as it is.
		if (laneInfo != null) {
			showLaneInfo(laneInfo, info);
		}
	
	}

	/**
	 * The remaining navigation callbacks are empty; this controller reacts only to guide info
	 * changes.
	 */
	@Override
	public void onArrivedDest(float distance) {

	}

	@Override
	public void onAvoidJamAuto(int type) {

	}

	@Override
	public void onNaviLocationChanged(QHNaviLocation location) {

	}

	@Override
	public void onOptionalRouteYawed(String routeId) {

	}

	@Override
	public boolean onPlayText(String text, int type, int priority) {
		return false;
	}

	@Override
	public void onRangeSpeedLimit(int arg0, int arg1, int arg2, int arg3,
			double arg4, double arg5) {

	}

	@Override
	public void onSwitchOptionalRoute(String routeId) {

	}

	@Override
	public void onWayPoint(int index) {

	}

	@Override
	public void onYawed() {

	}
}
