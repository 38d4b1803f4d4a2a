/*
 * Validates passwords and, on failure, shows one toast with the matching message. Both checks
 * reduce the password to a numeric code and look it up in a shared table, where code 0 means valid
 * and every other code maps to a string resource. A code missing from the table falls back to the
 * caller's default message.
 */
package com.qihoo360.accounts.ui.base.tools;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.accounts.base.utils.InputChecker;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;

public class PasswordCheckUtil {




    /**
     * Rows are {code, message id}; a message id of 0 marks success, so only the first row returns
     * true.
     */
    private static final int[][] errorTable = {
            {0, 0},
            {1, R.string.qihoo_accounts_valid_password_error_null},
            {2, R.string.qihoo_accounts_valid_password_error_blankspace},
            {3, R.string.qihoo_accounts_valid_password_error_length_short},
            {4, R.string.qihoo_accounts_valid_password_error_length_long},
            {5, R.string.qihoo_accounts_valid_password_error_chinese},
            {6, R.string.qihoo_accounts_valid_password_error_samechars},
            {7, R.string.qihoo_accounts_valid_password_error_continuous},
            {8, R.string.qihoo_accounts_valid_password_error_weak},
    };

    /**
     * An empty password takes code 2 and shows the blank-space message; one under 6 characters
     * takes code 1 and shows the null message; any longer one passes without further checks.
     */
    public static boolean isLoginPasswordValid(Context context, String password) {
        int result;
        if(TextUtils.isEmpty(password)){
            result = 2;
        }else if(password.length()<6){
            result = 1;
        }else {
            return true;
        }
        return validateWithTable(context, result, errorTable,
                R.string.qihoo_accounts_valid_password_error_blankspace);
    }

    public static boolean isPasswordValid(Context context, String password) {
        int result = InputChecker.isPasswordValid(password);
        // A space anywhere overrides the code from InputChecker with its own blank message, so a
        // password with a space never reaches the table.
        if(!TextUtils.isEmpty(password) && password.contains(" ")) {
            ToastManager.getInstance().showToast(context,
                    ResourceReadUtils.getString(context, R.string.qihoo_accounts_valid_password_error_blank));
            return false;
        }
        return validateWithTable(context, result, errorTable,
                R.string.qihoo_accounts_valid_password_error_null);
    }

    private static boolean validateWithTable(Context context, int result,
                                             int[][] errorTable,
                                             int defaultErrorMessageId) {
        int index;
        // Scans the first column in order; the first match decides, so duplicate codes would use
        // the earliest row.
        for (index = 0; index < errorTable.length; index++) {
            if (result == errorTable[index][0]) {
                if (errorTable[index][1] == 0) {
                    return true;
                } else {
                    ToastManager.getInstance().showToast(context, ResourceReadUtils.getString(context, errorTable[index][1]));
                    return false;
                }
            }
        }
        ToastManager.getInstance().showToast(context, ResourceReadUtils.getString(context, defaultErrorMessageId));
        return false;
    }
}
