package com.qihoo360.accounts.ui.base;

import android.content.Intent;
import android.os.Bundle;

/**
 * Opens pages inside the activity that hosts them.
 */
public class SampleJump implements IJump {
    private final AppViewActivity activity;

    public SampleJump(AppViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void jump(String pageKey, Bundle args, boolean firstPage) {
        activity.showView(pageKey, args, firstPage);
    }

    @Override
    public void jump(String pageKey, Bundle args, int requestCode) {
        activity.showViewWithResult(pageKey, args, requestCode);
    }

    @Override
    public void backView(int resultCode, Intent data) {
        activity.backView(resultCode, data);
    }
}
