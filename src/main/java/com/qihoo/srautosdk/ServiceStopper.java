/*
 * Callback that stops the recognition manager's sensor task and then, unless alarmEnabled is set,
 * stops QSRAutoService.
 */
package com.qihoo.srautosdk;

import android.content.Intent;

final class ServiceStopper implements QSRAutoService.Callback2 {
	private QSRAutoService service;

	ServiceStopper(QSRAutoService service) {
		this.service = service;
	}

	@Override
	public final void onDone() {
		this.service.recognitionManager.stopSensorTask();
		if (!this.service.alarmEnabled) {
			// Action, package name and class name are all set, so the stop request addresses the
			// service in this app.
			Intent intent = new Intent();
			intent.setAction("com.qihoo.srautosdk.QSRAutoService");
			intent.setClassName(this.service.getPackageName(),
					"com.qihoo.srautosdk.QSRAutoService");
			this.service.stopService(intent);
		}
	}
}
