/*
 * Declares how an OnRoutineResultListener is set on an implementer and read back.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

public interface IRoutineRequest {
    public void setOnRoutineResultListener(OnRoutineResultListener onRoutineResultListener);

    public OnRoutineResultListener getOnRoutineResultListener();
}
