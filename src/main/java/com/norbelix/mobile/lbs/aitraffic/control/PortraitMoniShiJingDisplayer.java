/*
 * Portrait street-view display handler for simulated navigation that keeps the map compass
 * switched off.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import com.norbelix.mobile.lbs.manager.BaseMapManger;
import com.norbelix.mobile.lbs.map.BitmapDescriptorFactory;
import com.norbelix.mobile.lbs.utils.DisplayUtils;

public class PortraitMoniShiJingDisplayer extends PortraitShiJingDisplayHandler {

	/**
	 * Converts the pixel position to dp and passes it, with the compass image from the app assets,
	 * to the map's compass setting; returns early when BaseMapManger has no map.
	 */
	public void updateCompass(boolean show, int xPx, int yPx) {
		BaseMapManger.WrapperMapView map = BaseMapManger.getInstance().getMap();
		if(map == null) return;
			// The compass is always hidden in simulated navigation
			map.getUiSettings().setCompassEnabled(false, DisplayUtils.px2dp(xPx),
					DisplayUtils.px2dp(yPx),
					BitmapDescriptorFactory.fromAsset( "app/compass.png"));
	}

}
