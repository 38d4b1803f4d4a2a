/*
 * Fills the drive time and distance fields inside the inherited view from a DriveRoutineInfo
 * result. It then makes that view and its grandparent visible.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import android.view.View;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;

public class OnDriveModuleListener extends SuccessConcernOnlyRoutineResultListener{
    @Override
    public void onRoutineResult(Object obj, IRoutineRequest request) {
        DriveRoutineInfo result = (DriveRoutineInfo)obj;
        ((TextView) view.findViewById(R.id.detail_module_drive_time)).
                setText(result.getFormatTime());
        ((TextView) view.findViewById(R.id.detail_module_drive_dist)).
                setText(result.getFormatDist());
        // The grandparent is cast to View, so the view must have two attached ancestors at this
        // point.
        view.setVisibility(View.VISIBLE);
        ((View)view.getParent().getParent()).setVisibility(View.VISIBLE);
    }
}
