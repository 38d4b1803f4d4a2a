/*
 * Checks account input (a login name, a phone number or an email) and shows a toast with a
 * matching string resource when the input fails. Phone and email checks get an integer code from
 * InputChecker, which checkValidationResult looks up in a table for that input type. The NoToast
 * variant only compares the code with 0 and shows nothing.
 */
package com.qihoo360.accounts.ui.base.tools;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.accounts.base.utils.InputChecker;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;

/**
 * 帐号合法性检查工具类
 */
public class AccountCheckUtil {

    /**
     * Each row pairs an InputChecker result code with a message resource. A message of 0 marks the
     * code as valid, so row {0, 0} is the success case.
     */
    private static final int[][] phoneErrorTable = new int[][]{
            {0, 0},
            {1, R.string.qihoo_accounts_valid_phone_error_null},
            {2, R.string.qihoo_accounts_valid_phone_error_blankspace},
            {3, R.string.qihoo_accounts_valid_phone_error_no_number}
    };
    private static final int[][] emailErrorTable = new int[][]{
            {0, 0},
            {1, R.string.qihoo_accounts_valid_email_error_null},
            {2, R.string.qihoo_accounts_valid_email_error_blankspace},
            {3, R.string.qihoo_accounts_valid_email_error_no_email}
    };

    /**
     * 登录-帐号检测
     *
     * @param context
     * @param username
     * @return true表示合法、false表示非法
     */
    public static boolean isLoginAccountValid(Context context, String username) {
        // Trimming first makes a name of only spaces, such as "   ", count as empty and fail.
        if (!TextUtils.isEmpty(username.trim())) {
            return true;
        }
        String msg = ResourceReadUtils.getString(context, R.string.qihoo_accounts_valid_login_error_empty_username);
        ToastManager.getInstance().showToast(context, msg);

        return false;
    }

    public static boolean isPhoneNumberValid(Context ctx, String phoneNum, String pattern) {
        // 0:合法、其它:非法
        int validation = InputChecker.isPhoneNumberValid(phoneNum, pattern);

        // The null-input message also serves as the fallback for any code that has no row in the
        // table.
        return checkValidationResult(ctx, validation, phoneErrorTable, R.string.qihoo_accounts_valid_phone_error_null);
    }

    public static boolean isPhoneNumberValidNoToast(Context ctx, String phoneNum, String pattern) {
        // 0:合法、其它:非法
        int validation = InputChecker.isPhoneNumberValid(phoneNum, pattern);

        return (validation == 0);
    }

    public static boolean isEmailValid(Context context, String email) {
        int validation = InputChecker.isEmailValid(email);

        return checkValidationResult(context, validation, emailErrorTable, R.string.qihoo_accounts_valid_email_error_null);
    }

    /**
     * 检查校验结果，非法时弹出对应的提示
     *
     * @param context
     * @param validation
     * @param errorTable
     * @param defaultErr
     * @return true表示合法、false表示非法
     */
    private static boolean checkValidationResult(Context context, int validation, int[][] errorTable, int defaultErr) {
        // Scans the rows in order and stops at the first one whose code matches. For example,
        // validation 2 with the phone table stops at row 2, toasts the blank-space message and
        // returns false.
        for (int i = 0; i < errorTable.length; i++) {
            if (validation == errorTable[i][0]) {
                if (errorTable[i][1] == 0) {
                    return true;
                } else {
                    String msg = ResourceReadUtils.getString(context, errorTable[i][1]);
                    ToastManager.getInstance().showToast(context, msg);

                    return false;
                }
            }
        }

        // Reached only when no row matches, such as a code of 7. That code is reported with
        // defaultErr and treated as invalid.
        ToastManager.getInstance().showToast(context, ResourceReadUtils.getString(context, defaultErr));

        return false;
    }
}
