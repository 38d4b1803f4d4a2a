package com.qihoo.wallet;

import android.app.Activity;

/**
 * Stand-in for the wallet plug-in's task callback: the wallet page asks the app to do a task
 * ({"task_id": ...}).
 */
public interface QPWalletDotaskCallBack {
    void doTask(Activity activity, String rawString);
}
