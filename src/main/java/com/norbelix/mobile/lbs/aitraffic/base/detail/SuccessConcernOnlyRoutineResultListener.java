package com.norbelix.mobile.lbs.aitraffic.base.detail;

import android.view.View;

/**
 * A routine listener that shows a result in its view and ignores failures.
 */
public abstract class SuccessConcernOnlyRoutineResultListener implements OnRoutineResultListener {

    protected View view;

    public void setView(View view) {
        this.view = view;
    }

    @Override
    public void onRoutineFail(IRoutineRequest request) {
    }
}
