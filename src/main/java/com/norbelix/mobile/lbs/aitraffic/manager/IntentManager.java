/*
 * Turns navigation start, arrival and voice-command events into spoken prompts, times media
 * playback around those prompts, and passes activity-recognition callbacks on to registered
 * observers. create hooks three listeners into NaviManager and VUIManager and starts sensor
 * updates, and release removes the same ones. At navigation start, getNaviStartVoiceText builds a
 * one-time summary and each state branch may add a tip. The text is then queued for speech, and
 * its estimated duration delays the media resume or play until the speech ends. Voice commands
 * record the last clickable media index, which the traffic branch and getSuggMediaType read back.
 */
package com.norbelix.mobile.lbs.aitraffic.manager;

import android.content.Context;
import android.os.Handler;

import com.mic.etoast2.EToast2;
import com.qihoo.activityrecog.QFavoritePlace;
import com.qihoo.activityrecog.QMotionActivity;
import com.qihoo.activityrecog.QUserPlace;
import com.qihoo.activityrecog.QUserProfile;
import com.norbelix.mobile.lbs.aitraffic.control.MapUtil;
import com.norbelix.mobile.lbs.aitraffic.control.NaviState;
import com.norbelix.mobile.lbs.aitraffic.media.MediaIntentConf;
import com.norbelix.mobile.lbs.aitraffic.media.MediaManager;
import com.norbelix.mobile.lbs.location.QHLocationManager;
import com.norbelix.mobile.lbs.manager.ObserverManager;
import com.norbelix.mobile.lbs.navi.IQNaviListener;
import com.norbelix.mobile.lbs.navi.QHGuideInfo;
import com.norbelix.mobile.lbs.navi.QHNaviLocation;
import com.norbelix.mobile.lbs.navi.QHRouteInfo;
import com.norbelix.mobile.lbs.utils.IOUtils;
import com.norbelix.mobile.lbs.utils.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Lazy singleton. Because it extends ObserverManager, its inherited mAttachedObservers map, keyed
 * by listener interface name, is what mMotionListener fans out to.
 */
public class IntentManager extends ObserverManager {

    public static final String KEY_INTENT_STAMP_LITENAVI = "intent_stamp_litenavi";
    public static final String KEY_INTENT_STAMP_PROFNAVI = "intent_stamp_profnavi";
    public static final String KEY_INTENT_STAMP_TRAFFIC = "intent_stamp_traffic";
    /**
     * SettingManager key holding the millisecond time that media item 4 was last started by the
     * traffic-state delayed task.
     */
    public static final String KEY_INTENT_STAMP_WEATHER = "intent_stamp_weather";
    /**
     * SettingManager key holding the command index of the last clickable media item chosen by
     * voice. It is stored as a long and cast back to int when read.
     */
    public static final String KEY_MEDIA_INTENT_LATEST = "media_intent_latest_type";
    private final String Tag = IntentManager.class.getSimpleName();

    /**
     * Set once a start summary has been produced and cleared by onNaviStopped. Later starts in the
     * same navigation skip the summary: lite state gets no text, and prof state gets only the
     * forward instruction.
     */
    private boolean mNaviStartVoicePlayed = false;
    /**
     * Maps a NaviState string to the time its tip was first appended, and only key presence is
     * checked. Nothing here removes entries, so each state's extra tip is added at most once for
     * the life of this instance.
     */
    HashMap<String,String> mNaviStateTips = new HashMap<>();

    static IntentManager intance;
    /**
     * Synchronized so that concurrent first calls still create a single instance. create(Context)
     * must run before any listener is attached.
     */
    public static synchronized IntentManager getInstance(){
        if(intance==null){
            intance = new IntentManager();
        }
        return intance;
    }

    public void  create(Context context){
        this.mContext = context;
        NaviManager.getInstance().registerObserver(NaviManager.GenNaviListener.class.getName(),mGenNaviListener);
        NaviManager.getInstance().registerObserver(IQNaviListener.class.getName(),mNaviListener);
        VUIManager.getInstance().registerObserver(VUIManager.VUIListener.class.getName(),mVUIListener);

        // The motion manager is built from mContext, so the context has to be stored first.
        this.mMotionManager = QHLocationManager.makeInstance(mContext);
        this.mMotionManager.requestSRUpdates(this.mMotionListener);


        // A failing favorites query is only logged, so create still finishes with all listeners
        // registered.
        try{
            mMotionManager.queryFavoritePlaces();
        }catch (Exception ex){
            IOUtils.log(Tag,ex.getMessage());
        }
    }

    /**
     * The motion manager is nulled after removing updates, so a second release skips that step.
     * Observers are unregistered with the same class-name keys create used.
     */
    public void  release(){
        if(this.mMotionManager!=null){
            this.mMotionManager.removeSRUpdates(this.mMotionListener);
            this.mMotionManager = null;
        }
        VUIManager.getInstance().unregisterObserver(VUIManager.VUIListener.class.getName(),mVUIListener);
        NaviManager.getInstance().unregisterObserver(IQNaviListener.class.getName(),mNaviListener);
        NaviManager.getInstance().unregisterObserver(NaviManager.GenNaviListener.class.getName(),mGenNaviListener);
    }

    Context mContext = null;
    private QHLocationManager mMotionManager = null;
    NaviManager.GenNaviListener mGenNaviListener = new NaviManager.GenNaviListener(){

        // Takes media focus, builds the start text, and then handles each state differently. Lite
        // state resumes paused or stopped media after the speech. Prof state stops playing media.
        // Traffic state starts or resumes media after the speech, using the text's estimated
        // duration as the delay.
        @Override
        public void onNaviStarted(NaviState state, boolean routeChanged) {
            MediaManager.getInstance().getFocus();

            String tob = getNaviStartVoiceText(state, routeChanged);

            MediaIntentConf.MediaItem item = MediaManager.getInstance().getMediaCommand();
            // The enum's string form is the key into mNaviStateTips.
            String stateTip = state+"";
            boolean pending = false;
            switch (state){
                case state_LiteNavi:{
                    EToast2.makeText(mContext,"熟路模式下，仅为您播报安全引导信息",0).show();
                    // Only paused or stopped media gets the tip and a scheduled resume. Media that
                    // is already playing is left alone.
                    if(MediaManager.getInstance().isPaused()||MediaManager.getInstance().isStopped()){
                        pending = true;
                        if(!mNaviStateTips.containsKey(stateTip)){
                            if(item!=null){
                                tob += String.format(",%s,下面继续播放%s","熟路模式下，仅为您播报安全引导信息",item.getText());
                            }else {
                                tob += String.format(",%s","熟路模式下，仅为您播报安全引导信息");
                            }
                            mNaviStateTips.put(stateTip,""+System.currentTimeMillis());
                        }
                    }
                    // fdm is the estimated speaking time of tob, and 0 when tob is empty. The
                    // final copies are needed because the Runnable captures them.
                    final long fdm;
                    final boolean pend = pending;
                    if(!StringUtils.isEmpty(tob)){
                        fdm = NaviManager.getInstance().getTextDuration(tob);
                        NaviManager.getInstance().playTextWithQuene(tob);
                    }else {
                        fdm = 0;
                    }
                    // Example: if tob is empty and pend is true, fdm is 0, so resume runs on the
                    // handler's next turn.
                    if(pend){
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MediaManager.getInstance().resume();
                            }
                        },fdm);
                    }
                    break;
                }
                case state_ProfNavi:{
                    EToast2.makeText(mContext,"详细导航时，将停止节目播放",0).show();
                    // If media is playing it is stopped after the tip, which names the current
                    // item when there is one, is appended the first time.
                    if(MediaManager.getInstance().isPlaying()){
                        if(!mNaviStateTips.containsKey(stateTip)){
                            if(item!=null){
                                tob += String.format(",详细导航时，将停止%s播放",item.getText());
                            }else{
                                tob += String.format(",详细导航时，将停止节目播放");
                            }
                            mNaviStateTips.put(stateTip,""+System.currentTimeMillis());
                        }

                        MediaManager.getInstance().stop();
                    }
                    // The returned duration is discarded, and the text is queued without an
                    // emptiness check.
                    NaviManager.getInstance().getTextDuration(tob);
                    NaviManager.getInstance().playTextWithQuene(tob);
                    break;
                }
                case state_Traffic:{
                    // Unlike the other states, this tip is added whether or not media is playing.
                    if(!mNaviStateTips.containsKey(stateTip)){
                        tob += ","+"连蓝牙听音乐，驾车导航新体验";
                        mNaviStateTips.put(stateTip,""+System.currentTimeMillis());
                    }
                    // The duration is computed before the emptiness check, so for empty text it is
                    // whatever getTextDuration returns for "".
                    long fdm = NaviManager.getInstance().getTextDuration(tob);
                    if(!StringUtils.isEmpty(tob)){
                        NaviManager.getInstance().playTextWithQuene(tob);
                    }
                    Handler handler =   new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Example: if the stamp was set at 08:00, a run at 21:00 is 13 hours
                            // later, so item 4 plays and the stamp moves to 21:00. A run at 19:00
                            // is 11 hours later and replays the stored voice index, or item 0 if
                            // none was stored. Paused or stopped media is simply resumed instead.
                            if(!MediaManager.getInstance().isPaused()&&!MediaManager.getInstance().isStopped()){
                                long ltm = System.currentTimeMillis();
                                long latestPlayTime = SettingManager.getInstance().getLong(KEY_INTENT_STAMP_WEATHER,0);
                                // weather is played at most once every 12 hours
                                if(ltm - latestPlayTime > 43200000L){
                                    MediaManager.getInstance().play(4);
                                    SettingManager.getInstance().putLong(KEY_INTENT_STAMP_WEATHER,ltm);
                                }else{
                                    int mediaItemId = (int) SettingManager.getInstance().getLong(KEY_MEDIA_INTENT_LATEST,0);
                                    MediaManager.getInstance().play(mediaItemId);

                                }
                            }else {
                                MediaManager.getInstance().resume();

                            }
                        }
                    },fdm);
                    break;
                }
            }
        }

        @Override
        public void onNaviChanged(NaviState state) {
        }

        @Override
        public void onNaviStopped() {
            // Resetting here lets the next navigation start build a full summary again.
            mNaviStartVoicePlayed = false;
        }

        @Override
        public void onRouteChange(int reason) {

        }

        @Override
        public void onDestChanged() {

        }

    };
    IQNaviListener mNaviListener = new IQNaviListener() {
        @Override
        public void onRangeSpeedLimit(int i, int i1, int i2, int i3, double v, double v1) {

        }

        @Override
        public void onOptionalRouteYawed(String s) {

        }

        @Override
        public void onSwitchOptionalRoute(String s) {

        }

        @Override
        public void onNaviLocationChanged(QHNaviLocation qhNaviLocation) {

        }

        @Override
        public void onGuideInfoChanged(QHGuideInfo qhGuideInfo) {

        }

        @Override
        public void onAvoidJamAuto(int i) {

        }

        // Picks a closing phrase by buckets of 60 in dist. Example: dist 100 fails <=60 and passes
        // <=120, so the second phrase is chosen. Values above 360 keep the default phrase. The
        // text is queued with the extra true flag, and the arrival time is saved under
        // APP_NAVI_ARRIVED in the lock-screen manager's preferences.
        @Override
        public void onArrivedDest(float dist) {
            String tob = "到达目的地，本次导航结束";
            if(dist<=60){
                tob = "目的地在您的右前方，本次导航结束";
            }else if(dist<=120){
                tob = "目的地在您的右侧，本次导航结束";
            }else if(dist<=180){
                tob = "目的地在您的 右后方，本次导航结束";
            }else if(dist<=240){
                tob = "目的地在您的左后方，本次导航结束";
            }else if(dist<=300){
                tob = "目的地在您的左侧，本次导航结束";
            }else if(dist<=360){
                tob = "目的地在您的左前方，本次导航结束";
            }
            NaviManager.getInstance().playTextWithQuene(tob,true);

            long ltm = StringUtils.getCurrentTime();
            QLockScreenTrafficManager.getInstance().getSharedPref().putLong("APP_NAVI_ARRIVED",ltm);
        }

        @Override
        public void onYawed() {

        }

        @Override
        public void onWayPoint(int i) {

        }

        // Returns true for every text without inspecting it.
        @Override
        public boolean onPlayText(String s, int i, int i1) {
            return true;
        }
    };
    /**
     * Remembers which media command the user picked by voice, so a later traffic-state start can
     * replay it.
     */
    VUIManager.VUIListener mVUIListener = new VUIManager.VUIListener(){

        @Override
        public void onTextCommand(int cmdIndex, String text) {
            MediaIntentConf.MediaItem item = MediaManager.getInstance().getMediaCommand(cmdIndex);
            // Only known items with a nonzero getClick_able are remembered. An index that yields a
            // null item is ignored.
            if(item!=null&&item.getClick_able()!=0){
                SettingManager.getInstance().putLong(KEY_MEDIA_INTENT_LATEST,cmdIndex);
            }
        }
    };
    QHLocationManager.IQHSRListener mMotionListener = new QHLocationManager.IQHSRListener(){

        @Override
        public void onReceiveActivity(QMotionActivity motionActivity) {
            String actname = motionActivity.getActivityName();
            IOUtils.log(Tag,String.format("onReceiveActivity:%02d-%s [%d]",motionActivity.getType(),actname,motionActivity.getConfidence()));


            // Listeners are looked up by interface name. Each value is checked with isInstance, so
            // entries of another type are skipped instead of failing the cast.
            Map<String,Object> motionlisters = mAttachedObservers.get(QHLocationManager.IQHSRActivityListener.class.getName());

            if(motionlisters != null && motionlisters.size() > 0){//支持多监听
                for(Iterator<Map.Entry<String,Object>> it = motionlisters.entrySet().iterator(); it.hasNext();  ) {
                    Map.Entry<String, Object> mapItem = it.next();
                    if (QHLocationManager.IQHSRActivityListener.class.isInstance(mapItem.getValue())) {
                        QHLocationManager.IQHSRActivityListener motionListener = (QHLocationManager.IQHSRActivityListener) mapItem.getValue();

                        if (motionListener != null) {
                            motionListener.onReceive(motionActivity);
                        }
                    }
                }
            }
        }

        @Override
        public void onReceiveUserPlace(QUserPlace userPlace) {
            String placeTypeName = QUserPlace.getPlaceTypeName(userPlace.getType());

            IOUtils.log(Tag,String.format("onReceiveUserPlace:%s[%d]", placeTypeName,userPlace.getStatus()));

            // Uses the same fan-out as onReceiveActivity, but with the user-place listener map.
            Map<String,Object> placeListeners = mAttachedObservers.get(QHLocationManager.IQHSRUserPlaceListener.class.getName());

            if(placeListeners != null && placeListeners.size() > 0){
                for(Iterator<Map.Entry<String,Object>> it = placeListeners.entrySet().iterator(); it.hasNext();  ) {
                    Map.Entry<String, Object> mapItem = it.next();
                    if (QHLocationManager.IQHSRUserPlaceListener.class.isInstance(mapItem.getValue())) {
                        QHLocationManager.IQHSRUserPlaceListener placeListener = (QHLocationManager.IQHSRUserPlaceListener) mapItem.getValue();

                        if (placeListener != null) {
                            placeListener.onReceive(userPlace);
                        }
                    }
                }
            }
        }

        @Override
        public void onReceiveSteps(long steps) {
            IOUtils.log(Tag,"total steps:"+steps);


        }

        @Override
        public void onReceiveCurrentPlaceType(int placeType) {
            String placeTypeName = QUserPlace.getPlaceTypeName(placeType);
            IOUtils.log(Tag,"current place:"+placeTypeName);
        }

        @Override
        public void onReceiveUpdateDebug(QMotionActivity[] motionActivities) {
        }

        // Only logs. A null array is reported as NULL instead of being iterated.
        @Override
        public void onReceiveFavaritePlace(QFavoritePlace[] places, boolean removed) {
            if(places!=null){
                IOUtils.log(Tag,"FavaritePlace:"+"car="+removed+", favorite num:"+places.length);

                for(QFavoritePlace qFavoritePlace : places){
                    IOUtils.log(Tag,"Place:"+qFavoritePlace.getPlace().getType()+","+qFavoritePlace.getPlace().getAddrJSONString());
                }
            }else {
                IOUtils.log(Tag,"FavaritePlace"+removed+", favorite num:"+" * NULL *");
            }
        }

        @Override
        public void onReceiveUserProfile(QUserProfile userProfile) {
            IOUtils.log(Tag,"UserProfile,"+userProfile.toString());
        }

    };

    /**
     * Returns -1 when no voice command has been stored yet.
     */
    public int getSuggMediaType(){
        return (int) SettingManager.getInstance().getLong(KEY_MEDIA_INTENT_LATEST,-1);
    }

    /**
     * Returns "" when the route changed. After a summary has already been produced, it returns the
     * forward instruction in prof state and "" otherwise. Otherwise it builds a destination
     * phrase, route or traffic text, and remaining time, taking figures from the latest guide
     * info, else the first planned route, else 0.
     */
    private String getNaviStartVoiceText(NaviState state, boolean routeChanged) {
        String statusTts = "";
        if(routeChanged){
            return statusTts;
        } else if(mNaviStartVoicePlayed){
            //重复播报,前方路口
            if(state==NaviState.state_ProfNavi){
                statusTts = NaviManager.getInstance().getForwardInstruction();
            }
            return statusTts;
        }

        // The via-road text is shared by both states: lite state says to take it, and prof state
        // lists it as a waypoint.
        String router = NaviManager.getInstance().getSelectRouteViaRoad();
        int remainDuration = 0;
        if(state == NaviState.state_LiteNavi) {
            NaviManager.DestType destType = NaviManager.getInstance().getDestType();
            if (destType == NaviManager.DestType.typeWork) {
                statusTts += "现在去公司,";
            } else if (destType == NaviManager.DestType.typeHome) {
                statusTts += "现在回家,";
            } else {
                statusTts += "现在去目的地,";
            }
            // Traffic description is used only when there is no via-road text, and it is added
            // only if non-empty.
            if(!StringUtils.isEmpty(router)){
                statusTts += "走"+router+"比较快";
            }else{
                String tfc = NaviManager.getInstance().getTrafficStatusDesc();
                if(!StringUtils.isEmpty(tfc)){
                    statusTts += tfc+",";
                }
            }
            QHGuideInfo guideInfo = NaviManager.getInstance().getLatestGuideInfo();
            if(guideInfo!=null){
                remainDuration = guideInfo.getArrivalTime();
            }else {
                QHRouteInfo qhRouteInfos[] = NaviManager.getInstance().getPlanedRoutes();
                if(qhRouteInfos!=null&&qhRouteInfos.length>0){
                    remainDuration = qhRouteInfos[0].getTotalTime();
                }
            }
            // Trims a whole-hour form. For example, "1小时0分钟" becomes "1小时", so exact hours are not
            // read out with zero minutes.
            statusTts += "大约需要"+MapUtil.getTimeInstr(remainDuration).replace("小时0分钟","小时");

        }else if(state == NaviState.state_ProfNavi){
            NaviManager.DestType destType = NaviManager.getInstance().getDestType();
            if(destType==NaviManager.DestType.typeWork){
                statusTts = "已进入导航模式"+"现在去公司,";
            }else if(destType==NaviManager.DestType.typeHome){
                statusTts = "已进入导航模式"+"现在回家,";
            }else {
                statusTts = "已进入导航模式"+"现在去目的地,";
            }

            // Guide info gives the remaining distance and time. Without it, the first planned
            // route's totals are used, and with neither both stay 0.
            QHGuideInfo guideInfo = NaviManager.getInstance().getLatestGuideInfo();
            int remainDistance = 0;
            if(guideInfo!=null){
                remainDistance = guideInfo.getTargetDist();
                remainDuration = guideInfo.getArrivalTime();
            }else {
                QHRouteInfo qhRouteInfos[] = NaviManager.getInstance().getPlanedRoutes();
                if(qhRouteInfos!=null&&qhRouteInfos.length>0){
                    remainDuration = qhRouteInfos[0].getTotalTime();
                    remainDistance = qhRouteInfos[0].getTotalDistance();
                }
            }

            statusTts+= "全程"+MapUtil.getDistInstr(remainDistance);
            if(!StringUtils.isEmpty(router)){
                statusTts += "途经 "+router+"，";
            }
            // Unlike lite state, prof state swaps in "小时整" for whole hours.
            statusTts += "大约需要"+MapUtil.getTimeInstr(remainDuration).replace("小时0分钟","小时整");
            String suggest = "";
            // The first matching condition wins, so a distance over 100000 gets the long-trip
            // advice whatever the hour. The time-of-day checks run only for shorter trips.
            if(remainDistance>100*1000){
                suggest = "长途开车请关注续航里程";
            }else if(MapUtil.isEarlyMoring()){
                suggest = "清晨开车会注意力不集中,请一定要注意安全";
            }else if(MapUtil.isLateMoring()){
                suggest = "上午时段容易堵车,请注意安全";
            }else if(MapUtil.isEarliestMoring()||MapUtil.isNight()){
                suggest = "晚上开车光线较暗,请注意安全";
            }
            if(suggest.length()>0){
                statusTts += ","+suggest;
            }
        }

        // Both navigation branches always produce non-empty text. Traffic state reaches here with
        // "" and so leaves the flag false, which means a later lite or prof start still gets its
        // full summary.
        if(!StringUtils.isEmpty(statusTts)){
            mNaviStartVoicePlayed = true;
        }
        return statusTts;
    }
}
