/*
 * Binds one VideoInfoBean to a video card layout and drives its playback through the shared
 * VideoPlayManager singleton. onBeginLayout looks up the views, fills the address, direction,
 * distance, publish time and road-status strip, shows a default thumbnail while the real one
 * loads, and starts playback when autoplay is set and the video has not finished. The controller
 * registers itself as the manager's status and close listener whenever it starts playback. The
 * manager's callbacks then switch the play button, thumbnail, loading spinner, seek bar and time
 * labels between the playing and idle states. setVideoInfoBean and setAutoplay must be called
 * before the layout pass, because onBeginLayout reads both.
 */
package com.norbelix.mobile.lbs.control;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.qihoo.videocloud.view.QHVCTextureView;
import com.norbelix.mobile.lbs.bean.VideoInfoBean;
import com.norbelix.mobile.lbs.manager.VideoPlayManager;
import com.norbelix.mobile.lbs.qdas.QHStatSDKHelper;
import com.norbelix.mobile.lbs.qmapsdk.R;
import com.norbelix.mobile.lbs.utils.HttpManager;
import com.norbelix.mobile.lbs.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 视频播放页面（界面）
 *
 */
public class VideoItemPlayController extends ViewController<RelativeLayout> implements View.OnClickListener,
        VideoPlayManager.PlayCloseListener, VideoPlayManager.PlayStatusListener {

    String Tag = "VideoItemPlayController";

    QHVCTextureView playView;

    /**
     * Source of every label, the video URL, the thumbnail URL and the key passed to the click
     * listener; startPlayVideo dereferences it without a null check, so it must be set before
     * playback starts.
     */
    VideoInfoBean m_videoInfo;

    TextView tv_top_addr;
    private TextView tv_top_dir;//方向
    private TextView tv_top_adname;// 行政区
    private TextView tv_juli;
    private TextView tv_fabu_time;

    private LinearLayout ll_road_status;
    private TextView tv_road_status;


    private LinearLayout ll_video_play_click;

    private RelativeLayout rl_video_center_loading;
    private ImageView iv_video_loading;
    RotateAnimation rotateAnimation;

    /**
     * Its visibility doubles as the play state: visible means idle or paused, gone means playing
     * or loading, and onClick branches on it.
     */
    private ImageView iv_change_play;//播放暂停按钮
    private TextView tv_play_time;
    private TextView tv_total_time;


    private SeekBar sb_play_progress;// 进度

    private ImageView iv_quanping;// 全屏

    private ImageView iv_suolvetu;


    private final SimpleDateFormat DATE_FORMAT_hhmmss = new SimpleDateFormat("HH:mm:ss");
    private final SimpleDateFormat DATE_FORMAT_mmss = new SimpleDateFormat("mm:ss");

    {
        // 格式化的是时长，不受本地时区影响
        DATE_FORMAT_hhmmss.setTimeZone(TimeZone.getTimeZone("UTC"));
        DATE_FORMAT_mmss.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private boolean mAutoPlay = false;//是否自动播放
    /**
     * Set only by onCompletion and never reset here, so a finished video is not auto-started again
     * on a later layout pass.
     */
    private boolean isPlayOver = false;//是否播放完毕

    /**
     * Holds the bitmap currently shown as the thumbnail, first the bundled default and then the
     * downloaded image once it arrives.
     */
    Bitmap cu_suolvetu;// 当前的缩略图


    public void setVideoInfoBean(VideoInfoBean videoInfoBean) {
        m_videoInfo = videoInfoBean;
    }


    public void setAutoplay(boolean autoplay) {
        mAutoPlay = autoplay;
    }


    /**
     * Runs the whole view binding, so any state it reads (video info, autoplay flag) has to be in
     * place beforehand; with no video info, only the thumbnail default and autoplay check still
     * run.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onBeginLayout() {

        playView = (QHVCTextureView) mainView.findViewById(R.id.playView);
        tv_top_addr = (TextView) mainView.findViewById(R.id.tv_top_addr);
        tv_top_dir = (TextView) mainView.findViewById(R.id.tv_top_dir);
        iv_change_play = (ImageView) mainView.findViewById(R.id.iv_change_play);
        ll_video_play_click = (LinearLayout) mainView.findViewById(R.id.ll_video_play_click);
        ll_video_play_click.setOnClickListener(this);


        iv_video_loading = (ImageView) mainView.findViewById(R.id.iv_video_loading);
        rl_video_center_loading = (RelativeLayout) mainView.findViewById(R.id.rl_video_center_loading);

        tv_juli = (TextView) mainView.findViewById(R.id.tv_juli);
        tv_fabu_time = (TextView) mainView.findViewById(R.id.tv_fabu_time);


        ll_road_status = (LinearLayout) mainView.findViewById(R.id.ll_road_status);
        tv_road_status = (TextView) mainView.findViewById(R.id.tv_road_status);


        iv_quanping = (ImageView) mainView.findViewById(R.id.iv_quanping);
        iv_quanping.setOnClickListener(this);
        tv_play_time = (TextView) mainView.findViewById(R.id.tv_play_time);
        sb_play_progress = (SeekBar) mainView.findViewById(R.id.sb_play_progress);
        // Only the release of a drag seeks, so the player is not asked to seek on every
        // intermediate change while the thumb moves.
        sb_play_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Passes the bar's progress value unchanged; onProgressChange keeps that value as
                // a percentage from 0 to 100.
                VideoPlayManager.getInstance().seekTo(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
        tv_total_time = (TextView) mainView.findViewById(R.id.tv_total_time);


        tv_top_adname = (TextView) mainView.findViewById(R.id.tv_top_adname);

        iv_quanping.setOnClickListener(this);


        if (m_videoInfo != null) {


            String addr = m_videoInfo.getAddr();

            // Records whether an address was shown, so the direction can be styled as a suffix to
            // it.
            boolean flag = false;
            if (!StringUtils.isEmpty(addr)) {
                flag = true;
                tv_top_addr.setText(addr);
            } else {
                tv_top_addr.setText("");
            }
            String dir = m_videoInfo.getDir();


            // With an address the direction is wrapped, e.g. "east" becomes "(east)" after the
            // address; without one it stands alone unwrapped.
            if (flag) {

                tv_top_dir.setText("(" + dir + ")");
            } else {


                tv_top_dir.setText(dir);
            }


            tv_juli.setText("距离您 " + m_videoInfo.getDistanceToString());
            tv_fabu_time.setText("发布时间： " + m_videoInfo.getTimeToString());
            tv_top_adname.setText(m_videoInfo.getAdname());
            //  道路状态（畅通 缓行 拥堵）
            ll_road_status.setVisibility(View.VISIBLE);

            // The strip was made visible just above, so any status without a case here leaves it
            // visible with the layout's own text and colour.
            switch (m_videoInfo.getRoadStatus()) {

                case CHANGTONG:// 畅通
                    tv_road_status.setText("畅通");
                    ll_road_status.setBackgroundColor(ContextCompat.getColor(mHostFragment.getContext(), R.color.road_status_blue));
                    break;
                case HUANXING:// 缓行
                    tv_road_status.setText("缓行");
                    ll_road_status.setBackgroundColor(ContextCompat.getColor(mHostFragment.getContext(), R.color.road_status_yellow));
                    break;
                case VERYYONGDU:// 十分拥堵
                    tv_road_status.setText("十分拥堵");
                    ll_road_status.setBackgroundColor(ContextCompat.getColor(mHostFragment.getContext(), R.color.road_status_red));
                    break;

                // Plain and severe congestion differ only in text; both use the red colour.
                case YONGDU:// 拥堵

                    tv_road_status.setText("拥堵");
                    ll_road_status.setBackgroundColor(ContextCompat.getColor(mHostFragment.getContext(), R.color.road_status_red));
                    break;

                case WEIZHI:// 未知路况
                    // INVISIBLE rather than GONE keeps the strip's space in the layout, so the
                    // surrounding views do not shift for unknown traffic.
                    ll_road_status.setVisibility(View.INVISIBLE);
                    tv_road_status.setText("未知");
                    ll_road_status.setBackgroundColor(ContextCompat.getColor(mHostFragment.getContext(), R.color.road_status_blue));
                    break;
            }


        }

        // The default image is decoded and shown first, so the card has a picture when the URL is
        // empty, the loader is missing or the download fails.
        cu_suolvetu = BitmapFactory.decodeResource(mHostFragment.getContext().getResources(), R.drawable.video_suolve_default);
        iv_suolvetu = (ImageView) mainView.findViewById(R.id.iv_suolvetu);
        iv_suolvetu.setImageBitmap(cu_suolvetu);
        // 加载缩略图

        loadSuolveTu(m_videoInfo != null ? m_videoInfo.getImage_url() : null, iv_suolvetu);


// 如果是自动播放 并且没有播放过

        if (mAutoPlay&&!isPlayOver) {
            startPlayVideo();
        }

    }

    @Override
    public void onViewResume() {
        super.onViewResume();

    }

    @Override
    public void onViewPause() {
        super.onViewPause();

    }

    /**
     * Tapping the video area starts playback when the play button is showing and pauses it
     * otherwise; the full-screen icon notifies the listener before leaving the page.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_video_play_click) {

            if (iv_change_play != null) {

                if (iv_change_play.getVisibility() == View.VISIBLE) {
                    startPlayVideo();
                    if (videoClickListener != null)
                        videoClickListener.videoClick(m_videoInfo.getKey());
                } else {
                    // Pausing only happens when the manager reports it is playing, so a tap during
                    // loading leaves the button hidden and the state unchanged.
                    if (VideoPlayManager.getInstance().isPlaying()) {
                        VideoPlayManager.getInstance().pause();
                        iv_change_play.setVisibility(View.VISIBLE);
                    }
                }
            }

        } else if (id == R.id.iv_quanping) {
            if (videoClickListener != null)
                videoClickListener.quanpingClick();
            gotoFullScreenPlay();
        }
    }

    /**
     * Opens full-screen playback through an implicit intent that carries the current video info as
     * the "video_info" extra.
     */
    private void gotoFullScreenPlay() {
        // 跳转到全屏播放
        try {
            // A failure in the statistics call is printed and swallowed, so navigation still
            // happens.
            QHStatSDKHelper.onEvent(mHostFragment.getActivity(), mHostFragment.getPageTag(), "fullplay_click");

        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = new Intent();

        intent.setAction("fullSceen_action");
        intent.addCategory("fullSceen_category");
        intent.putExtra("video_info", m_videoInfo);
        // Restricting the intent to this app's package keeps the action from resolving to another
        // app's activity.
        if (mHostFragment.getContext() != null) {

            intent.setPackage(mHostFragment.getContext().getPackageName());
        }
        // NEW_TASK is needed because the activity may be started from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mHostFragment.getContext().startActivity(intent);
    }


    /**
     * Requires m_videoInfo to be set; the manager's return value decides whether the loading
     * spinner runs or the thumbnail is dropped straight away.
     */
    void startPlayVideo() {
        // The status listener is registered before playVideo so that prepare and progress
        // callbacks during startup reach this card.
        VideoPlayManager.getInstance().setPlayStatusListener(this);
        // 播放视频
        if (VideoPlayManager.getInstance().playVideo(m_videoInfo.getVideo_url(), playView)) {
            // A true result means loading has begun, so the spinner spins until onPrepared stops
            // it.
            startVideoLoading();
        } else {
            iv_suolvetu.setVisibility(View.GONE);
        }
        VideoPlayManager.getInstance().setPlayCloseListener(this);
        // Hidden in both branches, so the next tap on the video area pauses instead of restarting.
        iv_change_play.setVisibility(View.GONE);


    }

    void startVideoLoading() {
        rl_video_center_loading.setVisibility(View.VISIBLE);
        // Pivot at 40% of the width and 50% of the height, one full turn; a new animation is built
        // on each call.
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.4F, Animation.RELATIVE_TO_SELF, 0.5F);
        // One turn per second until stopVideoLoading clears it.
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(1000L);

        iv_video_loading.setAnimation(rotateAnimation);

        iv_video_loading.startAnimation(rotateAnimation);
    }

    /**
     * Does nothing when the spinner is already gone, so repeated onPrepared calls are harmless.
     */
    void stopVideoLoading() {
        if (rl_video_center_loading.getVisibility() == View.VISIBLE) {
            iv_video_loading.clearAnimation();
            rl_video_center_loading.setVisibility(View.GONE);
        }
    }


    /**
     * Chooses the format by length: 125000 ms gives "02:05", while 3725000 ms, at or above the
     * 3600000 ms hour mark, gives "01:02:05".
     */
    String getTimeString(long time) {
        if (time >= 3600000) {// 大于1小时，就显示小时
            return DATE_FORMAT_hhmmss.format(new Date(time));
        }
        return DATE_FORMAT_mmss.format(new Date(time));
    }

    /**
     * Called by the manager with both values in milliseconds; it updates the bar and both time
     * labels on every tick.
     */
    @Override
    public void onProgressChange(int duration, int position) {
        if (position != 0 && duration != 0) {
            // The bar works in percent, e.g. position 30000 of duration 120000 gives 25. A zero
            // position or a duration not known yet (0) sets 0 without dividing.
            sb_play_progress.setProgress(position * 100 / duration);
        } else {
            sb_play_progress.setProgress(0);
        }
        tv_play_time.setText(getTimeString(position));
        tv_total_time.setText(getTimeString(duration));
    }

    /**
     * Returns the card to its idle look, with button and thumbnail shown and the bar and elapsed
     * time reset, and marks the video as finished.
     */
    @Override
    public void onCompletion() {
        // 播放结束
        isPlayOver = true;// 播放完毕
        iv_change_play.setVisibility(View.VISIBLE);
        iv_suolvetu.setVisibility(View.VISIBLE);
        sb_play_progress.setProgress(0);
        tv_play_time.setText(getTimeString(0L));


    }

    /**
     * Playback has really begun, so the spinner, thumbnail and play button all give way to the
     * video surface.
     */
    @Override
    public void onPrepared() {
        // 播放准备
        stopVideoLoading();
        iv_suolvetu.setVisibility(View.GONE);
        iv_change_play.setVisibility(View.GONE);

    }

    /**
     * Same idle reset as onCompletion, but it leaves isPlayOver alone, so a closed video can still
     * autoplay on a later layout pass.
     */
    @Override
    public void onPlayClose() {
        iv_change_play.setVisibility(View.VISIBLE);
        iv_suolvetu.setVisibility(View.VISIBLE);
        sb_play_progress.setProgress(0);
        tv_play_time.setText(getTimeString(0L));
    }

    @Override
    protected void onEndLayout() {

    }


    VideoClickListener videoClickListener;

    public void setVideoClickListener(VideoClickListener videoClickListener) {
        this.videoClickListener = videoClickListener;
    }

    /**
     * videoClick receives the video's key when playback is started from the play button;
     * quanpingClick fires just before the full-screen page opens.
     */
    public interface VideoClickListener {
        void videoClick(String videoId);

        void quanpingClick();
    }


    // 加载缩略图
    private void loadSuolveTu(String url, final ImageView imageView) {
        // An empty or null URL keeps the default thumbnail already set by onBeginLayout.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        ImageLoader imageLoader = HttpManager.getInstance().getImageLoader();
        if (null != imageLoader) {
            // Volley's ImageLoader may call onResponse at once with a null bitmap before the
            // download ends, so only a non-null bitmap replaces the current image.
            imageLoader.get(url, new ImageLoader.ImageListener() {

                @Override
                public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
                    Bitmap bitmap = container.getBitmap();
                    if (bitmap != null) {

                        cu_suolvetu = bitmap;
                        imageView.setImageBitmap(bitmap);
                    }

                }

                // Errors are ignored, leaving whichever thumbnail was last shown.
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        }
    }

}
