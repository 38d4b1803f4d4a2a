/*
 * Turns sensor data into a compass heading in degrees for an InnSensorListener. start uses the
 * orientation sensor when the device lists one, otherwise combines accelerometer and magnetometer
 * readings through a rotation matrix. Each heading is smoothed by lowPassFilter against
 * lastAzimuth and forwarded only when the smoothed value moves by at least the threshold, with the
 * display rotation added when the context is an Activity. start and stop pair up: sensors are
 * registered once, and stop unregisters whichever were used.
 */
package com.norbelix.mobile.lbs.map.location;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

public class OrientationSensorManager implements SensorEventListener {

	private Sensor orientationSensor;
	private Sensor accelerometer;
	private Sensor magnetometer;
	private SensorManager sensorManager;
	private InnSensorListener listener = null;
	/**
	 * Latest accelerometer and magnetometer readings; each event from either sensor fuses both,
	 * using whatever the other sensor last gave.
	 */
	private float[] accelerometerValues = new float[3];
	private float[] magnetometerValues = new float[3];
	private float[] rotationMatrix = new float[16];
	private float[] fallbackValues = null;
	private float[] orientationAngles = new float[3];
	private Context context;
	/**
	 * Each filtered heading moves 80% of the way from lastAzimuth toward the new reading.
	 */
	private float filterFactor = 0.8f;
	private float angleThreshold = 2.0f;
	/**
	 * Smoothed heading in degrees, advanced only when an event is forwarded.
	 */
	protected float lastAzimuth = 0;
	/**
	 * Sampling period in microseconds for registerListener; a change applies only at the next
	 * start.
	 */
	public int samplePeriod = 300000;
	private boolean started = false;

	public boolean adjustDisplayRotation = true;

	public OrientationSensorManager(Context context) {
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		this.context = context;
	}

	/**
	 * Calling again while running only swaps the listener.
	 */
	public void start(InnSensorListener listener) {
		this.listener = listener;
		if (started) {
			return;
		}
		try {
			List<Sensor> orientationSensors = sensorManager
					.getSensorList(Sensor.TYPE_ORIENTATION);
			if (orientationSensors != null && orientationSensors.size() > 0) {
				orientationSensor = sensorManager
						.getDefaultSensor(Sensor.TYPE_ORIENTATION);
				sensorManager.registerListener(this, orientationSensor,
						samplePeriod);
			} else {
				accelerometer = sensorManager
						.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				magnetometer = sensorManager
						.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
				sensorManager.registerListener(this, accelerometer,
						samplePeriod);
				sensorManager.registerListener(this, magnetometer,
						samplePeriod);
			}
			started = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * listener doubles as the running flag, so stop before start or a second stop does nothing.
	 */
	public void stop() {
		if (listener == null) {
			return;
		}
		try {
			listener = null;
			if (accelerometer != null) {
				sensorManager.unregisterListener(this, accelerometer);
			}
			if (magnetometer != null) {
				sensorManager.unregisterListener(this, magnetometer);
			}
			if (orientationSensor != null) {
				sensorManager.unregisterListener(this, orientationSensor);
			}
			started = false;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Wraps radians into 0 to 2π: -π/2 becomes 3π/2.
	 */
	public static float normalizeAngle(float angle) {
		float newAngle = (float) (angle % (2 * Math.PI));
		if (newAngle < 0.0D) {
			newAngle += 2 * Math.PI;
		}
		return newAngle;
	}

	private void fireAngleChangedEvent(float rawAngle) {

		if (listener == null) {
			return;
		}
		// Example: lastAzimuth 350 and a reading of 10 give a short-way difference of 20, so the
		// filter yields 366, wrapped to 6.
		float angle = lowPassFilter(lastAzimuth, rawAngle);

		float diffAngle = angle - lastAzimuth;

		if (diffAngle > 180) {
			diffAngle -= 360;
		} else if (diffAngle < -180) {
			diffAngle += 360;
		}

		// The filtered step is 80% of the raw difference, so a reading must differ from
		// lastAzimuth by 2.5 degrees or more to fire; smaller changes leave lastAzimuth unchanged.
		if (Math.abs(diffAngle) < angleThreshold) {
			// if the angle is very small don't fire the event
			return;
		}
		lastAzimuth = angle;

		// The listener gets the raw reading, not the filtered one, plus 90 per display rotation
		// step (0 to 3), not wrapped: 300 at rotation 1 reports 390.
		float direction = rawAngle;
		if (this.adjustDisplayRotation && context instanceof Activity) {
			int rotation = ((Activity) context).getWindowManager()
					.getDefaultDisplay().getRotation();
			direction += rotation * 90;
		}
		try {
			listener.onCompassDirectionChanged(direction);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {

	}

	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {
		int sensorType = sensorEvent.sensor.getType();

		switch (sensorType) {
		case Sensor.TYPE_ORIENTATION: {
			float angle = sensorEvent.values[0];
			fireAngleChangedEvent(angle);
			return;
		}

		case Sensor.TYPE_ACCELEROMETER:
			accelerometerValues[0] = sensorEvent.values[0];
			accelerometerValues[1] = sensorEvent.values[1];
			accelerometerValues[2] = sensorEvent.values[2];
			break;

		case Sensor.TYPE_MAGNETIC_FIELD:
			magnetometerValues[0] = sensorEvent.values[0];
			magnetometerValues[1] = sensorEvent.values[1];
			magnetometerValues[2] = sensorEvent.values[2];
			break;
		default:
			return;
		}

		if (accelerometerValues != null
				&& magnetometerValues != null
				&& SensorManager.getRotationMatrix(rotationMatrix, null,
						accelerometerValues, magnetometerValues)) {

			SensorManager.getOrientation(rotationMatrix, orientationAngles);
			// getOrientation gives azimuth in radians from -π to π; it is wrapped and turned into
			// degrees to match the orientation sensor's units.
			float angle = normalizeAngle(orientationAngles[0]);

			angle = (float) Math.toDegrees(angle);
			fireAngleChangedEvent(angle);
		}
	}

	/* 低通滤波器 */
	protected float lowPassFilter(float lastAngle, float currentAngle) {
		// Wrapping the difference into -180 to 180 makes the filter turn the short way: from 10
		// toward 350 it moves by -16, not +272.
		float diffAngle = currentAngle - lastAngle;

		if (diffAngle > 180) {
			diffAngle -= 360;
		} else if (diffAngle < -180) {
			diffAngle += 360;
		}

		float angle = (lastAngle + filterFactor * diffAngle);
		angle %= 360;
		if (angle < 0) {
			angle += 360;
		}
		return angle;
	}

	public interface InnSensorListener {
		public void onCompassDirectionChanged(final float azimuth);
	}

}
