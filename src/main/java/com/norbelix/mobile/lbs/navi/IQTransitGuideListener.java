package com.norbelix.mobile.lbs.navi;

import com.norbelix.mobile.lbs.model.LatLng;

/**
 * 公交导航引导监听者
 */
public interface IQTransitGuideListener {
	void onTransitYawing(LatLng position, double azimuth);

	void onTransitGuideInfoChanged(QHTransitGuideInfo guideInfo);

	boolean onTransitPlayText(String text);

	void onTransitArrivedDest();
}
