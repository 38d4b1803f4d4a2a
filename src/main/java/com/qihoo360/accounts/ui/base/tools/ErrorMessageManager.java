/*
 * Static, stateless counterpart of the message logic in ErrorDialogManager. It turns an error
 * category, code and server message into the text to show. It also tells whether a code is one of
 * six network-failure codes. Unlike the dialog path, it keeps no fields and uses no type-specific
 * fallback text.
 */
package com.qihoo360.accounts.ui.base.tools;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;

public class ErrorMessageManager {
	
    /**
     * Same rows as the table in ErrorDialogManager. getErrorMessage scans them in order and
     * returns on the first code match.
     */
    private static final int codeToResIdTable[][] = {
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
	 * Returns the message to show for the given error
	 *
	 * @param context
	 * @param category
	 * @param code
	 * @param microClientMsg
	 * @return the error message, empty if {@code context} has no resources
	 */
	public static String getErrorMessage(Context context, int category, int code, String microClientMsg){
		// A null context, or one without resources, yields an empty string rather than null,
		// before any lookup.
		if(context == null || context.getResources() == null){
			return "";
		}
		String message = null;
        // Never changed here, so unmatched codes always get the default text.
        int messageId = R.string.qihoo_accounts_dialog_error_message_default;
        
        // For example, category 10000 with an empty microClientMsg and code 7 returns "[10000, 7]"
        // plus the default text.
        if (category == 10000) {
            if (!TextUtils.isEmpty(microClientMsg)) {
                message = microClientMsg;
            } else {
                message = "[" + category + ", " + code + "]";
                message = message + ResourceReadUtils.getString(context, messageId);
            }
        } else if (category == 10001 || category == 10002) {
            for (int i = 0; i < codeToResIdTable.length; i++) {
                if (code == codeToResIdTable[i][0]) {
                    return ResourceReadUtils.getString(context, codeToResIdTable[i][1]);
                }
            }
            message = "[" + category + ", " + code + "]";
            message = message + ResourceReadUtils.getString(context, messageId).toString();
        } else if (category == 10003) {
            // Returned as passed, so this branch can return null or an empty string.
            message =  microClientMsg;
        } else {
            message = "[" + category + ", " + code + "]";
            message = message + ResourceReadUtils.getString(context, messageId).toString();
        }
        return message;
	}
	
	
	/**
	 * True only for 20100, 20101, 20102, 20103, 20104 and 20107; for example, 20105 and 20017
	 * return false.
	 */
	public static boolean isNetErrorCode(int errorCode){
        if (errorCode == 20101
    			|| errorCode == 20102
    			|| errorCode == 20103
    			|| errorCode == 20104
    			|| errorCode == 20107
    			|| errorCode == 20100) {
    			return true;
    	}
        
        return false;
	}
						
}
