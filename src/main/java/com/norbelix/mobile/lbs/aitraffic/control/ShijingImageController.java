/*
 * Shows a junction image during navigation, made of a cross picture with an arrow drawn over it,
 * and only while the map is in the 3D compass or 2D north state. Guide, routing and map-state
 * callbacks post message codes to a Handler: 1 loads and shows the images, 2 hides them, 3 reshows
 * images already loaded, and 4 hides without notifying the video controller. The callbacks write
 * the latest guide info under the controller's lock, and the handler reads it. Cached image paths
 * mean a file is decoded only when its name changes. Each show or hide also refreshes the
 * lane-info controller, and onAttachObj must register the listeners that onDetachObj removes.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.manager.NaviManager;
import com.norbelix.mobile.lbs.aitraffic.utils.LogUtils;
import com.norbelix.mobile.lbs.control.ViewController;
import com.norbelix.mobile.lbs.manager.BaseMapManger;
import com.norbelix.mobile.lbs.manager.ViewControllerManager;
import com.norbelix.mobile.lbs.map.MapView;
import com.norbelix.mobile.lbs.navi.IQNaviListener;
import com.norbelix.mobile.lbs.navi.IQRoutingListener;
import com.norbelix.mobile.lbs.navi.QHGuideInfo;
import com.norbelix.mobile.lbs.navi.QHNaviLocation;
import com.norbelix.mobile.lbs.navi.QHRouteInfo;
import com.norbelix.mobile.lbs.utils.DisplayUtils;
import com.norbelix.mobile.lbs.utils.IOUtils;

public class ShijingImageController extends ViewController<RelativeLayout>
	implements BaseMapManger.onMapStateChangedListener, IQNaviListener,
	IQRoutingListener {

	/**
	 * Resizes the image container and shifts the map camera when the image appears or disappears;
	 * every use is null-checked.
	 */
	ShiJingDisplayHandler shiJingDisplayHandler = null;
	private Drawable crossImg;
	private Drawable arrowImg;
	private ImageView viewCrossImg;
	private RelativeLayout mViewCrossImgContainer;
	/**
	 * Set when the user closes the image; blocks codes 1 and 3 from showing it again until a new
	 * arrow file is decoded.
	 */
	private boolean mClickCrossClose;
	/**
	 * Passed to adjustCameraOffset so the camera offset follows the visible state.
	 */
	private boolean isCrossingVisible;
	/**
	 * Paths of the last decoded cross and arrow files, compared with each new guide info to skip
	 * decoding the same file again.
	 */
	private String strCrossRes;
	private String strArrowRes;

	String Tag = "ShijingImageController";

	/**
	 * Written by the callbacks under the controller's lock and read by handler code 1; null means
	 * no junction image is pending.
	 */
	private QHGuideInfo mLatestGuideInfo;


	@Override
	protected void onBeginLayout() {

		viewCrossImg = (ImageView) mainView.findViewById(R.id.iv_guidecross);
		mViewCrossImgContainer = (RelativeLayout) mainView
			.findViewById(R.id.navi_cross_container);

		shiJingDisplayHandler = new PortraitShiJingDisplayHandler();

		ImageView btnClose = (ImageView) mainView
			.findViewById(R.id.iv_guidecross_close);
		// Hiding here does not clear the cached drawables, so a later code 3 can reshow the same
		// images only after a new arrow clears the close flag.
		btnClose.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				mClickCrossClose = true;
				mViewCrossImgContainer.setVisibility(View.GONE);
				reshowWholeLaneInfo();
			}
		});
	}

	/**
	 * Gates showing together with mClickCrossClose; both must allow display before the container
	 * becomes visible.
	 */
	private boolean isSetShijingDisplay = true;
	/**
	 * Set by onGuideInfoChanged; code 3 reshows the container only when the last guide info
	 * carried an image.
	 */
	private boolean isShijingAutualExist = false;
	private boolean isDistance = true;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		public synchronized void handleMessage(Message msg) {
			if (msg.what == 1) {
				// The image is shown only in the two map states accepted by isShowJunctionView; in
				// any other state the message is dropped.
				if (!isShowJunctionView()) {
					return;
				}

				if (mLatestGuideInfo != null) {
					// Local snapshot, so both image loads use the same guide info even if a
					// callback replaces the field meanwhile.
					final QHGuideInfo info = mLatestGuideInfo;

					MapView mapView = BaseMapManger.getInstance()
						.getMapView();

					if (shiJingDisplayHandler != null) {

						shiJingDisplayHandler.adjustShijingSize(
							mViewCrossImgContainer, mapView);
					}

					try {
						// Decodes only when the path differs from the cached one; if the same name
						// arrives twice, the second message reuses the rounded drawable without
						// decoding it again.
						if (TextUtils.isEmpty(strCrossRes) ||
							!strCrossRes.equals(info.getCrossImgName())) {
							crossImg = Drawable.createFromPath(info
								.getCrossImgName());
							// Drawable.createFromPath returns null when the file cannot be
							// decoded; the method then leaves the current view unchanged.
							if (crossImg == null) {
								return;
							}

							BitmapDrawable bd = (BitmapDrawable) crossImg;
							if (bd == null) {
								LogUtils.d("bd is null");
								return;
							}
							Bitmap bitmap = bd.getBitmap();
							// Rounds the corners by 3 dp, converted to pixels for the current
							// screen density.
							bitmap = setRoundedCorner(bitmap, DisplayUtils
								.dp2px(3));
							crossImg = new BitmapDrawable(bitmap);

							// The path is cached only after decoding succeeds, so a failed file is
							// tried again on the next message.
							strCrossRes = info.getCrossImgName();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						if (TextUtils.isEmpty(strArrowRes) ||
							!strArrowRes.equals(info
								.getArrowImgName())) {
							arrowImg = Drawable.createFromPath(info
								.getArrowImgName());
							IOUtils.log(Tag, "crossImg3" + info.getArrowImgName());
							BitmapDrawable bd = (BitmapDrawable) arrowImg;
							if (bd == null) {
								LogUtils.d("bd is null");
								return;
							}
							Bitmap bitmap = bd.getBitmap();
							bitmap = setRoundedCorner(bitmap, DisplayUtils
								.dp2px(3));
							arrowImg = new BitmapDrawable(bitmap);

							strArrowRes = info.getArrowImgName();
							// A new arrow image means a new junction, so an earlier close by the
							// user no longer suppresses display.
							mClickCrossClose = false;
						}

						// The view is updated only when both images are loaded, so a cross is
						// never shown without its arrow or the reverse.
						if (crossImg == null || arrowImg == null) {
							Log.d(Tag,
								"handleMessage SHOW_SHIJING---strArrowRes null");
							return;
						}

						// The cross is the background and the arrow is the foreground image, so
						// the arrow is drawn on top of the cross.
						viewCrossImg.setBackgroundDrawable(crossImg);

						viewCrossImg.setImageDrawable(arrowImg);
					} catch (Exception e) {

						e.printStackTrace();
					}

					if (!mClickCrossClose && isSetShijingDisplay) {
						mViewCrossImgContainer.setVisibility(View.VISIBLE);
						reshowWholeLaneInfo();
						isCrossingVisible = true;

						if (shiJingDisplayHandler != null) {
							shiJingDisplayHandler.adjustCameraOffset(
								viewCrossImg, isCrossingVisible, mapView);
						}

						// addViewController supplies the video controller, which is told to adjust
						// its video display while the junction image is shown.
						NavigationVideoPlayController navigationVideoPlayController = mHostFragment
							.addViewController(NavigationVideoPlayController.class);
						if (navigationVideoPlayController != null) {
							navigationVideoPlayController.setHideShowVideo(2);
						}
					}
				}
			} else if (msg.what == 2) {
				try {
					// Code 2 hides the image, restores the camera offset and lets the video
					// controller show video again.
					mViewCrossImgContainer.setVisibility(View.GONE);
					reshowWholeLaneInfo();
					isCrossingVisible = false;
					isDistance = true;

					if (shiJingDisplayHandler != null) {
						shiJingDisplayHandler.adjustCameraOffset(
							viewCrossImg, isCrossingVisible,
							BaseMapManger.getInstance()
								.getMapView());
					}

					NavigationVideoPlayController navigationVideoPlayController = mHostFragment
						.addViewController(NavigationVideoPlayController.class);
					if (navigationVideoPlayController != null) {
						navigationVideoPlayController.setCouldShowVideo(0xfffd);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (msg.what == 3) {
				// Code 3 reshows the images loaded earlier without decoding them, and only if the
				// last guide info had an image.
				try {

					if (isShijingAutualExist) {
						MapView mapView = BaseMapManger.getInstance()
							.getMapView();

						if (shiJingDisplayHandler != null) {

							shiJingDisplayHandler.adjustShijingSize(
								mViewCrossImgContainer, mapView);
						}

						if (!mClickCrossClose && isSetShijingDisplay) {
							isCrossingVisible = true;
							mViewCrossImgContainer
								.setVisibility(View.VISIBLE);
							reshowWholeLaneInfo();

							if (shiJingDisplayHandler != null) {
								shiJingDisplayHandler.adjustCameraOffset(
									viewCrossImg, isCrossingVisible,
									BaseMapManger.getInstance()
										.getMapView());
							}

							NavigationVideoPlayController navigationVideoPlayController = mHostFragment
								.addViewController(NavigationVideoPlayController.class);
							if (navigationVideoPlayController != null) {
								navigationVideoPlayController
									.setHideShowVideo(2);
							}

						}
					}

				} catch (Throwable e) {
					e.printStackTrace();
				}
			} else if (msg.what == 4) {
				try {
					// Code 4 hides the image like code 2 but leaves the video controller
					// untouched.
					mViewCrossImgContainer.setVisibility(View.GONE);
					reshowWholeLaneInfo();
					isCrossingVisible = false;
					isDistance = true;

					if (shiJingDisplayHandler != null) {
						shiJingDisplayHandler.adjustCameraOffset(
							viewCrossImg, isCrossingVisible,
							BaseMapManger.getInstance()
								.getMapView());
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	protected void onAttachObj() {
		// The controller listens for guide, routing and map-state events; onDetachObj removes the
		// same three registrations.
		NaviManager.getInstance().registerObserver(
			IQNaviListener.class.getName(), this);
		NaviManager
			.getInstance()
			.registerObserver(IQRoutingListener.class.getName(), this);

		BaseMapManger.getInstance().registerObserver(mMapViewTag,
			BaseMapManger.onMapStateChangedListener.class.getName(),
			this);
	}

	@Override
	protected void onDetachObj() {
		NaviManager.getInstance().unregisterObserver(
			IQNaviListener.class.getName(), this);
		NaviManager.getInstance().unregisterObserver(
			IQRoutingListener.class.getName(), this);
		BaseMapManger.getInstance().unregisterObserver(mMapViewTag,
			BaseMapManger.onMapStateChangedListener.class.getName(),
			this);
	}

	/**
	 * Each branch removes the pending opposite message before posting its own, so the newest event
	 * wins; with a hide still queued, a new show cancels it.
	 */
	public void onGuideInfoChanged(QHGuideInfo info) {
		if (info.hasGuideImg()) {
			synchronized (this) { mLatestGuideInfo = info; }
			if (mHandler != null) {
				mHandler.removeMessages(2);
				mHandler.sendEmptyMessage(1);
			}

			isShijingAutualExist = true;
		} else {
			synchronized (this) { mLatestGuideInfo = null; }
			if (mHandler != null) {
				mHandler.removeMessages(1);
				mHandler.sendEmptyMessage(2);
			}

			isShijingAutualExist = false;
		}
	}

	/**
	 * Returns a new bitmap of the same size with corners of the given radius in pixels; the input
	 * bitmap is only read.
	 */
	public Bitmap setRoundedCorner(Bitmap bitmap, float radius) {

		// ARGB_8888 has an alpha channel, so pixels outside the rounded mask stay transparent.
		Bitmap outputBitmap = Bitmap.createBitmap(bitmap.getWidth(),
			bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(outputBitmap);
		Paint paint = new Paint();
		Rect rect_src = new Rect(0, 0, bitmap.getWidth(),
			bitmap.getHeight());
		RectF rect_dest = new RectF(rect_src);

		paint.setAntiAlias(true);
		// Clears the canvas to fully transparent before the mask is drawn.
		canvas.drawARGB(0, 0, 0, 0);

		// Draw the rounded mask, then keep only the source pixels inside it
		canvas.drawRoundRect(rect_dest, radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect_src, rect_src, paint);

		return outputBitmap;
	}

	/**
	 * Reads the current state of the map bound to mMapViewTag and accepts only state_Compass3D and
	 * state_North2D.
	 */
	private boolean isShowJunctionView() {
		BaseMapManger.MapState currState = BaseMapManger.getInstance()
			.getMap(mMapViewTag).getCurrState();
		return currState == BaseMapManger.MapState.state_Compass3D
			|| currState == BaseMapManger.MapState.state_North2D;
	}

	/**
	 * Entering an accepted state posts code 1, which shows the latest guide image if there is one;
	 * any other state posts code 2.
	 */
	public void onMapStateChanged(BaseMapManger.MapState oldState,
		BaseMapManger.MapState newState) {
		if (isShowJunctionView()) {

			if (mHandler != null) {
				mHandler.removeMessages(2);
				mHandler.sendEmptyMessage(1);
			}
		} else {

			if (mHandler != null) {
				mHandler.removeMessages(1);
				mHandler.sendEmptyMessage(2);
			}
		}
	}

	public void onYawed() {
		// After leaving the route, the old junction image no longer applies, so it is cleared and
		// hidden.
		synchronized (this) { mLatestGuideInfo = null; }
		if (mHandler != null) {
			mHandler.removeMessages(1);
			mHandler.sendEmptyMessage(2);
		}
	}

	public void onTrafficUpdated() {
	}

	/**
	 * A new route plan, whether it succeeds or fails, hides any junction image that belongs to the
	 * previous route.
	 */
	public void onRoutePlanSuccess(long routeID, int longNo,
		QHRouteInfo[] routeInfo) {

		if (mHandler != null) {
			mHandler.removeMessages(1);
			mHandler.sendEmptyMessage(2);
		}
	}

	public void onRoutePlanFail(int errCode, int extraInfo) {

		if (mHandler != null) {
			mHandler.removeMessages(1);
			mHandler.sendEmptyMessage(2);
		}
	}

	public void onRangeSpeedLimit(int curr, int total, int camSpeed,
		int avgSpeed, double longitude, double latitude) {

	}

	public void onWayPoint(int pointNo) {
	}

	public void onSwitchOptionalRoute(String routeLabel) {

	}

	public void onNaviLocationChanged(QHNaviLocation location) {

	}

	public void onArrivedDest(float restDist) {

		// On arrival the guide info is cleared, so a later map-state change cannot bring back the
		// last junction image.
		synchronized (this) { mLatestGuideInfo = null; }
		if (mHandler != null) {
			mHandler.removeMessages(1);
			mHandler.sendEmptyMessage(2);
		}
	}

	public void onOptionalRouteYawed(String routeLabel) {

	}

	public void onAvoidJamAuto(int deviantPointIndex) {

	}

	/**
	 * Returns false for every text; this controller plays no speech itself.
	 */
	public boolean onPlayText(String ttsText, int action, int distance) {
		return false;
	}

	@Override
	protected void onEndLayout() {

	}

	/**
	 * Looks up the lane controller by class name and asks it to redraw its lane info; does nothing
	 * if that controller is not registered.
	 */
	public void reshowWholeLaneInfo() {
		LaneInfoController laneInfoController = (LaneInfoController) ViewControllerManager
			.getInstance()
			.getViewController(LaneInfoController.class.getName());
		if (laneInfoController != null) {
			laneInfoController.reShowWholeLaneInfo();
		}
	}

}
