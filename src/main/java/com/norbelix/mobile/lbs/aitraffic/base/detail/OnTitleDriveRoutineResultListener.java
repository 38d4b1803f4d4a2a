/*
 * Shows the formatted drive time from a DriveRoutineInfo result in the inherited view, which must
 * be a TextView. Failures are ignored and leave the view unchanged.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import android.view.View;
import android.widget.TextView;

public class OnTitleDriveRoutineResultListener extends SuccessConcernOnlyRoutineResultListener {
    @Override
    public void onRoutineResult(Object obj, IRoutineRequest request) {
        TextView tipDrivingTime = (TextView) view;
        tipDrivingTime.setVisibility(View.VISIBLE);
        final String result = ((DriveRoutineInfo) obj).getFormatTime();
        tipDrivingTime.setText(result);
    }

    @Override
    public void onRoutineFail(IRoutineRequest request) {
    }
}
