/*
 * Declares callbacks for sizing one view against another, offsetting the camera, setting the
 * viewport, and showing or removing a compass and a ruler.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.view.View;

public interface ShiJingDisplayHandler {
	public void adjustShijingSize(View shiJingView, View changedToSizeView);

	public void adjustCameraOffset(View parentView, boolean clearOffet, View mBottomControllerContainer);

	public void setViewPort();

	public void updateCompass(boolean remove, int currentHeading,
			int degreeHeading);

	public void updateRuler(boolean remove, int width, int height);

}
