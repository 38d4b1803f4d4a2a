/*
 * Hosts the traffic map screen: it reads launch parameters from a URI or from extras to choose the
 * first fragment, registers phone-state, permission-result and motion/place callbacks, and drives
 * a set of singleton managers through the activity lifecycle. Driving state comes from three
 * sources: the daemon's flag, the launch data and motion events. That state, with the driving and
 * parked timestamps, decides how finish() records the close with the lock-screen traffic manager.
 * Fragment switches pass through a reentrancy table, built when the activity object is
 * constructed, that tells fragments which view controllers carry over between specific screen
 * pairs. Own-package broadcasts announce the launch type and resume/pause events to listeners
 * elsewhere in the app.
 */
package com.norbelix.mobile.lbs.aitraffic.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import com.syvodor.aitraffic.authguide.manager.AuthGuideManager;
import com.qihoo.activityrecog.QMotionActivity;
import com.qihoo.activityrecog.QUserPlace;
import com.norbelix.mobile.lbs.activity.Host;
import com.norbelix.mobile.lbs.activity.MapActivity;
import com.norbelix.mobile.lbs.aitraffic.base.RuntimeData;
import com.norbelix.mobile.lbs.aitraffic.control.NaviEndMapController;
import com.norbelix.mobile.lbs.aitraffic.control.NaviMapController;
import com.norbelix.mobile.lbs.aitraffic.control.NavigationVideoPlayController;
import com.norbelix.mobile.lbs.aitraffic.control.SearchMapViewController;
import com.norbelix.mobile.lbs.aitraffic.fragment.CarFenduanFragment;
import com.norbelix.mobile.lbs.aitraffic.fragment.ClickAndDetailFragment;
import com.norbelix.mobile.lbs.aitraffic.fragment.DetailFragment4Car;
import com.norbelix.mobile.lbs.aitraffic.fragment.FlyNavigateFragment;
import com.norbelix.mobile.lbs.aitraffic.fragment.NaviMapFragment;
import com.norbelix.mobile.lbs.aitraffic.fragment.NavigationEndFragment;
import com.norbelix.mobile.lbs.aitraffic.fragment.NavigationFragment;
import com.norbelix.mobile.lbs.aitraffic.fragment.RoutineResultFragment;
import com.norbelix.mobile.lbs.aitraffic.fragment.SearchPoiFragment;
import com.norbelix.mobile.lbs.aitraffic.fragment.SearchResultFragment;
import com.norbelix.mobile.lbs.aitraffic.fragment.TrafficQuickOnlineFragment;
import com.norbelix.mobile.lbs.aitraffic.fragment.ZhoubianFragment;
import com.norbelix.mobile.lbs.aitraffic.manager.HistoryManager;
import com.norbelix.mobile.lbs.aitraffic.manager.IntentManager;
import com.norbelix.mobile.lbs.aitraffic.manager.LimitNumberManager;
import com.norbelix.mobile.lbs.aitraffic.manager.MapAudioManager;
import com.norbelix.mobile.lbs.aitraffic.manager.NaviManager;
import com.norbelix.mobile.lbs.aitraffic.manager.QLockScreenTrafficManager;
import com.norbelix.mobile.lbs.aitraffic.manager.ScreenManager;
import com.norbelix.mobile.lbs.aitraffic.manager.SettingManager;
import com.norbelix.mobile.lbs.aitraffic.manager.VUIManager;
import com.norbelix.mobile.lbs.aitraffic.media.MediaManager;
import com.norbelix.mobile.lbs.aitraffic.service.PhoneStateReceiver;
import com.norbelix.mobile.lbs.aitraffic.srauto.QDaemonService;
import com.norbelix.mobile.lbs.aitraffic.utils.AppGlobal;
import com.norbelix.mobile.lbs.aitraffic.utils.NotificationUtils;
import com.norbelix.mobile.lbs.aitraffic.utils.SocketLock;
import com.norbelix.mobile.lbs.aitraffic.utils.SysBarUtils;
import com.norbelix.mobile.lbs.control.VideoMarkerClickController;
import com.norbelix.mobile.lbs.fragment.BaseFragment;
import com.norbelix.mobile.lbs.fragment.VideoPlayFragment;
import com.norbelix.mobile.lbs.location.QHLocationManager;
import com.norbelix.mobile.lbs.manager.BaseMapManger;
import com.norbelix.mobile.lbs.manager.ViewControllerManager;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.navi.QHNavi;
import com.norbelix.mobile.lbs.sharedpreference.SharedPreferenceUtils;
import com.norbelix.mobile.lbs.utils.IOUtils;
import com.norbelix.mobile.lbs.utils.StringUtils;
import com.norbelix.mobile.lbs.utils.SystemUtils;

import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Acts as the auth-guide dialog listener and receives motion-activity and user-place results; the
 * two onReceive overloads further down serve the latter two interfaces.
 */
public class QTrafficActivity extends MapActivity implements AuthGuideManager.OnAuthRequestListener,
        QHLocationManager.IQHSRActivityListener, QHLocationManager.IQHSRUserPlaceListener
{
    static final String Tag = QTrafficActivity.class.getSimpleName();

    /**
     * These subclasses add no behaviour; each is a distinct activity class that runs exactly this
     * code.
     */
    public static class SingleTop extends QTrafficActivity { }
    public static class SingleTask extends QTrafficActivity { }
    public static class SingleInstance extends QTrafficActivity { }

    /**
     * Preference key for the wall-clock milliseconds when the auth guide dialog was last shown;
     * onShow writes it and needAlarm reads it to enforce a 30 minute gap.
     */
    static final String APP_AUTHGUIDEDIALOG_TIME = "APP_AUTHGUIDEDIALOG_TIME";

    /**
     * Created and registered in onCreate; it stays null if onCreate's try block throws before
     * reaching it, which is why onDestroy checks it before unregistering.
     */
    private PhoneStateReceiver phoneReceiver;

    /**
     * Taken in onResume and released in onPause and onDestroy; failing to take it in onResume ends
     * the activity.
     */
    private SocketLock mSocketLock = new SocketLock();

    /**
     * elapsedRealtime of the last back press that onBackPressed accepted; the initial 0 lets the
     * first press through.
     */
    private long mLastBackTime = 0;
    /**
     * Serializes the Host.goback calls made from onBackPressed.
     */
    private Lock mReentrantLock = new ReentrantLock();

    /**
     * Time from StringUtils.getCurrentTime of the latest driving motion event; finish resets it to
     * 0 on parked and manual closes, and isParked compares it with mParkedCallTime.
     */
    private long mDrivingCallTime = 0;
    /**
     * Verdict of the latest motion event: true after a driving event, false after any other
     * activity type.
     */
    private boolean mIsDriving = false;
    /**
     * Stamped by a parked-car place event and reset to 0 by a driving event and by
     * initDataFromIntent; isParked is true only while it is later than mDrivingCallTime.
     */
    private long mParkedCallTime = 0;

    /**
     * One instance is reused across intents: initDataFromIntent calls reinit before refilling it,
     * and getRuntimeData hands out this same object.
     */
    private RuntimeData mLaunchData = new RuntimeData();
    /**
     * Built during field initialization, so its constructor fills the reentrancy table before
     * onCreate runs.
     */
    private ReentrantManager mReentrantManager = new ReentrantManager();

    /**
     * Non-null exactly while the permission-result receiver is registered, which makes register
     * and unregister each safe to call twice.
     */
    private AuthGrantedReceiver mAuthGrantedReceiver = null;
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        IOUtils.log(Tag,"$$$$$$$$$$$$  onCreate ");
        AppGlobal.init(this);
        SysBarUtils.setStatusUIStyle(this);

        // These managers are created outside the try block, so a failure below does not skip them;
        // onDestroy releases the limit-number and screen managers, and onMapActivityDestroy
        // releases the intent manager.
        MapAudioManager.getInstance().create(this);
        LimitNumberManager.getInstance().create(this);
        ScreenManager.getInstance().create(this);
        HistoryManager.init(getApplicationContext());
        IntentManager.getInstance().create(getApplicationContext());

        try
        {

            // Hands this activity in as the OnAuthRequestListener, which ties onShow, onSetup,
            // onReject and onPermissionVerified to the auth guide; onDestroy calls uninit.
            AuthGuideManager.getInstance().init(this.getApplicationContext(),this);
            // Registered here so that the broadcast sent by onPermissionVerified reaches
            // AuthGrantedReceiver.
            registerAuthGrantedReceiver();


            ScreenManager.enableShowWhenLocked(this);

            // Resets the badge count to 0; onDestroy does the same.
            NotificationUtils.setSamsungBadge(0,this);
            Account account=new Account("快路况","com.norbelix.mobile.lbs.aitraffic");
            AccountManager accountManager=AccountManager.get(getApplicationContext());
            accountManager.addAccountExplicitly(account,"",null);


            // The receiver gets a back-reference to this activity; priority Integer.MAX_VALUE
            // places it ahead of lower-priority receivers for the phone-state action.
            phoneReceiver = new PhoneStateReceiver();
            phoneReceiver.setActivity(QTrafficActivity.this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            intentFilter.setPriority(Integer.MAX_VALUE);
            this.registerReceiver(phoneReceiver, intentFilter);
        }
        catch (Exception e)
        {
            // Any exception skips every remaining step of the block and is only logged; for
            // example, a failure in addAccountExplicitly leaves phoneReceiver null and
            // unregistered.
            IOUtils.log(Tag,e.getMessage());
        }
    }

    @Override
    protected void initDataFromIntent()
    {
        // Decides mTarget, the fragment class name to show. It starts as the class of the fragment
        // already in android.R.id.content, so a re-delivered intent keeps the current screen
        // unless a rule below replaces it; an empty result falls back to Host.getHomeFragment.
        Intent intent = getIntent();
        // A new launch clears any parked mark, so isParked stays false until another parked-car
        // event arrives.
        mParkedCallTime=0;
        mPluginName = "MapPlugin";

        BaseFragment cur_fragment = (BaseFragment)getSupportFragmentManager().findFragmentById(android.R.id.content);
        if(null!=cur_fragment)
        {
            mTarget = cur_fragment.getClass().getName();
        }

        IOUtils.log(Tag, "initDataFromIntent:" + intent.toString());
        try
        {
            // Clears the previous launch's data before the new intent's parameters are copied in.
            mLaunchData.reinit();
            if(null != intent)
            {
                Uri uri = intent.getData();
                if (null != uri)
                {
                    // launch by schema
                    IOUtils.log(Tag, intent.getDataString());
                    // Every query parameter is copied into params; for a name that repeats,
                    // getQueryParameter yields only the first value.
                    Set<String> names = uri.getQueryParameterNames();
                    for (String name : names)
                    {
                        String value = uri.getQueryParameter(name);
                        IOUtils.log(Tag, String.format("  --> launch param: %s=%s", name, value));
                        mLaunchData.params.put(name, value);
                    }
                    // bgMode is parsed to an int, and action is lifted into its own field, which
                    // checkSchemeLaunch and sendLauncherBroadcast read.
                    if (mLaunchData.params.containsKey("bgMode"))
                    {
                        mLaunchData.bgMode = StringUtils.toInt(mLaunchData.params.get("bgMode"));
                    }
                    if (mLaunchData.params.containsKey("action"))
                    {
                        mLaunchData.action = mLaunchData.params.get("action");
                    }

                    // On a driving launch, a navigation fragment already on screen is kept;
                    // otherwise the quick online traffic fragment is shown, whatever the action
                    // parameter says.
                    if (mLaunchData.isLaunchByDriving())
                    {
                        IOUtils.log(Tag, "launch app ^^^^^^ DRIVING ^^^^^^");
                        if(null != cur_fragment && NaviMapFragment.isNavigationFragment(cur_fragment))
                        {
                            mTarget = cur_fragment.getClass().getName();
                        }
                        else
                        {
                            mTarget = TrafficQuickOnlineFragment.class.getName();
                        }
                    }
                    else
                    {
                        IOUtils.log(Tag, "launch app ^^^^^^ MANU ^^^^^^");

                        // manu close when launch manaully
                        long stamp = 0;
                        // A manual launch writes 0 as the force-close time, which replaces any
                        // close time that finish recorded while driving.
                        IOUtils.log(Tag, String.format("-->updated closed  stamp: %d,driving stamp: %d", stamp, mDrivingCallTime));
                        QLockScreenTrafficManager.getInstance().updateForceCloseTime(stamp);

                        // An empty result (every action except qmap_carnavi, or a parse failure
                        // inside it) leaves mTarget as set above; a non-empty result is used
                        // unless navigation is already on screen.
                        String target = checkSchemeLaunch();
                        if(!StringUtils.isEmpty(target))
                        {
                            if(null != cur_fragment && NaviMapFragment.isNavigationFragment(cur_fragment))
                            {
                                mTarget = cur_fragment.getClass().getName();
                            }
                            else
                            {
                                mTarget = target;
                            }
                        }
                    }
                }
                else
                {
                    // A launch without a URI also resets the force-close time to 0 before the
                    // extras are examined.
                    long stamp = 0;
                    IOUtils.log(Tag, String.format("-->updated closed  stamp: %d,driving stamp: %d", stamp, mDrivingCallTime));
                    QLockScreenTrafficManager.getInstance().updateForceCloseTime(stamp);

                    Bundle bundle = intent.getExtras();
                    if (null != bundle)
                    {
                        // Setting the app class loader lets the nested args bundle unparcel
                        // classes defined by the app.
                        bundle.setClassLoader(getClassLoader());
                        // The three plugin keys are applied only together; a bundle with one or
                        // two of them leaves mPluginName as MapPlugin and mTarget unchanged.
                        if ( bundle.containsKey("key.plugin.name")
                                && bundle.containsKey("key.target") && bundle.containsKey("key.args") )
                        {
                            mPluginName = bundle.getString("key.plugin.name");
                            mTarget = bundle.getString("key.target");
                            mArgs = bundle.getBundle("key.args");
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            // A failure midway keeps whatever fields were already set, and the home-fragment
            // fallback and the broadcast below still run.
            IOUtils.log(Tag, "init data ***ERROR***");
            IOUtils.log(Tag,  e.getMessage());
        }

        if(StringUtils.isEmpty(mTarget))
            mTarget = Host.getHomeFragment();

        IOUtils.log(Tag, "^^^^^^^^^^^ Target Fragment : " + mTarget);
        // The broadcast is sent on every call, after mTarget has its final value.
        sendLauncherBroadcast(mLaunchData);
    }

    @Override
    public boolean needAlarm()
    {
        // Returns false when the daemon reports latest driving or its service is alive. Otherwise
        // it returns true only when the top activity's class is exactly QTrafficActivity and at
        // least 30 minutes have passed since onShow stored a time; the SingleTop, SingleTask and
        // SingleInstance subclasses do not pass the equals check. Example: stored 1,000,000 and
        // now 2,700,000 gives a gap of 1,700,000 ms, under 1,800,000, so false. With nothing
        // stored, the fallback 0 makes the gap the whole clock value, so true.
        boolean isSameTraffic = QDaemonService.isLatestDriving();

        // no need alarm launch traffic when auto-launch service is running
        boolean isAutoService = QDaemonService.isAliveService(this);
        if(isSameTraffic || isAutoService)
            return false;

        boolean topIsTraffic = false;
        Activity top = Host.getCurrentActivity();
        if(null != top)
        {
            Class<? extends Activity> clz = top.getClass();
            topIsTraffic = clz.equals(QTrafficActivity.class);
        }
        if(topIsTraffic)
        {
            SharedPreferenceUtils pref = new SharedPreferenceUtils(this);
            long time = pref.getLong(APP_AUTHGUIDEDIALOG_TIME, 0);
            long interval_time = 30L * 60L * 1000L;//ms
            return System.currentTimeMillis() - time >= interval_time;
        }
        return false;
    }

    @Override
    public void onPermissionVerified(HashMap<String, Integer> grants)
    {
        // Relays the grant map through an own-package broadcast, with the HashMap carried as a
        // Serializable extra; AuthGrantedReceiver, registered in onCreate, inspects it.
        Log.e(Tag,"granted num:"+grants.size());
        Intent granted_intent = new Intent();
        granted_intent.setAction("com.norbelix.mobile.lbs.aitraffic.granted_action");
        granted_intent.putExtra("com.norbelix.mobile.lbs.aitraffic.granted_extra", grants);
        granted_intent.setPackage(getPackageName());
        sendBroadcast(granted_intent);
    }

    @Override
    public void onShow()
    {
        // The show time is stored before the statistics call, so the 30 minute window in needAlarm
        // starts even if the stat agent throws.
        SharedPreferenceUtils pref = new SharedPreferenceUtils(this);
        pref.putLong(APP_AUTHGUIDEDIALOG_TIME, System.currentTimeMillis());
        try{
            // In onShow, onSetup and onReject, statistics failures are swallowed so the dialog
            // callbacks never fail.
            QLockScreenTrafficManager.getInstance().getStatAgent().onEvent("authbox_show");
        }catch(Exception e){}
    }

    @Override
    public void onSetup()
    {
        try{
            QLockScreenTrafficManager.getInstance().getStatAgent().onEvent("authbox_set_clk");
        }catch(Exception e){}
    }

    @Override
    public void onReject()
    {
        try {
            QLockScreenTrafficManager.getInstance().getStatAgent().onEvent("authbox_set_no");
        }catch(Exception e){}
    }

    /**
     * Returns a target fragment class name only for action qmap_carnavi, configuring NaviManager
     * from the params along the way; every other action, listed or not, reaches the final return
     * of an empty string.
     */
    private String checkSchemeLaunch()
    {
        try
        {
            String target = "";
            if("map".equals(mLaunchData.action) || "navigate".equals(mLaunchData.action)
             || "toroutine".equals(mLaunchData.action) || "topoi".equals(mLaunchData.action)
                    || "frompoi".equals(mLaunchData.action) || "tocat".equals(mLaunchData.action)
                    || "poilist".equals(mLaunchData.action)
                    || "walklinemap".equals(mLaunchData.action) || "buslinemap".equals(mLaunchData.action) )
            {

            }
            else if("qmap_carnavi".equals(mLaunchData.action))
            {
                // Travel mode: tramode 1 gives car, 2 gives walking and any other number gives 0;
                // a missing or non-numeric tramode leaves car, because the default is assigned
                // before parsing.
                int tramod = QHNavi.kTravelByCar;
                // 出行方式
                try
                {
                    if (mLaunchData.params.containsKey("tramode"))
                    {
                        int type = Integer.valueOf(mLaunchData.params.get("tramode"));
                        if (type == 1) {
                            tramod = QHNavi.kTravelByCar;
                        } else if (type == 2) {
                            tramod = QHNavi.kTravelByWalking;
                        } else {
                            tramod = 0;
                        }
                    }
                }
                catch (Exception e)
                {
                    IOUtils.log(Tag, StringUtils.getException(e));
                }
                NaviManager.getInstance().setTravelMode(tramod);

                // 偏好
                try
                {
                    if (mLaunchData.params.containsKey("policy")) {
                        Integer.valueOf(mLaunchData.params.get("policy"));
                    }

                } catch (Exception e) {
                    IOUtils.log(Tag, StringUtils.getException(e));
                }

                // 起点设置
                try
                {
                    // The origin is set only when both sclon and sclat exist, so scn without
                    // coordinates has no effect; a non-numeric coordinate throws before setOrigin
                    // and leaves the origin untouched.
                    String scn = "我的位置";
                    if (mLaunchData.params.containsKey("scn"))
                        scn = mLaunchData.params.get("scn");

                    if (mLaunchData.params.containsKey("sclon") && mLaunchData.params.containsKey("sclat"))
                    {
                        double sclon = Double.valueOf(mLaunchData.params.get("sclon"));// 起点经度
                        double sclat = Double.valueOf(mLaunchData.params.get("sclat"));// 起点纬度
                        NaviManager.getInstance().setOrigin(sclon,sclat,scn);
                    }
                }
                catch (Exception e)
                {
                    IOUtils.log(Tag, StringUtils.getException(e));
                }

                // 终点设置
                try
                {
                    // With both eclon and eclat, the destination is set and the fly-navigate
                    // fragment becomes the target; otherwise the home fragment does. If a
                    // coordinate fails to parse, target stays empty: for example, eclat=x returns
                    // "" and the caller keeps its current target.
                    String ecn = mLaunchData.params.containsKey("ecn") ? mLaunchData.params.get("ecn") : "我的位置"; // 终点名称

                    if (mLaunchData.params.containsKey("eclon") && mLaunchData.params.containsKey("eclat"))
                    {
                        double eclon = Double.valueOf(mLaunchData.params.get("eclon"));// 终点经度
                        double eclat = Double.valueOf(mLaunchData.params.get("eclat"));// 终点纬度
                        NaviManager.getInstance().setDestination(eclon, eclat, NaviManager.DestType.typeNone, ecn);
                        target = FlyNavigateFragment.class.getName();
                    }
                    else
                    {
                        target = Host.getHomeFragment();
                    }
                }
                catch (Exception e)
                {
                    IOUtils.log(Tag, StringUtils.getException(e));
                }
                return target;
            }
            else if("quicknavigate".equals(mLaunchData.action) || "poidetail".equals(mLaunchData.action)
                    || "poimap".equals(mLaunchData.action) || "dtimap".equals(mLaunchData.action)
                     || "driving".equals(mLaunchData.action)
                     || "parkmap".equals(mLaunchData.action) || "walkmap".equals(mLaunchData.action)
                     || "notify".equals(mLaunchData.action) || "geomap".equals(mLaunchData.action)
                     || "busdetail".equals(mLaunchData.action))
            {
            }
        }
        catch (Exception e)
        {
            IOUtils.log(Tag, StringUtils.getException(e));
        }
        return "";
    }

    /**
     * Returns the live instance, which initDataFromIntent reinitialises on each new intent.
     */
    public RuntimeData getRuntimeData()
    {
        return mLaunchData;
    }

    @Override
    protected void onMapActivityCreate()
    {
        super.onMapActivityCreate();

        IOUtils.log(Tag,"$$$$$$$$$$$$  onMapActivityCreate ");

        try
        {
            // The voice and media managers are released in onMapActivityDestroy; a failure here is
            // logged, and the navigation setup below still runs.
            VUIManager.getInstance().create(getApplicationContext());
            MediaManager.getInstance().create(this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            IOUtils.log(Tag, StringUtils.getException(e));
        }

        // Fallback map position, kept if the preference lookup throws; the same values are passed
        // as defaults in case the stored cp_lon/cp_lat keys are absent.
        float lat = 39.982834f;
        float lon = 116.490940f;
        try
        {
            SharedPreferenceUtils pref = QLockScreenTrafficManager.getInstance().getSharedPref();
            lon = pref.getFloat("cp_lon", 116.490940f);
            lat = pref.getFloat("cp_lat", 39.982834f);
        }
        catch (Exception e)
        {
            IOUtils.log(Tag, StringUtils.getException(e));
        }

        // NaviManager is created with the TTS object from the lock-screen traffic manager, and its
        // map position is then seeded with the stored or fallback point, in lat, lon order.
        NaviManager.getInstance().create(this, 3, QLockScreenTrafficManager.getInstance().getTTS());
        NaviManager.getInstance().setMapPosition(new LatLng(lat, lon));
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        IOUtils.log(Tag, "^^^^^^^^^^^ onResume ");

        try
        {
            QLockScreenTrafficManager.getInstance().getStatAgent().onResume(this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Event code 1201 announces resume to own-package listeners; onPause sends 1202.
        sendListenerBroadcast(1201);

        // run traffic.service when traffic.activity launched
        if (!SystemUtils.isServiceRunning(this, QDaemonService.class))
        {
            // When the daemon service is not running, the lock-screen traffic manager is started
            // 5000 ms later on the main looper.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    QLockScreenTrafficManager.getInstance().start();
                }
            }, 5000);
        }

        BaseMapManger.getInstance().onResume();

        //app locked timeout,finished
        // One try, as the daemon's probe makes: waiting here would hold the main thread.
        try
        {
            // If the lock is not obtained, the activity releases it and finishes itself; an
            // IllegalStateException from the lock is logged and the lock released, but the
            // activity stays open.
            if (!mSocketLock.timedLock(0))
            {
                IOUtils.log(Tag, "!!!!! app locked timeout,finished !!!!!");
                mSocketLock.release();
                finish();
            }
        }
        catch (IllegalStateException e)
        {
            IOUtils.log(Tag, "!!!!! others app locked !!!!!");
            mSocketLock.release();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        try
        {
            QLockScreenTrafficManager.getInstance().getStatAgent().onPause(this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        IOUtils.log(Tag,"^^^^^^^^^^^ onPause,flags= " + Integer.toHexString(getWindow().getAttributes().flags));

        // Released here so that the next onResume can take the lock again.
        mSocketLock.release();

        BaseMapManger.getInstance().onPause();

        sendListenerBroadcast(1202);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        IOUtils.log(Tag,"$$$$$$$$$$$$  onDestroy ");

        try
        {
            // All these steps share one try, so an exception skips the rest of them; for example,
            // a failing unregister of the auth receiver leaves phoneReceiver registered. The
            // release calls after the block still run.
            mSocketLock.release();

            NotificationUtils.setSamsungBadge(0,this);

            ScreenManager.disableShowWhenLocked(this);
            unregisterAuthGrantedReceiver();

            if(null != phoneReceiver)
            {
                unregisterReceiver(phoneReceiver);
            }
        }
        catch (Exception e)
        {
            IOUtils.log(Tag,"onError:"+e.getMessage());
        }

        LimitNumberManager.getInstance().release();
        ScreenManager.getInstance().release();

        AuthGuideManager.getInstance().uninit();
    }

    @Override
    protected void onMapActivityDestroy()
    {
        IOUtils.log(Tag, "$$$$$$$$$$$$  onMapActivityDestroy ");

        // The managers are released before the superclass teardown runs.
        NaviManager.getInstance().release();
        MediaManager.getInstance().release();
        VUIManager.getInstance().release();
        IntentManager.getInstance().release();
        super.onMapActivityDestroy();
    }

    @Override
    protected void onSwitchFragment(BaseFragment oldFragment, BaseFragment newFragment)
    {
        String oldFragmentName = "";
        if(null != oldFragment)
            oldFragmentName = oldFragment.getFragmentTag();
        String curFragmentName = "";
        if (null != newFragment)
            curFragmentName = newFragment.getFragmentTag();
        IOUtils.log(Tag, "onSwitchFragment:" + oldFragmentName + "-->" + curFragmentName);
        // Either fragment may be null; the reentrancy decision and the page analytics both happen
        // in ReentrantManager.
        mReentrantManager.verifyReentranObject(oldFragment, newFragment);
    }

    private void sendLauncherBroadcast(RuntimeData data)
    {
        Intent intent = new Intent();
        intent.setAction("com.norbelix.mobile.lbs.aitraffic.activity_action");
        // Type 1001 marks a driving launch and 1002 any other; the action, which may be null, goes
        // in as the source extra, and setPackage keeps delivery inside this app.
        if(data.isLaunchByDriving())
        {
            intent.putExtra("com.norbelix.mobile.lbs.aitraffic.activity_extra_type", 1001);
        }
        else
        {
            intent.putExtra("com.norbelix.mobile.lbs.aitraffic.activity_extra_type", 1002);
        }
        intent.putExtra("com.norbelix.mobile.lbs.aitraffic.activity_extra_src", data.action);
        IOUtils.log(Tag,"send broadcast from packname "+getPackageName()+",com.norbelix.mobile.lbs.aitraffic.activity_action:"+data.action);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Shares its action string with sendLauncherBroadcast, so receivers tell events apart by the
     * type extra: 1001/1002 for launch, and 1201 and 1202 for resume and pause as used here.
     */
    public void sendListenerBroadcast(int eventType)
    {
        Intent intent = new Intent();
        intent.setAction("com.norbelix.mobile.lbs.aitraffic.activity_action");
        intent.putExtra("com.norbelix.mobile.lbs.aitraffic.activity_extra_type", eventType);
        IOUtils.log(Tag,"send broadcast from packname "+getPackageName()+",com.norbelix.mobile.lbs.aitraffic.activity_action,"+eventType);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        try
        {
            boolean handled = false;
            // Volume keys are consumed; while a navigation fragment is on top (showCustomBar), the
            // vibrating variants are used.
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
            {
                if( showCustomBar() )
                {
                    MapAudioManager.getInstance().raiseVolumeVibrate();
                }
                else
                {
                    MapAudioManager.getInstance().raiseVolume();
                }
                handled = true;
            }
            else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
            {
                if( showCustomBar() )
                {
                    MapAudioManager.getInstance().lowerVolumeVibrate();
                }
                else
                {
                    MapAudioManager.getInstance().lowerVolume();
                }
                handled = true;
            }
            else if(keyCode == KeyEvent.KEYCODE_BACK)
            {
                // Back is always consumed. After a stat event tagged with the driving state, the
                // fragment in the content container handles it through onBackKey, or onBackPressed
                // runs when there is no fragment.
                BaseFragment cur_fragment = (BaseFragment)getSupportFragmentManager().findFragmentById(android.R.id.content);
                if(null != cur_fragment)
                {
                    boolean isDriving = isDriving();
                    try {
                        QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(cur_fragment.getPageTag(), "sysback_click", "drive", ""+ isDriving);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cur_fragment.onBackKey();
                }
                else
                {
                    onBackPressed();
                }
                return true;
            }

            if(handled)
            {
                return true;
            }
        }
        catch (Exception e)
        {
            // An exception from any branch falls through to the default key handling below.
            e.printStackTrace();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish()
    {
        // Records how the screen was closed, checking parked, then driving, then manual. Parked
        // and manual closes clear mDrivingCallTime; a driving close instead stores the current
        // time as the force-close time in the lock-screen traffic manager.
        if(isParked())
        {
            mDrivingCallTime=0;
            try {
                QLockScreenTrafficManager.getInstance().getStatAgent().onEvent("traffic_activity_close_parked");
            } catch (Exception e){}
            IOUtils.log(Tag, "close ***PARKED*** launch app, *CLEAR* stamp");
        }
        else if(isDriving())
        {
            long stamp = StringUtils.getCurrentTime();
            IOUtils.log(Tag, String.format("-->updated closed  stamp: %d,driving stamp: %d", stamp, mDrivingCallTime));
            QLockScreenTrafficManager.getInstance().updateForceCloseTime(stamp);

            try {
                QLockScreenTrafficManager.getInstance().getStatAgent().onEvent("traffic_activity_close_ondrive");
            } catch (Exception e){}
            IOUtils.log(Tag, String.format("close ***WHEN auto-lauch or driving***, *REMEMBER* at:%d", stamp));
        }
        else
        {
            // manu close when launch manaully
            mDrivingCallTime = 0;

            try {
                QLockScreenTrafficManager.getInstance().getStatAgent().onEvent("traffic_activity_close");
            } catch (Exception e){}
            IOUtils.log(Tag, "close ***MANU*** launch app, *CLEAR* stamp");
        }

        super.finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // A finger down while the screen is in flashing mode restores full brightness; the event
        // is still dispatched normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            if(ScreenManager.getInstance().getBrigthMode() == ScreenManager.BrightMode.mode_Flashing)
            {
                ScreenManager.getInstance().brightScreen();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed()
    {
        //ms
        long curr = SystemClock.elapsedRealtime();
        // Presses less than 200 ms after the last accepted one are dropped, and the time is
        // updated only on acceptance. Example: a press accepted at 1000 makes a press at 1150
        // dropped (150 ms) and a press at 1250 accepted (250 ms).
        long backCost = curr - mLastBackTime;
        if (backCost < 200)
        {
            return;
        }
        IOUtils.log(Tag, "*** onBackPressed ***");
        mLastBackTime = curr;
        // The lock is held across Host.goback and released in finally, even if goback throws.
        mReentrantLock.lock();
        try
        {
            Host.goback(null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            IOUtils.log(Tag,e.toString());
        }
        finally
        {
            mReentrantLock.unlock();
        }
    }

    public boolean isParked()
    {
        // True only when a parked time is later than the latest driving time. Example: driving at
        // 5000 then parked at 6000 gives true; a later driving event resets the parked time to 0,
        // which gives false.
        return mParkedCallTime>mDrivingCallTime;
    }

    public boolean isDriving()
    {
        // Any of three sources counts as driving: the daemon's latest-driving flag, a driving
        // launch, or the last motion event.
        if (QDaemonService.isLatestDriving())
        {
            return true;
        }
        if(mLaunchData.isLaunchByDriving())
        {
            return true;
        }
        return mIsDriving;
    }

    /**
     * Holds the table of screen pairs across which a view controller is kept, and applies it on
     * each fragment switch.
     */
    class ReentrantManager
    {
        /**
         * Each call registers a from-fragment, a to-fragment and a controller class. The same pair
         * can be registered more than once with different controllers; for example,
         * FlyNavigateFragment to NavigationFragment is registered with both NaviMapController and
         * NavigationVideoPlayController.
         */
        ReentrantManager()
        {
            // 设置当前导航
            ViewControllerManager.getInstance().addReentrantViewController(FlyNavigateFragment.class.getName(), NavigationFragment.class.getName(), NaviMapController.class.getName());
            ViewControllerManager.getInstance().addReentrantViewController(FlyNavigateFragment.class.getName(), NavigationEndFragment.class.getName(), NaviEndMapController.class.getName());
            ViewControllerManager.getInstance().addReentrantViewController(NavigationFragment.class.getName(), NavigationEndFragment.class.getName(), NaviEndMapController.class.getName());

            // 导航全屏
            ViewControllerManager.getInstance().addReentrantViewController(RoutineResultFragment.class.getName(), NavigationFragment.class.getName(), NaviMapController.class.getName());
            ViewControllerManager.getInstance().addReentrantViewController(RoutineResultFragment.class.getName(), FlyNavigateFragment.class.getName(), NaviMapController.class.getName());

            ViewControllerManager.getInstance().addReentrantViewController(RoutineResultFragment.class.getName(), DetailFragment4Car.class.getName(), NaviMapController.class.getName());
            // 导航半屏
            ViewControllerManager.getInstance().addReentrantViewController(DetailFragment4Car.class.getName(), NavigationFragment.class.getName(), NaviMapController.class.getName());
            ViewControllerManager.getInstance().addReentrantViewController(DetailFragment4Car.class.getName(), FlyNavigateFragment.class.getName(), NaviMapController.class.getName());
            ViewControllerManager.getInstance().addReentrantViewController(DetailFragment4Car.class.getName(), CarFenduanFragment.class.getName(), NaviMapController.class.getName());
            ViewControllerManager.getInstance().addReentrantViewController(CarFenduanFragment.class.getName(), NavigationFragment.class.getName(), NaviMapController.class.getName());
            ViewControllerManager.getInstance().addReentrantViewController(CarFenduanFragment.class.getName(), FlyNavigateFragment.class.getName(), NaviMapController.class.getName());


            ViewControllerManager.getInstance().addReentrantViewController(SearchResultFragment.class.getName(), SearchPoiFragment.class.getName(), SearchMapViewController.class.getName());
            ViewControllerManager.getInstance().addReentrantViewController(ZhoubianFragment.class.getName(), SearchPoiFragment.class.getName(), SearchMapViewController.class.getName());
            ViewControllerManager.getInstance().addReentrantViewController(SearchPoiFragment.class.getName(),ClickAndDetailFragment.class.getName(),SearchMapViewController.class.getName());

            ViewControllerManager.getInstance().addReentrantViewController(FlyNavigateFragment.class.getName(), NavigationFragment.class.getName(), NavigationVideoPlayController.class.getName());
            ViewControllerManager.getInstance().addReentrantViewController(NavigationFragment.class.getName(), FlyNavigateFragment.class.getName(), NavigationVideoPlayController.class.getName());

            ViewControllerManager.getInstance().addReentrantViewController(TrafficQuickOnlineFragment.class.getName(), FlyNavigateFragment.class.getName(), NavigationVideoPlayController.class.getName());
            ViewControllerManager.getInstance().addReentrantViewController(TrafficQuickOnlineFragment.class.getName(), NavigationFragment.class.getName(), NavigationVideoPlayController.class.getName());


            // Reuse between the home fragment and the video fragment depends on
            // KEY_HOME_SHOW_VIDEO, which is read once here with default true, so a changed setting
            // applies only to a new activity instance.
            boolean isShowHomeVideo = SettingManager.getInstance().getBoolean("KEY_HOME_SHOW_VIDEO", true);
            if(isShowHomeVideo)
            {
            // 首页和视频的复用
                ViewControllerManager.getInstance().addReentrantViewController(Host.getHomeFragment(), VideoPlayFragment.class.getName(), VideoMarkerClickController.class.getName());
            }
        }

        private void verifyReentranObject(final BaseFragment oldFragment, final BaseFragment curFragment)
        {
            String oldFragmentName = "";
            if (null != oldFragment)
            {
                oldFragmentName = oldFragment.getFragmentTag();
            }
            String curFragmentName = "";
            if (null != curFragment)
            {
                curFragmentName = curFragment.getFragmentTag();
            }

            // The lookup key joins the two fragment tags with an underscore, and an absent side
            // contributes an empty string; for example, no old fragment and new tag B gives "_B".
            String fragmentKey = oldFragmentName + "_" + curFragmentName;
            Set<String> viewcontrollers=ViewControllerManager.getInstance().getReentrantViewcontroller(fragmentKey);

            // A non-null set means this switch is reentrant. Both fragments get that flag, and the
            // old one also receives the set, possibly null, to decide which controllers to keep;
            // page analytics then end for the old page and start for the new one.
            boolean isReenter = viewcontrollers != null;
            if (null != oldFragment)
            {
                oldFragment.verifyReentranViewController(viewcontrollers);
                oldFragment.setReentrant(isReenter);
                try {
                    QLockScreenTrafficManager.getInstance().getStatAgent().onPageEnd(oldFragment.getContext(), oldFragment.getPageTag());
                } catch (Exception e) { }
            }

            if (null != curFragment)
            {
                curFragment.setReentrant(isReenter);
                try {
                    QLockScreenTrafficManager.getInstance().getStatAgent().onPageStart(curFragment.getActivity(), curFragment.getPageTag());
                } catch (Exception e) {}
            }
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri)
    {

    }

    @Override
    public void onReceive(QMotionActivity activity) {
        try{
            String name = QMotionActivity.getActivityName(activity.getType());
            IOUtils.log(Tag,name);
            // A driving event stamps mDrivingCallTime and clears the parked time; unless
            // navigation is on top, it also jumps to the quick online traffic fragment. Any other
            // type only clears mIsDriving and leaves both stamps as they are.
            if(activity.getType() == QMotionActivity.kActivityDriving)
            {
                mIsDriving=true;
                mDrivingCallTime = StringUtils.getCurrentTime();
                mParkedCallTime=0;
                IOUtils.log(Tag, String.format("============= driving ***OCCUR***, %d", mDrivingCallTime));
                BaseFragment top = Host.getTopFragment(this);
                boolean isNavigation = NaviMapFragment.isNavigationFragment(top);
                if(!isNavigation)
                {
                    TrafficQuickOnlineFragment.jump(top);
                }
            }
            else
            {
                mIsDriving = false;
                IOUtils.log(Tag, String.format("============= driving ***LOST***"));
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onReceive(QUserPlace place) {
        try{
            String placeTypeName = QUserPlace.getPlaceTypeName(place.getType());
            IOUtils.log(Tag, "onReceive,userplace: "+placeTypeName);
            // A parked-car place stamps mParkedCallTime before calling finish, so finish takes the
            // parked branch as long as this stamp exceeds the last driving time; other place types
            // are only logged.
            if(place.getType()==QUserPlace.kPlaceParkedCar)
            {
                IOUtils.log(Tag, "vvvvvvvvvvvvvvv PARKED CAR vvvvvvvvvvvvvvv");
                mParkedCallTime = StringUtils.getCurrentTime();
                finish();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Receives the grant map that onPermissionVerified broadcasts, and warns when location access
     * is missing.
     */
    private class AuthGrantedReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                String action = intent.getAction();
                if (action.equals("com.norbelix.mobile.lbs.aitraffic.granted_action"))
                {
                    HashMap<String, Integer> grants = (HashMap<String, Integer>) intent.getSerializableExtra("com.norbelix.mobile.lbs.aitraffic.granted_extra");

                    IOUtils.log(Tag, "grant num:" + grants.size());
                    Set<String> permissions = grants.keySet();
                    for (String perm : permissions)
                    {
                        IOUtils.log(Tag, "grant: " + perm + "-" + grants.get(perm));
                    }

                    // Each location permission counts only if it is present and not
                    // PERMISSION_DENIED, so a missing key counts as refused. Example: coarse
                    // granted and fine absent gives fine_ok false, so the toast is shown.
                    boolean coarse_ok = grants.containsKey("android.permission.ACCESS_COARSE_LOCATION");
                    if (coarse_ok)
                    {
                        coarse_ok = (grants.get("android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_DENIED);
                    }

                    boolean fine_ok = grants.containsKey("android.permission.ACCESS_FINE_LOCATION");
                    if (fine_ok)
                    {
                        fine_ok = (grants.get("android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_DENIED);
                    }

                    if (!coarse_ok || !fine_ok)
                    {
                        Toast.makeText(getApplicationContext(), "无法定位，请打开位置权限", Toast.LENGTH_LONG).show();
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    protected void registerAuthGrantedReceiver()
    {
        // The null check keeps a second call from registering a second receiver.
        if (null == mAuthGrantedReceiver)
        {
            mAuthGrantedReceiver = new AuthGrantedReceiver();
            IntentFilter filter = new IntentFilter("com.norbelix.mobile.lbs.aitraffic.granted_action");
            registerReceiver(mAuthGrantedReceiver, filter);
        }
        IOUtils.log(Tag, "registerAuthGrantedReceiver ");
    }

    protected void unregisterAuthGrantedReceiver()
    {
        // Clearing the field lets a later register call create a fresh receiver.
        if (null != mAuthGrantedReceiver)
        {
            unregisterReceiver(mAuthGrantedReceiver);
            mAuthGrantedReceiver = null;
        }
        IOUtils.log(Tag, "unregisterAuthGrantedReceiver ");
    }

    public void selectLauncherFragment()
    {
    }
    
    /**
     * True when the top fragment is a navigation fragment; onKeyDown uses it to choose the
     * vibrating volume changes.
     */
    boolean showCustomBar()
    {
        BaseFragment top = Host.getTopFragment(this);
        return NaviMapFragment.isNavigationFragment(top);
    }
}
