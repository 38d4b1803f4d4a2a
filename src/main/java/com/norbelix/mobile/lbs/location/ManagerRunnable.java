/*
 * Runnable that calls scheduleSimulation on the QHLocationManager passed to its constructor.
 */
package com.norbelix.mobile.lbs.location;

final class ManagerRunnable implements Runnable {
	private QHLocationManager manager;

	ManagerRunnable(QHLocationManager mgr) {
		this.manager = mgr;
	}

	@Override
	public final void run() {
		this.manager.scheduleSimulation();
	}
}
