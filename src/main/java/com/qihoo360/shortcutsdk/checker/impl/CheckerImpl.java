/*
 * Checks recorded shortcuts in the background and reports whether each is still installed. It
 * queries RecorderAPI for rows with id, name and intent and parses each intent URI. For each row
 * it starts one thread that calls ShortcutHelper.hasInstalled and passes the outcome to the
 * callback. The return value is the row count, which the caller gets before any result arrives.
 */
package com.qihoo360.shortcutsdk.checker.impl;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.qihoo360.mobilesafe.shortcutsdk.api.RecorderAPI;
import com.qihoo360.mobilesafe.shortcutsdk.impl.ShortcutHelper;
import com.qihoo360.shortcutsdk.checker.api.CheckerConstants;

import java.net.URISyntaxException;

public class CheckerImpl {

    /**
     * Returns 0 when the query gives no cursor. A row whose intent URI fails to parse is still
     * counted but gets no callback.
     */
    public static int check(final Context context,final Handler.Callback callback, Bundle bundle) {
        Cursor cursor = RecorderAPI.query(context, -1,bundle);
        if (cursor == null) {
            return 0;
        }


        int count = cursor.getCount();
        while(cursor.moveToNext()) {

            final int id = cursor.getInt(cursor.getColumnIndex("id"));
            final String name = cursor.getString(cursor.getColumnIndex("name"));
            final String intentUri = cursor.getString(cursor.getColumnIndex("intent"));
            try {
                final Intent intent = Intent.parseUri(intentUri,Intent.URI_INTENT_SCHEME);

                new Thread(){
                    @Override
                    public void run() {
                        // A hasInstalled result of 0 maps to existed, 1 to not existed, and any
                        // other value to unknown. The message carries the row id in arg1 and the
                        // flag in arg2, and handleMessage runs on this worker thread, not on the
                        // caller's thread.
                        int check = ShortcutHelper.hasInstalled(context,name,intent,null);
                        int msgPower = CheckerConstants.FLAG_CHECK_RESULT_UNKNOWN;
                        switch (check) {
                            case 0:
                                msgPower = CheckerConstants.FLAG_CHECK_RESULT_EXISTED;
                                break;
                            case 1:
                                msgPower = CheckerConstants.FLAG_CHECK_RESULT_NOT_EXISTED;
                                break;
                        }


                        Message msg = new Message();
                        msg.what = CheckerConstants.MSG_CHECK_RESULT;
                        msg.arg1 = id;
                        msg.arg2 = msgPower;
                        callback.handleMessage(msg);
                    }
                }.start();

            } catch (URISyntaxException e) {

            }
        }
        cursor.close();
        return count;
    }
}
