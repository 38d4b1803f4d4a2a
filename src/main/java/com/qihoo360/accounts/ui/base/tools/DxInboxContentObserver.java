/*
 * Watches for content changes and, after each one, reads the newest matching unread inbox message,
 * extracts a six-digit code and passes it to the listener. The caller registers this observer.
 * After it delivers a code it unregisters itself. Both Handlers are created on the constructing
 * thread, which therefore needs a Looper.
 */
package com.qihoo360.accounts.ui.base.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.qihoo360.accounts.base.utils.CommonUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 读取收件箱的短信内容
 */
public class DxInboxContentObserver extends ContentObserver {

    private ContentResolver contentResolver;
    /**
     * Matches the first run of six digits; for example, "1234567" yields "123456".
     */
    private final Pattern codePattern = Pattern.compile("(\\d{6})");
    private OnFillSmsCodeListener listener;
    private Handler handler;

    public DxInboxContentObserver(Context context, OnFillSmsCodeListener listener) {
        super(new Handler());
        this.contentResolver = context.getContentResolver();
        this.listener = listener;
        handler = new Handler();
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // 延迟2秒后查询收件箱
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                readSmsCode();
            }
        }, 2000);

    }

    private void readSmsCode() {
        Cursor cursor = null;
        try {
            System.currentTimeMillis();
            // The URI string comes from CommonUtils.decodeKey.
            Uri uri = Uri.parse(CommonUtils.decodeKey("MXFhenhzdzI0cmZ2Y2RlM2NvbnRlbnQ6Ly9zbXMvaW5ib3g5aWpubWtvMDV0Z2J2ZnI0"));

            String[] projection = new String[]{"body", "read", "date"};
            // Keeps only unread messages whose body contains either of two tag strings plus the
            // verification-code word, with the newest first by date.
            String selection = "( body like ? or body like ? ) and body like ? and read=? ";
            String[] args = new String[]{"%[360]%", "%【360】%", "%验证码%", "0"};
            cursor = contentResolver.query(uri, projection, selection, args, "date desc");
        } catch (Exception e) {
        }
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.moveToFirst()) {
                String smsbody = cursor.getString(cursor.getColumnIndex("body"));
                Matcher m = codePattern.matcher(smsbody);
                if (m.find()) {
                    String smsCode = m.group();
                    if (smsCode != null) {
                        if (listener != null) {
                            listener.fillSmsCode(smsCode);
                        }
                        // Unregisters only after a code is found, so messages without a code keep
                        // the observer active.
                        contentResolver.unregisterContentObserver(this);
                    }
                }
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }


    public interface OnFillSmsCodeListener {
        void fillSmsCode(String smsCode);
    }

}
