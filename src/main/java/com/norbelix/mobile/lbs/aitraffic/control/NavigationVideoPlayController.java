/*
 * Shows roadside traffic-video clips while navigating. Incoming traffic-video JSON is parsed into
 * VideoInfoBean lists, which become map markers with fused thumbnail icons; the first unplayed
 * clip may auto-play into the texture view through VideoPlayManager. Each navigation location
 * update prunes markers the vehicle has passed, and if the playing clip is pruned it closes the
 * panel and tries the next one. The marker, info, play-history and icon maps, the selected marker,
 * lastVideoKey and the couldShowVideo bitmask are shared by all these paths. onBeginLayout decodes
 * the bitmaps that every icon-fusing call reads, and onAttachObj/onDetachObj register and
 * unregister the listeners that drive everything else.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.qihoo.videocloud.view.QHVCTextureView;
import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.manager.NaviManager;
import com.norbelix.mobile.lbs.aitraffic.manager.QLockScreenTrafficManager;
import com.norbelix.mobile.lbs.aitraffic.manager.SettingManager;
import com.norbelix.mobile.lbs.bean.VideoInfoBean;
import com.norbelix.mobile.lbs.control.ViewController;
import com.norbelix.mobile.lbs.location.QHLocation;
import com.norbelix.mobile.lbs.manager.BaseMapManger;
import com.norbelix.mobile.lbs.manager.LocationManager;
import com.norbelix.mobile.lbs.manager.VideoDatasManager;
import com.norbelix.mobile.lbs.manager.VideoPlayManager;
import com.norbelix.mobile.lbs.map.BitmapDescriptorFactory;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.Marker;
import com.norbelix.mobile.lbs.map.MarkerLevelScale;
import com.norbelix.mobile.lbs.map.MarkerLevelScaleSeg;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.navi.IQNaviListener;
import com.norbelix.mobile.lbs.navi.IQTrafficVideoListener;
import com.norbelix.mobile.lbs.navi.QHGuideInfo;
import com.norbelix.mobile.lbs.navi.QHNaviLocation;
import com.norbelix.mobile.lbs.utils.HttpManager;
import com.norbelix.mobile.lbs.utils.IOUtils;
import com.norbelix.mobile.lbs.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class NavigationVideoPlayController extends ViewController<RelativeLayout>
		implements 	View.OnClickListener, VideoPlayManager.PlayCloseListener, VideoPlayManager.PlayStatusListener,
					MapCtrl.OnMarkerClickListener, IQNaviListener{

	String Tag = NavigationVideoPlayController.class.getSimpleName();

	TextView tv_top_addr;
	TextView tv_top_dir;

	LinearLayout ll_road_status;
	TextView tv_road_status;
	TextView tv_play_time;
	SeekBar sb_play_progress;
	TextView tv_total_time;
	QHVCTextureView playView;

	LinearLayout ll_close_video;

	LinearLayout ll_navi_videoImage;
	TextView tv_appear_time;
	TextView tv_video_dis;

	private final SimpleDateFormat DATE_FORMAT_hhmmss = new SimpleDateFormat("HH:mm:ss");
	private final SimpleDateFormat DATE_FORMAT_mmss = new SimpleDateFormat("mm:ss");

	/**
	 * Latest parsed list from the traffic-video listener; every "play next" attempt walks this
	 * list, so it is replaced wholesale on each update.
	 */
	ArrayList<VideoInfoBean> mLiveVideoList;
	/**
	 * Key of the clip most recently started; an empty string means none, and the image button and
	 * pass-pruning both test it with equals, so it must never be null.
	 */
	String lastVideoKey = "";

	// 视频播放历史
	Map<String, VideoInfoBean> videoinfoMap = new HashMap<>();
	/**
	 * Keys of clips already started, used to skip them when picking the next auto-play; cleared
	 * only in clearVideoMarkerList.
	 */
	Map<String, Integer> videoHadPlay = new HashMap<>();
	Map<String, Bitmap> default_icon_map = new HashMap<>();
	Map<String, Bitmap> choose_icon_map = new HashMap<>();

	Bitmap little_icon;

	Bitmap defaultPicture;
	Bitmap defaultBg;
	Bitmap defaultPlay;
	Bitmap defaultBlue;
	Bitmap defaultYellow;
	Bitmap defaultRed;

	Bitmap chooseBg;
	Bitmap choosePlay;
	Bitmap chooseBlue;
	Bitmap chooseYellow;
	Bitmap chooseRed;

	/**
	 * Markers currently on the map, keyed by video key; this is the set toPlayNextVideo requires a
	 * clip to be in before it can auto-play.
	 */
	Map<String, Marker> url_markers = new HashMap<String, Marker>();
	MarkerLevelScale markerScale;
	/**
	 * Marker currently drawn with the chosen icon, or null; markerChoosed and addVideoMarkerList
	 * restore its default icon before replacing it.
	 */
	Marker selectMarker = null;
	TranslateAnimation showAnimation;
	TranslateAnimation hideAnimation;

	/**
	 * Route distance to the destination at the last navigation fix, or -1 before any fix; only
	 * positive values are trusted by getDisWithMarker.
	 */
	int cuToEndDis = -1;
	LatLng cuNaviLatLnt;

	/**
	 * Bitmask: setHideShowVideo sets bits and setCouldShowVideo clears them, and any non-zero
	 * value blocks automatic playback and panel showing while still allowing user-started clips.
	 */
	int couldShowVideo = 0;  // 能否视频播放
	/**
	 * Last straight-line distance to each marker, used only in the fallback pruning mode where a
	 * marker counts as passed once its distance stops shrinking.
	 */
	Map<String, Integer> markerDis = new HashMap<String, Integer>();

	@Override
	protected void onBeginLayout() {
		tv_top_addr = (TextView) mainView.findViewById(R.id.tv_top_addr);
		tv_top_dir = (TextView) mainView.findViewById(R.id.tv_top_dir);
		ll_road_status = (LinearLayout) mainView.findViewById(R.id.ll_road_status);
		tv_road_status = (TextView) mainView.findViewById(R.id.tv_road_status);
		tv_play_time = (TextView) mainView.findViewById(R.id.tv_play_time);
		sb_play_progress = (SeekBar) mainView.findViewById(R.id.sb_play_progress);
		tv_total_time = (TextView) mainView.findViewById(R.id.tv_total_time);
		playView = (QHVCTextureView) mainView.findViewById(R.id.playView);

		ll_close_video = (LinearLayout) mainView.findViewById(R.id.ll_close_video);
		ll_close_video.setOnClickListener(this);

		tv_video_dis = (TextView) mainView.findViewById(R.id.tv_video_dis);
		tv_appear_time = (TextView) mainView.findViewById(R.id.tv_appear_time);

		// ll_navi_videoImage is injected through setvideoImage, so it may still be null here; if
		// markers already exist the entry button is shown right away.
		if(ll_navi_videoImage != null){
            if(url_markers.size() > 0) {
                ll_navi_videoImage.setVisibility(View.VISIBLE);
            }
			ll_navi_videoImage.setOnClickListener(this);
		}

		// All base and overlay bitmaps for marker icons are decoded once here; the fuse methods
		// read them, so markers can only be built after this layout step.
		little_icon = BitmapFactory.decodeResource(mHostFragment.getResources(), com.norbelix.mobile.lbs.qmapsdk.R.drawable.marker_default);
		defaultPicture = BitmapFactory.decodeResource(mHostFragment.getResources(), com.norbelix.mobile.lbs.qmapsdk.R.drawable.marker_default_pic);
		defaultBg = BitmapFactory.decodeResource(mHostFragment.getResources(), com.norbelix.mobile.lbs.qmapsdk.R.drawable.marker_default_bg);
		defaultBlue = BitmapFactory.decodeResource(mHostFragment.getResources(), com.norbelix.mobile.lbs.qmapsdk.R.drawable.marker_default_blue);
		defaultYellow = BitmapFactory.decodeResource(mHostFragment.getResources(), com.norbelix.mobile.lbs.qmapsdk.R.drawable.marker_default_yellow);
		defaultRed = BitmapFactory.decodeResource(mHostFragment.getResources(), com.norbelix.mobile.lbs.qmapsdk.R.drawable.marker_default_red);
		defaultPlay = BitmapFactory.decodeResource(mHostFragment.getResources(), com.norbelix.mobile.lbs.qmapsdk.R.drawable.marker_default_play);

		chooseBg = BitmapFactory.decodeResource(mHostFragment.getResources(), com.norbelix.mobile.lbs.qmapsdk.R.drawable.marker_choose_bg);
		chooseBlue = BitmapFactory.decodeResource(mHostFragment.getResources(), com.norbelix.mobile.lbs.qmapsdk.R.drawable.marker_choose_blue);
		chooseYellow = BitmapFactory.decodeResource(mHostFragment.getResources(), com.norbelix.mobile.lbs.qmapsdk.R.drawable.marker_choose_yellow);
		chooseRed = BitmapFactory.decodeResource(mHostFragment.getResources(), com.norbelix.mobile.lbs.qmapsdk.R.drawable.marker_choose_red);
		choosePlay = BitmapFactory.decodeResource(mHostFragment.getResources(), com.norbelix.mobile.lbs.qmapsdk.R.drawable.marker_choose_play);

		initMarkerScale();

		// Slides in from one own-height above to its resting place over 400 ms; the hide animation
		// is the reverse.
		showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,0,
				Animation.RELATIVE_TO_SELF,-1, Animation.RELATIVE_TO_SELF,0);
		showAnimation.setDuration(400);

		hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,0,
				Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,-1);
		hideAnimation.setDuration(400);

	}

	@Override
	protected void onEndLayout() {
		// Closes the player when the layout ends so the native player does not keep running
		// without a view.
		VideoPlayManager.getInstance().playerClose();
	}

	@Override
	protected void onAttachObj() {
		// Registers for play status, navigation fixes, traffic-video pushes and marker clicks;
		// onDetachObj undoes each registration in turn.
		VideoPlayManager.getInstance().setPlayStatusListener(this);
		NaviManager.getInstance().registerObserver(IQNaviListener.class.getName(), this);
		NaviManager.getInstance().registerObserver(IQTrafficVideoListener.class.getName(), mTrafficVideoListener);
        BaseMapManger.getInstance().registerObserver(mMapViewTag, MapCtrl.OnMarkerClickListener.class.getName(), this);
	}

	@Override
	protected void onDetachObj() {
		// Resets the current clip and removes every marker and history entry before unregistering,
		// so a re-attach starts from an empty map.
		lastVideoKey = "";
        clearVideoMarkerList();
		NaviManager.getInstance().unregisterObserver(IQNaviListener.class.getName(), this);
		NaviManager.getInstance().unregisterObserver(IQTrafficVideoListener.class.getName(), mTrafficVideoListener);
        BaseMapManger.getInstance().unregisterObserver(mMapViewTag, MapCtrl.OnMarkerClickListener.class.getName(), this);
		VideoPlayManager.getInstance().setPlayStatusListener(null);
	}

	@Override
	public void onViewResume() {
		VideoPlayManager.getInstance().resumeVideo();
	}

	@Override
	public void onViewPause() {
		VideoPlayManager.getInstance().pauseVideo();
	}

	// 加入
	private synchronized void haveVideoRequest(List<VideoInfoBean> list){
		// Null or empty lists are ignored, leaving existing markers in place; otherwise markers
		// are synced to the list first so that toPlayNextVideo finds the keys in url_markers.
		if(list != null && list.size() > 0){
			addVideoMarkerList(list);
            if(ll_navi_videoImage != null){
                ll_navi_videoImage.setVisibility(View.VISIBLE);
            }
			// 播放
			toPlayNextVideo(list, true);
		}
	}

	/**
	 * 播放下一个视频
	 */
	private void toPlayNextVideo(List<VideoInfoBean> list, boolean announce){
		IOUtils.log(Tag, "toPlayNextVideo  " + announce);
		// Returns without action if a clip is already playing, so a new batch never interrupts the
		// current video.
		if(list == null || list.size() <= 0)
			return;

		// 当前是否在播放
		boolean isPlaying = VideoPlayManager.getInstance().isPlaying();
		if(isPlaying)
			return;

		// 遍历 未播放的
		for(int i=0; i<list.size(); i++){
			VideoInfoBean info = list.get(i);
			// A clip qualifies only if it was never started and still has a marker; played or
			// pruned entries are skipped.
			if(videoHadPlay.containsKey(info.getKey()) || !url_markers.containsKey(info.getKey()))
				continue;

			// 不再播放
			boolean isPlay = SettingManager.getInstance().getBoolean("KEY_NAVIGATION_AUTOPLAYVIDEO", true);
			IOUtils.log(Tag, "isPlay " + isPlay);
			// When the auto-play setting is off, the loop stops at the first candidate and nothing
			// plays.
			if(!isPlay){
				break;
			}

			LatLng latestLatLng = LocationManager.getInstance().getLatestLatLng();

			// 符合条件
			String voicePre = "前方有拥堵视频，即将为您播放";
			// The spoken prompt includes the distance only when it is positive; for example, 1234
			// becomes "1.2公里" inside the sentence.
			int disInt = getDisWithMarker(info.lat, info.lon);
			if (disInt > 0) {
				String disTxt = distanceToString(disInt);
				voicePre = String.format("前方%s有拥堵视频，即将为您播放", disTxt);
			}
			float aveSpeed = LocationManager.getInstance().getAvgSpeed(10000);
			boolean testVideo = SettingManager.getInstance().getBoolean("DEBUG_NAVI_VIDEO", false);
			IOUtils.log(Tag, "aveSpeed  " + aveSpeed + "   testVideo  " + testVideo);
			// Only the first candidate is considered, since the loop breaks either way; it plays
			// only when the 10000-window average speed is below 10 or the debug flag is set,
			// otherwise the method waits for the next trigger.
			if(aveSpeed < 10 || testVideo) {
				// 播报语音
				if (announce) {
					NaviManager.getInstance().playTextWithQuene(voicePre, false);
					try{
						QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(mHostFragment.getPageTag(), "navivideo_auto");
					}catch(Exception e){
					}
				}
				chooseVideo(info, true);
			}
			break;
		}
	}

	/**
	 * Auto-started clips are refused while couldShowVideo has any bit set; user-started ones
	 * (isAuto false) always proceed.
	 */
	private void chooseVideo(VideoInfoBean info, boolean isAuto){
		IOUtils.log(Tag, "chooseVideo   " + couldShowVideo + "  " + isAuto);
		// 存在禁止播放视频情况
		if(couldShowVideo != 0 && isAuto)
			return;

		// Playback starts, the marker is highlighted, the panel text is filled and the panel is
		// shown; only then is the key recorded as played and current.
		VideoPlayManager.getInstance().playVideo(info.video_url, playView);
		markerChoosed(info.getKey());
		updateViewInfo(info);
		showVideoView(isAuto);

		videoHadPlay.put(info.getKey(), 1);
		lastVideoKey = info.getKey();
	}

	/**
	 * 经过的视频
	 * @param remainDistance 剩余路程
	 */
	private synchronized void passTheVideoMarker(final int remainDistance){

		// Marker and view work is posted to the main view's thread; the synchronized modifier only
		// guards the posting, not the body that runs later.
		mainView.post(new Runnable() {
			@Override
			public void run() {
				Iterator<Map.Entry<String, Marker>> iterator = url_markers.entrySet().iterator();
				while (iterator.hasNext()) {

					Map.Entry<String, Marker> entry = iterator.next();
					Marker marker = entry.getValue();
					Bundle extraInfo = marker.getExtraInfo();
					// Markers without video extras keep the empty key, so they all share one
					// markerDis slot.
					String videoKey = "";
					if (extraInfo != null) {
						String type = extraInfo.getString("type");
						if (type != null && "video".equals(type)) {
							String data = extraInfo.getString("video_key");
							videoKey = data;
						}
					}

					// Fallback mode, used when no positive distance to the end exists:
					// straight-line distance from the last fix is compared with the stored one.
					// For example, 800 is stored, then 600 replaces it, then 620 is not smaller,
					// so the marker is removed.
					if(remainDistance < 0){
						int currentDis = (int)MapUtil.calDistance(new LatLng(marker.getPosLat(), marker.getPosLng()), cuNaviLatLnt);
						if(markerDis.containsKey(videoKey)){
							if(markerDis.get(videoKey) > currentDis)
								markerDis.put(videoKey, currentDis);
							else{
								// 删除
								marker.remove();
								iterator.remove();

								// Removing the clip that is currently shown closes the panel and
								// immediately tries the next candidate without announcing it.
								if(lastVideoKey.equals(videoKey)){
									lastVideoKey = "";
									closeVideoView();

									// 播放下一个
									toPlayNextVideo(mLiveVideoList, false);
								}
								markerDis.remove(videoKey);
							}
						}else
							markerDis.put(videoKey, currentDis);
					}else {
						// Route mode: the marker's object holds its own distance to the end, set
						// in getMarker; if the vehicle has less left than that, for example 2900
						// versus 3000, the marker is behind it.
						int objectDis = (Integer) marker.getObject();
						if (remainDistance < objectDis) {
							marker.remove();
							iterator.remove();

							if (lastVideoKey.equals(videoKey)) {
								lastVideoKey = "";
								closeVideoView();
								// 播放下一个
								toPlayNextVideo(mLiveVideoList, false);
							}
						}
					}
				}

				// The entry button is hidden once no markers remain.
				if(url_markers.size() < 1){
					if(ll_navi_videoImage != null)
						ll_navi_videoImage.setVisibility(View.GONE);
				}
			}
		});
	}

	private synchronized void passTheVideoMarker(){
		passTheVideoMarker(-1);
	}

	@Override
	public void onProgressChange(int totalDuration, int playDuration) {
		if(playDuration != 0 && totalDuration != 0){
			// Progress runs from 0 to 100: 30000 ms played of 120000 ms gives 25. Both
			// durations are checked against zero.
			sb_play_progress.setProgress(playDuration*100 / totalDuration);
		}else{
			sb_play_progress.setProgress(0);
		}
		// Both labels are refreshed on every tick, even when progress falls back to 0.
		tv_play_time.setText(getTimeString(playDuration));
		tv_total_time.setText(getTimeString(totalDuration));
	}

	@Override
	public void onCompletion(){
		// When a clip finishes, the panel closes and the next unplayed clip is tried without a
		// voice prompt.
		closeVideoView();
		IOUtils.log(Tag, " onCompletion ");
		// 再播放下一个
		toPlayNextVideo(mLiveVideoList, false);
	}

	@Override
	public void onPrepared() {
		IOUtils.log(Tag, " onPrepared");
		// Passing true means the panel is still blocked while couldShowVideo is non-zero.
		showVideoView(true);
	}

	@Override
	public void onPlayClose() {

	}

	void updateViewInfo(VideoInfoBean info){
		if(info != null){

			IOUtils.log(Tag, " updateViewInfo  " + info);

			String addr = info.getAddr();
			boolean showDir = false;
			if(!StringUtils.isEmpty(addr)){
				tv_top_addr.setText(addr);
				showDir = true;
			}else{
				tv_top_addr.setText("");
			}

			String dir = info.getDir();
			// With an address present, the direction is shown in parentheses after it; without
			// one, it is shown bare and the address label is blanked.
			if(showDir){
				dir = "(" + dir + ")";
				tv_top_dir.setText(dir);
			}else{
				tv_top_dir.setText(dir);
			}

			// 时间
			String time = info.getTimeToString();
			tv_appear_time.setText(time);
			// 距离
			int disInt = getDisWithMarker(info.lat, info.lon);
			String disTxt;
			if (disInt > 0) {
				disTxt = "距离您" + distanceToString(disInt);
				tv_video_dis.setText(disTxt);
			} else {
				disTxt = "距离您" + info.getDistanceToString();
				tv_video_dis.setText(disTxt);
			}

			// The badge is made visible first so that only WEIZHI hides it; the other statuses
			// pick a blue, yellow or red background.
			ll_road_status.setVisibility(View.VISIBLE);
			switch (info.getRoadStatus()){
				case WEIZHI:
					ll_road_status.setVisibility(View.INVISIBLE);
					tv_road_status.setText("未知");
					ll_road_status.setBackground(mHostFragment.getContext().getDrawable(R.drawable.navi_video_roadstatus_blue));
					break;
				case CHANGTONG:
					tv_road_status.setText("畅通");
					ll_road_status.setBackground(mHostFragment.getContext().getDrawable(R.drawable.navi_video_roadstatus_blue));
					break;
				case HUANXING:
					tv_road_status.setText("缓行");
					ll_road_status.setBackground(mHostFragment.getContext().getDrawable(R.drawable.navi_video_roadstatus_yellow));
					break;
				case YONGDU:
					tv_road_status.setText("拥堵");
					ll_road_status.setBackground(mHostFragment.getContext().getDrawable(R.drawable.navi_video_roadstatus_red));
					break;
				case VERYYONGDU:
					tv_road_status.setText("十分拥堵");
					ll_road_status.setBackground(mHostFragment.getContext().getDrawable(R.drawable.navi_video_roadstatus_red));
					break;
			}
		}
	}

	/**
	 * Durations are formatted as dates at the epoch in UTC, so 125000 ms gives "02:05" and 3725000
	 * ms reaches the hour threshold and gives "01:02:05".
	 */
	String getTimeString(long mils){
		String result = "";
		DATE_FORMAT_hhmmss.setTimeZone(TimeZone.getTimeZone("UTC"));
		DATE_FORMAT_mmss.setTimeZone(TimeZone.getTimeZone("UTC"));
		if(mils >= 60 * 60 * 1000){
			Date da = new Date(mils);
			result = DATE_FORMAT_hhmmss.format(da);
		}else{
			Date da = new Date(mils);
			result = DATE_FORMAT_mmss.format(da);
		}
		return result;
	}

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The close button hides the panel and stops playback; the statistics call is wrapped so
        // that its failure cannot break the click.
        if(id == R.id.ll_close_video){
            closeVideoView();
			try {
				QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(mHostFragment.getPageTag(), "navivideo_close");
			} catch (Exception ex){
			}
        }else if(id == R.id.ll_navi_videoImage){
			IOUtils.log(Tag, "click  ll_navi_videoImage    " + lastVideoKey);
			// The image button replays the last clip if there is one; otherwise it plays the first
			// marker in HashMap iteration order, which is not tied to distance.
			if(!StringUtils.isEmpty(lastVideoKey)){
				VideoInfoBean videoInfoBean = videoinfoMap.get(lastVideoKey);
				IOUtils.log(Tag, "click  ll_navi_videoImage    " + videoInfoBean);
				if(videoInfoBean != null){
					chooseVideo(videoInfoBean, false);
				}
			}else if (url_markers.size() > 0){
				Iterator<Map.Entry<String, Marker>> iter = url_markers.entrySet().iterator();
				Map.Entry<String, Marker> entry = iter.next();
				Marker marker = entry.getValue();
				Bundle extraInfo = marker.getExtraInfo();
				if(extraInfo != null){
					String type = extraInfo.getString("type");
					if (type != null && "video".equals(type)) {
						String data = extraInfo.getString("video_key");
						VideoInfoBean videoInfoBean = videoinfoMap.get(data);
						if(videoInfoBean != null){
							chooseVideo(videoInfoBean, false);
						}
					}
				}
			}

			try {
				QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(mHostFragment.getPageTag(), "navivideo_play");
			}catch (Exception ex){
			}

        }
    }

	/**
	 * Clears bits: the new mask is flag AND the old mask. For example, old 3 with flag 1 leaves 1,
	 * so nothing else happens; flag 0 leaves 0, which differs from 3, so playback of the next clip
	 * is retried.
	 */
	public void setCouldShowVideo(int flag){
		int couldShowVideo = flag&this.couldShowVideo;
		if(couldShowVideo == 0 && couldShowVideo != this.couldShowVideo ){
			// 状态改变
			IOUtils.log(Tag, "setCouldShowVideo   status changed ");
			// The field is updated before toPlayNextVideo runs, because chooseVideo reads it to
			// decide whether auto-play is still blocked.
			this.couldShowVideo = couldShowVideo;
			// 播放下一个
			toPlayNextVideo(mLiveVideoList, false);
		}
		this.couldShowVideo = couldShowVideo;

	}

	public void setHideShowVideo(int flag){
		// Sets bits with OR and closes any open panel, so auto-play stays off until
		// setCouldShowVideo clears every bit.
		couldShowVideo = flag|couldShowVideo;
		closeVideoView();
	}

	private void showVideoView(boolean isAuto){
		IOUtils.log(Tag, "showVideoView  " + (mainView.getVisibility() == View.GONE));
		// Only a fully hidden panel is animated in, and an auto request is refused while
		// couldShowVideo is non-zero.
		if(mainView.getVisibility() == View.GONE) {
			if(couldShowVideo != 0 && isAuto){
				return;
			}
            animationUtilsShow(mainView);
		}
	}

	private void closeVideoView(){
		// Acts only on a visible panel; it resets the progress UI to 0 and closes the player, so
		// repeated calls while hidden do nothing.
		if(mainView != null && mainView.getVisibility() == View.VISIBLE){
            animationUtilsHide(mainView);

			sb_play_progress.setProgress(0);
			tv_play_time.setText(getTimeString(0));

			VideoPlayManager.getInstance().playerClose();
		}
	}

	Bitmap fuseChoosedBitmap(Bitmap iviconBitmap, VideoInfoBean.RoadStatus roadStatus){
		// Returns null without a host fragment, and that null becomes the icon map entry for the
		// key.
		if(mHostFragment == null)
			return null;
		int bgWidth  = 0;
		int bgWeight = 0;
		int videoImWidth = 0;
		int videoImgHeight = 0;
		int statusWidth = 0;
		int startHeight = 0;

		// The thumbnail is stretched to 4/5 of the background width and 2/3 of its height,
		// ignoring its own aspect ratio.
		iviconBitmap = scaleMatrix(iviconBitmap, chooseBg.getWidth()*4 / 5, chooseBg.getHeight()*2 / 3);
		Bitmap statusB = null;
		// Both congestion levels use red, clear and unknown use blue, and slow traffic uses
		// yellow.
		switch (roadStatus){
			case VERYYONGDU:
			case YONGDU:
				statusB = chooseRed;
				break;
			case CHANGTONG:
			case WEIZHI:
				statusB = chooseBlue;
				break;
			case HUANXING:
				statusB = chooseYellow;
				break;
		}
		Bitmap chooseB = choosePlay;

		bgWidth = chooseBg.getWidth();
		bgWeight = chooseBg.getHeight();
		statusWidth = statusB.getWidth();
		startHeight = statusB.getHeight();
		videoImWidth = iviconBitmap.getWidth();
		videoImgHeight = iviconBitmap.getHeight();

		// The thumbnail is centred, shifted one pixel right and raised by a sixth of the badge
		// height; the badge is drawn at the top right, and the play glyph is centred 5 pixels
		// high.
		int startWidth = (bgWidth - videoImWidth)/2 + 1;
		startHeight = (bgWeight - videoImgHeight)/2;
		startHeight = startHeight - statusB.getHeight()/6;
		Bitmap newb = Bitmap.createBitmap( bgWidth, bgWeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas( newb );
		canvas.drawBitmap(chooseBg, 0, 0, null);
		canvas.drawBitmap( iviconBitmap, startWidth, startHeight, null );
		canvas.drawBitmap(statusB, bgWidth - statusWidth, 0, null);
		canvas.drawBitmap(chooseB, (bgWidth-chooseB.getWidth())/2, (bgWeight-chooseB.getHeight())/2 - 5, null);

		return newb;
	}


	Bitmap fuseNotChooseBitmap(Bitmap iviconBitmap, VideoInfoBean.RoadStatus roadStatus){
		if(mHostFragment == null)
			return null;
		int bgWidth  = 0;
		int bgWeight = 0;
		int videoImWidth = 0;
		int videoImgHeight = 0;
		int statusWidth = 0;
		int startHeight = 0;

		// The target width is derived from the background height minus 10 and the target height
		// from two thirds of that height, then the thumbnail is centred and raised by a fifth of
		// the badge height.
		iviconBitmap = scaleMatrix(iviconBitmap, defaultBg.getHeight() - 10, defaultBg.getHeight()*2 / 3);
		Bitmap statusB = null;
		switch (roadStatus){
			case VERYYONGDU:
			case YONGDU:
				statusB = defaultRed;
				break;
			case CHANGTONG:
			case WEIZHI:
				statusB = defaultBlue;
				break;
			case HUANXING:
				statusB = defaultYellow;
				break;
		}
		Bitmap chooseB = defaultPlay;

		bgWidth = defaultBg.getWidth();
		bgWeight = defaultBg.getHeight();
		statusWidth = statusB.getWidth();
		startHeight = statusB.getHeight();
		videoImWidth = iviconBitmap.getWidth();
		videoImgHeight = iviconBitmap.getHeight();

		int startWidth = (bgWidth - videoImWidth)/2;
		startHeight = (bgWeight - videoImgHeight)/2;
		startHeight = startHeight - statusB.getHeight()/5;
		Bitmap newb = Bitmap.createBitmap( bgWidth, bgWeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas( newb );
		canvas.drawBitmap(defaultBg, 0, 0, null);
		canvas.drawBitmap( iviconBitmap, startWidth, startHeight, null);
		canvas.drawBitmap(statusB, bgWidth - statusWidth, 0, null);

		return newb;
	}

	/**
	 * Builds a filtered scaled copy; for example, 200x100 scaled to 160x66 uses factors 0.8 and
	 * 0.66. A zero source size would make the factors infinite.
	 */
	Bitmap scaleMatrix(Bitmap bm, float newWidth, float newHeight){
		// 获得图片的宽高
		int width = bm.getWidth();
		int height = bm.getHeight();
		// 计算缩放比例
		float scaleWidth = newWidth / width;
		float scaleHeight = newHeight / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);

		return newbm;
	}

	private void initMarkerScale(){
		markerScale = new MarkerLevelScale();
		// Covers levels 0–19: levels 0–9 use 0.5, levels 10–13 step 0.6, 0.7, 0.8, 0.9 via
		// 1-(14-i)/10, and levels 14 and up use full size.
		for(int i =0; i<20;i++){
			if(i < 10){
				MarkerLevelScaleSeg scaleSeg = new MarkerLevelScaleSeg(i, 0.5f);
				markerScale.addLevelScaleSeg(scaleSeg);
			}else if(i>=10 && i < 14){
				MarkerLevelScaleSeg scaleSeg = new MarkerLevelScaleSeg(i, 1 - (14 - i) / 10.0f);
				markerScale.addLevelScaleSeg(scaleSeg);
			}else{
				MarkerLevelScaleSeg scaleSeg = new MarkerLevelScaleSeg(i, 1.0f);
				markerScale.addLevelScaleSeg(scaleSeg);
			}
		}
	}

	/**
	 * Injected from outside; onBeginLayout and the marker paths all tolerate it being null.
	 */
	public void setvideoImage(LinearLayout video){
		this.ll_navi_videoImage = video;
	}

	// 监听是否有新的 新的广播消息来到,根据业务去解析添加到Map中
	IQTrafficVideoListener mTrafficVideoListener = new IQTrafficVideoListener() {
		@Override
		public void onTrafficVideoUpdate(String msgJson) {
			IOUtils.log(Tag, " onTrafficVideoUpdate  " + msgJson);

			// A fixed coordinate is used as the reference position when no latest location exists;
			// otherwise it is overwritten with the current fix before parsing.
			LatLng latLng = new LatLng(39.98283386230469,116.49093627929688);
			QHLocation qhLocation = LocationManager.getInstance().getLatestLocation();
			if(qhLocation != null){
				latLng.latitude = qhLocation.getLatitude();
				latLng.longitude = qhLocation.getLongitude();
			}

			// The parsed list replaces mLiveVideoList before being synced to the map, so later
			// "play next" calls see only the newest batch.
			mLiveVideoList = VideoDatasManager.parseResult(msgJson, latLng);
			haveVideoRequest(mLiveVideoList);
		}
	};

	void animationUtilsShow(final View view){
		// Shows after a 100 ms delay, clearing any running animation first so that a pending hide
		// does not fight the show.
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.clearAnimation();
				view.setVisibility(View.VISIBLE);
				if(showAnimation != null) {
					view.setAnimation(showAnimation);
					showAnimation.start();
				}
			}
		}, 100);
	}

	void animationUtilsHide(final View view){
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.clearAnimation();
				if(hideAnimation != null) {
					view.setAnimation(hideAnimation);
					hideAnimation.start();
				}
			}
		}, 100);

		// The GONE switch at 500 ms matches the 100 ms delay plus the 400 ms slide, so the view
		// disappears just after the slide ends.
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.setVisibility(View.GONE);
			}
		}, 500);
	}

	/**
	 * 过滤不经过的点
	 * @param location
	 */
	@Override
	public void onNaviLocationChanged(QHNaviLocation location){
		// The LatLng object is created once and then mutated in place, so anything holding
		// cuNaviLatLnt sees the newest fix.
		if(cuNaviLatLnt == null){
			cuNaviLatLnt = new LatLng(location.getLat(), location.getLon());
		}else{
			cuNaviLatLnt.latitude = location.getLat();
			cuNaviLatLnt.longitude = location.getLon();
		}

		// A positive route distance selects pruning by distance to the end; otherwise the
		// straight-line fallback is used.
		cuToEndDis = NaviManager.getInstance().getDistanceToEnd(location.getLat(), location.getLon());
		if(cuToEndDis > 0)
			passTheVideoMarker(cuToEndDis);
		else
			passTheVideoMarker();
	}

	@Override
	public void onGuideInfoChanged(QHGuideInfo hwsNaviGuideInfo) {

	}

	@Override
	public void onRangeSpeedLimit(int i, int i1, int i2, int i3, double v, double v1) {

	}

	@Override
	public boolean onPlayText(String s, int i, int i1) {
		return false;
	}

	@Override
	public void onAvoidJamAuto(int i) {

	}

	@Override
	public void onYawed(){

	}

	@Override
	public void onArrivedDest(float v){

	}

	@Override
	public void onSwitchOptionalRoute(String s) {

	}

	@Override
	public void onOptionalRouteYawed(String s) {

	}

	@Override
	public void onWayPoint(int i) {

	}

	// 添加视频
	public synchronized void addVideoMarkerList(List<VideoInfoBean> list) {

		// Collects every key in the new list so that markers missing from it can be dropped after
		// the loop.
		Set<String> needAdd = new HashSet<String>();

		// Any highlighted marker is put back to its default icon first, so every batch update
		// clears the selection.
		if(selectMarker != null){
			Bundle extraInfo = selectMarker.getExtraInfo();
			String key = extraInfo.getString("video_key");

			// return to default icon
			selectMarker.setIcon(BitmapDescriptorFactory.fromBitmap(default_icon_map.get(key)));
			selectMarker.setCollisionEnable(true);
			selectMarker.update();
		}
		selectMarker = null;

		for(int i=0; i<list.size(); i++){
			VideoInfoBean info = list.get(i);
			String key = info.getKey();
			videoinfoMap.put(key, info);
			needAdd.add(key);

			// Existing markers keep their icons and only get their weight refreshed from the new
			// score.
			if(url_markers.containsKey(key)){
				Marker marker = url_markers.get(key);
				marker.setWeight(info.getScore());
				continue;
			}

			final Marker tMarker = getMarker(info);
			url_markers.put(info.getKey(), tMarker);

			// mapView
			BaseMapManger.getInstance().getMap().addOrUpdateOverlay(tMarker);
		}

		// remove markers which are no longer in list
		Iterator<Map.Entry<String, Marker>> iterator = url_markers.entrySet().iterator();
		while (iterator.hasNext()) {

			Map.Entry<String, Marker> entry = iterator.next();
			Marker marker = entry.getValue();
			String key = entry.getKey();

			// Markers absent from the new list are removed from the map and the index, though
			// their videoinfoMap entries stay.
			if (!needAdd.contains(key)) {
				marker.remove();
				iterator.remove();
			}
		}
	}

	/**
	 * Removes every marker from the map and empties the marker, info and played-key maps; the icon
	 * maps and markerDis are left as they are.
	 */
	synchronized void clearVideoMarkerList(){
		selectMarker = null;
		Iterator<Map.Entry<String, Marker>> iterator = url_markers.entrySet().iterator();
		while (iterator.hasNext()) {

			Map.Entry<String, Marker> entry = iterator.next();
			Marker marker = entry.getValue();

			marker.remove();
			iterator.remove();
		}
		url_markers.clear();
		videoinfoMap.clear();
		videoHadPlay.clear();
	}

	// 获取一个 Marker
	Marker getMarker(final VideoInfoBean info){
		final Marker marker = new Marker();
		marker.setLevelScale(markerScale);
		final String key = info.getKey();
		marker.setPosition(info.getLat(), info.getLon());

		// The placeholder picture is fused first so that the marker has both icons before any
		// network image arrives.
		Bitmap default_icon = defaultPicture;
		final VideoInfoBean.RoadStatus roadStatus = info.getRoadStatus();
		Bitmap default_bitmap = fuseNotChooseBitmap(default_icon, roadStatus);
		default_icon_map.put(key, default_bitmap);

		Bitmap choose_bitmap = fuseChoosedBitmap(default_icon, roadStatus);
		choose_icon_map.put(key, choose_bitmap);

		marker.setIcon(BitmapDescriptorFactory.fromBitmap(default_bitmap));
		// Anchored at the bottom centre so the pin tip sits on the coordinate.
		marker.setAnchor(0.5f, 1.0f);
		marker.setzIndex(74);
		Bundle bundle = new Bundle();
		// These extras are how click, pass-pruning and selection code recognise a video marker and
		// find its key.
		bundle.putString("type", "video");
		bundle.putString("video_key", key);
		marker.setExtraInfo(bundle);

		int distanceToEnd = NaviManager.getInstance().getDistanceToEnd(info.getLat(), info.getLon());
		// Stores the marker's route distance to the end at creation time, which passTheVideoMarker
		// compares with the vehicle's remaining distance.
		marker.setObject(distanceToEnd);

		marker.setCollisionEnable(true);
		marker.setWeight(info.getScore());
		if(!TextUtils.isEmpty(info.getImage_url())){
			info.getTime();
			ImageLoader imageLoader = HttpManager.getInstance().getImageLoader();
			if (imageLoader != null) {
				ImageLoader.ImageContainer container = imageLoader.get(info.getImage_url(), new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        try {
                            Bitmap responseBitmap = response.getBitmap();
                            if(responseBitmap != null){

                                Bitmap defaultBitmap = fuseNotChooseBitmap(responseBitmap, roadStatus);
                                Bitmap chooseBitmap = fuseChoosedBitmap(responseBitmap, roadStatus);

                                choose_icon_map.put(key, chooseBitmap);
                                default_icon_map.put(key, defaultBitmap);

                                marker.setIcon(BitmapDescriptorFactory.fromBitmap(defaultBitmap));
                                marker.update();
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }

                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
                // Handles a bitmap already in the container, such as a cache hit, applying the
                // same re-fuse as the callback.
                if(container != null ){
					Bitmap cachedBitmap = container.getBitmap();
					if(cachedBitmap != null){

						Bitmap defaultBitmap = fuseNotChooseBitmap(cachedBitmap, roadStatus);
						Bitmap chooseBitmap = fuseChoosedBitmap(cachedBitmap, roadStatus);

						choose_icon_map.put(key, chooseBitmap);
						default_icon_map.put(key, defaultBitmap);

						marker.setIcon(BitmapDescriptorFactory.fromBitmap(defaultBitmap));
						marker.update();
					}
				}
			}
		}
		return marker;
	}

	// 选中 图片大点加颜色
	public synchronized void markerChoosed(String key){
		Marker marker = null;
		if(url_markers.containsKey(key)){
			marker = url_markers.get(key);
		}

		// Choosing the marker already selected, including null when both are null, changes
		// nothing.
		if (selectMarker == marker){
			IOUtils.log(Tag, "--- disselect: " + key);
			return;
		}

		if( selectMarker != null ){
			Bundle extraInfo = selectMarker.getExtraInfo();
			String videoKey = extraInfo.getString("video_key");

			IOUtils.log(Tag, "--- disselect: " + key);
			// return to default icon
			selectMarker.setIcon(BitmapDescriptorFactory.fromBitmap(default_icon_map.get(videoKey)));
			selectMarker.setCollisionEnable(true);
			selectMarker.update();
		}

		// The chosen icon is applied and collision turned off only when both marker and icon
		// exist, but selectMarker is updated either way.
		if (marker != null && choose_icon_map.get(key) != null) {
			marker.setIcon(BitmapDescriptorFactory.fromBitmap(choose_icon_map.get(key)));
			marker.setCollisionEnable(false);
			marker.update();
			IOUtils.log(Tag, "--- select: " + key);
		}

		selectMarker = marker;
	}

	/**
	 * 地图Marker点击事件
	 *
	 * @param marker 被点击的Marke
	 * @return true | false 是否消费处理该事件
	 */
	@Override
	public boolean onMarkerClick(Marker marker){
		IOUtils.log(Tag, "onMarkerClick");
		try {
			// Markers without video extras, or with an unknown key, are left alone; the method
			// returns false on every path, so it never consumes the click.
			Bundle extraInfo = marker.getExtraInfo();
			if (extraInfo == null)
				return false;

			String type = extraInfo.getString("type");
			IOUtils.log(Tag, "111  " + type);
			if (type == null || !"video".equals(type))
				return false;

			String data = extraInfo.getString("video_key");
			VideoInfoBean videoInfoInfo = videoinfoMap.get(data);
			IOUtils.log(Tag, "info  " + videoInfoInfo);
			if (videoInfoInfo != null) {
				chooseVideo(videoInfoInfo, false);
			}
		} catch (Exception ex) {
			IOUtils.log(Tag, ex.toString());
            return false;
		}

		try {
			QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(mHostFragment.getPageTag(), "navivideo_click");
		}catch (Exception ex){
		}
		return false;
	}

	int getDisWithMarker(double lat, double lng){
		// 优先导航的计算
		if(cuToEndDis > 0){
			int disEnd = NaviManager.getInstance().getDistanceToEnd(lat, lng);
			if(disEnd > 0){
				return cuToEndDis - disEnd;
			}
		}

		LatLng latestLatLng = null;
		if(cuNaviLatLnt != null)
			latestLatLng = cuNaviLatLnt;
		else
			latestLatLng = LocationManager.getInstance().getLatestLatLng();

		if(latestLatLng == null)
			return -1;
		return (int) MapUtil.calDistance(latestLatLng, new LatLng(lat, lng));
	}

	String distanceToString(int dis){
		// Below 10 m the exact value is shown; below 1000 m it is floored to tens, so 456 becomes
		// "450米". For 2050, hundreds digit 0 gives "2公里", while 2500 gives "2.5公里".
		if (dis < 1000) {
			if (dis < 10) {
				return dis + "米";
			} else {
				return dis - dis % 10 + "米";
			}
		}
		if(dis / 100 % 10 == 0){
			return String.format("%d公里", dis / 1000);
		}else
			return String.format("%.1f公里", dis / 1000.f);
	}
}
