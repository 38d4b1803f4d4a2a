package com.syvodor.aitraffic;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;
import android.widget.Toast;

import com.norbelix.mobile.lbs.QMapSuiteCallback;
import com.norbelix.mobile.lbs.QMapSuitePlugin;
import com.norbelix.mobile.lbs.activity.Host;
import com.norbelix.mobile.lbs.aitraffic.manager.SettingManager;
import com.norbelix.mobile.lbs.aitraffic.utils.HttpXUtils3;
import com.qihoo.pushsdk.cx.PushClientAgent;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.config.ResourceManager;
import com.syvodor.aitraffic.activity.LaunchActivity;
import com.syvodor.aitraffic.crash.CrashHandler;
import com.syvodor.aitraffic.crash.CrashUploader;
import com.syvodor.aitraffic.fragment.HomeTrafficFragment;
import com.syvodor.aitraffic.manager.TrafficManager;
import com.syvodor.aitraffic.update.UpdateMgr;
import com.syvodor.aitraffic.update.UpdateServiceReceiver;
import com.syvodor.aitraffic.util.Log;

import java.util.List;

/**
 * The app's Application: holds the app-wide objects and runs the start-up that nothing else
 * performs. The services in the ":driving" process share this class; each start-up step knows
 * which process it belongs to. It is also the map suite's host: its callback hands the map the
 * developer options of the debug settings screen.
 */
public class AtApplication extends Application implements QMapSuiteCallback {

    private static final String DEX_PREFS = "multidex_install";
    private static final String KEY_DEX_INSTALLED = "dex_installed";

    private static AtApplication sApp;

    private UpdateMgr updateMgr;

    public static AtApplication getApp() {
        return sApp;
    }

    public UpdateMgr getUpdateMgr() {
        return updateMgr;
    }

    public static void showToast(int resId) {
        Toast.makeText(sApp, resId, Toast.LENGTH_SHORT).show();
    }

    public static boolean isMainProcess(Context context) {
        return context.getPackageName().equals(processName(context));
    }

    /** The process of the driving-detection services (android:process=":driving"). */
    public static boolean isDrivingProcess(Context context) {
        return (context.getPackageName() + ":driving").equals(processName(context));
    }

    private static String processName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /** LoadingActivity calls this once MultiDex has installed the secondary dex files. */
    public void installFinish(Application app) {
        app.getSharedPreferences(DEX_PREFS, Context.MODE_MULTI_PROCESS).edit()
                .putBoolean(KEY_DEX_INSTALLED, true).commit();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApp = this;
        // Crashes go to the crash file (CrashUploader sends it); log level from the manifest's log_level
        CrashHandler.getInstance().init(this);
        Log.checkIfLog(this, "aitraffic");
        // Settings, lock-screen traffic and the app's receivers (main process), motion messages (driving process)
        TrafficManager.getInstance().init(this);
        QMapSuitePlugin.init(this, false, this);
        QMapSuitePlugin.setHostStatAgentProxy(TrafficManager.getInstance());
        Host.setHomeFragment(HomeTrafficFragment.class.getName());
        // xUtils, for the traffic screens a deep link opens without the launcher
        HttpXUtils3.init(this);
        ResourceManager.init(this);
        ClientAuthKey.initialize("aitraffic", "YOUR_ACCOUNT_SIGN_KEY", "YOUR_ACCOUNT_CRYPT_KEY");
        // Updates: the update service's reports reach the UpdateMgr
        updateMgr = new UpdateMgr();
        if (isMainProcess(this)) {
            // A crash of an earlier run goes to the feedback server
            new CrashUploader().startUpload();
            UpdateServiceReceiver.register(this, updateMgr);
            // Push: connect and hand the app its token (QPushMessageReceiver gets onConnected/onToken)
            PushClientAgent.getInstance().start(this);
        }
    }

    /** Nothing in the app asks the host for a screen of its own: the launcher is the way in. */
    @Override
    public void startSpecificActivity(Activity activity, String pluginStatus) {
        activity.startActivity(new Intent(activity, LaunchActivity.class));
    }

    @Override
    public boolean getConfigAppDebug() {
        return SettingManager.getInstance().getBoolean(SettingManager.DEBUG_APP_LOG, false);
    }

    /** CrashHandler already catches uncaught errors for the whole app. */
    @Override
    public boolean getConfigCatchError() {
        return false;
    }

    @Override
    public boolean getConfigSdkDebug() {
        return SettingManager.getInstance().getBoolean(SettingManager.DEBUG_SDK_LOG, false);
    }

    @Override
    public boolean getMapTestServer() {
        return SettingManager.getInstance().getBoolean(SettingManager.DEBUG_MAP_DIZHI, false);
    }

    @Override
    public boolean getSearchTestServer() {
        return SettingManager.getInstance().getBoolean(SettingManager.DEBUG_SEARCH_DIZHI, false);
    }
}
