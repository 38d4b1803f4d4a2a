package com.syvodor.aitraffic;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.widget.Toast;

import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.config.ResourceManager;

import java.util.List;

/**
 * The app's Application: holds the app-wide objects and runs the start-up that nothing else
 * performs. The services in the ":driving" process share this class; each start-up step knows
 * which process it belongs to.
 */
public class AtApplication extends Application {

    private static final String DEX_PREFS = "multidex_install";
    private static final String KEY_DEX_INSTALLED = "dex_installed";

    private static AtApplication sApp;

    private com.syvodor.aitraffic.update.UpdateMgr updateMgr;

    public static AtApplication getApp() {
        return sApp;
    }

    public com.syvodor.aitraffic.update.UpdateMgr getUpdateMgr() {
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
        com.syvodor.aitraffic.crash.CrashHandler.getInstance().init(this);
        com.syvodor.aitraffic.util.Log.checkIfLog(this, "aitraffic");
        // A crash of an earlier run goes to the feedback server
        if (isMainProcess(this)) new com.syvodor.aitraffic.crash.CrashUploader().startUpload();
        // Updates: the update service's reports reach the UpdateMgr
        updateMgr = new com.syvodor.aitraffic.update.UpdateMgr();
        if (isMainProcess(this)) com.syvodor.aitraffic.update.UpdateServiceReceiver.register(this, updateMgr);
        // Push: connect and hand the app its token (QPushMessageReceiver gets onConnected/onToken)
        if (isMainProcess(this)) com.qihoo.pushsdk.cx.PushClientAgent.getInstance().start(this);
        ResourceManager.init(this);
        ClientAuthKey.initialize("aitraffic", "aitraffic-sign", "aitraffic-crypt");
        // xUtils, which the traffic screens' HttpXUtils3 requests go through
        org.xutils.x.Ext.init(this);
    }
}
