/*
 * Runs every minute once start has scheduled it. When a sampling window has stayed open for over
 * 10 minutes, it records raw type 0 into the history at that window's start time and notifies the
 * listener. A connected headset with Bluetooth on skips the check.
 */
package com.qihoo.activityrecog;

import java.util.ArrayList;
import java.util.TimerTask;

/* TimerTask when an activity expire
 * 
 */
final class IdleTimeoutTask extends TimerTask {
	
	private ActivityRecognizer owner;
	
	IdleTimeoutTask(ActivityRecognizer activityRecognizer) {
	    owner = activityRecognizer;
	}
	  
	@Override
	public final void run() {
		if (owner.bluetoothMonitor != null && owner.bluetoothMonitor.isBluetoothEnabled()
				&& owner.bluetoothMonitor.isHeadsetConnected()) {
			// do nothing
		} else {
			long curTime = System.currentTimeMillis();

			// Add time-out status to history
			if (owner.windowStartTime != 0 && curTime - owner.windowStartTime > 600000L) {
				owner.history.addRawActivity(0, owner.windowStartTime);
				QMotionActivity lastActivity = owner.history.getLastActivity();

				if (owner.listener != null) {
					ArrayList acts = new ArrayList();
					acts.add(lastActivity);
					acts.add(new QMotionActivity(0, 30, owner.windowStartTime));
					owner.listener.onActivitiesChanged(acts);
				}

				if (owner.debug) {
					owner.logMessage("Time out.");
				}
			}
		}
	}
}
