/*
 * Shows a short message to the user, choosing between a toast and an error dialog. When
 * notifications are enabled, a pluggable IToast provider gets the first chance and the platform
 * Toast is the fallback. When they are disabled and the context is an Activity, a dialog built
 * from the configured IErrorDialog class is shown instead. UI work goes through runOnMainThread,
 * and one Toast is reused through a weak reference so repeated messages replace each other.
 */
package com.qihoo360.accounts.ui.base.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.v.IErrorDialog;
import com.qihoo360.accounts.ui.base.v.IToast;

import java.lang.ref.WeakReference;

public class ToastManager {
    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and class initialization
     * makes that thread safe.
     */
    private static class SingletonHolder {
        private static final ToastManager INSTANCE = new ToastManager();
    }

    public static ToastManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private IToast toastProvider;
    /**
     * Stays null until setToastDialog is called. Until then showErrorDialog cannot build a dialog
     * and shows nothing.
     */
    private Class<? extends IErrorDialog> dialogClass = null;
    /**
     * Weak, so the reused Toast can be collected. Once it is cleared, showNativeToast makes a new
     * one.
     */
    private WeakReference<Toast> toastRef;

    private ToastManager() {
    }

    /**
     * 设置自定义Toast提供器
     */
    public void setToast(IToast iToast) {
        toastProvider = iToast;
    }

    public void setToastDialog(Class<? extends IErrorDialog> dialogClass) {
        this.dialogClass = dialogClass;
    }

    public void showToast(final Context context, final CharSequence message) {
        if (NotificationUtils.isNotificationEnable(context)) {
            dispatchToast(context, message);
        } else {
            // A non-Activity context with notifications off gets no message at all.
            if (context instanceof Activity) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        showErrorDialog((Activity) context, message);
                    }
                });
            }
        }
    }

    private void dispatchToast(final Context context, final CharSequence message) {
        final Context threadSafeContext = context;
        if (threadSafeContext == null) {
            return;
        }
        // The provider returns false to decline, and then the native toast is shown. With no
        // provider the native toast is always used.
        if (toastProvider == null || !toastProvider.showToast(context.getApplicationContext(), message)) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    showNativeToast(threadSafeContext, message);
                }
            });
        }
    }

    private Dialog showErrorDialog(final Activity activity, final CharSequence message) {
        IErrorDialog iErrorDialog = null;
        try {
            // Needs a public no-argument constructor. A null class or a failed instantiation is
            // swallowed and leads to the null return below.
            iErrorDialog = dialogClass.newInstance();
        } catch (Exception e) {
        }
        if (iErrorDialog == null) {
            return null;
        }

        final Dialog errorDialog = new Dialog(activity, R.style.qihoo_accounts_dialog_style);
        errorDialog.setCanceledOnTouchOutside(true);
        final View dialogView = iErrorDialog.onCreateDialogView(activity.getLayoutInflater());
        // The title is left empty; only the message and the confirm button text carry content.
        String title = "";
        String btnText = ResourceReadUtils.getString(activity, R.string.qihoo_accounts_dialog_error_btn_confirm);
        iErrorDialog.setDialogInfo(new IErrorDialog.OnErrorDialogClickListener() {
            @Override
            public void onClick(int which) {
                errorDialog.dismiss();
            }
        }, title, message, btnText);
        errorDialog.setContentView(dialogView);
        // Width comes from DialogWidthTools and the height wraps the content.
        errorDialog.getWindow().setLayout(DialogWidthTools.getWidthOfDialog(activity), WindowManager.LayoutParams.WRAP_CONTENT);
        // A finishing Activity gets no dialog, and null is returned.
        if (!activity.isFinishing()) {
            errorDialog.show();
            return errorDialog;
        }
        return null;
    }

    private void showNativeToast(Context context, final CharSequence message) {
        Toast toast;
        // Reusing the live toast updates its text instead of queuing another toast behind it.
        if (null != toastRef && null != toastRef.get()) {
            toast = toastRef.get();
            toast.setText(message);
        } else {
            // Built on the application context so the cached toast holds no Activity.
            toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
            toastRef = new WeakReference<Toast>(toast);
        }
        toast.show();
    }


    private void runOnMainThread(Runnable runnable) {
        Looper mainLooper = Looper.getMainLooper();
        // Without a main looper the runnable is dropped.
        if (mainLooper == null) {
            return;
        }
        // Already on the main thread the runnable runs synchronously. Otherwise it is posted, so
        // the caller returns before the UI changes.
        if (Looper.myLooper() == mainLooper) {
            runnable.run();
        } else {
            new Handler(mainLooper).post(runnable);
        }
    }
}
