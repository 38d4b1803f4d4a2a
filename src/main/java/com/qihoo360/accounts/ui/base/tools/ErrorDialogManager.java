/*
 * Turns account error codes into modal dialogs shown over an activity, through one shared
 * instance. The dialog's view and texts come from an IErrorDialog class registered with
 * setErrorDialog. A new object of that class is created for each dialog and wrapped in a platform
 * Dialog that tapping outside does not close. The code-based showErrorDialog first writes the
 * shared title and message fields through updateErrorText, then picks confirm and cancel button
 * texts from the type and code, then hands off to the generic showErrorDialog. The bind-mobile and
 * emphatic variants pass their own texts the same way. Button clicks come back as an index, and
 * the wrappers map it to the cancel or ok view id for the caller.
 */
package com.qihoo360.accounts.ui.base.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.v.IErrorDialog;

/**
 * Builds and shows error dialogs for account error codes
 */
public class ErrorDialogManager {
	public static final int VALUE_SMS_CODE_ERROR = 1351;

    /**
     * Maps codes of categories 10001 and 10002 to message strings. updateErrorText scans the rows
     * in order and takes the first match, so the rows need no sorting (20107 sits after 201010).
     * ErrorMessageManager holds the same rows in its own table, so an edit here does not reach it.
     */
    private final int codeToResIdTable[][] = {
            { 20001, R.string.qihoo_accounts_dialog_error_bad_data },
            { 20002, R.string.qihoo_accounts_dialog_error_bad_data },
            { 20003, R.string.qihoo_accounts_dialog_error_no_captcha },
            { 20004, R.string.qihoo_accounts_dialog_error_no_captcha },
            { 20005, R.string.qihoo_accounts_dialog_error_up_reg_cannot_send },
            { 20012, R.string.qihoo_accounts_dialog_error_out_of_valid_time },
            { 20016, R.string.qihoo_accounts_dialog_error_empty_captcha },
            { 20017, R.string.qihoo_accounts_dialog_error_ssl_exception },

            { 20100, R.string.qihoo_accounts_dialog_error_no_network },
            { 20101, R.string.qihoo_accounts_dialog_error_trans_data },
            { 20102, R.string.qihoo_accounts_dialog_error_trans_data },
            { 20103, R.string.qihoo_accounts_dialog_error_connect_timeout },
            { 20104, R.string.qihoo_accounts_dialog_error_trans_timeout },
            { 20105, R.string.qihoo_accounts_dialog_error_http_error },
            { 20108, R.string.qihoo_accounts_dialog_error_message_active },
            { 201010, R.string.qihoo_accounts_register_error_license },

            { 20107, R.string.qihoo_accounts_dialog_error_trans_data },
            { 20109, R.string.qihoo_accounts_login_error_active_email },
            { 201011, R.string.qihoo_accounts_image_captcha_error },
            { 201015, R.string.qihoo_accounts_leak_pwd },
            { 201016, R.string.qihoo_accounts_leak_pwd_limit },
            { 201017, R.string.qihoo_accounts_weak_pwd },
    };

    /**
     * Written by updateErrorText and read by the next showErrorDialog call;
     * showEmphaticContentErrorDialog also reads title. Because these are fields of the single
     * instance, each call overwrites what an earlier one stored.
     */
    private String title = "";
    private String message = "";

    /**
     * Set through setErrorDialog. While it is null, every show method returns null without showing
     * anything, because the newInstance call inside the try fails and the exception is swallowed.
     */
    private Class<? extends IErrorDialog> dialogClass = null;

    /**
     * Holder idiom: the instance is created when this nested class is first initialized, which
     * happens on the first getInstance call, and the JVM makes class initialization thread-safe.
     */
    private static class InstanceHolder {
        private final static ErrorDialogManager instance = new ErrorDialogManager();
    }

    /**
     * Private, so getInstance is the only way to reach an instance.
     */
    private ErrorDialogManager() {

    }

    public static ErrorDialogManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The class needs an accessible no-argument constructor, because each dialog is made by
     * Class.newInstance. A class that fails there makes the show methods return null.
     */
    public void setErrorDialog(Class<? extends IErrorDialog> dialog) {
        this.dialogClass = dialog;
    }

    /**
     * Returns the shown dialog, or null when no usable view class is set or the activity is
     * finishing. Buttons are passed in order to the view class, and the index it reports on a
     * click is forwarded unchanged, together with the platform dialog, to clickListener.
     */
    public Dialog showErrorDialog(final Activity activity, String errorTitle, CharSequence errorMessage,
                                  final OnDialogClickEvent clickListener,
                                  String... buttons) {
        IErrorDialog dialog = null;
        try {
            // Any exception here, including the null-pointer one while no class is set, is caught
            // and leaves dialog null.
            dialog = dialogClass.newInstance();
        } catch (Exception e) {
            //empty catch
        }
        if (dialog == null) {
            return null;
        }
        final Dialog errorDialog = new Dialog(activity, R.style.qihoo_accounts_dialog_style);
        // Tapping outside does not close the dialog; cancelling with the back key is left at the
        // platform default.
        errorDialog.setCanceledOnTouchOutside(false);
        View dialogContent = dialog.onCreateDialogView(activity.getLayoutInflater());
        dialog.setDialogInfo(new IErrorDialog.OnErrorDialogClickListener() {
            @Override
            public void onClick(int which) {
                // errorDialog is final so this anonymous listener can capture it, and the caller
                // receives the platform dialog, for example to dismiss it.
                clickListener.onClick(errorDialog, which);
            }
        }, errorTitle, errorMessage, buttons);
        errorDialog.setContentView(dialogContent);
        // Width comes from DialogWidthTools for this activity, and the height wraps the content.
        errorDialog.getWindow().setLayout(DialogWidthTools.getWidthOfDialog(activity), LayoutParams.WRAP_CONTENT);

        // A finishing activity gets no dialog: the built dialog is dropped unshown and null is
        // returned, since showing a window for an activity that is going away can fail.
        if (!activity.isFinishing()) {
            errorDialog.show();
            return errorDialog;
        }

        return null;
    }

    /**
     * Same steps as the plain showErrorDialog, with one extra: the interceptor is handed to the
     * view class before setDialogInfo.
     */
    public Dialog showCountDownErrorDialog(final Activity activity, String errorTitle, CharSequence errorMessage,
                                           final OnDialogClickEvent clickListener,
                                           IErrorDialog.OnErrorDialogBtnInterceptor interceptor,
                                           String... buttons) {
        IErrorDialog dialog = null;
        try {
            dialog = dialogClass.newInstance();
        } catch (Exception e) {
            //empty catch
        }
        if (dialog == null) {
            return null;
        }
        final Dialog errorDialog = new Dialog(activity, R.style.qihoo_accounts_dialog_style);
        errorDialog.setCanceledOnTouchOutside(false);
        View dialogContent = dialog.onCreateDialogView(activity.getLayoutInflater());
        dialog.setOnErrorDialogBtnInterceptor(interceptor);
        dialog.setDialogInfo(new IErrorDialog.OnErrorDialogClickListener() {
            @Override
            public void onClick(int which) {
                clickListener.onClick(errorDialog, which);
            }
        }, errorTitle, errorMessage, buttons);
        errorDialog.setContentView(dialogContent);
        errorDialog.getWindow().setLayout(DialogWidthTools.getWidthOfDialog(activity), LayoutParams.WRAP_CONTENT);

        if (!activity.isFinishing()) {
            errorDialog.show();
            return errorDialog;
        }

        return null;
    }

    /**
     * Returns error dialog with given error parameters
     *
     * @param activity       host activity
     * @param clickListener  user clicking listener, {@code errorDialog} passed
     * @param type           1:login 2:register 6:active
     * @param category       error category
     * @param code           error code
     * @param microClientMsg error message used for category 10000 and 10003
     * @return null if {@code activity} is finishing or the dialog could not be created
     */
    public Dialog showErrorDialog(Activity activity, ErrorDialogOnClickListener clickListener,
                                  int type, int category, int code, String microClientMsg) {
        // Fills the shared title and message fields first; the call below reads them.
        updateErrorText(activity, type, category, code, microClientMsg);
        // Default buttons. Later checks override them in order, type 6 first and then the code, so
        // the code wins. For example, type 6 with code 20109 ends with the login-active pair, not
        // the active pair.
        int ok = R.string.qihoo_accounts_dialog_error_btn_confirm;
        int cancel = R.string.qihoo_accounts_dialog_error_btn_cancel;

         //active special
        if (type == 6) {
            ok = R.string.qihoo_accounts_dialog_error_btn_confirm_active;
            cancel = R.string.qihoo_accounts_dialog_error_btn_cancel_active;
        }
        // 按错误码选择按钮文案
        if (code == 201013 || code == 201012) {
            ok = R.string.qihoo_accounts_dialog_error_btn_confirm_reg;
            cancel = R.string.qihoo_accounts_dialog_error_btn_confirm_continue_register;
        } else if (code == 201014) {
            ok = R.string.qihoo_accounts_dialog_error_btn_confirm_reg;
            cancel = R.string.qihoo_accounts_dialog_error_btn_confirm_continue_register;
        } else if (code == 20109) {
            ok = R.string.qihoo_accounts_dialog_error_btn_confirm_login_active;
            cancel = R.string.qihoo_accounts_dialog_error_btn_cancel_login_active;
        } else if (code == 155000) {
            ok = R.string.qihoo_accounts_dialog_error_btn_get_dynamic_pwd;
            cancel = R.string.qihoo_accounts_dialog_error_btn_get_dynamic_repeat;
        } else if (code == 201016) {
            ok = R.string.qihoo_accounts_chang_pwd;
            cancel = R.string.qihoo_accounts_later_login;
        } else if (code == 201017 || code == 201015) {
            ok = R.string.qihoo_accounts_chang_pwd;
            cancel = R.string.qihoo_accounts_later_modify;
        }

        // Buttons go in as cancel then ok, so index 0 is cancel. The wrapper turns index 0 into
        // R.id.qihoo_accounts_dialog_cancel and any other index into
        // R.id.qihoo_accounts_dialog_ok.
        return showErrorDialog(activity, title, message, new OnDialogClickEvent() {

            @Override
            public void onClick(Dialog dialog, int which) {
                if (which == 0) {
                    clickListener.onClick(dialog, R.id.qihoo_accounts_dialog_cancel);
                } else {
                    clickListener.onClick(dialog, R.id.qihoo_accounts_dialog_ok);
                }
            }

        }, ResourceReadUtils.getString(activity, cancel), ResourceReadUtils.getString(activity, ok));
    }

    /**
     * Sets title from type and code, and message from category and code. Title is assigned only
     * for types 1, 2 and 6, and for type 2 only with codes 201012, 201013 or 201014. Message is
     * assigned for every category.
     */
    private void updateErrorText(Context context, int type, int category, int code, String microClientMsg) {
        // Fallback text for unknown codes; type 6 swaps it for the active message.
        int messageId = R.string.qihoo_accounts_dialog_error_message_default;
        // 1:login 2:register 6:active
        if (type == 1) {
            // Codes 20109 and 155000 get the login title; every other login code gets the reminder
            // title.
            if (code == 20109) {
                title = ResourceReadUtils.getString(context, R.string.qihoo_accounts_dialog_error_login_title).toString();
            } else if (code == 155000) {
                title = ResourceReadUtils.getString(context, R.string.qihoo_accounts_dialog_error_login_title).toString();
            } else {
                title = ResourceReadUtils.getString(context, R.string.qihoo_accounts_dialog_error_remind).toString();
            }
        } else if (type == 2) {
            if (code == 201013 || code == 201012) {
                title = ResourceReadUtils.getString(context,R.string.qihoo_accounts_dialog_error_mobile_reg_title).toString();
            } else if (code == 201014) {
                title = ResourceReadUtils.getString(context, R.string.qihoo_accounts_dialog_error_email_reg_title).toString();
            }
        } else if (type == 6) {
            title = ResourceReadUtils.getString(context, R.string.qihoo_accounts_dialog_error_active_title).toString();
            // 激活时使用激活提示文案
            messageId = R.string.qihoo_accounts_dialog_error_message_active;
        }

        // Category 10000 prefers the server-supplied microClientMsg. When that is null or empty,
        // the text becomes a bracket tag plus the fallback; for example, category 10000 with code
        // 5 gives "[10000, 5]" followed by the default message.
        if (category == 10000) {
            if (!TextUtils.isEmpty(microClientMsg)) {
                message = microClientMsg;
            } else {
                message = "[" + category + ", " + code + "]";
                message = message + ResourceReadUtils.getString(context, messageId);
            }
        } else if (category == 10001 || category == 10002) {
            // Linear scan of codeToResIdTable. A hit sets message and returns at once, skipping
            // the fallback below. For example, category 10001 with code 20103 yields the
            // connect-timeout text, while code 12345 falls through to "[10001, 12345]" plus the
            // fallback.
            for (int i = 0; i < codeToResIdTable.length; i++) {
                if (code == codeToResIdTable[i][0]) {
                    message = ResourceReadUtils.getString(context, codeToResIdTable[i][1]);
                    return;
                }
            }
            message = "[" + category + ", " + code + "]";
            message = message + ResourceReadUtils.getString(context, messageId).toString();
        } else if (category == 10003) {
            // Category 10003 uses microClientMsg as given with no fallback, so message may become
            // empty or null.
            message =  microClientMsg;
        } else {
            // Any other category gets the bracket tag and the fallback text.
            message = "[" + category + ", " + code + "]";
            message = message + ResourceReadUtils.getString(context, messageId).toString();
        }
    }

    /**
     * 显示绑定手机号的倒计时弹框
     *
     * @param activity activity
     * @param clickListener 对话框事件回调
     * @param type 未使用
     * @return 返回弹框
     */
    public Dialog showCountDownErrorDialog(final Activity activity, final ErrorDialogOnClickListener clickListener, int type) {
        // These locals shadow the title and message fields, so this dialog leaves the shared texts
        // untouched.
        String message = "";
        String ok = ResourceReadUtils.getString(activity, R.string.qihoo_accounts_dialog_error_btn_confirm_continue_bind);
        String cancel = ResourceReadUtils.getString(activity, R.string.qihoo_accounts_dialog_error_btn_cancel_reg);
        String title = ResourceReadUtils.getString(activity, R.string.qihoo_accounts_dialog_error_title_bind_mobile);
        message = ResourceReadUtils.getString(activity, R.string.qihoo_accounts_dialog_error_content_bind_mobile);
        // Uses the count-down variant with a SampleErrorDialogCountDownInterceptor. Buttons again
        // go in as cancel then ok, so index 0 maps to the cancel id.
        return showCountDownErrorDialog(activity, title, message, new OnDialogClickEvent() {
            @Override
            public void onClick(Dialog dialog, int which) {
                if (which == 0) {
                    clickListener.onClick(dialog, R.id.qihoo_accounts_dialog_cancel);
                } else {
                    clickListener.onClick(dialog, R.id.qihoo_accounts_dialog_ok);
                }
            }
        }, new SampleErrorDialogCountDownInterceptor(1),
                cancel, ok);
    }

    /**
     * Shows microClientMsg as the message, passed as a CharSequence, without calling
     * updateErrorText. The message field is therefore untouched, and category is not read. The
     * title is the shared title field, updated here only for type 2 with codes 201012, 201013 or
     * 201014.
     */
    public Dialog showEmphaticContentErrorDialog(final Activity activity, final ErrorDialogOnClickListener clickListener,
                                                 int type, int category, int code, CharSequence microClientMsg) {
        // Only the registration codes change the buttons. Other codes keep the plain confirm and
        // cancel texts, and type does not affect them.
        int ok = R.string.qihoo_accounts_dialog_error_btn_confirm;
        int cancel = R.string.qihoo_accounts_dialog_error_btn_cancel;
        if (code == 201013 || code == 201012) {
            ok = R.string.qihoo_accounts_dialog_error_btn_confirm_reg;
            cancel = R.string.qihoo_accounts_dialog_error_btn_confirm_continue_register;
        } else if (code == 201014) {
            ok = R.string.qihoo_accounts_dialog_error_btn_confirm_reg;
            cancel = R.string.qihoo_accounts_dialog_error_btn_confirm_continue_register;
        }
        if(type == 2){
            if (code == 201013 || code == 201012) {
                title = ResourceReadUtils.getString(activity, R.string.qihoo_accounts_dialog_error_mobile_reg_title);
            } else if (code == 201014) {
                title = ResourceReadUtils.getString(activity, R.string.qihoo_accounts_dialog_error_email_reg_title);
            }
        }
        return showErrorDialog(activity, title, microClientMsg, new OnDialogClickEvent() {

            @Override
            public void onClick(Dialog dialog, int which) {
                if (which == 0) {
                    clickListener.onClick(dialog, R.id.qihoo_accounts_dialog_cancel);
                } else {
                    clickListener.onClick(dialog, R.id.qihoo_accounts_dialog_ok);
                }
            }

        }, ResourceReadUtils.getString(activity, cancel),
                ResourceReadUtils.getString(activity, ok));
    }

    /**
     * Receives R.id.qihoo_accounts_dialog_ok or R.id.qihoo_accounts_dialog_cancel as which, rather
     * than a button index.
     */
    public interface ErrorDialogOnClickListener {
        void onClick(Dialog dialog, int which);
    }
}
