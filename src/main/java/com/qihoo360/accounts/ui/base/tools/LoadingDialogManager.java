/*
 * Builds and shows modal progress dialogs whose layout comes from a pluggable IDoingDialog class
 * registered once on the shared instance. Each show call creates a fresh instance of that class by
 * reflection and lets it inflate the view. It fills the view's text from the numeric doing id
 * through setDoingText, wraps the view in an AccountCustomDialog sized by the plugin's width, and
 * shows it unless the activity is finishing. setDoingDialogClazz must run before any show call;
 * until then every show call fails inside its try block and returns null.
 */
package com.qihoo360.accounts.ui.base.tools;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.v.IDoingDialog;
import com.qihoo360.accounts.ui.base.widget.AccountCustomDialog;

public class LoadingDialogManager {

    /**
     * Shared by every caller through the singleton; replacing it affects all later dialogs, not
     * ones already shown.
     */
    private Class<? extends IDoingDialog> doingDialogClazz = null;

    private LoadingDialogManager() {}

    /**
     * The holder class delays creating the instance until the first getInstance call, and class
     * initialization guarantees it is created once.
     */
    private static class InstanceHolder {
        private static final LoadingDialogManager instance = new LoadingDialogManager();
    }

    public static LoadingDialogManager getInstance() {
        return InstanceHolder.instance;
    }

    public void setDoingDialogClazz(Class<? extends IDoingDialog> clazz) {
        this.doingDialogClazz = clazz;
    }

    /**
     * Returns the shown dialog, or null when the activity is finishing or any step throws, such as
     * an unset class or one without an accessible no-argument constructor; the exception is
     * swallowed without logging.
     */
    public AccountCustomDialog showDoingDialog(final Activity activity, final int doingId,
                                               AccountCustomDialog.ITimeoutListener listener) {
        AccountCustomDialog loadingDialog = null;
        try {
            IDoingDialog doingDialog = doingDialogClazz.newInstance();
            View loadingView = doingDialog.onCreateDoingView(activity.getLayoutInflater());
            setDoingText(activity, doingId, doingDialog.getDoingTextView());
            loadingDialog = new AccountCustomDialog(activity, R.style.qihoo_accounts_dialog_style);
            // Only doing id 4 gets a 3000 ms timeout; every other id leaves the dialog without
            // one, so it stays until the caller dismisses it.
            switch (doingId) {
                case 4:
                    loadingDialog.setTimeout(3000);
                    break;
                default:
                    break;
            }
            loadingDialog.setContentView(loadingView);
            // Not cancelable, so the back key cannot close it; only the caller's dismiss or the
            // timeout ends it.
            loadingDialog.setCancelable(false);
            loadingDialog.getWindow().setLayout(doingDialog.getLoadingViewWidth(activity), ViewGroup.LayoutParams.WRAP_CONTENT);
            // Showing on a finishing activity is skipped; the built dialog is dropped and null
            // returned, so callers must handle null.
            if (!activity.isFinishing()) {
                loadingDialog.show();
                if (listener != null) {
                    loadingDialog.setTimeoutListener(listener);
                }
                return loadingDialog;
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Variant with no timeout that the user may cancel with the back key, reported through
     * onCancelListener; failures are printed and give null, as in showDoingDialog.
     */
    public AccountCustomDialog showDoingDialogWithoutTimeout(final Activity activity, final int doingId,
                                                             DialogInterface.OnCancelListener onCancelListener) {
        try {
            IDoingDialog doingDialog = doingDialogClazz.newInstance();
            View loadingView = doingDialog.onCreateDoingView(activity.getLayoutInflater());
            setDoingText(activity, doingId, doingDialog.getDoingTextView());
            AccountCustomDialog loadingDialog = new AccountCustomDialog(activity, R.style.qihoo_accounts_dialog_style);
            loadingDialog.setContentView(loadingView);
            loadingDialog.setCancelable(true);
            loadingDialog.setOnCancelListener(onCancelListener);
            loadingDialog.getWindow().setLayout(doingDialog.getLoadingViewWidth(activity), ViewGroup.LayoutParams.WRAP_CONTENT);
            if (!activity.isFinishing()) {
                loadingDialog.show();
                return loadingDialog;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Picks the message for a doing id: 1 and 10 both show the login text, and ids with no branch,
     * such as 6 or 8, leave the text the plugin view already holds. A null textView throws, which
     * the callers' try blocks turn into a null result.
     */
    private static void setDoingText(
            Context context, int resultId, TextView textView) {

        if (resultId == 1) {
            textView.setText(ResourceReadUtils.getString(context, R.string.qihoo_accounts_dialog_doing_login));
        } else if (resultId == 2) {
            textView.setText(ResourceReadUtils.getString(context, R.string.qihoo_accounts_dialog_doing_register));
        } else if (resultId == 3) {
            textView.setText(ResourceReadUtils.getString(context, R.string.qihoo_accounts_dialog_doing_commit));
        } else if (resultId == 5) {
            textView.setText(ResourceReadUtils.getString(context, R.string.qihoo_accounts_dialog_doing_send));
        } else if (resultId == 4) {
            textView.setText(ResourceReadUtils.getString(context, R.string.qihoo_accounts_dialog_doing_send_again));
        } else if (resultId == 7) {
            textView.setText(ResourceReadUtils.getString(context, R.string.qihoo_accounts_dialog_doing_loading));
        } else if (resultId == 10) {
            textView.setText(ResourceReadUtils.getString(context, R.string.qihoo_accounts_dialog_doing_login));
        } else if (resultId == 11) {
            textView.setText(ResourceReadUtils.getString(context, R.string.qihoo_accounts_dialog_doing_verify_bind_mobile));
        } else if (resultId == 9) {
            textView.setText(ResourceReadUtils.getString(context, R.string.qihoo_accounts_auth_loading));
        } else if (resultId == 12) {
            textView.setText(ResourceReadUtils.getString(context, R.string.qihoo_accounts_dialog_loading_logout));
        } else if (resultId == 13) {
            textView.setText(ResourceReadUtils.getString(context, R.string.qihoo_accounts_dialog_loading_upload));
        } else if (resultId == 14) {
            textView.setText(ResourceReadUtils.getString(context, R.string.qihoo_accounts_dialog_loading_refresh));
        } else if (resultId == 15) {
            textView.setText(ResourceReadUtils.getString(context, R.string.qihoo_accounts_dialog_loading_unbind));
        } else if (resultId == 16) {
            textView.setText(ResourceReadUtils.getString(context, R.string.qihoo_accounts_dialog_loading_switch));
        } else if (resultId == 17) {
            textView.setText(ResourceReadUtils.getString(context, R.string.qihoo_accounts_dialog_loading_bind));
        }

    }

}
