package com.syvodor.aitraffic.wallet;

import android.content.Context;
import android.content.SharedPreferences;

import com.syvodor.aitraffic.AtApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The wallet's daily tasks (open the app, set home, set office, drive once, sign in), done in the
 * app. Each task counts once a day; one the app did on its own (auto) adds to the number of
 * finished tasks waiting in the wallet, which the settings screen marks with a red dot until the
 * wallet page is opened.
 */
public class WalletTaskWork {

    public static final String TASK_OPEN_APP = "open_app";
    public static final String TASK_FRIST_SETTING_HOME = "set_home";
    public static final String TASK_FRIST_SETTING_COMPANY = "set_company";
    public static final String TASK_ONCE_DRIVING = "once_driving";
    public static final String TASK_FRIST_LOGIN = "first_login";

    /** Preference key of the time the wallet's task page was last opened. */
    public static final String TASK_OPEN_TIME = "TASK_OPEN_TIME";

    private static final String PREFS = "wallet_task";
    private static final String KEY_FINISH_NUM = "task_finish_num";

    /** Marks the task done today; the first time today, an auto task adds to the finished count. */
    public static synchronized void doTask(String taskId, boolean auto) {
        SharedPreferences prefs = prefs();
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        if (today.equals(prefs.getString(taskId, null))) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit().putString(taskId, today);
        if (auto) {
            editor.putInt(KEY_FINISH_NUM, prefs.getInt(KEY_FINISH_NUM, 0) + 1);
        }
        editor.apply();
    }

    public static int getTaskFinishNum() {
        return prefs().getInt(KEY_FINISH_NUM, 0);
    }

    public static void setTaskFinishNum(int num) {
        prefs().edit().putInt(KEY_FINISH_NUM, num).apply();
    }

    private static SharedPreferences prefs() {
        return AtApplication.getApp().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
