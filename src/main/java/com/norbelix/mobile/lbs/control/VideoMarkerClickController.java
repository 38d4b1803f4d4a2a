/*
 * Keeps the map's video markers in step with the video list held by VideoDatasManager, and draws
 * each marker's icon. On attach the controller registers as an observer with the map, location and
 * video-data managers and adds markers for any list already loaded; on detach it removes its
 * markers and unregisters. Each finished request calls addVideoMarkerList, which looks markers up
 * by video key and adds new ones, refreshes the weight of existing ones and drops those whose key
 * has left the list. Each key also has a default and a chosen composite bitmap; markerChoosed
 * swaps between them as the user clicks. The marker map, both icon maps and selectMarker are
 * shared state, and the methods that change them together are synchronized.
 */
package com.norbelix.mobile.lbs.control;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.norbelix.mobile.lbs.bean.VideoInfoBean;
import com.norbelix.mobile.lbs.bean.VideoInfoBean.RoadStatus;
import com.norbelix.mobile.lbs.fragment.VideoPlayFragment;
import com.norbelix.mobile.lbs.location.IQHLocationListener;
import com.norbelix.mobile.lbs.location.QHLocation;
import com.norbelix.mobile.lbs.manager.BaseMapManger;
import com.norbelix.mobile.lbs.manager.LocationManager;
import com.norbelix.mobile.lbs.manager.VideoDatasManager;
import com.norbelix.mobile.lbs.manager.VideoDatasManager.OnVideoRequestListner;
import com.norbelix.mobile.lbs.manager.VideoDatasManager.RequestMode;
import com.norbelix.mobile.lbs.map.BitmapDescriptorFactory;
import com.norbelix.mobile.lbs.map.MapCtrl.OnCameraChangeListener;
import com.norbelix.mobile.lbs.map.MapCtrl.OnMarkerClickListener;
import com.norbelix.mobile.lbs.map.Marker;
import com.norbelix.mobile.lbs.map.MarkerLevelScale;
import com.norbelix.mobile.lbs.map.MarkerLevelScaleSeg;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.qdas.QHStatSDKHelper;
import com.norbelix.mobile.lbs.qmapsdk.R;
import com.norbelix.mobile.lbs.utils.HttpManager;
import com.norbelix.mobile.lbs.utils.IOUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class VideoMarkerClickController extends ViewController implements
		OnClickListener, IQHLocationListener, OnVideoRequestListner,
		OnCameraChangeListener, OnMarkerClickListener {
	String Tag = VideoMarkerClickController.class.getSimpleName();
	// mutilbitmap for inner icon
	Bitmap little_icon;// 14级用的小点
	Bitmap defaultBg;// marker_default_bg
	Bitmap defaultPicture;// marker_default_pic
	Bitmap defaultBlue;// marker_default_blue
	Bitmap defaultYellow;// marker_default_yellow
	Bitmap defaultRed;// marker_default_red
	Bitmap defaultPlay;// marker_default_play
	Bitmap chooseBg;// marker_choose_bg
	Bitmap chooseBlue;// marker_choose_blue
	Bitmap chooseYellow;// marker_choose_yellow
	Bitmap chooseRed;// marker_choose_red
	Bitmap choosePlay;// marker_choose_play

	/**
	 * All three maps use the same video key; an entry in url_markers is expected to have matching
	 * entries in both icon maps for selection to restyle it.
	 */
	Map<String, Bitmap> default_icon_map = new HashMap<String, Bitmap>();
	Map<String, Bitmap> choose_icon_map = new HashMap<String, Bitmap>();
	Map<String, Marker> url_markers = new HashMap<String, Marker>();

	/**
	 * 地图中心点
	 */
	LatLng centerLatlng;// 当前地图中心点
	MarkerLevelScale markerScale;// marker尺寸设置

	/**
	 * At most one marker is selected at a time; it shows its chosen icon with collision turned
	 * off.
	 */
	Marker selectMarker = null;
	/**
	 * -1 means the zoom is unknown, and getMarker and the download callback treat it like zoom 14
	 * or above.
	 */
	int cuZoom = -1;// 保存当前级别

	@Override
	protected void onBeginLayout() {
		if (null == mHostFragment) {
			return;
		}
		// The fuse methods read these bitmaps, so they must be decoded before any marker is built;
		// an early return above leaves them null.
		little_icon = BitmapFactory.decodeResource(
				mHostFragment.getResources(), R.drawable.marker_default);// 14级用的小点

		defaultBg = BitmapFactory.decodeResource(mHostFragment.getResources(),
				R.drawable.marker_default_bg);
		defaultBlue = BitmapFactory.decodeResource(
				mHostFragment.getResources(), R.drawable.marker_default_blue);

		defaultYellow = BitmapFactory.decodeResource(
				mHostFragment.getResources(), R.drawable.marker_default_yellow);
		defaultRed = BitmapFactory.decodeResource(mHostFragment.getResources(),
				R.drawable.marker_default_red);
		defaultPlay = BitmapFactory.decodeResource(
				mHostFragment.getResources(), R.drawable.marker_default_play);

		chooseBg = BitmapFactory.decodeResource(mHostFragment.getResources(),
				R.drawable.marker_choose_bg);
		chooseBlue = BitmapFactory.decodeResource(mHostFragment.getResources(),
				R.drawable.marker_choose_blue);
		chooseYellow = BitmapFactory.decodeResource(
				mHostFragment.getResources(), R.drawable.marker_choose_yellow);
		chooseRed = BitmapFactory.decodeResource(mHostFragment.getResources(),
				R.drawable.marker_choose_red);
		choosePlay = BitmapFactory.decodeResource(mHostFragment.getResources(),
				R.drawable.marker_choose_play);

		defaultPicture = BitmapFactory.decodeResource(
				mHostFragment.getResources(), R.drawable.marker_default_pic);

		initMarkerScale();
	}

	/**
	 * Builds scales for levels 0 to 19: 0.5 below level 10, a linear ramp for levels 10 to 13 and
	 * 1.0 from level 14 up. For example, level 10 gives 1 - 4/10 = 0.6 and level 13 gives 0.9, so
	 * the ramp reaches full size at level 14.
	 */
	private void initMarkerScale() {
		markerScale = new MarkerLevelScale();
		for (int i = 0; i < 20; i++) {
			if (i < 10) {
				MarkerLevelScaleSeg mlss = new MarkerLevelScaleSeg(i, 0.5f);
				markerScale.addLevelScaleSeg(mlss);
			} else if (i >= 10 && i < 14) {
				MarkerLevelScaleSeg mlss = new MarkerLevelScaleSeg(i, 1 - ((14f - (float) i) / 10));
				markerScale.addLevelScaleSeg(mlss);
			} else {
				MarkerLevelScaleSeg mlss = new MarkerLevelScaleSeg(i, 1.0f);
				markerScale.addLevelScaleSeg(mlss);
			}
		}
	}

	/**
	 * Puts the selected marker back to its default icon with collision on, then clears the
	 * selection so the next click starts fresh.
	 */
	@Override
	protected void onEndLayout() {
		// 空指针判断
		if (null != selectMarker) {
			String key = selectMarker.getExtraInfo().getString("video_key");
			selectMarker.setIcon(BitmapDescriptorFactory
					.fromBitmap(default_icon_map.get(key)));
			selectMarker.setCollisionEnable(true);// 恢复碰撞
			selectMarker.update();
		}
		selectMarker = null;
	}

	/* (non-Javadoc)
	 * @see com.norbelix.mobile.lbs.control.ViewController#onAttachObj()
	 */
	@Override
	protected void onAttachObj() {
		super.onAttachObj();
		IOUtils.log(Tag, "onAttachObj");
		// Each observer is registered under its interface class name; onDetachObj must unregister
		// with the same names.
		BaseMapManger.getInstance().registerObserver(mMapViewTag,
				OnMarkerClickListener.class.getName(), this);
		BaseMapManger.getInstance().registerObserver(mMapViewTag,
				OnCameraChangeListener.class.getName(), this);

		LocationManager.getInstance().registerObserver(
				IQHLocationListener.class.getName(), this);
		VideoDatasManager.getInstance().registerObserver(
				OnVideoRequestListner.class.getName(), this);

		// Covers data that loaded before this controller attached; later lists arrive through
		// onRequestEnd.
		List<VideoInfoBean> videoList = VideoDatasManager.getInstance().getVideoList();

		if (null != videoList && videoList.size() > 0) {
			addVideoMarkerList(videoList);
		}
	}

	/* (non-Javadoc)
	 * @see com.norbelix.mobile.lbs.control.ViewController#onDetachObj()
	 */
	@Override
	protected void onDetachObj() {
		super.onDetachObj();
		IOUtils.log(Tag, "onDetachObj");
		// Markers are removed from the map before the observers go, so no callback can re-add them
		// once detached.
		clearVideoMarkerList();

		BaseMapManger.getInstance().unregisterObserver(mMapViewTag,
				OnMarkerClickListener.class.getName(), this);
		BaseMapManger.getInstance().unregisterObserver(mMapViewTag,
				OnCameraChangeListener.class.getName(), this);
		LocationManager.getInstance().unregisterObserver(
				IQHLocationListener.class.getName(), this);
		VideoDatasManager.getInstance().unregisterObserver(
				OnVideoRequestListner.class.getName(), this);
	}

	/**
	 * Returns true to consume the click, or false if anything throws. Only markers whose extra
	 * Bundle has type "video", as set in getMarker, open playback and become selected, but the
	 * stat event is logged for any marker that has extras.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		IOUtils.log(Tag, "onMarkerClick");
		try {
			Bundle extra = marker.getExtraInfo();
			if (extra != null) {
				String type = extra.getString("type");
				if (type != null && "video".equals(type)) {
					String key = extra.getString("video_key");
					// Compares class names so that clicks while already on the play screen only
					// change the selection and do not open a second play screen.
					if (!mHostFragment
							.getClass()
							.getName()
							.equals(VideoPlayFragment.class.getName())) {
						gotoVideoPlayFragment(key);
					}
					markerChoosed(key);
				}
				QHStatSDKHelper.onEvent(mHostFragment.getActivity(),
						mHostFragment.getPageTag(), "marker_click", "type",
						type);
			}
		} catch (Exception e) {
			IOUtils.log(Tag, e.toString());
			return false;
		}
		return true;
	}

	/**
	 * An unknown key gives a null current marker, which clears the old selection and leaves
	 * nothing selected. Clicking the marker that is already selected does nothing.
	 */
	synchronized public void markerChoosed(String key) {
		// :保存选中marker；删除上个选中marker;
		Marker current = null;
		if (url_markers.containsKey(key)) {
			current = url_markers.get(key);
		}
		if (selectMarker == current) {
			IOUtils.log(Tag, "--- disselect: " + key);
			return;
		}
		// reuseIcon
		if (null != selectMarker) {
			String premarkerKey = selectMarker.getExtraInfo().getString(
					"video_key");
			IOUtils.log(Tag, "--- disselect: " + key);
			selectMarker.setIcon(BitmapDescriptorFactory
					.fromBitmap(default_icon_map.get(premarkerKey)));
			selectMarker.setCollisionEnable(true);// 恢复碰撞
			selectMarker.update();
		}
		// If no chosen icon exists for the key, the marker keeps its look but is still recorded as
		// selected below.
		if (null != current && null != choose_icon_map.get(key)) {// 2.user click selec
			current.setIcon(BitmapDescriptorFactory.fromBitmap(choose_icon_map.get(key)));
			current.setCollisionEnable(false);// 锁定碰撞
			current.update();
			IOUtils.log(Tag, "--- select: " + key);
		}
		selectMarker = current;
	}

	/**
	 * 添加视频标注列表
	 * 
	 * @param videoList
	 *            视频列表
	 */
	synchronized public void addVideoMarkerList(List<VideoInfoBean> videoList) {
		// The set records every key in the new list so that the sweep below can tell which markers
		// are stale. For example, with markers A and B and a list of B and C, B gets its new
		// weight, C is built and added, and A is removed.
		Set<String> set = new HashSet<String>();
		for (int i = 0; i < videoList.size(); i++) {
			VideoInfoBean b = videoList.get(i);
			final String key = b.getKey();

			// Existing markers only get a new weight; their position and icon are left as they
			// are. A key repeated in the list takes this branch for its second copy.
			if (url_markers.containsKey(key)) {
				Marker marker = url_markers.get(key);
				marker.setWeight(b.getScore());
			} else {
				Marker marker_v = getMarker(b);
				url_markers.put(b.getKey(), marker_v);
				BaseMapManger.getInstance().getMap()
						.addOrUpdateOverlay(marker_v);
			}

			set.add(key);
		}

		// Removing through the iterator lets the map shrink during the loop. The selection is
		// cleared first so that onEndLayout and markerChoosed never restyle a marker that has been
		// removed.
		for (Iterator<Entry<String, Marker>> it = url_markers.entrySet()
				.iterator(); it.hasNext();) {
			Entry<String, Marker> entry = it.next();
			if (!set.contains(entry.getKey())) {
				if (entry.getValue() == selectMarker) {
					selectMarker = null;
				}
				entry.getValue().remove();
				default_icon_map.remove(entry.getKey());
				choose_icon_map.remove(entry.getKey());
				it.remove();
			}
		}
	}

	/**
	 * 清除列表
	 */
	synchronized void clearVideoMarkerList() {
		// Removes each marker from the map and from url_markers; the icon maps are left untouched.
		selectMarker = null;
		for (Iterator<Entry<String, Marker>> it = url_markers.entrySet()
				.iterator(); it.hasNext();) {
			it.next().getValue().remove();
			it.remove();
		}
		url_markers.clear();
	}

	/**
	 * @param b
	 *            视频列表信息
	 */
	Marker getMarker(VideoInfoBean b) {
		// Builds the marker with placeholder composites from defaultPicture, so it can be shown at
		// once, then replaces them when the thumbnail download arrives.
		final Marker marker = new Marker();
		marker.setLevelScale(markerScale);
		final String key = b.getKey();
		marker.setPosition(b.getLat(), b.getLon());

		Bitmap download_bmp = defaultPicture;
		RoadStatus roadStatus = b.getRoadStatus();

		// :如果有暂用icon
		Bitmap fused_bmp;// 合成后的默认得bitmap
		final Bitmap fused_bmp_c = fuseNotChooseBitmap(download_bmp, roadStatus);
		default_icon_map.put(key, fused_bmp_c);

		final Bitmap fused_bmp_y = fuseChoosedBitmap(download_bmp, roadStatus);
		choose_icon_map.put(key, fused_bmp_y);
		// default
		if (cuZoom != -1 && cuZoom < 14) {
			fused_bmp = little_icon;
			marker.setIcon(BitmapDescriptorFactory.fromBitmap(fused_bmp));
		} else {
			fused_bmp = fused_bmp_c;
			marker.setIcon(BitmapDescriptorFactory.fromBitmap(fused_bmp));
		}

		// Bottom-centre anchor puts the bottom edge of the icon on the video's position.
		marker.setAnchor(0.5f, 1.0f);
		marker.setzIndex(74);
		// onMarkerClick, markerChoosed and onEndLayout read this Bundle back to find the marker
		// type and its key.
		Bundle bundle = new Bundle();
		bundle.putString("type", "video");
		bundle.putString("video_key", key);
		marker.setExtraInfo(bundle);
		marker.setCollisionEnable(true);
		marker.setWeight(b.getScore());

		if (!TextUtils.isEmpty(b.getImage_url())) {
			// The time is scaled by 1000 in the callback to compare it with currentTimeMillis, so
			// it is held in seconds.
			final long video_time = b.getTime();

			ImageLoader imageLoader = HttpManager.getInstance()
					.getImageLoader();
			if (null != imageLoader) {
				// Volley may answer immediately from its cache, or with a null bitmap before the
				// download finishes; a null bitmap leaves the placeholder in place. Errors are
				// ignored, so the placeholder stays.
				imageLoader.get(b.getImage_url(), new ImageListener() {
					@Override
					public void onResponse(ImageContainer response,
							boolean isImmediate) {
						try {
							Bitmap downed_bmp = response.getBitmap();
							if (null != downed_bmp) {
								Bitmap fused_bmp_c2 = fuseNotChooseBitmap(downed_bmp, roadStatus);
								Bitmap fused_bmp_y2 = fuseChoosedBitmap(downed_bmp, roadStatus);

								// Both composites are replaced even when the icon itself is not
								// updated, so a later selection shows the real thumbnail.
								choose_icon_map.put(key, fused_bmp_y2);
								default_icon_map.put(key, fused_bmp_c2);

								if (cuZoom >= 14 || cuZoom == -1) {
									marker.setIcon(BitmapDescriptorFactory.fromBitmap(fused_bmp_c2));
									marker.update();
									// A video from within the last 20 minutes (1,200,000 ms) gets
									// the animation; for example, one 600 s old gives 600,000 ms
									// and animates.
									long ms_duration = System.currentTimeMillis() - video_time * 1000;
									if (ms_duration <= 20 * 60 * 1000) {
										marker.startMarkerAnimate(800);
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});
			}
		}
		return marker;
	}

	/**
	 * Scales by separate x and y factors to the requested size. For example, a 200x100 source with
	 * w=90 and h=60 uses factors 0.45 and 0.6; the filter flag smooths the result.
	 */
	Bitmap scaleMatrix(Bitmap chooseBgBitmap, float w, float h) {
		// 获得图片的宽高
		int bg_w = chooseBgBitmap.getWidth();
		int bg_h = chooseBgBitmap.getHeight();
		// 计算缩放比例
		float scaleWidth = w / bg_w;
		float scaleHeight = h / bg_h;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		Bitmap newbm = Bitmap.createBitmap(chooseBgBitmap, 0, 0, bg_w, bg_h,
				matrix, true);
		return newbm;
	}

	/**
	 * 默认不选中情况
	 */
	Bitmap fuseNotChooseBitmap(Bitmap download, RoadStatus roadStatus) {
		if (null == mHostFragment) {
			return null;
		}

		// The thumbnail width comes from the background height less 10 and its height from 2/3 of
		// it; a 120x90 background gives an 80x60 thumbnail.
		Bitmap download_after = scaleMatrix(download,//
				defaultBg.getHeight() - 10, defaultBg.getHeight() * 2 / 3);

		Bitmap topRight = null;
		// Status picks the badge colour: CHANGTONG and WEIZHI give blue, HUANXING gives yellow,
		// YONGDU and VERYYONGDU give red.
		switch (roadStatus) {
		case CHANGTONG:
		case WEIZHI:
			topRight = defaultBlue;
			break;
		case HUANXING:
			topRight = defaultYellow;
			break;
		case YONGDU:
		case VERYYONGDU:
			topRight = defaultRed;
			break;
		}
		Bitmap play = defaultPlay;

		int w = defaultBg.getWidth();
		int h = defaultBg.getHeight();
		int topW = topRight.getWidth();
		int topH = topRight.getHeight();
		int downW = download_after.getWidth();
		int downH = download_after.getHeight();

		int centerX = (w - downW) / 2;
		// The thumbnail is centred and then raised by a fifth of the badge height. With a 120x90
		// background, an 80x60 thumbnail and a 30 px badge, it is drawn at (20, 9).
		int centerY = (h - downH) / 2 - topH / 5;
		int playX = (w - play.getWidth()) / 2;
		int playY = (h - play.getHeight()) / 2 - 5;
		Bitmap newb = Bitmap.createBitmap(w, h, Config.ARGB_8888);

		Canvas cv = new Canvas(newb);
		cv.drawBitmap(defaultBg, 0, 0, null);
		cv.drawBitmap(download_after, centerX, centerY, null);
		cv.drawBitmap(topRight, w - topW, 0, null);
		cv.drawBitmap(play, playX, playY, null);
		return newb;
	}

	/**
	 * 选中情况
	 */
	Bitmap fuseChoosedBitmap(Bitmap download, RoadStatus roadStatus) {
		if (null == mHostFragment) {
			return null;
		}

		int pic_w = chooseBg.getWidth() * 4 / 5;
		int pic_h = chooseBg.getHeight() * 2 / 3;
		Bitmap download_after = scaleMatrix(download, pic_w, pic_h);

		Bitmap topRight = null;
		switch (roadStatus) {
		case CHANGTONG:
		case WEIZHI:
			topRight = chooseBlue;
			break;
		case HUANXING:
			topRight = chooseYellow;
			break;
		case YONGDU:
		case VERYYONGDU:
			topRight = chooseRed;
			break;
		}

		Bitmap play = choosePlay;

		int w = chooseBg.getWidth();
		int h = chooseBg.getHeight();

		int topW = topRight.getWidth();
		int topH = topRight.getHeight();
		int downW = download_after.getWidth();
		int downH = download_after.getHeight();

		// The thumbnail is moved 1 px right and raised by a sixth of the badge height. With a
		// 150x120 background, a 120x80 thumbnail and a 36 px badge, it is drawn at (16, 14).
		int centerX = (w - downW) / 2 + 1;
		int centerY = (h - downH) / 2 - topH / 6;
		int playX = (w - play.getWidth()) / 2;
		int playY = (h - play.getHeight()) / 2 - 5;

		Bitmap newb = Bitmap.createBitmap(w, h, Config.ARGB_8888);

		Canvas cv = new Canvas(newb);
		cv.drawBitmap(chooseBg, 0, 0, null);
		cv.drawBitmap(download_after, centerX, centerY, null);
		cv.drawBitmap(topRight, w - topW, 0, null);
		cv.drawBitmap(play, playX, playY, null);

		return newb;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	/**
	 * @param key
	 *            唯一key
	 */
	void gotoVideoPlayFragment(String key) {
		VideoInfoBean infoBean = VideoDatasManager.getInstance().getVideoInfoByKey(key);
		if (null != infoBean) {
			VideoPlayFragment.jump(mHostFragment, key, infoBean.getLon(),
					infoBean.getLat(), BaseMapManger.getInstance().getMap()
							.getMapScale());// 跳转视频定位在labview中视频中心点上
		}
	}

	@Override
	public void onCameraChange() {
	}

	@Override
	public void onCameraChangeFinish(int z) {
	}

	/**
	 * After the first fix the same LatLng instance is reused and only its fields are updated.
	 */
	@Override
	public void onReceiveLocation(QHLocation location) {
		if (centerLatlng == null) {
			centerLatlng = new LatLng(location.getLatitude(),
					location.getLongitude());
		} else {
			centerLatlng.longitude = location.getLongitude();
			centerLatlng.latitude = location.getLatitude();
		}
	}

	@Override
	public void onLocationError(int error_code) {
	}

	@Override
	public void onRequestBegin(RequestMode mode) {
	}

	/**
	 * A full request always rebuilds against the whole list, so an empty list removes every
	 * marker. An incremental request rebuilds only when it returned items, and other modes are
	 * ignored.
	 */
	@Override
	public void onRequestEnd(RequestMode mode, int netSize) {
		List<VideoInfoBean> videoList = VideoDatasManager.getInstance().getVideoList();
		switch (mode) {
		case FULL_MODE:
			addVideoMarkerList(videoList);
			break;
		case INCREMENT_MODE:
			if (netSize > 0) {
				addVideoMarkerList(videoList);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestDiscard() {
	}
}
