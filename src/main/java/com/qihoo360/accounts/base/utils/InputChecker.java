package com.qihoo360.accounts.base.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Checks what the user typed before it is sent. Each check returns 0 when the input is valid and
 * a reason code otherwise; AccountCheckUtil and PasswordCheckUtil map the codes to messages.
 */
public class InputChecker {
    private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");
    private static final int PASSWORD_MIN = 6;
    private static final int PASSWORD_MAX = 20;

    /**
     * 0 valid, 1 empty, 2 contains a space, 3 not a phone number by the country's pattern.
     */
    public static int isPhoneNumberValid(String phone, String pattern) {
        if (TextUtils.isEmpty(phone)) {
            return 1;
        }
        if (phone.trim().contains(" ")) {
            return 2;
        }
        if (TextUtils.isEmpty(pattern)) {
            pattern = "\\s*[0-9]{5,15}";
        }
        return Pattern.matches(pattern, phone) ? 0 : 3;
    }

    /**
     * 0 valid, 1 empty, 2 contains a space, 3 no e-mail address.
     */
    public static int isEmailValid(String email) {
        if (TextUtils.isEmpty(email)) {
            return 1;
        }
        if (email.contains(" ")) {
            return 2;
        }
        return EMAIL.matcher(email).matches() ? 0 : 3;
    }

    /**
     * 0 valid, 1 empty, 2 contains a space, 3 shorter than 6, 4 longer than 20, 5 contains
     * Chinese, 6 one repeated character, 7 a run of consecutive characters, 8 digits only and
     * shorter than 8.
     */
    public static int isPasswordValid(String password) {
        if (TextUtils.isEmpty(password)) {
            return 1;
        }
        if (password.contains(" ")) {
            return 2;
        }
        if (password.length() < PASSWORD_MIN) {
            return 3;
        }
        if (password.length() > PASSWORD_MAX) {
            return 4;
        }
        for (int i = 0; i < password.length(); i++) {
            Character.UnicodeBlock block = Character.UnicodeBlock.of(password.charAt(i));
            if (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                    || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                    || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
                return 5;
            }
        }
        boolean same = true;
        boolean ascending = true;
        boolean descending = true;
        for (int i = 1; i < password.length(); i++) {
            int step = password.charAt(i) - password.charAt(i - 1);
            same &= step == 0;
            ascending &= step == 1;
            descending &= step == -1;
        }
        if (same) {
            return 6;
        }
        if (ascending || descending) {
            return 7;
        }
        if (password.length() < 8 && TextUtils.isDigitsOnly(password)) {
            return 8;
        }
        return 0;
    }
}
