/*
 * Callback pair for a routine request: its result object, or its failure.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

public interface OnRoutineResultListener {
	
	void onRoutineResult(Object obj, IRoutineRequest request);

    void onRoutineFail(IRoutineRequest request);
}
