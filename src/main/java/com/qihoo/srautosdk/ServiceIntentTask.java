package com.qihoo.srautosdk;

import android.content.Intent;

/**
 * Wraps one intent so that the service answers its favorite-place request on whatever thread executes this Runnable.
 */
final class ServiceIntentTask implements Runnable {
	private QSRAutoService service;
	private Intent intent;

	ServiceIntentTask(QSRAutoService service, Intent intent) {
		this.service = service;
		this.intent = intent;
	}

	@Override
	public final void run() {
		QSRAutoService.handleFavoritePlaceRequest(this.service, this.intent);
	}
}
