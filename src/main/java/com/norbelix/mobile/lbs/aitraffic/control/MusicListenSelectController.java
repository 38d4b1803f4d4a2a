/*
 * Drives a collapsible media picker panel with eight selectable content items, a rotating cover
 * button, a progress ring and previous/play/next controls, and re-skins all of it for day and
 * night themes. onBeginLayout binds views, builds animations and index tables, and registers
 * listeners with MediaManager; its playback-state callbacks switch the UI between loading, playing
 * and paused looks. Item index 0 to 7 is the shared key: imageViewArr, linearLayoutViewArr, the
 * drawable arrays and MediaManager.getMediaCommand all use it. secondHandler runs the panel's
 * auto-hide timer and a self-repeating 500 ms tick that advances the ring. setMusicItemClick must
 * be called before layout starts, because onBeginLayout reads the cover button it supplies.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.base.shadowviewhelper.ShadowProperty;
import com.norbelix.mobile.lbs.aitraffic.base.shadowviewhelper.ShadowViewHelper;
import com.norbelix.mobile.lbs.aitraffic.manager.IntentManager;
import com.norbelix.mobile.lbs.aitraffic.manager.MapAudioManager;
import com.norbelix.mobile.lbs.aitraffic.manager.QLockScreenTrafficManager;
import com.norbelix.mobile.lbs.aitraffic.manager.VUIManager;
import com.norbelix.mobile.lbs.aitraffic.media.MediaIntentConf;
import com.norbelix.mobile.lbs.aitraffic.media.MediaManager;
import com.norbelix.mobile.lbs.aitraffic.media.Song;
import com.norbelix.mobile.lbs.aitraffic.view.MusicCenterPlayView;
import com.norbelix.mobile.lbs.control.ViewController;
import com.norbelix.mobile.lbs.manager.BaseMapManger;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.utils.DisplayUtils;
import com.norbelix.mobile.lbs.utils.HttpManager;
import com.norbelix.mobile.lbs.utils.IOUtils;
import com.norbelix.mobile.lbs.utils.StringUtils;
import com.almefen.q360.netlib.core.bean.ChatInfo;
import com.almefen.q360.netlib.core.ifaces.IDirectiveCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 播放控件的收回动效
 * 换肤
 */
public class MusicListenSelectController extends ViewController<RelativeLayout> implements View.OnClickListener, ImageLoader.ImageListener,MapAudioManager.OnVolumeChangeListener {

    /**
     * Log tag used by the IOUtils.log calls in this class.
     */
    private final String Tag = "MusicListenSelectController";

    /**
     * Cover button supplied from outside through setMusicItemClick; tapping it opens the panel,
     * and its child views are looked up only when it is non-null.
     */
    RelativeLayout rl_music_item_click;
    ImageView iv_music_selected,iv_choose_item,iv_music_center ;
    Animation loadRotateAlwaysAnim,playRotateAlwaysAnim,musicAnim;

    LinearLayout ll_choose_music,ll_choose_xiaoshuo,ll_choose_weather,ll_choose_news,ll_choose_erge,ll_choose_xiaohua;
    LinearLayout ll_choose_limit,ll_choose_xiangsheng,ll_last_item,ll_next_item,ll_music_center_notice;
    ImageView iv_choose_music,iv_choose_xiaoshuo,iv_choose_weather,iv_choose_news,iv_choose_erge,iv_choose_xiaohua;
    ImageView iv_choose_limit,iv_choose_xiangsheng,iv_center_horn;
    TextView tv_music_name,tv_music_author,tv_text_warning;
    RelativeLayout rl_current_play;
    ImageView  iv_play_item,iv_last_item,iv_next_item;
    Context mContext;
    Activity mActivity;
    ImageLoader mImageLoader;
    LinearLayout ll_hind_music;
    MusicCenterPlayView mc_circle;
    TextView tv_choose_music,tv_choose_xiaoshuo,tv_choose_weather,tv_choose_news,tv_choose_erge,tv_choose_xiaohua;
    TextView tv_choose_limit,tv_choose_xiangsheng;

    /**
     * Audio manager singleton, cached in onBeginLayout and queried for the low-volume state that
     * drives the warning tip.
     */
    private MapAudioManager mapAudioManager ;

    //根据夜景日景获得
    int[] imageArrBase = new int[]{R.drawable.base_music_day,R.drawable.base_news_day,R.drawable.base_xiaoshuo_day,
            R.drawable.base_erge_day,R.drawable.base_weather_day,R.drawable.base_limit_day,R.drawable.base_xiaohua_day,R.drawable.base_xiangsheng_day};
    /**
     * Fallback icons, used only when a media item has no server-provided bitmap. Each of the four
     * arrays follows item index order (ll_choose_music 0, news 1, xiaoshuo 2, erge 3, weather 4,
     * limit 5, xiaohua 6, xiangsheng 7), matching onClick, so a new item must go at the same
     * position in all of them.
     */
    int[] imageArrBaseNight = new int[]{R.drawable.base_music_night,R.drawable.base_news_night,R.drawable.base_xiaoshuo_night,R.drawable.base_erge_night
            ,R.drawable.base_weather_night,R.drawable.base_limit_night,R.drawable.base_xiaohua_night,R.drawable.base_xiangsheng_night};
    int[] imageArrChoose = new int[]{R.drawable.choose_music_day,R.drawable.choose_news_day,R.drawable.choose_xiaoshuo_day,
            R.drawable.choose_erge_day,R.drawable.choose_weather_day,R.drawable.choose_limit_day,R.drawable.choose_xiaohua_day,R.drawable.choose_xiangsheng_day};
    int[] imageArrChooseNight = new int[]{R.drawable.choose_music_night,R.drawable.choose_news_night,R.drawable.choose_xiaoshuo_night,R.drawable.choose_erge_night,
            R.drawable.choose_weather_night,R.drawable.choose_limit_night,R.drawable.choose_xiaohua_night,R.drawable.choose_xiangsheng_night};

    //多种ImageView
    ImageView[] imageViewArr = new ImageView[8];

    /**
     * Item rows by index, filled in onBeginLayout; setAllImageFromYun attaches a touch or click
     * listener to each entry.
     */
    LinearLayout[] linearLayoutViewArr = new LinearLayout[8];

    /**
     * Reverse lookup from a row view to its index for the shared touch listener; View does not
     * override equals, so keys match by identity.
     */
    Map<LinearLayout,Integer> linearLayoutIntegerMap = new HashMap<LinearLayout, Integer>();

    /**
     * Text of the warning tip on directive status 201 or exception types 3000 and 3001.
     */
    final String netErrorStr = "网络异常，请检查网络";


    /**
     * Text of the warning tip when MapAudioManager reports low volume, at layout start or on a
     * volume change.
     */
    final String volumeLowErrorStr = "音量较小，请调节音量";

    /**
     * Durations in milliseconds. PALYROATETIME is both one turn of the playing rotation and the
     * idle time before the panel auto-hides, and LOADROATETIME is one turn of the loading spin.
     */
    final long FRISTROATETIME = 1000;
    final long PALYROATETIME = 8000;
    final long LOADROATETIME = 2000;

    /**
     * Slide animations for ll_hind_music, built once in onBeginLayout and reused on every open and
     * close.
     */
    TranslateAnimation showAnimation;
    TranslateAnimation hideAnimation;

    /**
     * 媒体源、封面等数据回调
     */
    MediaManager.OnMediaMetaDataListener mediaMetaDataListener = new MediaManager.OnMediaMetaDataListener() {
        // Only logs title, subtitle and description; the shown text and cover are refreshed from
        // the playback-state callback instead.
        @Override
        public void onMetadataChanged(MediaMetadataCompat metaData) {
            IOUtils.log(Tag, "--->metaData: " + metaData.getDescription().getTitle() + " - " + metaData.getDescription().getSubtitle() );
            IOUtils.log(Tag, "   data " + metaData.getDescription() );
        }
    };

    /**
     * 播放状态
     */
    MediaManager.OnMediaPlaybackStateListener mediaPlaybackStateListener = new MediaManager.OnMediaPlaybackStateListener() {
        // Maps playback states onto three UI looks. Connecting starts the loading spin, playing
        // loads text and cover and then starts the playing look, and stopped and paused share the
        // paused look; none and other states only log.
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat playbackState) {
            // Stays "none" when playbackState is null, so a null state changes no views.
            String strStatus = "none";
            if (playbackState != null) {
                switch (playbackState.getState()) {
                    case PlaybackStateCompat.STATE_CONNECTING:              //连接中
                        strStatus = "connecting";
                        startLoadingMusic();
                        break;
                    case PlaybackStateCompat.STATE_NONE:
                        strStatus = "none-0";
                        break;
                    case PlaybackStateCompat.STATE_STOPPED:
                        strStatus = "stopped";
                        onShowPauseStatus();
                        break;
                    case PlaybackStateCompat.STATE_PLAYING:
                        strStatus = "playing";
                        onLoadMusicImage();
                        onShowPlayingStatus();
                        break;
                    case PlaybackStateCompat.STATE_PAUSED:
                        strStatus = "paused";
                        onShowPauseStatus();
                        break;
                    default:

                        break;
                }
            }

            IOUtils.log(Tag, "onPlaybackStateChanged  " +   strStatus );
        }
    };

    /**
     * 初始化
     */
    @Override
    protected void onBeginLayout() {

        mActivity = mHostFragment.getActivity();
        mContext = mActivity.getApplicationContext();
        mapAudioManager = MapAudioManager.getInstance();
        mImageLoader = HttpManager.getInstance().getImageLoader() ;
        // If setMusicItemClick was not called, iv_music_selected, iv_choose_item and
        // iv_music_center stay null.
        if (rl_music_item_click != null) {
            rl_music_item_click.setOnClickListener(this);
            iv_music_selected = (ImageView)rl_music_item_click.findViewById(R.id.iv_music_selected) ;
            iv_choose_item = (ImageView)rl_music_item_click.findViewById(R.id.iv_choose_item) ;
            iv_music_center = (ImageView)rl_music_item_click.findViewById(R.id.iv_music_center) ;
        }

        // Each of the eight rows is a LinearLayout with an icon and a label. Listeners are
        // attached later in setAllImageFromYun, which depends on the arrays filled further down.
        ll_choose_music = (LinearLayout)mainView.findViewById(R.id.ll_choose_music);
        iv_choose_music = (ImageView)mainView.findViewById(R.id.iv_choose_music);
        tv_choose_music = (TextView)mainView.findViewById(R.id.tv_choose_music);

        ll_choose_xiaoshuo = (LinearLayout) mainView.findViewById(R.id.ll_choose_xiaoshuo);
        iv_choose_xiaoshuo = (ImageView)mainView.findViewById(R.id.iv_choose_xiaoshuo);
        tv_choose_xiaoshuo = (TextView)mainView.findViewById(R.id.tv_choose_xiaoshuo);

        ll_choose_weather = (LinearLayout)mainView.findViewById(R.id.ll_choose_weather) ;
        iv_choose_weather = (ImageView)mainView.findViewById(R.id.iv_choose_weather);
        tv_choose_weather = (TextView)mainView.findViewById(R.id.tv_choose_weather);

        ll_choose_news = (LinearLayout) mainView.findViewById(R.id.ll_choose_news) ;
        iv_choose_news = (ImageView)mainView.findViewById(R.id.iv_choose_news);
        tv_choose_news = (TextView)mainView.findViewById(R.id.tv_choose_news);

        ll_choose_erge = (LinearLayout)mainView.findViewById(R.id.ll_choose_erge) ;
        iv_choose_erge = (ImageView) mainView.findViewById(R.id.iv_choose_erge);
        tv_choose_erge = (TextView)mainView.findViewById(R.id.tv_choose_erge);

        ll_choose_xiaohua = (LinearLayout)mainView.findViewById(R.id.ll_choose_xiaohua) ;
        iv_choose_xiaohua = (ImageView)mainView.findViewById(R.id.iv_choose_xiaohua);
        tv_choose_xiaohua = (TextView)mainView.findViewById(R.id.tv_choose_xiaohua);

        ll_choose_limit = (LinearLayout) mainView.findViewById(R.id.ll_choose_limit);
        iv_choose_limit = (ImageView)mainView.findViewById(R.id.iv_choose_limit);
        tv_choose_limit = (TextView)mainView.findViewById(R.id.tv_choose_limit);


        ll_choose_xiangsheng = (LinearLayout)mainView.findViewById(R.id.ll_choose_xiangsheng) ;
        iv_choose_xiangsheng = (ImageView)mainView.findViewById(R.id.iv_choose_xiangsheng);
        tv_choose_xiangsheng = (TextView)mainView.findViewById(R.id.tv_choose_xiangsheng);


        tv_music_name = (TextView)mainView.findViewById(R.id.tv_music_name) ;
        tv_music_author = (TextView)mainView.findViewById(R.id.tv_music_author) ;

        ll_last_item = (LinearLayout)mainView.findViewById(R.id.ll_last_item);
        ll_last_item.setOnClickListener(this);
        iv_last_item = (ImageView)mainView.findViewById(R.id.iv_last_item);

        rl_current_play = (RelativeLayout)mainView.findViewById(R.id.rl_current_play) ;
        rl_current_play.setOnClickListener(this);

        iv_play_item = (ImageView)mainView.findViewById(R.id.iv_play_item);
        ll_next_item = (LinearLayout)mainView.findViewById(R.id.ll_next_item);
        ll_next_item.setOnClickListener(this);

        iv_next_item = (ImageView)mainView.findViewById(R.id.iv_next_item);

        ll_music_center_notice = (LinearLayout)mainView.findViewById(R.id.ll_music_center_notice) ;

        iv_center_horn = (ImageView)mainView.findViewById(R.id.iv_center_horn) ;
        tv_text_warning = (TextView)mainView.findViewById(R.id.tv_text_warning) ;
        //音量低
        if(mapAudioManager.isVolumeLow()) {
            // Shows the low-volume tip right away; onVolumeChanged keeps it current afterwards.
            onTipsTextShow(volumeLowErrorStr);
        }

        // Slides up into place: Y starts one own height below (1) and ends at 0, over 400 ms.
        showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        //动画执行时间
        showAnimation.setDuration(400);

        // Mirror of showAnimation, moving from 0 to one own height down; animationUtilsHide sets
        // GONE only after these 400 ms.
        hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF,
                0f,Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,1f);

        hideAnimation.setDuration(400);

        mc_circle = (MusicCenterPlayView)mainView.findViewById(R.id.mc_circle) ;
        ll_hind_music = (LinearLayout) mainView.findViewById(R.id.ll_hind_music);
        // The panel starts collapsed; only a tap on the cover button opens it.
        ll_hind_music.setVisibility(View.GONE);

        // A touch landing anywhere on the root while the panel is open closes the panel and
        // consumes the ACTION_DOWN, so the tap reaches nothing else. With the panel closed the
        // touch passes through.
        mainView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        if(ll_hind_music.getVisibility() == View.VISIBLE) {
                            hideMusicSelectView();
                            return true ;
                        }
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
        // Arms the auto-hide timer; if it fires while the panel is closed nothing happens, since
        // hideMusicSelectView checks visibility.
        resetHideViewDelay(PALYROATETIME);
        {
            if(ll_hind_music != null) {
                // Attaches a translucent shadow offset 2 down, with shadow radius 2 and corner
                // radius 5, each converted through DisplayUtils.toPixel.
                ShadowViewHelper.bindShadowHelper(new ShadowProperty()
                                .setShadowColor(0x33000000).setShadowDx(DisplayUtils.toPixel(0))
                                .setShadowDy(DisplayUtils.toPixel(2)).setShadowRadius(DisplayUtils.toPixel(2))
                                .setCornerRadius(DisplayUtils.toPixel(5))
                        , ll_hind_music);
            }
        }
        // One full turn about the center in 1000 ms, held at its end state. It is played once on
        // the cover button by MSG_ANMIN_VIEW when nothing is playing.
        musicAnim = new RotateAnimation(0,360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        musicAnim.setFillAfter(true);
        musicAnim.setDuration(1000);

        // Two separate instances of the same rotation resource let the loading spin (2000 ms per
        // turn) and the playing spin (8000 ms per turn) keep different durations without one
        // overwriting the other.
        loadRotateAlwaysAnim = AnimationUtils.loadAnimation(mContext, R.anim.music_item_rotate);
        loadRotateAlwaysAnim.setDuration(LOADROATETIME);
        loadRotateAlwaysAnim.setFillAfter(true);


        playRotateAlwaysAnim = AnimationUtils.loadAnimation(mContext, R.anim.music_item_rotate);
        playRotateAlwaysAnim.setDuration(PALYROATETIME);
        playRotateAlwaysAnim.setFillAfter(true);

        //赋值
        imageViewArr[0] = iv_choose_music ;
        // Index slots follow the same order as the drawable arrays and onClick; an unassigned slot
        // would leave imageViewArr[i] null for setImageViewImageByIndex.
        imageViewArr[4] = iv_choose_weather ;
        imageViewArr[6] = iv_choose_xiaohua;
        imageViewArr[2] = iv_choose_xiaoshuo ;
        imageViewArr[5] = iv_choose_limit ;
        imageViewArr[7] = iv_choose_xiangsheng ;
        imageViewArr[3] = iv_choose_erge ;
        imageViewArr[1] = iv_choose_news ;


        linearLayoutViewArr[0] = ll_choose_music ;
        linearLayoutViewArr[4] = ll_choose_weather ;
        linearLayoutViewArr[6] = ll_choose_xiaohua;
        linearLayoutViewArr[2] = ll_choose_xiaoshuo ;
        linearLayoutViewArr[5] = ll_choose_limit ;
        linearLayoutViewArr[7] = ll_choose_xiangsheng ;
        linearLayoutViewArr[3] = ll_choose_erge ;
        linearLayoutViewArr[1] = ll_choose_news ;

        // Same index assignments as linearLayoutViewArr in reverse form, so a touched row resolves
        // to its item.
        linearLayoutIntegerMap.put(ll_choose_music , 0);
        linearLayoutIntegerMap.put(ll_choose_weather , 4);
        linearLayoutIntegerMap.put(ll_choose_xiaohua,6);
        linearLayoutIntegerMap.put(ll_choose_xiaoshuo ,2);
        linearLayoutIntegerMap.put(ll_choose_limit ,5 );
        linearLayoutIntegerMap.put(ll_choose_xiangsheng,7 );
        linearLayoutIntegerMap.put(ll_choose_erge ,3 );
        linearLayoutIntegerMap.put(ll_choose_news ,1 );

        // Must run after the arrays and map above are filled, because it reads linearLayoutViewArr
        // and its touch listeners use the map and imageViewArr.
        setAllImageFromYun() ;

        setAllTextViewFromYun();

        // Defers the first playing or paused sync to the handler, so it runs after this method
        // returns.
        secondHandler.sendEmptyMessage(MSG_ANMIN_VIEW);


        // Listeners are keyed by the listener interface name; onEndLayout unregisters with the
        // same keys and objects.
        MediaManager.getInstance().registerObserver(MediaManager.OnMediaMetaDataListener.class.getName(), mediaMetaDataListener);
        MediaManager.getInstance().registerObserver(MediaManager.OnMediaPlaybackStateListener.class.getName(), mediaPlaybackStateListener);
    }


    /**
     * 结束布局
     */
    @Override
    protected void onEndLayout() {
        // Stops the cover rotation and the progress ticks, and detaches from MediaManager using
        // the same keys and objects registered in onBeginLayout.
        rl_music_item_click.clearAnimation();
        secondHandler.removeMessages(MSG_PROGRESS_CHANGE);
        MediaManager.getInstance().unregisterObserver(MediaManager.OnMediaMetaDataListener.class.getName(), mediaMetaDataListener);
        MediaManager.getInstance().unregisterObserver(MediaManager.OnMediaPlaybackStateListener.class.getName(), mediaPlaybackStateListener);

    }

    /**
     * 注册监听
     */
    @Override
    protected void onAttachObj() {
        // Paired one to one with onDetachObj, which uses the same keys and listener objects;
        // changing one side without the other leaves a listener registered.
        BaseMapManger.getInstance().registerObserver(mMapViewTag, MapCtrl.OnMapClickListener.class.getName(), this);
        VUIManager.getInstance().registerObserver(IDirectiveCallback.class.getName(), mDirectiveCallback);
        mapAudioManager.registerObserver(MapAudioManager.OnVolumeChangeListener.class.getName(),this);
    }

    /**
     * 取消注册监听
     */
    @Override
    protected void onDetachObj() {
        BaseMapManger.getInstance().unregisterObserver(mMapViewTag, MapCtrl.OnMapClickListener.class.getName(), this);
        VUIManager.getInstance().unregisterObserver(IDirectiveCallback.class.getName(), mDirectiveCallback);
        mapAudioManager.unregisterObserver(MapAudioManager.OnVolumeChangeListener.class.getName(),this);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // Dispatches by view id. The item ids map to the same indices as the arrays (for example
        // ll_choose_weather to 4 and ll_choose_news to 1), so this table must stay in step with
        // linearLayoutIntegerMap.
        int viewId = v.getId() ;
        if(viewId == R.id.rl_music_item_click ) {
            IOUtils.log(Tag, "onClick,rl_music_item_click");
            // Opens the panel and restarts its 8000 ms auto-hide countdown; removing pending
            // messages first keeps only one countdown alive. Statistics errors are caught so they
            // cannot block the UI action.
            animationUtilsShow(ll_hind_music);
            secondHandler.removeMessages(MSG_HIDE_MUSIC_SELECT);
            secondHandler.sendEmptyMessageDelayed(MSG_HIDE_MUSIC_SELECT,PALYROATETIME);
            try {
                QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(mHostFragment.getPageTag(),"amuse_click");
            }catch (Exception e) {
                e.printStackTrace();
            }
        } else if(viewId == R.id.ll_choose_music) {
            chooseItemByIndex(0);
        } else if(viewId ==  R.id.ll_choose_news) {
            chooseItemByIndex(1);
        } else if(viewId ==  R.id.ll_choose_weather) {
            chooseItemByIndex(4);
        } else if(viewId ==  R.id.ll_choose_xiaoshuo) {
            chooseItemByIndex(2);
        } else if(viewId ==  R.id.ll_choose_erge) {
            chooseItemByIndex(3);
        } else if(viewId ==  R.id.ll_choose_xiaohua) {
            chooseItemByIndex(6);
        } else if(viewId ==  R.id.ll_choose_limit) {
            chooseItemByIndex(5);
        } else if(viewId ==  R.id.ll_choose_xiangsheng) {
            chooseItemByIndex(7);
        } else if(viewId ==  R.id.ll_last_item) {
            //上一首
            MediaManager.getInstance().previous();
            // Each control tap pushes the auto-hide back to a full 8000 ms, so the panel stays
            // open while the user keeps pressing.
            resetHideViewDelay(PALYROATETIME);
            try {
                QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(mHostFragment.getPageTag(),"amuse_prev");
            }catch (Exception e) {
                e.printStackTrace();
            }
        } else if(viewId ==  R.id.ll_next_item) {
            //下一首
            MediaManager.getInstance().next();
            resetHideViewDelay(PALYROATETIME);
            try {
                QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(mHostFragment.getPageTag(),"amuse_next");
            }catch (Exception e) {
                e.printStackTrace();
            }
        } else if(viewId ==  R.id.rl_current_play) {
            IOUtils.log(Tag, "click  rl_current_play");
            // mediaPauseOrResume also swaps the center icon before the playback-state callback
            // arrives.
            mediaPauseOrResume();
            resetHideViewDelay(PALYROATETIME);
            try {
                QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(mHostFragment.getPageTag(),"amuse_play");
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 实现媒体图片
     */
    private void onLoadMusicImage() {

        // Reads the song that MediaManager reports as current when the PLAYING state arrives.
        final Song song = MediaManager.getInstance().getNowPlaying();
        if (song != null) {
            IOUtils.log(Tag, "onLoadMusicImage   " + song.toString());

            showPlayText(song.getSongName(),song.getArtistName());
            // First shows the item cover or default image, so the previous song's cover is not
            // left on screen while the network cover loads. The Volley result later lands in
            // onResponse.
            showImageCover(null);
            Uri uri = song.getCover();
            if(uri != null &&  !StringUtils.isEmpty(uri.toString())) {
                // Volley reports to this controller's onResponse or onErrorResponse; a null or
                // empty URI skips the request and leaves the fallback cover.
                mImageLoader.get(uri.toString(),this);
            }
        }
    }

    /**
     * 日夜景切换
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onLightChanged(final boolean isDark) {
        // The posted Runnable runs 50 ms later and re-checks mainView and its resources before
        // touching any view.
        super.onLightChanged(isDark);
        if (mainView != null) {
            mainView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mainView != null && mainView.getResources() != null) {
                        onLightChangeResume(isDark);
                        IOUtils.log(Tag, "onLightChanged + onDraw");
                        if (isDark) {
                            Drawable drawable1 = mainView.getResources().getDrawable(R.drawable.music_choose_bound_night);
                            ll_hind_music.setBackground(drawable1);
                        } else {
                            Drawable drawable2 = mainView.getResources().getDrawable(R.drawable.music_choose_bound_day);
                            ll_hind_music.setBackground(drawable2);
                        }

                        // setAllImageFromYun inside onLightChangeResume resets every icon to its
                        // default look, so the current media type is highlighted again here; -1 is
                        // ignored by setImageViewImageByIndex.
                        setImageViewImageByIndex(MediaManager.getInstance().getCurrMediaType(), true);

                        return;
                    }
                }
            }, 50);
        }
    }

    /**
     * 具体的切换
     * @param isDark
     */
    void onLightChangeResume(boolean isDark) {
        // Reapplies the eight icons and also reattaches the row listeners. Icon choice follows
        // mThemeDark inside the getters, not the isDark argument.
        setAllImageFromYun();
        // The day and night branches set the same views, so a new themed view must be added to
        // both.
        if(isDark) {
            tv_choose_erge.setTextColor(mainView.getResources().getColor(R.color.music_choose_textcolor_night));
            tv_choose_limit.setTextColor(mainView.getResources().getColor(R.color.music_choose_textcolor_night));
            tv_choose_music.setTextColor(mainView.getResources().getColor(R.color.music_choose_textcolor_night));
            tv_choose_news .setTextColor(mainView.getResources().getColor(R.color.music_choose_textcolor_night));
            tv_choose_weather .setTextColor(mainView.getResources().getColor(R.color.music_choose_textcolor_night));
            tv_choose_xiangsheng .setTextColor(mainView.getResources().getColor(R.color.music_choose_textcolor_night));
            tv_choose_xiaohua .setTextColor(mainView.getResources().getColor(R.color.music_choose_textcolor_night));
            tv_choose_xiaoshuo .setTextColor(mainView.getResources().getColor(R.color.music_choose_textcolor_night));
            iv_next_item .setImageDrawable(mainView.getResources().getDrawable(R.drawable.next_item_night));
            iv_last_item .setImageDrawable(mainView.getResources().getDrawable(R.drawable.last_item_night));
            tv_music_name.setTextColor(mainView.getResources().getColor(R.color.music_choose_textcolor_night));
            tv_music_author.setTextColor(mainView.getResources().getColor(R.color.music_choose_textcolor_night));
            mc_circle.setmStrokeColor(mainView.getResources().getColor(R.color.music_circle_stroke_night));
            mc_circle.setmStartColor(mainView.getResources().getColor(R.color.music_circle_start_night));
            ll_music_center_notice.setBackground(mainView.getResources().getDrawable(R.drawable.music_center_notice_night));
            iv_center_horn.setImageDrawable(mainView.getResources().getDrawable(R.drawable.center_horn_night));
            tv_text_warning.setTextColor(mainView.getResources().getColor(R.color.music_choose_textcolor_night));
        } else {
            tv_choose_erge.setTextColor(mainView.getResources().getColor(R.color.music_choose_textcolor_day));
            tv_choose_limit.setTextColor(mainView.getResources().getColor(R.color.music_choose_textcolor_day));
            tv_choose_music.setTextColor(mainView.getResources().getColor(R.color.music_choose_textcolor_day));
            tv_choose_news .setTextColor(mainView.getResources().getColor(R.color.music_choose_textcolor_day));
            tv_choose_weather .setTextColor(mainView.getResources().getColor(R.color.music_choose_textcolor_day));
            tv_choose_xiangsheng .setTextColor(mainView.getResources().getColor(R.color.music_choose_textcolor_day));
            tv_choose_xiaohua .setTextColor(mainView.getResources().getColor(R.color.music_choose_textcolor_day));
            tv_choose_xiaoshuo .setTextColor(mainView.getResources().getColor(R.color.music_choose_textcolor_day));
            iv_next_item .setImageDrawable(mainView.getResources().getDrawable(R.drawable.next_item_day));
            iv_last_item .setImageDrawable(mainView.getResources().getDrawable(R.drawable.last_item_day));
            tv_music_name.setTextColor(mainView.getResources().getColor(R.color.music_choose_textcolor_day));
            tv_music_author.setTextColor(mainView.getResources().getColor(R.color.music_choose_textcolor_day));
            mc_circle.setmStrokeColor(mainView.getResources().getColor(R.color.music_circle_stroke_day));
            mc_circle.setmStartColor(mainView.getResources().getColor(R.color.music_circle_start_day));
            ll_music_center_notice.setBackground(mainView.getResources().getDrawable(R.drawable.music_center_notice_day));
            iv_center_horn.setImageDrawable(mainView.getResources().getDrawable(R.drawable.center_horn_day));
            tv_text_warning.setTextColor(mainView.getResources().getColor(R.color.music_choose_textcolor_day));
        }
    }


    /**
     * 设置程序被点击后的效果
     */
    void chooseItemByIndex(int index) {
        // Takes one of two paths. An item whose click_able is 0 closes the panel at once; any
        // other item keeps it open for another 8000 ms and moves the highlight. Both paths then
        // call play(index).
        IOUtils.log(Tag, "chooseItemByIndex:  " + index);
        // Read before play(index) so the highlight can be moved off the previous item; -1 means
        // nothing was chosen yet and is not reset. Example: with oldIndex 1 and index 4, item 4 is
        // highlighted and item 1 returns to its default icon.
        int oldIndex = MediaManager.getInstance().getCurrMediaType();
        MediaIntentConf.MediaItem mediaItem = MediaManager.getInstance().getMediaCommand(index);
        IOUtils.log(Tag, "chooseItemByIndex    " + mediaItem.toString());
        if(mediaItem.getClick_able() == 0) {
            secondHandler.removeMessages(MSG_HIDE_MUSIC_SELECT);
            secondHandler.sendEmptyMessage(MSG_HIDE_MUSIC_SELECT);
        } else {
            resetHideViewDelay(PALYROATETIME);
            //改变OldImage
            if(oldIndex != index) {
                setImageViewImageByIndex(index,true) ;
                if (oldIndex != -1)
                    setImageViewImageByIndex(oldIndex,false) ;
            } else {
                setImageViewImageByIndex(index,true);
            }
        }
        MediaManager.getInstance().play(index);

        try {
            // Reports the query of the item returned by the no-argument getMediaCommand after
            // play; any failure is caught and only printed.
            MediaIntentConf.MediaItem musicItem = MediaManager.getInstance().getMediaCommand();
            QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(mHostFragment.getPageTag(),"amuse_select","item",musicItem.getQuery());
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更换播放、暂停的图标
     */

    void playOrPauseImage() {
        // The icon follows isPlaying at call time: pause icon while playing, play icon otherwise.
        // Exceptions are logged and leave the icon unchanged.
        try {
            if(MediaManager.getInstance().isPlaying()) {
                iv_play_item.setImageDrawable(mainView.getResources().getDrawable(R.drawable.center_pause_item));
            }else {
                iv_play_item.setImageDrawable(mainView.getResources().getDrawable(R.drawable.center_play_item));
            }
        } catch(Exception e) {
            IOUtils.log(Tag,e.getMessage());
        }
    }


    /**
     * 点击中间按钮，将适用的按钮
     */
    void mediaPauseOrResume() {
        try {
            // Falls back in order: current media type, then IntentManager's suggested type, then
            // item 0 through chooseItemByIndex. Example: with no current type and suggestion 3,
            // item 3 is resumed without touching the panel highlight.
            int index = MediaManager.getInstance().getCurrMediaType();
            if(index == -1) {
                index = IntentManager.getInstance().getSuggMediaType() ;
            }
            if(index == -1) {
                chooseItemByIndex(0);
            } else {
                if(MediaManager.getInstance().isPlaying()) {
                    IOUtils.log(Tag," go to pause");
                    // The icon is switched before stop or play so the tap shows at once; the later
                    // playback-state callback sets it again through playOrPauseImage.
                    iv_play_item.setImageDrawable(mainView.getResources().getDrawable(R.drawable.center_play_item));
                    MediaManager.getInstance().stop();
                } else {
                    iv_play_item.setImageDrawable(mainView.getResources().getDrawable(R.drawable.center_pause_item));
                    MediaManager.getInstance().play(index);
                }
            }
        } catch(Exception e) {
            IOUtils.log(Tag,e.getMessage());
        }
    }

    /**
     * 动画显示
     * @param view
     */
    void animationUtilsShow(final View view) {
        // Made visible and slid in 200 ms after the call; clearAnimation first drops any
        // unfinished hide slide on the same view.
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
        }, 200);
        // While the panel is open, the navigation video controller is set INVISIBLE;
        // hideMusicSelectView hands control back with setCouldShowVideo.
        NavigationVideoPlayController navigation = mHostFragment.addViewController(NavigationVideoPlayController.class);
        if(navigation != null) {
            navigation.setHideShowVideo(View.INVISIBLE);
        }
    }

    /**
     * 动画隐藏
     * @param view
     */
    void animationUtilsHide(final View view) {
        // At 200 ms the slide-down starts, and at 600 ms (200 plus its 400 ms duration) the view
        // turns GONE, so the slide plays out while the view is still visible.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.clearAnimation();
                if(hideAnimation != null) {
                    view.setAnimation(hideAnimation);
                    hideAnimation.start();
                }
            }
        },200);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
            }
        },200+400);
    }

    /**
     * Keeps a single auto-hide countdown: the old message is removed before the new one is queued,
     * so repeated calls postpone the hide rather than stack it.
     */
    void resetHideViewDelay(long time) {
        secondHandler.removeMessages(MSG_HIDE_MUSIC_SELECT);
        secondHandler.sendEmptyMessageDelayed(MSG_HIDE_MUSIC_SELECT,time);

    }

    /**
     * 假如处于展开状态，将其收回
     */
    void hideMusicSelectView() {
        // Acts only when the panel is open, so the auto-hide message and outside touches change
        // nothing when it is already closed.
        if(ll_hind_music.getVisibility() == View.VISIBLE) {
            secondHandler.removeMessages(MSG_HIDE_MUSIC_SELECT);
            animationUtilsHide(ll_hind_music);
            NavigationVideoPlayController navigation = mHostFragment.addViewController(NavigationVideoPlayController.class);
            if(navigation != null) {
                navigation.setCouldShowVideo(65531);
            }
        }
    }

    /**
     * Fade duration of the warning tip, and the delay before its final visibility change.
     */
    long tipsHideDelay = 500;

    /**
     * Tip state is 1 after a show, -1 after a hide and 0 before either. Show and hide each return
     * early when the state already matches, so repeated calls do not restart fades.
     */
    int tipsStatus = 0;//-1,0,1

    /**
     * 显示异常文案
     * @param tipstr
     */
    void onTipsTextShow(final String tipstr) {
        IOUtils.log(Tag,"onTipsTextShow   " + tipsStatus );
        // With the tip already shown, a second show is ignored and the first text stays. Example:
        // with the low-volume text shown, a network error keeps the low-volume text.
        if(tipsStatus == 1) return;
        tipsStatus = 1;

        // The fade-in runs only when the notice is GONE, but the state is set to 1 either way,
        // including when the notice view is null.
        if(ll_music_center_notice != null) {
            if(ll_music_center_notice.getVisibility() == View.GONE) {
                ll_music_center_notice.post(new Runnable() {
                    @Override
                    public void run() {
                        AlphaAnimation animation = new AlphaAnimation(0.0f,1.0f);
                        animation.setDuration(tipsHideDelay);
                        ll_music_center_notice.startAnimation(animation);
                        ll_music_center_notice.setVisibility(View.VISIBLE);
                        tv_text_warning.setText(tipstr);
                    }
                });
                ll_music_center_notice.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ll_music_center_notice.setVisibility(View.VISIBLE);
                    }
                },tipsHideDelay);
            }
        }
    }

    /**
     * 隐藏异常文案
     */
    void onTipsTextHide() {
        IOUtils.log(Tag,"onTipsTextHide   " + tipsStatus );

        // Both error sources share one notice, so any hide clears it whichever text it shows.
        // Example: a result directive arriving while volume is low hides the low-volume text.
        if(tipsStatus == -1) return;
        tipsStatus = -1;
        if(ll_music_center_notice != null) {
            if(ll_music_center_notice.getVisibility() == View.VISIBLE) {
                ll_music_center_notice.post(new Runnable() {
                    @Override
                    public void run() {
                        AlphaAnimation animation = new AlphaAnimation(1.0f,0.0f);
                        animation.setDuration(tipsHideDelay);
                        ll_music_center_notice.startAnimation(animation);
                    }
                });

                // GONE is applied after the 500 ms fade-out so the fade stays visible.
                ll_music_center_notice.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ll_music_center_notice.setVisibility(View.GONE);
                    }
                },tipsHideDelay);
            }
        }
    }

    /**
     * 处理异常
     * 网络：
     */
    IDirectiveCallback mDirectiveCallback = new IDirectiveCallback() {
        // Status 200 hides the tip and 201 shows the network text; other status values leave it as
        // is.
        @Override
        public void onStatusChange(int status) {
            if (status  == 200) {
                onTipsTextHide();
            } else if(status == 201) {
                onTipsTextShow(netErrorStr);
            }
        }

        @Override
        public void onResultDirective(String resultText) {
            // Any result directive or chat text hides the tip.
            onTipsTextHide();
        }

        @Override
        public void onChatText(ChatInfo chatInfo) {
            onTipsTextHide();
        }

        @Override
        public void onException(int type, String message) {
            // Only exception types 3000 and 3001 show the network text; other types are ignored.
            if (type == 3000 || type == 3001) {
                onTipsTextShow(netErrorStr);
            }
        }
    };

    /**
     * 音量改变的监听
     */
    @Override
    public void onVolumeChanged(boolean isVolumeLow) {
        // The boolean argument is not used; the state is read again from mapAudioManager.
        if(mapAudioManager.isVolumeLow()) {
            onTipsTextShow(volumeLowErrorStr);
        } else {
            onTipsTextHide();
        }
    }

    /**
     * 提供RelativeLayout
     * @param rl_music_item_click
     */
    public void setMusicItemClick(RelativeLayout rl_music_item_click) {
        // Must be set before onBeginLayout: the layout code reads this view's children, and later
        // methods start animations on it.
        this.rl_music_item_click = rl_music_item_click ;
    }

    public MusicListenSelectController() {
    }

    /**
     * 显示播放信息
     */
    void showPlayText(String songName, String artistName) {
        //显示歌名、歌手
        final String title = songName, subTitle = artistName;
        if(mainView != null) {
            mainView.post(new Runnable() {
                @Override
                public void run() {
                    // An empty artist falls back to the current media item's text as the second
                    // line. The lookup runs inside the posted Runnable, so it reflects the item
                    // current at run time.
                    if (!StringUtils.isEmpty(subTitle)) {
                        tv_music_name.setText(title);
                        tv_music_author.setText(subTitle);
                    } else {
                        MediaIntentConf.MediaItem mediaItem = MediaManager.getInstance().getMediaCommand();
                        tv_music_name.setText(title);
                        tv_music_author.setText(mediaItem.getText());
                    }

                }
            });
        }
    }


    /**
     * 显示图片
     */
    void showImageCover(final Bitmap bitmap) {
        // Posted to mainView; with a null mainView the cover is not changed.
        if(mainView != null) {
            mainView.post(new Runnable() {
                @Override
                public void run() {
                    //显示图片
                    if(bitmap == null) {
                        // A null bitmap selects the fallback: the current item's cover if it has
                        // one, otherwise the bundled center image. A shown cover is also stored as
                        // MediaManager's current image so later syncs reuse it.
                        MediaIntentConf.MediaItem mediaItem = MediaManager.getInstance().getMediaCommand();
                        if(mediaItem != null && mediaItem.getCoverBitmap() != null) {
                            iv_choose_item.setImageBitmap(mediaItem.getCoverBitmap());
                            MediaManager.getInstance().setCurrMusicImage(mediaItem.getCoverBitmap());
                        } else {
                            iv_choose_item.setImageDrawable(mainView.getResources().getDrawable(R.drawable.center_image_background));
                        }
                    } else {
                        iv_choose_item.setImageBitmap(bitmap);
                        MediaManager.getInstance().setCurrMusicImage(bitmap);
                    }

                }
            });
        }
    }


    /**
     * 处理秒、按钮旋转
     * 进度条
     */
     final int DELAY_TIME = 8000;


     /**
      * Message ids for secondHandler: 30 runs hideMusicSelectView, 31 the one-off play-state sync,
      * and 40 the progress tick.
      */
     final int MSG_HIDE_MUSIC_SELECT = 30;
     final int MSG_ANMIN_VIEW = 31 ;
     final int MSG_PROGRESS_CHANGE = 40;

     /**
      * Ring angle in degrees, kept between 0 and under 360 by the modulo in the tick. It is reset
      * to 0 only in startLoadingMusic, so pausing and resuming continues from the same angle.
      */
     float mProgress = 0.0f;
     /**
      * Created with the no-argument constructor, so it uses the looper of the thread that
      * constructs the controller.
      */
     @SuppressLint("HandlerLeak")
     private Handler secondHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                int state = msg.what;
                if (state == MSG_HIDE_MUSIC_SELECT) {
                    hideMusicSelectView();
                } else if (state == MSG_ANMIN_VIEW) {
                    try {
                        // The check runs in a further post and reads isPlaying at that moment. If
                        // playing, it restores the ring, text and stored cover; otherwise it shows
                        // the paused look and gives the cover button a single 1 s turn.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                IOUtils.log(Tag," MSG_ANMIN_VIEW  " + MediaManager.getInstance().isPlaying());
                                if(MediaManager.getInstance().isPlaying()) {
                                    onShowPlayingStatus();
                                    Song song = MediaManager.getInstance().getNowPlaying();
                                    if (song != null)
                                        showPlayText(song.getSongName(),song.getArtistName());
                                    showImageCover(MediaManager.getInstance().getCurrMusicImage());
                                } else {
                                    onShowPauseStatus();
                                    rl_music_item_click.startAnimation(musicAnim);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (state == MSG_PROGRESS_CHANGE) {
                    Song song = MediaManager.getInstance().getNowPlaying();

                    // Degrees per 500 ms tick: 180 divided by the song length in seconds, with the
                    // length raised to at least 240. Example: 300000 ms gives 300 s, 0.6 per tick
                    // and one full ring in 300 s; 120000 ms is raised to 240 s, giving 0.75 per
                    // tick. An unknown or non-positive length uses 0.5, one ring in 360 s.
                    float valueTime = 0.5f;
                    if (song != null) {
                        long duration = song.getSongDuration();
                        if (duration > 0) {
                            long valueDuration = duration / 1000;
                            if (valueDuration < 240)
                                valueDuration = 240;
                            valueTime = 180f / (valueDuration);
                        }
                    }
                    mProgress = (mProgress + valueTime) % 360;
                    mc_circle.setProgress(mProgress);

                    // The tick reschedules itself. Only removeMessages(MSG_PROGRESS_CHANGE) stops
                    // it, and onShowPauseStatus and onEndLayout do exactly that.
                    sendEmptyMessageDelayed(MSG_PROGRESS_CHANGE, 500);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };



    /**
     * Sets the connecting look: ring reset to 0 with status 0, loading spin and play icon. The
     * center button is disabled so taps are ignored until the playing or paused look re-enables
     * it.
     */
    void startLoadingMusic() {
        IOUtils.log(Tag, "startLoadingMusic~");
        mProgress = 0.0f;
        mc_circle.setStatus(0);
        mc_circle.clearAnimation();
        mc_circle.startAnimation(loadRotateAlwaysAnim);
        iv_play_item.setImageDrawable(mainView.getResources().getDrawable(R.drawable.center_play_item));
        rl_current_play.setEnabled(false);
    }

    /**
     * Sets the playing look: restarts the slow cover rotation and hides iv_music_center. Any
     * pending tick is removed before a new one is sent, so only one tick chain runs; two chains
     * would double the ring speed.
     */
    void onShowPlayingStatus() {
        rl_music_item_click.clearAnimation();
        rl_music_item_click.startAnimation(playRotateAlwaysAnim);

        mc_circle.clearAnimation();
        mc_circle.setStatus(1);

        secondHandler.removeMessages(MSG_PROGRESS_CHANGE);
        secondHandler.sendEmptyMessage(MSG_PROGRESS_CHANGE);

        iv_music_center.setVisibility(View.GONE);

        playOrPauseImage();

        rl_current_play.setEnabled(true);
        int index = MediaManager.getInstance().getCurrMediaType();

        // Highlights the current media type in the panel; -1 is ignored.
        setImageViewImageByIndex(index,true);

    }

    /**
     * Sets the paused look: clears all three rotations and halts the ring while keeping mProgress,
     * then re-enables the center button that startLoadingMusic disabled.
     */
    void onShowPauseStatus() {
        rl_music_item_click.clearAnimation();

        rl_current_play.clearAnimation();

        mc_circle.clearAnimation();

        secondHandler.removeMessages(MSG_PROGRESS_CHANGE);

        playOrPauseImage();

        rl_current_play.setEnabled(true);
    }


    /***
     * 封面图片加载回调
     */
    @Override
    public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
        // Volley may report first with a null bitmap while the request is in flight; the null
        // check below skips those calls.
        try {
            IOUtils.log(Tag, "onResponse  " + imageContainer.getRequestUrl());

            final Bitmap bitmap = imageContainer.getBitmap();
            String strUrl = imageContainer.getRequestUrl();
            if(bitmap != null) {
                final Song song = MediaManager.getInstance().getNowPlaying();
                if(song != null && song.getCover() != null) {
                    // Drops stale results: the bitmap is applied only while its URL still equals
                    // the current song's cover, so a slow load for an earlier song cannot
                    // overwrite the new cover.
                    if(strUrl.equals(song.getCover().toString())) {
                        if(mainView != null) {
                            mainView.post(new Runnable() {
                                @Override
                                public void run() {
                                    iv_choose_item.setImageBitmap(bitmap);
                                    MediaManager.getInstance().setCurrMusicImage(bitmap);
                                }
                            });
                        }

                    }
                }
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Failures are only logged, and the fallback cover set in onLoadMusicImage stays.
        IOUtils.log(Tag, "onErrorResponse  : " + volleyError.toString());
    }

    /**
     *对8个图标进行调整
     */

    void setAllImageFromYun() {
        // Resets every icon to its default, then wires each row: rows whose click_able is 0 get a
        // touch listener, the others the click listener. Reruns on a theme change replace the
        // earlier listener, since each setter holds one listener.
        for(int i = 0;i < 8;i++) {
            setImageViewImageByIndex(i,false) ;
            if(MediaManager.getInstance().getMediaCommand(i).getClick_able() == 0) {
                linearLayoutViewArr[i].setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(final View v, MotionEvent event) {
                        int action = event.getAction();
                        if(linearLayoutIntegerMap.containsKey(v)) {
                            int mediaType = linearLayoutIntegerMap.get(v);
                            final ImageView imageView = imageViewArr[mediaType];
                            // Press shows the selected icon; release plays through
                            // chooseItemByIndex and restores the default icon. Returning true
                            // consumes the gesture, so no click is raised on these rows.
                            if(action == MotionEvent.ACTION_DOWN) {
                                imageView.setImageBitmap(getSelectedImageByIndex(mediaType));
                                IOUtils.log(Tag,"setOnTouchListener  ACTION_DOWN");
                            } else if(action == MotionEvent.ACTION_UP) {
                                chooseItemByIndex(mediaType);
                                imageView.setImageBitmap(getDefaultImageByIndex(mediaType));
                                IOUtils.log(Tag,"setOnTouchListener  ACTION_UP");
                            }
                        } else {
                            return false;
                        }
                        return true;
                    }
                });
            } else {
                linearLayoutViewArr[i].setOnClickListener(this);
            }
        }
    }

    /**
     * Labels come from each index's media item, using the same index per row as onClick.
     */
    void setAllTextViewFromYun() {
        MediaIntentConf.MediaItem item = MediaManager.getInstance().getMediaCommand(0);
        tv_choose_music.setText(item.getText());
        item = MediaManager.getInstance().getMediaCommand(2);
        tv_choose_xiaoshuo.setText(item.getText());
        item = MediaManager.getInstance().getMediaCommand(4);
        tv_choose_weather.setText(item.getText());
        item = MediaManager.getInstance().getMediaCommand(1);
        tv_choose_news.setText(item.getText());
        item = MediaManager.getInstance().getMediaCommand(3);
        tv_choose_erge.setText(item.getText());
        item = MediaManager.getInstance().getMediaCommand(6);
        tv_choose_xiaohua.setText(item.getText());
        item = MediaManager.getInstance().getMediaCommand(5);
        tv_choose_limit.setText(item.getText());
        item = MediaManager.getInstance().getMediaCommand(7);
        tv_choose_xiangsheng.setText(item.getText());
    }

    /**
     * 根据日夜情况改变默认的Image
     */

    void setImageViewImageByIndex(int Index,boolean selected) {
        // Index -1 and a null bitmap leave the icon unchanged; any other index must lie in 0 to 7
        // to fit imageViewArr.
        if(Index == -1) return ;
        IOUtils.log(Tag,"setImageViewImageByIndex  " + Index);
        Bitmap bitmap = null ;
        if(selected) {
            bitmap = getSelectedImageByIndex(Index) ;
        } else {
            bitmap = getDefaultImageByIndex(Index);
        }
        if(bitmap == null) return ;
        imageViewArr[Index].setImageBitmap(bitmap);
    }

    /**
     * The theme is picked by mThemeDark. A server-provided bitmap for that theme wins; otherwise
     * the bundled drawable at the same index is decoded, e.g. index 4 at night without a night
     * bitmap decodes imageArrBaseNight[4]. Returns null with no mainView, index -1 or no media
     * item.
     */
    Bitmap getDefaultImageByIndex(int index) {
        IOUtils.log(Tag,"setImageViewImageByIndex  " + index) ;
        if(mainView == null)
            return null;
        if(index == -1) return null;
        final MediaIntentConf.MediaItem mediaItem = MediaManager.getInstance().getMediaCommand(index);
        if(mediaItem == null) return null ;
        if(mThemeDark) {
            if(mediaItem.getStyleNightBitmap() != null) {
                return  mediaItem.getStyleNightBitmap() ;
            } else {
                return BitmapFactory.decodeResource(mainView.getResources(),imageArrBaseNight[index]) ;
            }

        }  else {
            if(mediaItem.getStyleDayBitmap() != null) {
                return  mediaItem.getStyleDayBitmap() ;
            } else {
                return BitmapFactory.decodeResource(mainView.getResources(),imageArrBase[index]) ;
            }
        }
    }


    /**
     * Same lookup as getDefaultImageByIndex, but with the selected bitmaps and the imageArrChoose
     * arrays.
     */
    Bitmap getSelectedImageByIndex(int index) {
        IOUtils.log(Tag,"setImageViewImageByIndex  " + index);
        if(mainView == null)
            return null;
        if(index == -1) return null;
        final MediaIntentConf.MediaItem mediaItem = MediaManager.getInstance().getMediaCommand(index);
        if(mediaItem == null) return null ;
        if(mThemeDark) {
            if(mediaItem.getSeleNightBitmap() != null) {
                return  mediaItem.getSeleNightBitmap() ;
            } else {
                return BitmapFactory.decodeResource(mainView.getResources(),imageArrChooseNight[index]) ;
            }

        }  else {
            if(mediaItem.getSeleDayBitmap() != null) {
                return  mediaItem.getSeleDayBitmap() ;
            } else {
                return BitmapFactory.decodeResource(mainView.getResources(),imageArrChoose[index]) ;
            }
        }
    }

}
