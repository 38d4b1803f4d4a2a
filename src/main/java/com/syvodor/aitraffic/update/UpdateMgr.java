package com.syvodor.aitraffic.update;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.syvodor.aitraffic.AtApplication;
import com.syvodor.aitraffic.LiveUpdateDialog;
import com.syvodor.aitraffic.R;
import com.syvodor.aitraffic.settingActivity.AboutTrafiicAppActivity;
import com.syvodor.aitraffic.util.FileUtil;
import com.syvodor.aitraffic.util.LoadingDialog;
import com.syvodor.aitraffic.util.Log;
import com.syvodor.aitraffic.util.Network;
import com.qihoo.antivirus.update.UpdateCommand;
import com.norbelix.mobile.lbs.sharedpreference.SharedPreferenceUtils;
import com.norbelix.mobile.lbs.utils.AppDevUtils;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UpdateMgr {
    public static final String TAG = "UpdateMgr";
    public static final int NO_NEW_FIRMWARE = 0;
    public static final int HAS_BUILT_IN_NEW_FIRMWARE = 1;
    public static final int HAS_LOCAL_NEW_FIRMWARE = 2;
    private Handler handler;
    private Context context;
    private LiveUpdateDialog dialog;

    private LoadingDialog loadingDialog;
    /**
     * Holds the bundle of a download-completed notice that arrived while no context was set, until
     * pendingDownloadTask replays it.
     */
    private Bundle pendingBundle;
    /**
     * Set by onAppInstallNotice and read when the user confirms the Install view.
     */
    private String apkPath;
    private UpdatePackageInfo packageInfo;
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private UpdateCheckStyle checkStyle = UpdateCheckStyle.AutoCheck;
    private UpateState state = UpateState.None;

    public interface OnCheckLocalNewFirmwareListener {
        void OnCheckLocalNewFirmwareCompleted(boolean newFirmware);
    }

    private UpdateMgrCallback callback;

    public void setUpdateMgrCallback(UpdateMgrCallback callback) {
        this.callback = callback;
    }

    /**
     * TimeOut:-1 till finish update，>0 limit。
     */
    public void checkAppUpdate(Context context, final int timeoutSecond, UpdateCheckStyle checkStyle) {
        // Returns at once while an update dialog is showing, so a second check cannot replace the
        // one in progress.
        if (isShowUpdating()) {
            return;
        }

        setUpdateCheckStyle(checkStyle);

        internalCheckUpdate(context);
        // No limit
        if (-1 == timeoutSecond) {
            return;
        }

        // The handler was created by internalCheckUpdate just above. Multiplying by 1000L keeps
        // the delay from overflowing int, e.g. 10 seconds posts the cancel 10000 ms later. The
        // cancel only has an effect if state is still AppUpdateChecking.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(this);
                cancelAppCheckUpdate();
            }
        }, timeoutSecond * 1000L);
    }

    /**
     * A manual check with no timeout, so the CheckUpdate dialog stays until results arrive or the
     * user closes it.
     */
    public void checkAppUpdate(Context context) {
        setUpdateCheckStyle(UpdateCheckStyle.ManualCheck);
        internalCheckUpdate(context);
    }

    public void startUpdate(Context context, int flag) {
        // Stops any earlier update run, passing 1 as delaySecond, before a fresh query starts.
        stopUpdate(context, 1);
        setCurrentState(UpateState.AppUpdateChecking);

        // These query values identify the product, version name and code, verify id, SDK level and
        // install channel to UpdateCommand, which runs the check outside this class.
        HashMap<String, String> queryMap = new HashMap<String, String>();
        queryMap.put("product", "fastraffic");
        queryMap.put("permission", "use_v5_update.com.syvodor.aitraffic");

        String version_name = AppDevUtils.getApkVersionName(context);
        int version_code = AppDevUtils.getApkVersionCode(context);
        String wid = AppDevUtils.getVerifyId(context.getApplicationContext());
        queryMap.put("verName", version_name);
        queryMap.put("check_app", "1");
        queryMap.put("wid", wid);
        queryMap.put("verCode", version_code + "");
        queryMap.put("sdk", Build.VERSION.SDK_INT + "");
        queryMap.put("channel_code", AppDevUtils.getInstallChannel(context));

        UpdateCommand.startUpdate(context, flag, version_name, queryMap);
    }

    public void startDownLoadApk(Context context,boolean merge) {
        // merge true means a patch download. The state recorded here is what lets onError tell a
        // failed patch download from a failed full download.
        setCurrentState(merge ? UpateState.PatchDownloading : UpateState.ApkDownloading );
        UpdateCommand.startDownLoadApk(context != null ? context : AtApplication.getApp(), merge);
        if (getUpdateCheckStyle() == UpdateCheckStyle.ManualCheck) {
            showView(LiveUpdateDialog.ViewType.Progress,true);
        }

        Log.i(TAG, "startDownLoadApk merge="+merge);
    }

    /**
     * Does nothing without a context.
     */
    public void stopUpdate(Context context,  final int delaySecond) {
        if (context == null) {
            return;
        }

        UpdateCommand.stopUpdate(context, "fastraffic", delaySecond);
    }

    public void setUpdateCheckStyle(UpdateCheckStyle style) {
        checkStyle = style;
        Log.i(TAG, "setUpdateCheckStyle checkstyle="+checkStyle);
    }

    public UpdateCheckStyle getUpdateCheckStyle() {
        return checkStyle;
    }

    public void setCurrentState(UpateState state) {
        this.state = state;
        Log.i(TAG, "setCurrentState State="+this.state);
    }

    public UpateState getCurrentState() {
        return state;
    }

    /*
     * **********************app更新*************************
     */
    public UpdateMgr() {
        // packageInfo has no initializer, so this branch always runs and every manager starts with
        // its own empty UpdatePackageInfo.
        if (packageInfo == null) {
            packageInfo = new UpdatePackageInfo();
        }
    }
    private void internalCheckUpdate(Context context) {
        // Created lazily on the first check and bound to the calling thread's Looper, so the first
        // check must come from a thread that has one.
        if (handler == null) {
            handler = new Handler();
        }
        // Besides storing the context, this may post the replay of a pending download-completed
        // notice.
        setContext(context);

        Log.d(TAG, "internalCheckUpdate check_style="+getUpdateCheckStyle());

        // With a network, AutoCheck runs the UpdateCommand check plus a CheckUpdate query and
        // shows no dialog, and ManualCheck shows the CheckUpdate view. ServiceCheck and
        // PatchErrorAutoCheck start nothing here.
        if (Network.isNetworkOK(context, null)) {
            if (UpdateCheckStyle.AutoCheck == getUpdateCheckStyle()) {
                startAppUpdate(3);
                startCheckUpdateTask();
            } else if (UpdateCheckStyle.ManualCheck == getUpdateCheckStyle()) {
                startAppUpdate(3);
                showView(LiveUpdateDialog.ViewType.CheckUpdate,true);
            }
        } else {
            onNoNetwork();
        }
    }

    private void startAppUpdate(int flags) {
        startUpdate(AtApplication.getApp(), flags);
    }

    public void cancelAppCheckUpdate() {
        // Acts only while a check is in progress, so a timeout that fires after results have
        // arrived changes nothing. Clearing the context also resets pendingTodo.
        if (UpateState.AppUpdateChecking == getCurrentState()) {
            //app的检测更新没timeout，就主动取消
            dismissView();
            stopUpdate(getContext(), 1);
            setContext(null);
            setCurrentState(UpateState.Canceled);
        }
    }

    public void stopUpdateService(Context context) {
        if (context == null) {
            return;
        }

        UpdateCommand.stopUpdate(context, "fastraffic", 1);
    }

    /**
     * The CheckUpdate query started for AutoCheck; it is replaced on every new automatic check.
     */
    CheckUpdate checkUpdate;

    private void startCheckUpdateTask() {
        // Cancels the previous query first. If that query's thread has already sent its request,
        // the request still completes.
        if (checkUpdate != null) {
            checkUpdate.cancel();
            checkUpdate = null;
        }

        checkUpdate = new CheckUpdate();
        checkUpdate.setUpdateType(CheckUpdate.Update_Type.Update_Type_App);
        checkUpdate.start();
    }

    /**
     * 关闭界面
     */
    public void dismissView() {
        Log.i(TAG, "dismissView");
        // With a dialog, the callback is reached through the dialog's OnDismiss listener if it is
        // still attached. Without one, the callback is notified directly.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
            Log.i(TAG, "mLiveUpdateDialog dismiss()");
        } else {
            notifyDismissed();
        }
    }

    /**
     * 无网络时的操作；手动检查弹出吐司、并关闭界面
     */
    public void onNoNetwork() {
        dismissView();
        if (UpdateCheckStyle.ManualCheck == getUpdateCheckStyle()) {
            AtApplication.showToast(R.string.ID_LiveUpdate_No_Network);
        }
        Log.d(TAG, AtApplication.getApp().getString(R.string.ID_LiveUpdate_No_Network));
    }

    /**
     * 当前更新界面是否显示
     */
    public boolean isShowUpdating() {
        if (dialog == null) {
            return false;
        }
        return dialog.isShowing();
    }

    private void showView(LiveUpdateDialog.ViewType type, boolean app) {
        Context operationContext = getContext();
        // The dialog needs a context from setContext. Without one, nothing is shown and the
        // request is only logged.
        if (operationContext == null) {
            Log.i(TAG, "showView mContext = null");
            return;
        }

        //这里解决 app_update 对象的 复用问题；
        if (dialog != null && (operationContext != dialog.getMyContext() || app != dialog.isAppUpate())) {
            dialog.setOnUpdateListener(null);
            dialog.dismiss();
            dialog = null;
        }

        // Built on the context field, which is the same object as operationContext, so the reuse
        // check above matches on the next call.
        if (dialog == null) {
            dialog = new LiveUpdateDialog(context);
            dialog.setCanceledOnTouchOutside(true);
        }

        dialog.setAppUpate(app);
        dialog.setUpdateInfo(packageInfo);

        // Each callback detaches the listener, so a dialog delivers at most one OK or dismiss.
        // Closing during the CheckUpdate view cancels the check, and closing any other app view
        // stops the update run.
        dialog.setOnUpdateListener(new LiveUpdateDialog.OnUpdateDialogListener() {
            @Override
            public void OnDismiss(Dialog dialog) {
                LiveUpdateDialog opDialog = (LiveUpdateDialog)dialog;
                if (opDialog != null) {
                    opDialog.setOnUpdateListener(null);

                    if (opDialog.isAppUpate()) {
                        if (opDialog.getCurrentView() == LiveUpdateDialog.ViewType.CheckUpdate) {
                            cancelAppCheckUpdate();
                        } else {
                            stopUpdate(getContext(), 1);
                        }
                    }
                }

                notifyDismissed();
            }

            @Override
            public void OnOK(LiveUpdateDialog dialog) {
                // Ignores a press that arrives after the manager has already dropped its dialog
                // reference.
                if (UpdateMgr.this.dialog == null) {
                    return;
                }

                UpdateMgr.this.dialog.setOnUpdateListener(null);

                if (dialog.isAppUpate()) {
                    if (UpdateMgr.this.dialog.getCurrentView() == LiveUpdateDialog.ViewType.Has_New) {
                        // A patch size above zero asks for a patch download; a size of 0 means the
                        // full APK is downloaded.
                        startDownLoadApk(context, packageInfo.getPatchSize() > 0);
                    } else if (UpdateMgr.this.dialog.getCurrentView() == LiveUpdateDialog.ViewType.Install) {
                        installApk(apkPath);
                    }
                }
            }
        });

        dialog.swtichToView(type);
        dialog.show();
    }

    private void updateProgress(int progress) {
        if (dialog != null) {
            dialog.setProgress(progress);
        }
    }

    /**
     * The callback is one-shot: it is cleared after it is notified.
     */
    private void notifyDismissed() {
        if (callback != null) {
            callback.onUpdateViewDismiss();
        }

        setUpdateMgrCallback(null);
    }

    public void setContext(final Context context) {
        this.context = context;
        // When a context arrives and a completed download is pending, the replay is posted 500 ms
        // later. pendingTodo is reset either way, but pendingBundle is kept for the replay.
        // Without a handler, nothing is posted and the pending flag is still cleared.
        if (this.context != null && Todo.doNotifyAppDownloadCompleted == pendingTodo && pendingBundle != null) {
            if (handler != null) {
                handler.postDelayed(pendingDownloadTask, 500);
            }
        }
        pendingTodo = Todo.doNone;
    }

    private Context getContext() {
        return this.context;
    }

    /**
     * Drops and unposts any pending replay first, then cancels a running check and detaches the
     * context and callback.
     */
    public void onStop() {
        pendingTodo = Todo.doNone;
        pendingBundle = null;
        if (handler != null) {
            handler.removeCallbacks(pendingDownloadTask);
        }
        cancelAppCheckUpdate();
        setContext(null);
        setUpdateMgrCallback(null);
    }

    public void onApkPatchError() {
        setCurrentState(UpateState.ApkPatchError);
        startErrorAutoCheck();
    }

    /**
     * Re-runs the check in PatchErrorAutoCheck style. In that style, onAppUpdateNotice always
     * downloads the full APK without showing a dialog.
     */
    private void startErrorAutoCheck() {
        setUpdateCheckStyle(UpdateCheckStyle.PatchErrorAutoCheck);
        startAppUpdate(3);

        Log.i(TAG, "startErrorAutoCheck");
    }

    /**
     * During a check, an error ends the check and stops the run. A failed patch download retries
     * once as a full download; the style test stops a second retry. Any other error, unless the
     * check was cancelled, sets Error and shows the Fail view for manual checks. For example, if
     * the retried full download fails, state is ApkDownloading, so it reaches the Error branch.
     */
    public void onError(String error) {
        Log.i(TAG, "onError errorCode="+error);

        final UpateState state = getCurrentState();

        if (UpateState.AppUpdateChecking == state) {
            onAppUpdateCheckOver();
            stopUpdate(getContext(), 1);
        } else if (UpateState.PatchDownloading == state
                && UpdateCheckStyle.PatchErrorAutoCheck != getUpdateCheckStyle()) {
            setCurrentState(UpateState.PatchDownloadError);
            startErrorAutoCheck();
        } else if (UpateState.Canceled != state) {
            setCurrentState(UpateState.Error);
            if (getUpdateCheckStyle() == UpdateCheckStyle.ManualCheck) {
                showView(LiveUpdateDialog.ViewType.Fail,true);
            }
        }
    }

    protected void onAppUpdateCheckOver() {
        //检测完成，关闭对话框

        if (UpateState.AppUpdateChecking == getCurrentState()) {
            // Only acts while a check is in progress, so it leaves alone a state that
            // onAppUpdateNotice has already moved on.
            dismissView();
            if (UpdateCheckStyle.ManualCheck == getUpdateCheckStyle()) {
                AtApplication.showToast(R.string.setting_version);
            }

            setCurrentState(UpateState.AppUpdateCheckOver);
        }

        Log.i(TAG, "onAppUpdateCheckOver");
    }

    public void onAppUpdateNotice(Bundle values) {
        if (values == null) {
            return;
        }
        setCurrentState(UpateState.AppUpdateCheckOver);

        String desc = values.getString("app_desc");
        String patch_size = values.getString("app_patch_size");
        String b_size = values.getString("app_size");
        String version = values.getString("app_version");
        String force = values.getString("force");

        // Fields the notice does not carry are filled with empty strings.
        packageInfo.setPackageInfo("", version, "", b_size, "", desc, "");
        packageInfo.setPatchSize(patch_size);

        Log.i(TAG, "patch_size:  "+patch_size);

        // The order matters. A ServiceCheck on Wi-Fi downloads silently. Otherwise, Wi-Fi with the
        // auto-download preference (default true) downloads, forcing a full APK during patch-error
        // recovery. Otherwise, ordinary checks show Has_New, and a recovery check without Wi-Fi
        // still downloads the full APK. Example: an AutoCheck on mobile data with any patch size
        // shows Has_New.
        if (isWifiConnect(context) && getUpdateCheckStyle() == UpdateCheckStyle.ServiceCheck) {
            startDownLoadApk(context, packageInfo.getPatchSize() > 0);
        //如果是wifi 下载模式  下载；
        } else if (new SharedPreferenceUtils(AtApplication.getApp()).getBoolean(AboutTrafiicAppActivity.WIFI_AUTO_DOWNLOAD, true)
                && isWifiConnect(context)) {
            startDownLoadApk(context, packageInfo.getPatchSize() > 0 && UpdateCheckStyle.PatchErrorAutoCheck != getUpdateCheckStyle());
        } else if (UpdateCheckStyle.PatchErrorAutoCheck != getUpdateCheckStyle()) {
            Log.d(TAG, "发现新版app 显示下载界面");
            //手动跳进来，或是后台静默更新
            showView(LiveUpdateDialog.ViewType.Has_New, true);
        } else {
            startDownLoadApk(context, false);
        }
    }

    public void onAppInstallNotice(Bundle values) {
        if (values == null) {
            return;
        }

        setCurrentState(UpateState.ApkDownloaded);
        String desc = values.getString("app_desc");
        String apkpath = values.getString("app_path");
        String version = values.getString("app_version");
        String force = values.getString("force");
        // The size is measured from the downloaded file rather than read from the bundle.
        String b_size = Long.toString(FileUtil.getFileSize(apkpath));

        apkPath = apkpath;
        packageInfo.setPackageInfo("", version, "", b_size, "", desc, "");
        packageInfo.setDownloaded(true);

        // A recovery check after a patch error skips the Install view and only records the path
        // and info.
        if (UpdateCheckStyle.PatchErrorAutoCheck != getUpdateCheckStyle()) {
            Log.d(TAG, "发现已下载新版app 显示下载界面");
            showView(LiveUpdateDialog.ViewType.Install,true);
            Log.i(TAG, "onAppInstallNotice desc="+desc+" path="+apkpath+" version="+version+" forceupdate="+force);
        }
    }

    public void onAppDownloadProgress(int progress) {
        // Progress reaches the dialog only for manual checks; other styles drop it.
        if (getUpdateCheckStyle() == UpdateCheckStyle.ManualCheck) {
            updateProgress(progress);
            Log.i(TAG, "onAppDownloadProgress progress="+String.valueOf(progress)+"%");
        }
    }
    public void onAppDownloadCompleted(Bundle values) {
        if (values == null) {
            return;
        }

        // With no context, the notice is stored for setContext to replay. This test comes before
        // the ServiceCheck test, so service downloads are queued too.
        if (getContext() == null) {
            pendingTodo = Todo.doNotifyAppDownloadCompleted;
            this.pendingBundle = values;
            return ;
        }

        // A download started by a service check ends here, without installing.
        if(getUpdateCheckStyle() == UpdateCheckStyle.ServiceCheck){
            return ;
        }

        String desc = values.getString("app_desc");
        String apkpath = values.getString("app_path");
        String version = values.getString("app_version");
        String force = values.getString("force");

        Log.i(TAG, "onAppDownloadCompleted desc="+desc+" path="+apkpath+" version="+version+" forceupdate="+force);
        installApk(apkpath);
    }

    private void installApk(String path) {
        if (getContext() == null) {
            return ;
        }

        // Closes the dialog before launching the installer. If its listener is still attached,
        // this also stops the run or cancels the check through OnDismiss.
        dismissView();
        ApkInstaller installer = new ApkInstaller(getContext());
        installer.install_apk(path);
    }

    /**
     * Unposts itself and replays only if the context and bundle are still present, then clears
     * both pending fields so each notice is replayed at most once.
     */
    Runnable pendingDownloadTask = new Runnable() {

        @Override
        public void run() {
            if (handler != null) {
                handler.removeCallbacks(pendingDownloadTask);
            }
            if (context != null && pendingBundle != null) {
                onAppDownloadCompleted(pendingBundle);
            }
            pendingTodo = Todo.doNone;
            pendingBundle = null;
        }
    };

    /**
     * Marks the one kind of work that can wait for a context.
     */
    enum Todo
    {
        doNone,
        doNotifyAppDownloadCompleted
    }
    Todo pendingTodo = Todo.doNone;

    public void showDialogLoading(Context mContext, String message) {
        try {
            this.loadingDialog = new LoadingDialog(mContext);
            this.loadingDialog.setTipsText(message);
            this.loadingDialog.show();
        } catch (Exception e) {
            loadingDialog = null;
            e.printStackTrace();
        }
    }

    public void dismissDialogLoading() {
        // The reference is kept after dismissal, so calling this again dismisses the same dialog.
        if (UpdateMgr.this.loadingDialog != null){
            UpdateMgr.this.loadingDialog.dismiss();
        }
    }

    public boolean isWifiConnect(Context context) {
        // Uses the application context when none is passed. It returns true only when the active
        // network is Wi-Fi; with no active network it returns false.
        ConnectivityManager connectivity = (ConnectivityManager) (context != null ? context : AtApplication.getApp())
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if ((info != null) && (info.getType() == ConnectivityManager.TYPE_WIFI)) {
            return true;
        }
        return false;
    }
}
