/*
 * Masks a phone number for display by replacing its middle digits with asterisks, leaving
 * non-numeric input unchanged.
 */
package com.qihoo360.accounts.ui.base.tools;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MobileMaskUtil {

    /**
     * 针对直接输入的手机号码信息
     *
     * @return mobile
     */
    public static String mask(String mobile) {
        // Empty or null input gives an empty string rather than null.
        if(TextUtils.isEmpty(mobile)) {
            return "";
        }
        String builder = "^[\\+]?[0-9]*$";
        Pattern allMobilePattern = Pattern.compile(builder);
        Matcher matcherAllMobile = allMobilePattern.matcher(mobile);
        if (matcherAllMobile.matches()) {
            String standardMobileBuilder = "";
            boolean isNationalSms = mobile.startsWith("+");
            if (isNationalSms) {
                standardMobileBuilder = "^\\+86[0-9]{11}$";
            } else {
                standardMobileBuilder = "^[0-9]{11}$";
            }
            Pattern standardMobilePattern = Pattern.compile(standardMobileBuilder);
            Matcher standardMatcherMobile = standardMobilePattern.matcher(mobile);
            // Mainland numbers keep the first and last three of their 11 digits: "13812345678"
            // gives "138*****678" and "+8613812345678" gives "+86138*****678".
            if (standardMatcherMobile.matches()) {
                StringBuilder sbBuf = new StringBuilder();
                if (mobile.startsWith("+")) {
                    sbBuf.append("+86");
                    mobile = mobile.substring(3);
                }
                return sbBuf.append(mobile.substring(0, 3)).append("*****").append(mobile.substring(mobile.length() - 3)).toString();
            } else {
                // Other numbers drop their first character and show a third of the rest at each
                // end: "+12345678" leaves 8 digits, front 2, middle 4, giving "+12****78".
                StringBuilder strBuilder = new StringBuilder();
                mobile = mobile.substring(1);
                int length = mobile.length();
                int front = length / 3;
                int behind = front;
                int intermediate = length - 2 * front;
                strBuilder.append("+").append(mobile.substring(0, front));
                for (int i = 0; i < intermediate; i++) {
                    strBuilder.append("*");
                }
                return strBuilder.append(mobile.substring(length - behind)).toString();
            }
        } else {
            return mobile;
        }
    }
}
