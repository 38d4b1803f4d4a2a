/*
 * Turns accelerometer events into 5 s windows of CSV text and classifies each closed window with
 * ActivityRecogLib.recognize. It feeds the result into the recognizer's history and reports both
 * the smoothed and the raw result to the listener. Magnetometer events only update the stored
 * values that are used for orientation. After any event it may start Bluetooth discovery, and a
 * closing window stops a discovery that has run for 12 s or more. All state is kept in the owner's
 * fields, which IdleTimeoutTask also reads.
 */
package com.qihoo.activityrecog;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;

/* callback registered for SensorManager
 * 
 */
final class SensorEventHandler implements SensorEventListener {
	
	private ActivityRecognizer owner;
	
    SensorEventHandler(ActivityRecognizer activityRecognizer) {
        owner = activityRecognizer;
    }
    

    @Override
    public final void onAccuracyChanged(Sensor sensor, int i) {
        // do nothing
    }

    /**
	 * Samples accelerometer data into 5 second windows, classifies each finished
	 * window and reports the result; keeps the latest magnetometer values.
	 */
	@Override
	public final void onSensorChanged(SensorEvent event) {
		// get accelerometer values
        long curTime = System.currentTimeMillis();
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            owner.accelValues = event.values;

		    // update time window
		    if (owner.windowStartTime == 0) {
			    // reuse the samples collected past the end of the last window, if any
			    if (owner.nextWindow == null || owner.nextWindow.length() == 0) {
				    owner.windowStartTime = curTime;
                    owner.currentWindow = new StringBuilder("timestamp, type, x, y, z\n");
			    } else {
                    owner.windowStartTime = curTime - 5000 + 5000;
                    // Readings taken at the end of the previous window become the start of this
                    // one.
                    owner.currentWindow = owner.nextWindow;
                }
			    // start a new sample for next window
			    owner.nextWindow = new StringBuilder("timestamp, type, x, y, z\n");

                if (owner.debug) {
                    owner.logMessage("New time window.");
                }
		    }

		    // get sensor data
		    if (curTime >= owner.lastSampleTime + 200 - 10) {
			    // Keeps at most one reading per 190 ms. For example, events every 60 ms keep those
			    // at 0, 240 and 480 ms, about 21 rows per window.
			    String readingStr = curTime + ","
					    + event.sensor.getType() + ","
					    + event.values[0] + ","
					    + event.values[1] + ","
					    + event.values[2] + "\n";
                owner.currentWindow.append(readingStr);
                owner.sampleCount++;

                owner.lastSampleTime = curTime;
                // samples past the window end also go into the next window
                if (curTime >= owner.windowStartTime + 5000) {
                    // The reading that reaches the window end closes the window in this same
                    // event. nextWindow therefore carries at most this one reading forward.
                    owner.nextWindow.append(readingStr);
                }
		    }

		    // check if current time window has been over
		    if (curTime >= owner.windowStartTime + 5000) {
                // This is read before addRawActivity shifts the history, so it holds the previous
                // window's type for the log.
                int oldRawType = owner.history.getLastRawType();
			    int newRawType = ActivityRecogLib.recognize(owner.currentWindow.toString());
			    if (curTime >= owner.windowStartTime + 3600000 || owner.sampleCount < 8) {
				    // a late or sparse window outside 8:00-22:00 is reported as type 1
				    Calendar calendar = Calendar.getInstance();
				    if (calendar.get(Calendar.HOUR_OF_DAY) < 8 || calendar.get(Calendar.HOUR_OF_DAY) >= 22) {
					    newRawType = 1;
				    }
			    }

			    // The history is stamped with the window start, so the 10-minute check in
			    // decideActivity counts from when the window opened.
			    owner.history.addRawActivity(newRawType, owner.windowStartTime);
			    QMotionActivity currentActivity = owner.history.getLastActivity();


                if (owner.listener != null) {
                    ArrayList acts = new ArrayList();
                    acts.add(currentActivity);
                    acts.add(new QMotionActivity(newRawType, 30, owner.windowStartTime));
                    owner.listener.onActivitiesChanged(acts);
                }

                if (owner.debug) {
                    int currentType = currentActivity.getType();
                    ActivityRecognizer.logActivityChange(owner, owner.windowStartTime, currentType, oldRawType, newRawType, owner.currentWindow.toString());
                }

                if (owner.bluetoothMonitor.isDiscovering() && curTime >= owner.lastBluetoothScanTime + 12000) {
                    owner.bluetoothMonitor.stopDiscovery();
                    if (owner.debug) {
                        Log.d("ActivityRecognition", "Blue-tooth discovery is stopped.");
                        owner.logMessage("Blue-tooth discovery is stopped.");
                    }
                }

			    // A zero value makes the next accelerometer event open a new window. It also tells
			    // IdleTimeoutTask that no window is pending.
			    owner.windowStartTime = 0;
                owner.sampleCount = 0;
		    }
		} else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			owner.magnetValues = event.values;
		}

        // Runs for both sensor types. Discovery starts at most every 60 s, only while the newest
        // raw type is 6, the smoothed activity is not driving and the app is in the foreground.
        int oldRawType = owner.history.getLastRawType();
        if (curTime >= owner.lastBluetoothScanTime + 60000 && oldRawType == 6
        && owner.history.getLastActivity().getType() != QMotionActivity.kActivityDriving && ApRecord.isAppInForeground(owner.context)) {
            owner.bluetoothMonitor.startDiscovery();
            owner.lastBluetoothScanTime = curTime;
			if (owner.debug) {
				Log.d("ActivityRecognition", "Blue-tooth discovery is started.");
				owner.logMessage("Blue-tooth discovery is started.");
			}
        }
	}
}
