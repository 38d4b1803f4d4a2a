/*
 * Sizes the live-view panel and sets the map's compass, scale bar and camera offset for portrait
 * layout, using the shared map from BaseMapManger. Each map method fetches the map itself and does
 * nothing when no map exists yet, so they can be called in any order.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.view.View;
import android.widget.RelativeLayout;

import com.norbelix.mobile.lbs.manager.BaseMapManger;
import com.norbelix.mobile.lbs.map.BitmapDescriptorFactory;
import com.norbelix.mobile.lbs.map.MyLocationConfiguration;
import com.norbelix.mobile.lbs.utils.DisplayUtils;

public class PortraitShiJingDisplayHandler implements ShiJingDisplayHandler {

	@Override
	public void adjustShijingSize(View shijingView, View parentView) {
		int measuredWidth = parentView.getWidth();
		int measuredHeight = parentView.getHeight();
		int hConfig;
		// A parent that is wider than tall has the status-bar height taken off its width. Either
		// way the panel gets half: 1080x1920 gives 960, and 1920x1080 with a 60-px status bar
		// gives (1920-60)/2 = 930.
		if (measuredWidth > measuredHeight) {
			hConfig = measuredWidth - DisplayUtils.getStatusHeight();
		} else {
			hConfig = measuredHeight;
		}
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) shijingView.getLayoutParams();
		lp.height = hConfig / 2;
		shijingView.setLayoutParams(lp);
	}

	@Override
	public void setViewPort() {
	}

	@Override
	public void updateCompass(boolean enable, int marginLeft, int marginTop) {
		BaseMapManger.WrapperMapView mapView = BaseMapManger.getInstance().getMap();
		if (mapView == null) return;
		mapView.getUiSettings().setCompassEnabled(false, DisplayUtils.px2dp(marginLeft), DisplayUtils.px2dp(marginTop), BitmapDescriptorFactory.fromAsset("app/compass.png"));
	}

	@Override
	public void updateRuler(boolean enable, int marginLeft, int marginBottom) {
		BaseMapManger.WrapperMapView mapView = BaseMapManger.getInstance().getMap();
		if (mapView == null) return;
		mapView.getUiSettings().setLogoMargin(DisplayUtils.px2dp(marginLeft), 10, 10, DisplayUtils.px2dp(marginBottom));
		mapView.getUiSettings().setLogoPosition(0);
		mapView.getUiSettings().setScaleControlsEnabled(true);
	}

	@Override
	public void adjustCameraOffset(View shijingView, boolean routesDisplayed, View parentView) {
		BaseMapManger.WrapperMapView mapView = BaseMapManger.getInstance().getMap();
		if(mapView == null) return;
		// A shown route or compass mode puts the anchor at three quarters of the height. Following
		// mode centres it, and any other mode keeps the current offset.
		if (routesDisplayed) {
			mapView.setCameraOffset(0.5f, 0.75f, 0);
		} else {
			MyLocationConfiguration.LocationMode currMapMode = mapView.getCurrMapMode();
			if (currMapMode == MyLocationConfiguration.LocationMode.FOLLOWING) {
				mapView.setCameraOffset(0.5f, 0.5f, 0);
			} else if (currMapMode == MyLocationConfiguration.LocationMode.COMPASS) {
				mapView.setCameraOffset(0.5f, 0.75f, 0);
			}
		}
	}
}
