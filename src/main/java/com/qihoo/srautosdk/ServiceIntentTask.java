package com.qihoo.srautosdk;

import android.content.Intent;

/**
 * Wraps one intent so that service.handleIntent runs on whatever thread executes this Runnable.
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
		this.service.handleIntent(this.intent);
	}
}
