/*
 * Contract a slide-up view offers for its full height and anchor point.
 */
package com.norbelix.mobile.lbs.aitraffic.base.handler;

public interface SlideUpViewHandler {
	int getSlideViewFullHeight();

	float calculateAnchorPoint();
}
