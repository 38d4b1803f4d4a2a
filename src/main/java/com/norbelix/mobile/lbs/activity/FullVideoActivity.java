/*
 * Full-screen activity that plays one video stream whose URL and header labels come from a
 * VideoInfoBean passed in the launching intent. onCreate builds the views, then initData fills the
 * labels and records playurl, and only a non-empty URL makes live() create the player, register
 * its listeners and start async preparation. The player reference is shared by the tap, seek and
 * lifecycle handlers. onPause records in isPlaying whether playback was running so onResume can
 * restart it, and onDestroy stops and releases the player. Progress callbacks keep totalTime and
 * the seek bar in step so a drag can be mapped back to a position.
 */
package com.norbelix.mobile.lbs.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.videocloud.IQHVCPlayer;
import com.qihoo.videocloud.IQHVCPlayerAdvanced;
import com.qihoo.videocloud.QHVCPlayer;
import com.qihoo.videocloud.view.QHVCTextureView;
import com.norbelix.mobile.lbs.QMapSuitePlugin;
import com.norbelix.mobile.lbs.bean.VideoInfoBean;
import com.norbelix.mobile.lbs.manager.VideoPlayManager;
import com.norbelix.mobile.lbs.qmapsdk.R;
import com.norbelix.mobile.lbs.utils.ImmersionBar;
import com.norbelix.mobile.lbs.utils.StringUtils;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * 全屏视频页面
 */
public class FullVideoActivity extends AppCompatActivity {

    private QHVCTextureView playView;
    /**
     * Null until live() runs and again after playerClose, so every handler and lifecycle method
     * checks it before use.
     */
    private IQHVCPlayerAdvanced qhvcPlayer;
    private ImageView iv_change_play;
    private RelativeLayout rl_click_area;
    private TextView tv_play_time;
    private SeekBar sb_play_progress;
    private TextView tv_total_time;
    private String Tag = "QVideoActivity";
    private String playurl;
    /**
     * Written only by pauseVideo; resumeVideo restarts playback only when this is true.
     */
    private boolean isPlaying = false;
    /**
     * Last total duration from the progress callback, in the unit getTimeString formats as
     * milliseconds; it stays 0 until the first callback, so a seek before then goes to position 0.
     */
    private int totalTime = 0;
    private TextView tv_top_addr;
    private TextView tv_top_dir;
    private TextView tv_top_adname;
    private LinearLayout ll_road_status;
    private TextView tv_road_status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_video);
        // Hides both the navigation bar and the status bar; the immersive flag keeps them hidden
        // until the user swipes from an edge.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        ImmersionBar.with(this).statusBarColor(R.color.black).
                statusBarDarkFont(true).barAlpha(0.5f).init();
        // initView must run first because initData writes into the text views it looks up, and
        // initData must run before the check below because it sets playurl.
        initView();
        initData();
        // An exception from live() is only printed, so the activity stays open without playback
        // instead of crashing.
        try {
            if (!StringUtils.isEmpty(playurl)) {
                live();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 获取传递过来的信息
     */
    VideoInfoBean m_videoInfo;
    /**
     * Button whose click finishes the activity.
     */
    private ImageView iv_suofang;

    /**
     * 初始化数据
     */
    @SuppressLint("NewApi")
    private void initData() {
        // If the "video_info" extra is absent, the exception is caught here, playurl stays null
        // and onCreate skips playback; labels not yet set keep their layout defaults.
        try {
            Intent intent = getIntent();
            if (intent != null) {
                m_videoInfo = intent.getParcelableExtra("video_info");
                playurl = m_videoInfo.getVideo_url();
                String addrStr = m_videoInfo.getAddr();
                String dirStr = "";
                boolean isLeader = false;
                // A non-empty address makes the direction show in parentheses after it, e.g.
                // address "X" with direction "north" shows "X" and "(north)".
                if (!StringUtils.isEmpty(addrStr)) {
                    tv_top_addr.setText(addrStr);
                    isLeader = true;
                } else {
                    tv_top_addr.setText("");
                }
                dirStr = m_videoInfo.getDir();
                // In debug configuration sn and key are appended to the direction, e.g. "north
                // 12|abc".
                if (QMapSuitePlugin.getMapSuiteCallback().getConfigAppDebug()) {
                    dirStr = dirStr + " " + m_videoInfo.getSn() + "|" + m_videoInfo.getKey();
                }
                if (isLeader) {
                    tv_top_dir.setText("(" + dirStr + ")");
                } else {
                    tv_top_dir.setText(dirStr);
                }
                tv_top_adname.setText(m_videoInfo.getAdname());
                // Each road status sets a label and a background color: red for VERYYONGDU and
                // YONGDU, blue for CHANGTONG and WEIZHI, yellow for HUANXING; any other value
                // leaves both unchanged.
                switch (m_videoInfo.getRoadStatus()) {
                    case VERYYONGDU:
                        tv_road_status.setText("十分拥堵");
                        ll_road_status.setBackgroundColor(ContextCompat.getColor(this, R.color.road_status_red));
                        break;
                    case YONGDU:
                        tv_road_status.setText("拥堵");
                        ll_road_status.setBackgroundColor(ContextCompat.getColor(this, R.color.road_status_red));
                        break;

                    case CHANGTONG:
                        tv_road_status.setText("畅通");
                        ll_road_status.setBackgroundColor(ContextCompat.getColor(this, R.color.road_status_blue));
                        break;
                    case WEIZHI:
                        tv_road_status.setText("未知");
                        ll_road_status.setBackgroundColor(ContextCompat.getColor(this, R.color.road_status_blue));
                        break;
                    case HUANXING:
                        tv_road_status.setText("缓行");
                        ll_road_status.setBackgroundColor(ContextCompat.getColor(this, R.color.road_status_yellow));
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        playView = findViewById(R.id.playView);
        iv_change_play = findViewById(R.id.iv_change_play);
        tv_play_time = findViewById(R.id.tv_play_time);
        sb_play_progress = findViewById(R.id.sb_play_progress);
        // The seek bar is used as a 0–100 percentage of totalTime; only the release of a drag
        // seeks, so each drag causes one seek.
        sb_play_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Converts the percentage back to a position, e.g. progress 25 with totalTime
                // 200000 seeks to 50000.
                int progress = seekBar.getProgress();
                if (qhvcPlayer != null) {
                    qhvcPlayer.seekTo(progress * totalTime / 100);
                }
            }
        });
        tv_total_time = findViewById(R.id.tv_total_time);
        rl_click_area = findViewById(R.id.rl_click_area);
        // Tapping toggles play and pause and shows the play icon while paused; if the player is
        // neither playing nor paused, as while still preparing, the tap does nothing.
        rl_click_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qhvcPlayer == null) {
                    return;
                }
                if (qhvcPlayer.isPlaying()) {
                    qhvcPlayer.pause();
                    iv_change_play.setVisibility(View.VISIBLE);
                } else if (qhvcPlayer.isPaused()) {
                    qhvcPlayer.start();
                    iv_change_play.setVisibility(View.GONE);
                }
            }
        });
        tv_top_addr = findViewById(R.id.tv_top_addr);
        tv_top_dir = findViewById(R.id.tv_top_dir);
        tv_top_adname = findViewById(R.id.tv_top_adname);

        ll_road_status = findViewById(R.id.ll_road_status);
        tv_road_status = findViewById(R.id.tv_road_status);

        iv_suofang = findViewById(R.id.iv_suofang);
        iv_suofang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player after the activity is torn down; nulling it inside playerClose keeps
        // later callbacks from using it.
        playerClose();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseVideo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies full-screen mode on every return to the foreground, then resumes playback.
        ImmersionBar.addFullScreen(this);
        resumeVideo();
    }

    // resume视频
    void resumeVideo() {
        // Restarts only when the player is paused and was playing at the last onPause, so a video
        // the user paused before leaving stays paused.
        if (qhvcPlayer != null
                && qhvcPlayer.isPaused()) {
            if (isPlaying) {
                qhvcPlayer.start();
            }
        }
    }

    void pauseVideo() {
        if (qhvcPlayer != null) {
            // The state is read before pause() is called, since after it the player would always
            // report not playing.
            if (qhvcPlayer.isPlaying()) {
                isPlaying = true;
            } else {
                isPlaying = false;
            }
            qhvcPlayer.pause();
        }
    }

    void playerClose() {
        if (qhvcPlayer != null) {
            // Rendering is stopped before the player is stopped and released; the field is then
            // nulled so every other method treats the player as gone.
            playView.stopRender();
            qhvcPlayer.stop();
            qhvcPlayer.release();
            qhvcPlayer = null;
        }
    }

    private void live() {
        // The player gets the application context, and view and player are linked in both
        // directions before the source is set.
        qhvcPlayer = new QHVCPlayer(getApplicationContext());
        playView.onPlay();
        playView.setPlayer(qhvcPlayer);
        qhvcPlayer.setDisplay(playView);
        //按全局设置静音
        qhvcPlayer.setMute(VideoPlayManager.getInstance().isMute());
        Map<String, Object> liveParams = new HashMap<>();
        // Decode and render options go to the player as a map keyed by its option names.
        liveParams.put("com.qihoo.videocloud.QHVCPlayer.decodeMode", 11);
        liveParams.put("com.qihoo.videocloud.QHVCPlayer.renderMode", 2);
        qhvcPlayer.setDataSource(1,
                playurl,
                "driving_media",
                liveParams);

        // The PCM listener is registered with an empty body, so audio data delivered to it is
        // ignored.
        qhvcPlayer.setOnAudioPCMListener(new IQHVCPlayerAdvanced.OnAudioPCMListener() {
            @Override
            public void onAudioPCM(int causer, int audioFormat, ByteBuffer audioData, long timestamp, int sampleRate, int channels, int returnCode) {

            }
        });
        // Playback starts on its own as soon as preparation finishes, and the play icon is hidden.
        qhvcPlayer.setOnPreparedListener(new IQHVCPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                qhvcPlayer.start();
                iv_change_play.setVisibility(View.INVISIBLE);
            }
        });
        qhvcPlayer.setOnVideoSizeChangedListener(new IQHVCPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(int causer, int width, int height) {
                if (playView != null) {
                    // Keeps the view's aspect ratio matching the stream, e.g. 1920x1080 gives
                    // 1.777.
                    playView.setVideoRatio((float) width / (float) height);
                }
            }
        });
        qhvcPlayer.setOnInfoListener(new IQHVCPlayer.OnInfoListener() {
            @Override
            public void onInfo(int causer, int arg1, int arg2) {
                // Only two info codes act: one triggers a render call unless the player is paused,
                // the other pauses the surface; the rest are ignored.
                switch (arg1) {
                    case 2001:

                        break;
                    case 2013:

                        break;
                    case 2010:
                        if (playView != null && qhvcPlayer != null
                                && !qhvcPlayer.isPaused()) {
                            playView.render_proc(1, 0);
                        }
                        break;
                    case 2014:
                        if (playView != null) {
                            playView.pauseSurface();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        qhvcPlayer.setOnProgressChangeListener(new IQHVCPlayer.onProgressChangeListener() {
            @Override
            public void onProgressChange(int causer, int totalDuration, int currentPosition) {
                // Shown as a percentage with integer math, e.g. 30000 of 120000 gives 25; a zero
                // on either side sets 0 and avoids dividing by zero.
                if (currentPosition != 0 && totalDuration != 0) {
                    sb_play_progress.setProgress(currentPosition * 100 / totalDuration);
                } else {
                    sb_play_progress.setProgress(0);
                }
                totalTime = totalDuration;
                tv_play_time.setText(getTimeString(currentPosition));
                tv_total_time.setText(getTimeString(totalDuration));
            }
        });
        qhvcPlayer.setOnCompletionListener(new IQHVCPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(int causer) {
                // At the end the video rewinds to the start and pauses, so the paused state lets a
                // tap restart it.
                if (qhvcPlayer != null) {
                    qhvcPlayer.seekTo(0);
                    qhvcPlayer.pause();
                }
                iv_change_play.setVisibility(View.VISIBLE);
            }
        });
        try {
            // Every listener is registered before this call because onPrepared starts playback; an
            // IllegalStateException is logged and shown as a toast.
            qhvcPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            Log.e(Tag, e.getMessage());
            Toast.makeText(getApplicationContext(), "prepareAsync 异常", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Two formatters, per instance; the initializer below sets both to UTC before getTimeString
     * uses them.
     */
    private final SimpleDateFormat DATE_FORMAT_hhmmss = new SimpleDateFormat("HH:mm:ss");
    private final SimpleDateFormat DATE_FORMAT_mmss = new SimpleDateFormat("mm:ss");

    // 时长按UTC格式化，避免本地时区偏移
    {
        DATE_FORMAT_hhmmss.setTimeZone(TimeZone.getTimeZone("UTC"));
        DATE_FORMAT_mmss.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    String getTimeString(long millis) {
        // Durations of one hour or more use HH:mm:ss, shorter ones mm:ss, e.g. 75000 gives "01:15"
        // and 3723000 gives "01:02:03"; 24 hours or more wraps the hour field.
        if (millis >= 1000 * 60 * 60) {
            return DATE_FORMAT_hhmmss.format(new Date(millis));
        }
        return DATE_FORMAT_mmss.format(new Date(millis));
    }

}
