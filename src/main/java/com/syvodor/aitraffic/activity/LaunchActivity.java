/*
 * Routes every start of the app to the map screen, either at once, after a first-launch consent
 * dialog, or after an ad splash fragment. Each resume calls decideLaunchPage unless the dialog or
 * the splash fragment is already on screen. If QTrafficActivity already exists it forwards
 * straight away. Otherwise the FRIST_OPEN_APP preference chooses between showing
 * MapProtocalDialog, whose agree path ends in startMainPage through the handler, and a throttled
 * splash-config request followed by a delayed check that either commits a SplashFragment or
 * forwards. startMainPage clears the first-open flag, broadcasts it and finishes this activity,
 * and SplashConfig's stored JSON and skip stamp are shared between requestSplashData and
 * startAdSplash.
 */
package com.syvodor.aitraffic.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.AsyncLayoutInflater;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.syvodor.aitraffic.R;
import com.syvodor.aitraffic.fragment.SplashFragment;
import com.syvodor.base.bean.SplashConfig;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.norbelix.mobile.lbs.activity.Host;
import com.norbelix.mobile.lbs.aitraffic.activity.QTrafficActivity;
import com.norbelix.mobile.lbs.aitraffic.manager.NaviManager;
import com.norbelix.mobile.lbs.aitraffic.srauto.QDaemonService;
import com.norbelix.mobile.lbs.aitraffic.utils.HttpXUtils3;
import com.norbelix.mobile.lbs.sharedpreference.SharedPreferenceUtils;
import com.norbelix.mobile.lbs.utils.AppDevUtils;
import com.norbelix.mobile.lbs.utils.HttpManager;
import com.norbelix.mobile.lbs.utils.IOUtils;
import com.norbelix.mobile.lbs.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LaunchActivity extends FragmentActivity {

    final private static String TAG = LaunchActivity.class.getSimpleName();

    /**
     * Used both as a preference key and as a broadcast action; a true or absent value means the
     * consent dialog has not yet been accepted, and only startMainPage writes it false.
     */
    public static String FRIST_OPEN_APP = "FRIST_OPEN_APP";
    /**
     * Formats the current day as yyyyMMdd digits, so the resulting integer grows with the date and
     * can be range-compared against the stime and etime values in checkAdBean.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    /**
     * Preference key holding the millisecond time of the last splash-config request, read and
     * written by requestSplashData.
     */
    public static String SPLASH_REQUEST_STAMP = "SPLASH_REQUEST_STAMP";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        IOUtils.log(TAG, "###### onCreate ");
        // The layout is inflated asynchronously and attached only when inflation finishes, so the
        // activity can reach onResume before its own content view is set.
        new AsyncLayoutInflater(this).inflate(R.layout.activity_splash_new,null, new AsyncLayoutInflater.OnInflateFinishedListener() {
            @Override
            public void onInflateFinished(@NonNull View view, int resid, @Nullable ViewGroup parent) {
                setContentView(view);
            }
        });
        super.onCreate(savedInstanceState);
        IOUtils.log(TAG, "###### onCreate 1");
    }
    @Override
    protected void onNewIntent(Intent intent) {
        // Storing the new intent matters because startMainPage reuses getIntent() and forwards it,
        // so the latest data and extras reach the map screen.
        setIntent(intent);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so the route is decided again each time the screen comes
        // back to the front, unless the dialog or the splash fragment is still on screen.
        if ((mapDialog == null || !mapDialog.isShowing())
                && !(getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof SplashFragment)) {
            decideLaunchPage();
        }
        IOUtils.log(TAG, "###### onResume 0");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        IOUtils.log(TAG, "###### onDestroy");
    }

    /**
     * Kept as a field so onResume can see whether the consent dialog is still showing and avoid
     * deciding the route a second time.
     */
    MapProtocalDialog mapDialog;
    void decideLaunchPage() {
        // map main activity exist
        boolean is_map_activity_exist = Host.isExistActivity(this, QTrafficActivity.class);
        if (is_map_activity_exist) {

            IOUtils.log(TAG, "map activity:"+is_map_activity_exist);
            startMainPage();
            return;
        }

        SharedPreferenceUtils spu = new SharedPreferenceUtils(getApplicationContext());
        // Defaults to true, so an install with no stored value gets the consent dialog.
        Boolean bOpenFrist = true;
        bOpenFrist = spu.getBoolean(FRIST_OPEN_APP, bOpenFrist);
        if (bOpenFrist){
            final Handler tmpHandler  = new Handler();
            Runnable tmpRun = new Runnable() {
                @Override
                public void run() {
                    try {
                        mapDialog = new MapProtocalDialog(LaunchActivity.this, new MapProtocalDialog.OnCallback() {
                            @Override
                            public void onClick() {
                                HttpXUtils3.init(getApplication());
                                HttpManager.getInstance().init(getApplication());
                                // Agreeing goes through handler message 0, which calls
                                // startMainPage on the main thread.
                                handler.sendEmptyMessage(0);
                            }
                        }, new MapProtocalDialog.OnCancelBack() {
                            @Override
                            public void onCancelClick() {
                                finish();
                            }
                        });
                        // Together with the outside-touch setting, the key listener leaves the
                        // agree and disagree buttons as the way to close the dialog.
                        mapDialog.setOnKeyListener(dialogKeyListener);
                        mapDialog.setCanceledOnTouchOutside(false);
                        mapDialog.show();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            };
            tmpHandler.postDelayed(tmpRun,10);
        }else{
            HttpXUtils3.init(getApplication());
            HttpManager.getInstance().init(getApplication());
            // The request is asynchronous, so the splash chosen below comes from JSON saved by an
            // earlier request, not from this one.
            requestSplashData();

            final Handler tmpHandler  = new Handler();
            Runnable tmpRun = new Runnable() {
                @Override
                public void run() {
                    try  {
                        boolean is_show_main = true;
                        boolean is_nv_isdriving = NaviManager.getInstance().isNavigating();
                        // While navigating or recently driving the splash is skipped and the main
                        // page opens directly.
                        if (is_nv_isdriving || QDaemonService.isLatestDriving()) {
                            is_show_main = true;
                        } else {
                            IOUtils.log(TAG, "###### splash show: no driving");
                            // startAdSplash returns true only when it committed a SplashFragment;
                            // this activity then stays up showing it instead of forwarding.
                            is_show_main = !startAdSplash();
                        }
                        if (is_show_main) {
                            startMainPage();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        // Any failure while deciding falls back to opening the main page.
                        startMainPage();
                    }
                }
            };
            tmpHandler.postDelayed(tmpRun, 50);
        }
    }

    public void startMainPage() {
        IOUtils.log(TAG, "###### startActivity:" + QTrafficActivity.class.getSimpleName());
        Intent intent = getIntent();
        // The incoming intent object is retargeted rather than a new one built, so its action,
        // data and extras reach QTrafficActivity unchanged.
        intent.setClass(this, QTrafficActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                |Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        // Clearing the flag here means every later launch takes the splash path instead of the
        // consent dialog.
        new SharedPreferenceUtils(getApplicationContext()).putBoolean(FRIST_OPEN_APP, false);
        Intent intentFirstOpenApp = new Intent(FRIST_OPEN_APP);
        sendBroadcast(intentFirstOpenApp);
        finish();
    }

    protected void requestSplashData() {
        SharedPreferenceUtils spu = new SharedPreferenceUtils(getApplicationContext());
        // Defaults to 0, so the first call always requests. Example: a stamp 300000 ms old gives a
        // difference under 600000 and returns early.
        long last = spu.getLong(SPLASH_REQUEST_STAMP, 0);
        long now = System.currentTimeMillis();
        // request the splash config at most once every 10 minutes
        if ((now - last) < 600000)
            return;

        // The stamp is written before the request completes, so a failed request also waits out
        // the full interval.
        spu.putLong(SPLASH_REQUEST_STAMP, now);

        String tmpURL = "https://config.example/cms/map/app/tmap/splash_screen.json";
        HttpXUtils3.get(tmpURL, null, new HttpXUtils3.OnCallback() {
            @Override
            public void onSuccess(String s) {
                // Only a response that differs from the stored JSON, ignoring case, is saved;
                // resetting the skip stamp to 0 makes the new splash eligible at the next check in
                // startAdSplash.
                if (!s.equalsIgnoreCase(SplashConfig.loadSplashJson(LaunchActivity.this))) {
                    IOUtils.log(TAG, "update splash-conf:"+s);
                    SplashConfig.saveSplashJson(LaunchActivity.this, s);
                    SplashConfig.saveSplashSkipStamp(LaunchActivity.this, 0L);
                }
            }

            @Override
            public void onFailure(String msg) {
                IOUtils.log(TAG, msg);

            }
        });
    }


    /**
     * Returns null when no JSON is stored or when Gson fails to parse it; either case logs and
     * means no splash.
     */
    protected SplashConfig getSplashConfig() {
        String temp = SplashConfig.loadSplashJson(LaunchActivity.this);

        if (TextUtils.isEmpty(temp)) {
            IOUtils.log(TAG, "load conf-json *NULL*");
            return null;
        }

        SplashConfig config = null;
        {
            try {
                config = new Gson().fromJson(temp, SplashConfig.class);

            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                IOUtils.log(TAG, "GSON Error:" + e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                IOUtils.log(TAG, "GSON Error:" + e.getMessage());
            }
        }

        return config;
    }

    /**
     * Returns the first sub-entry of the given channel whose date range covers today, or null when
     * the config, the channel, the version filters or the dates rule it out.
     */
    protected SplashConfig.AdBean.SubBean checkAdBean(String channel) {
        SplashConfig config = getSplashConfig();
        if (config == null || config.getData() == null) {
            IOUtils.log(TAG, "CHECK get splash-conf *NULL*");
            return null;
        }

        SplashConfig.AdBean adBean = config.getData(channel);
        if (adBean == null) {
            IOUtils.log(TAG, "CHECK get splash-conf * "+channel+" *NULL*");
            return null;
        }

        {
            String apkVersion = AppDevUtils.getApkVersionName(this);
            // The version block list is comma separated; spaces are stripped first, so "1.0, 1.1"
            // becomes ["1.0","1.1"] and an exact match on the APK version name disables the
            // channel.
            String field = adBean.getVerAllowNo();
            if (!TextUtils.isEmpty(field)) {
                field = field.replace(" ", "");
                List<String> verAllowlist = StringUtils.SplitArrayToList(field, ",");
                if (verAllowlist.contains(apkVersion)) {
                    IOUtils.log(TAG, "CHECK forbid ver:"+apkVersion);
                    return null;
                }
            }

            // A non-empty verAllow acts as an allow list; when it is empty every version not
            // blocked above passes.
            field = adBean.getVerAllow();
            if (!TextUtils.isEmpty(field)) {
                field = field.replace(" ", "");
                List<String> verAllowlist = StringUtils.SplitArrayToList(field, ",");
                if (!verAllowlist.contains(apkVersion)) {
                    IOUtils.log(TAG, "CHECK invalid ver: "+apkVersion);
                    return null;
                }
            }
        }

        Date date = new Date(System.currentTimeMillis());
        int val = StringUtils.toInt(dateFormat.format(date));

        // Entries are checked in list order, so when ranges overlap the earliest matching entry
        // wins.
        List<SplashConfig.AdBean.SubBean> list = adBean.getSubdata();

        for (int i=0;i<list.size();i++) {
            SplashConfig.AdBean.SubBean bean = list.get(i);

            int start = -1;
            int end = -1;

            // A missing start becomes 0 and a missing end becomes today, so an open bound always
            // matches; both bounds are inclusive.
            if (!StringUtils.isEmpty(bean.getStime()))
                start = StringUtils.toInt(bean.getStime());
            else
                start = 0;
            if (!StringUtils.isEmpty(bean.getEtime()))
                end = StringUtils.toInt(bean.getEtime());
            else
                end = val;
            if (start <= val && val <= end) {
                IOUtils.log(TAG, "CHECK in duration:"+start+" - "+val+ " - " +end);
                return bean;
            }
        }

        return null;
    }

    protected boolean startAdSplash() {

        // The official entry is the default; for any other install channel, that channel's entry
        // replaces it only when it yields a match.
        SplashConfig.AdBean.SubBean pickedBean = checkAdBean("official");

        final String channel = AppDevUtils.getInstallChannel(this);
        if (!"official".equals(channel)) {
            SplashConfig.AdBean.SubBean chBean = checkAdBean(channel);
            if (chBean != null)
                pickedBean = chBean;
        }

        // An entry without an image never produces a splash.
        if (pickedBean == null || TextUtils.isEmpty(pickedBean.getImg())) {
            IOUtils.log(TAG, "###### invalid splash bean ");
            return false;
        }

        long last_stamp = SplashConfig.getSplashSkipStamp(this);
        long nowstamp = System.currentTimeMillis();
        // The splash appears only when more than 600000 ms have passed since the stored skip
        // stamp; a stamp of 0, written after a config change, always passes.
        if ((nowstamp -last_stamp) > 600000) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            SplashFragment tmpF = new SplashFragment();
            tmpF.setConfig(pickedBean);
            // The fragment replaces the window content, which is what onResume looks for to avoid
            // re-running decideLaunchPage; commitAllowingStateLoss lets the commit proceed even
            // after state has been saved.
            ft.replace(android.R.id.content, tmpF).commitAllowingStateLoss();
            return true;
        }

        IOUtils.log(TAG, "###### skip splash by latest-skip ");
        return false;
    }

    /**
     * Only message 0 is acted on; any other code is ignored.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0){
                startMainPage();
            }
        }
    };

    private DialogInterface.OnKeyListener dialogKeyListener = new DialogInterface.OnKeyListener()
    {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Consumes only the initial back press so the consent dialog cannot be dismissed with
            // the back key; repeated events return false.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
            {
                return true;
            }
            return false;
        }
    };

}
