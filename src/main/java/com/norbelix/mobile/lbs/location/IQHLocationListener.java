package com.norbelix.mobile.lbs.location;

import android.os.Bundle;

/**
 * 定位结果监听者
 */
public interface IQHLocationListener {
	void onReceiveLocation(QHLocation location);

	void onLocationError(int errorCode);

	void onStatusChanged(String provider, int status, Bundle extras);
}
