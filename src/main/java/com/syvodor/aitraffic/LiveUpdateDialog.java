/*
 * Full-screen dialog that walks the user through an app or firmware update. The appUpdate flag
 * picks the texts, layout rules and key handling, and currentView records which state is shown.
 * Callers may set update info and switch views before the dialog is created; those calls only
 * store state until onCreate inflates the layout, sets initialized and re-applies both through
 * refreshView. A user confirmation goes to the listener's OnOK, and every dismiss calls OnDismiss.
 * While the dialog exists the Activity is held in portrait, and dismiss releases it.
 */
package com.syvodor.aitraffic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.syvodor.aitraffic.update.UpdatePackageInfo;
import com.syvodor.aitraffic.util.Log;
import com.syvodor.aitraffic.util.Network;
import com.syvodor.aitraffic.view.UpdateProgressView;

public class LiveUpdateDialog extends Dialog
        implements DialogInterface.OnKeyListener, View.OnClickListener {
    /**
     * In app mode Has_New and Install share one layout, while Success and Hide change nothing; in
     * firmware mode CheckUpdate and Hide change nothing.
     */
    public static enum ViewType {
        Hide,
        CheckUpdate,
        Has_New,
        Install,
        Progress,
        Success,
        Fail
    }

    private ViewType currentView;
    private View checkUpdateLayout;
    private View hasNewLayout;
    private View progressLayout;
    private View updateFailLayout;
    private View successLayout;
    private UpdatePackageInfo updateInfo;
    private UpdateProgressView progressView;
    private TextView progressNumText;
    private Context context;
    private Activity activity;
    /**
     * Set by initViews; until then setUpdateInfo and swtichToView only record their input, because
     * the views have not yet been looked up.
     */
    private boolean initialized;
    /**
     * True by default; false switches to firmware texts, lets OK proceed without a network and
     * blocks Back while the Progress view is shown.
     */
    private boolean appUpdate = true;

    private OnUpdateDialogListener updateListener;

    /**
     * OnOK receives the user's confirmation from the OK button; OnDismiss runs before the window
     * closes.
     */
    public static interface OnUpdateDialogListener {
        abstract void OnOK(LiveUpdateDialog dlg);

        abstract void OnDismiss(Dialog dlg);
    }

    public void setOnUpdateListener(OnUpdateDialogListener l) {
        this.updateListener = l;
    }

    /**
     * Only an Activity context has its orientation locked to portrait, and dismiss later resets
     * that same Activity to unspecified.
     */
    public LiveUpdateDialog(Context context) {
        super(context, R.style.fullscreen_dialog);
        this.context = context;
        this.currentView = ViewType.Hide;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        if (activity != null) {
            activity.setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public void setAppUpate(boolean appUpate) {
        this.appUpdate = appUpate;
    }

    public boolean isAppUpate() {
        return this.appUpdate;
    }

    public Context getMyContext() {
        return context;
    }

    /**
     * The info is stored even when the views are not ready, so refreshView can fill the fields
     * later; each lookup is null-checked in case the layout lacks that view.
     */
    public void setUpdateInfo(UpdatePackageInfo info) {
        updateInfo = info;
        if (updateInfo != null) {
            Log.d("LiveUpdateDialog", info.toString());
        }
        if (!initialized) {
            return;
        }
        if (updateInfo == null) {
            return;
        }
        if (this.getContext() == null) {
            return;
        }
        TextView pDateText =
                (TextView) this.findViewById(R.id.ID_LiveUpdate_Publish_Date);
        if (isAppUpate()) {
            if (pDateText != null) {
                pDateText.setText(getContext().getString(
                        R.string.ID_LiveUpdate_App_Publish_Date,
                        extractDateOnly(updateInfo.getMtime())));
            }
            TextView vText =
                    (TextView) this.findViewById(R.id.ID_LiveUpdate_Version);
            if (vText != null) {
                vText.setText(getContext().getString(
                        R.string.ID_LiveUpdate_App_Version,
                        updateInfo.getVersionName()));
            }
            TextView sText =
                    (TextView) this.findViewById(R.id.ID_LiveUpdate_Size);
            if (sText != null) {
                float cusize = 0;
                // A positive patch size takes priority over the full size, e.g. 5242880 bytes
                // shows as 5.0 MB; otherwise the full-size string is parsed, and unparsable text
                // gives 0.
                if (updateInfo.getPatchSize() > 0) {
                    cusize = updateInfo.getPatchSize() / (1024 * 1024F);
                } else {
                    cusize = sizeInMb(updateInfo.getSize());
                }
                Log.i("LiveUpdateDialog", "cusize : " + cusize);
                String text_size = getContext().getString(R.string.ID_LiveUpdate_App_Size, cusize);
                Log.i("LiveUpdateDialog", "text_size : " + text_size);
                // The downloaded label is appended only when updateInfo reports the package as
                // downloaded.
                text_size += updateInfo.isDownloaded() ? getContext().getString(R.string.ID_LiveUpdate_App_Downloaded) : "";
                sText.setText(text_size);
            }
        } else {
            TextView ver = (TextView) this.findViewById(R.id.ID_LiveUpdate_Publish_Date);
            if (ver != null) {
                ver.setText(getContext().getString(
                        R.string.ID_LiveUpdate_Firmware_Publish_Date, extractDateOnly(updateInfo.getMtime())));
            }
            TextView vText = (TextView) this.findViewById(R.id.ID_LiveUpdate_Version);
            if (vText != null) {
                vText.setText(getContext().getString(R.string.ID_LiveUpdate_Firmware_Version,
                        updateInfo.getVersionName()));
            }
            TextView sText = (TextView) this.findViewById(R.id.ID_LiveUpdate_Size);
            // Firmware shows only the full size; the patch size is not considered on this path.
            if (sText != null) {
                sText.setText(getContext().getString(R.string.ID_LiveUpdate_Firmware_Size,
                        sizeInMb(updateInfo.getSize())));
            }


        }
    }

    public UpdatePackageInfo getUpdateInfo() {
        return updateInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = this.getWindow();
        // Zero decor padding plus MATCH_PARENT width and height make the dialog cover the whole
        // screen instead of sitting in the default inset window.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp); // 设置生效

        // initViews must run first because it sets initialized; without it, both calls inside
        // refreshView would return before touching any view.
        initViews();
        refreshView();
    }


    private void refreshView() {
        // Re-applies the info and the view state that were stored before the layout existed.
        setUpdateInfo(getUpdateInfo());
        swtichToView(currentView);
    }

    private void initViews() {
        // The layout must be set before any findViewById below, or the lookups find nothing.
        setContentView(R.layout.dialog_app_update);

        findViewById(R.id.ll_update_ok).setOnClickListener(this);
        findViewById(R.id.ll_cancel_update).setOnClickListener(this);

        hasNewLayout = findViewById(R.id.hasnew_layout);
        progressLayout = findViewById(R.id.progress_layout);
        progressView = (UpdateProgressView) findViewById(R.id.upv_progress);
        updateFailLayout = findViewById(R.id.update_fail_layout);
        // The fail, new-version and progress layouts each have their own btnClose, so each lookup
        // is scoped to its layout; onClick handles all three under the one id.
        updateFailLayout.findViewById(R.id.btnClose).setOnClickListener(this);
        findViewById(R.id.rl_outside_click).setOnClickListener(this);

        // These center areas get the listener but match no case in onClick, so taps on them are
        // consumed with no action.
        findViewById(R.id.ll_center_area).setOnClickListener(this);
        findViewById(R.id.rl_center_area1).setOnClickListener(this);
        findViewById(R.id.rl_center_area2).setOnClickListener(this);

        progressNumText = (TextView) findViewById(R.id.tv_progress_num);
        checkUpdateLayout = findViewById(R.id.checkupdate_layout);
        hasNewLayout.findViewById(R.id.btnClose).setOnClickListener(this);
        progressLayout.findViewById(R.id.btnClose).setOnClickListener(this);
        findViewById(R.id.ll_I_know).setOnClickListener(this);
        this.setOnKeyListener(this);

        if (!initialized) {
            initialized = true;
        }
    }

    /**
     * Returns 0 for null, empty, non-numeric or out-of-int-range text, e.g. "12ab" gives 0, so a
     * bad size shows as 0 MB instead of throwing.
     */
    private int parseIntSafe(String strNum) {
        if (strNum == null) {
            return 0;
        }
        if (strNum.isEmpty()) {
            return 0;
        }
        try {
            return Integer.parseInt(strNum);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        return 0;
    }

    /**
     * Divides the byte count by 1048576, e.g. "3145728" gives 3.0; it reads updateInfo's size, so
     * updateInfo must not be null.
     */
    private float sizeInMb(String size) {
        return parseIntSafe(updateInfo.getSize()) / (1024 * 1024F);
    }

    /**
     * Returns the text before the first space, e.g. "A B" gives "A". Text without a space comes
     * back whole, and text that starts with a space or is made only of spaces gives an empty
     * string.
     */
    private String extractDateOnly(String longTime) {
        if (longTime == null) {
            return "";
        }
        if (longTime.isEmpty()) {
            return "";
        }
        String[] splarr = longTime.split(" ");
        if (splarr.length > 0) {
            return splarr[0];
        }
        return "";
    }

    /**
     * Notifies the listener first and then closes; an exception from the base dismiss is only
     * logged, so the orientation is still released.
     */
    @Override
    public void dismiss() {
        if (updateListener != null) {
            updateListener.OnDismiss(this);
        }
        try {
            super.dismiss();
        } catch (Exception e) {
            Log.e("LiveUpdateDialog", "dismiss", e);
        }
        if (activity != null) {
            activity.setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * OK confirms on any mobile or WiFi connection. With no network, an app update shows a toast
     * and closes, while a firmware update still confirms. The cancel, outside-area, close and
     * acknowledge clicks all dismiss.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_update_ok:
                switch (Network.getCurrentNetworkType(getContext(), null)) {
                    case NetworkType_2G:
                    case NetworkType_3G:
                    case NetworkType_4G:
                    case NetworkType_Unknown_Mobile:
                        confirmUpdate();
                        break;
                    case NetworkType_WiFi:
                        confirmUpdate();
                        break;
                    default:
                        if (isAppUpate()) {
                            AtApplication.showToast(R.string.ID_LiveUpdate_No_Network);
                            dismiss();
                        } else {
                            // 固件更新时，弹出下载页面。
                            confirmUpdate();

                        }
                        break;
                }
                break;
            case R.id.ll_cancel_update:
            case R.id.rl_outside_click:
                dismiss();
                break;
            case R.id.btnClose:
            case R.id.ll_I_know:
                dismiss();
                break;
        }
    }

    /**
     * Returns true, consuming the key, only for Back with repeat count 0 during a firmware update
     * in the Progress view; every other key or state falls through to the default dialog handling.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean propagate = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getRepeatCount() == 0 && !isAppUpate()) {
                if (currentView == ViewType.Progress) {
                    propagate = false;
                } else {
                    propagate = true;
                }
            } else {
                propagate = true;
            }
        }
        return !propagate;

    }

    /**
     * Does nothing without a listener; the dialog does not change its own view here, so the
     * listener decides the next state.
     */
    private void confirmUpdate() {
        if (updateListener != null) {
            updateListener.OnOK(this);
        }
    }

    public ViewType getCurrentView() {
        return this.currentView;
    }

    /**
     * vt is stored before the initialized check, so a view chosen early is shown by refreshView
     * once the dialog is created; each case hides the layouts it does not show.
     */
    public void swtichToView(final ViewType vt) {
        currentView = vt;
        Log.d("LiveUpdateDialog", "swtichToView mCurrentView=" + currentView.toString());
        if (!initialized) {
            Log.d("LiveUpdateDialog", "swtichToView 界面初始化还未完成");
            return;
        }
        if (isAppUpate()) {
            switch (vt) {
                case CheckUpdate:
                    checkUpdateLayout.setVisibility(View.VISIBLE);
                    hasNewLayout.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);
                    if (updateFailLayout != null) {
                        updateFailLayout.setVisibility(View.GONE);
                    }
                    break;
                case Has_New:
                case Install:
                    checkUpdateLayout.setVisibility(View.GONE);
                    hasNewLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                    if (updateFailLayout != null) {
                        updateFailLayout.setVisibility(View.GONE);
                    }
                    break;
                case Progress:
                    checkUpdateLayout.setVisibility(View.GONE);
                    hasNewLayout.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.VISIBLE);
                    if (updateFailLayout != null) {
                        updateFailLayout.setVisibility(View.GONE);
                    }
                    break;
                case Success:
                    break;
                case Fail:
                    checkUpdateLayout.setVisibility(View.GONE);
                    hasNewLayout.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);
                    if (updateFailLayout != null) {
                        updateFailLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case Hide:
                    break;
            }
        } else {// 固件更新的界面
            // Firmware mode never touches checkUpdateLayout, so that layout keeps whatever
            // visibility it already had.
            switch (vt) {
                case CheckUpdate:
                    break;
                case Has_New:
                    hasNewLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                    if (updateFailLayout != null) {
                        updateFailLayout.setVisibility(View.GONE);
                    }
                    if (successLayout != null) {
                        successLayout.setVisibility(View.GONE);
                    }
                    break;
                case Progress:
                    hasNewLayout.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.VISIBLE);
                    if (updateFailLayout != null) {
                        updateFailLayout.setVisibility(View.GONE);
                    }
                    if (successLayout != null) {
                        successLayout.setVisibility(View.GONE);
                    }
                    break;
                case Success:
                    hasNewLayout.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);
                    if (updateFailLayout != null) {
                        updateFailLayout.setVisibility(View.GONE);
                    }
                    if (successLayout != null) {
                        successLayout.setVisibility(View.VISIBLE);//升级成功
                    }
                    break;
                case Fail:
                    hasNewLayout.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);
                    if (updateFailLayout != null) {
                        updateFailLayout.setVisibility(View.VISIBLE);
                    }
                    if (successLayout != null) {
                        successLayout.setVisibility(View.GONE);
                    }
                    break;
                case Hide:
                    break;
            }
        }
    }

    /**
     * v is a percentage, e.g. 42 shows "42%"; both views are null before onCreate, so early calls
     * have no effect.
     */
    public void setProgress(int v) {
        if (progressView != null) {
            progressView.setProgress(v);
        }
        if (progressNumText != null) {
            progressNumText.setText(v + "%");
        }
    }
}
