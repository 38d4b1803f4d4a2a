/*
 * Chooses a light or dark map style from ambient light readings and from a day/night check
 * repeated every five minutes. start registers this object for light sensor events and schedules a
 * Timer task. The task waits for a nonzero position from updateLocation, then judges daytime from
 * sunrise and sunset at that position, or from the device clock if no position came. Night, or any
 * verdict when ignoreLightSensor is set, sets the style at once; by day the sensor decides, and a
 * reading's verdict must hold for 5 seconds in a DarkTypeSwitch before the style changes. Style
 * changes reach the listener through the Handler, and every raw reading also goes to
 * onLightSensorChanged.
 */
package com.norbelix.mobile.lbs.map.location;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class LightSensorManager implements SensorEventListener {
	private SensorManager sensorManager;

	private Sensor lightSensor;
	private Timer timer;
	private TimerTask timerTask;
	private Handler handler;

	/**
	 * Passed to registerListener as the sampling period in microseconds, which the platform treats
	 * only as a hint.
	 */
	private int sampleInterval = 10000000;// 10s

	/**
	 * Zero until the first style is chosen, then TYPE_LIGHT or TYPE_DARK; getDarkType uses zero to
	 * split the 20 to 25 band at 22.5, and setStyleMode compares against it so a repeated style is
	 * not sent again.
	 */
	private int styleMode = 0;
	private boolean started = false;
	/**
	 * The one pending debounced switch, or null; a new one is created only after the old one is
	 * cancelled or has run.
	 */
	private DarkTypeSwitch darkSwitch;
	private LightSensorListener listener;

	/**
	 * False while the day/night check says night; only swichLightSensor changes it, and both
	 * startLightSensor and DarkTypeSwitch.run check it.
	 */
	private boolean lightSensorEnabled = true;
	public boolean ignoreLightSensor = false;
	/**
	 * Both zero means no position yet, which getTimeByLocation waits out before falling back to
	 * the clock.
	 */
	public double lastLat, lastLng;

	public boolean debug = false;

	public LightSensorManager(Context context, LightSensorListener listener) {
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		// new Handler() binds to the calling thread's Looper, so this constructor must run on a
		// thread that has one; style callbacks are posted there.
		this.handler = new Handler();
		this.listener = listener;
	}

	public LightSensorManager(Context context, LightSensorListener listener,
			Looper looper) {
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		this.handler = new Handler(looper);
		this.listener = listener;
	}

	public void setListener(LightSensorListener listener) {
		this.listener = listener;
	}

	private void startLightSensor() {
		if (ignoreLightSensor || !lightSensorEnabled) {
			return;
		}
		try {
			lightSensor = sensorManager
					.getDefaultSensor(Sensor.TYPE_LIGHT);
			if (lightSensor != null) {
				sensorManager.registerListener(this, lightSensor,
						sampleInterval);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (lightSensor != null) {
					sensorManager.unregisterListener(this, lightSensor);
					lightSensor = null;
				}
			} catch (Exception e2) {
			}
		}
	}

	/**
	 * The started flag lets swichLightSensor register the sensor again on a night-to-day change
	 * only while the manager is running.
	 */
	public void start() {
		startLightSensor();
		startTimer();
		started = true;
	}

	private void startTimer() {
		try {
			if (timer == null) {
				timer = new Timer();
			}
			// 取消以前的定时任务
			if (timerTask != null) {
				// Cancelling the old task keeps a repeated start from running two schedules on the
				// shared Timer; delay 0 runs the first check at once on the timer thread.
				timerTask.cancel();
			}
			timerTask = new TimerTask() {
				@Override
				public void run() {
					getTimeByLocation();
				}
			};
			// 5分钟校验一次
			timer.scheduleAtFixedRate(timerTask, 0, 5 * 60 * 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopLightSensor() {
		try {
			if (lightSensor != null) {
				sensorManager.unregisterListener(this, lightSensor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancels the periodic task but keeps the Timer thread, so a later start reuses it.
	 */
	public void stop() {
		started = false;
		try {
			if (timerTask != null) {
				timerTask.cancel();
				timerTask = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		stopLightSensor();
	}

	/**
	 * enable is the day/night verdict: true for day, false for night. Night cancels any pending
	 * switch, turns the sensor off and forces dark; day turns the sensor back on if running and
	 * leaves the style to later readings, unless ignoreLightSensor is set, in which case day
	 * forces light. Synchronized with onLightChanged because the timer thread calls it.
	 */
	private synchronized void swichLightSensor(boolean enable) {
		if (darkSwitch != null && !enable) {
			darkSwitch.cancel();
			darkSwitch = null;
		}
		if (!ignoreLightSensor) {
			boolean oldEnabled = this.lightSensorEnabled;
			this.lightSensorEnabled = enable;
			if (this.lightSensorEnabled != oldEnabled) {
				if (!this.lightSensorEnabled) {
					stopLightSensor();
				} else if (started) {
					startLightSensor();
				}
			}
		}
		if (!enable || ignoreLightSensor) {
			setStyleMode(enable ? TYPE_LIGHT : TYPE_DARK);
		}
	}

	/**
	 * Longitude comes first; the fields are read without locking by the timer thread.
	 */
	public void updateLocation(double lng, double lat) {
		this.lastLat = lat;
		this.lastLng = lng;
	}

	private void getTimeByLocation() {
		int k = 0;
		// Runs on the timer thread and blocks it: k is checked after each one-second sleep, so the
		// loop gives up after 22 sleeps if no position arrives.
		while (this.lastLat == 0 && this.lastLng == 0) {// 0,0则等待
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (k > 20) {// 累计超过20s则跳出
				break;
			}
			k++;
		}

		// 0,0则直接根据时间判断
		if (lastLat == 0 && lastLng == 0) {
			Calendar c = Calendar.getInstance();
			int timeOfDay = c.get(Calendar.HOUR_OF_DAY);
			// The clock fallback uses local device hours: 06:00 to 17:59 counts as day, so 18:30
			// switches to night.
			boolean isLightNow = timeOfDay >= 6 && timeOfDay < 18;
			swichLightSensor(isLightNow);
			return;
		}

		double latitude = lastLat;
		double longitude = lastLng;

		// Current date
		Date date = new Date();
		double timezone = 0.0;
		SunriseSunsetCalculator calculator = new SunriseSunsetCalculator(
				latitude, longitude, date, timezone);
		// Widens daylight by 15 minutes on each side before isDaytime reads the stored times.
		calculator.adjustTimes();
		Log.d("SunriseSunset", "adjust Sunrise:" + calculator.getSunrise()
				+ ",Sunset:" + calculator.getSunset());
		boolean isLightNow = calculator.isDaytime();
		swichLightSensor(isLightNow);
	}

	private static final int TYPE_LIGHT = 1, TYPE_DARK = 2;

	/**
	 * Only real changes go out; becomeDarkEnabled is captured before posting, so the Handler
	 * thread sees the value chosen here even if styleMode changes again.
	 */
	private void setStyleMode(final int lightType) {
		if (styleMode == lightType) {
			return;
		}
		styleMode = lightType;
		final boolean becomeDarkEnabled = styleMode == TYPE_DARK;
		if (listener != null) {
			handler.post(new Runnable() {
				@Override
				public final void run() {
					try {
						listener.onLightChanged(becomeDarkEnabled);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Hysteresis on lux: above 25 is light, below 20 dark, and 20 to 25 keeps the current style.
	 * Example: 23 keeps dark if the style is dark, and with no style yet gives light because it is
	 * above 22.5.
	 */
	private int getDarkType(float value) {
		int darkType = styleMode;
		if (value > 25) {
			darkType = TYPE_LIGHT;
		} else if (value < 20) {
			darkType = TYPE_DARK;
		} else if (styleMode == 0) {
			if (value > 22.5) {
				darkType = TYPE_LIGHT;
			} else {
				darkType = TYPE_DARK;
			}
		}
		return darkType;
	}

	private synchronized void onLightChanged(float[] values) {
		if (values == null || values.length <= 0) {
			return;
		}
		// The raw reading goes to the listener before the -1 filter, so it sees every event.
		float value = values[0];
		try {
			listener.onLightSensorChanged(value);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (value == -1) {// 过滤掉-1.0
			return;
		}

		if (debug) {
			Log.d("mapView", "light:" + Arrays.toString(values) + ",filter:"
					+ value);
		}

		// 获得最新的类型
		int lightTypeNew = getDarkType(value);

		// A change must hold for 5 seconds: the first differing reading posts a switch, and any
		// later reading with another verdict cancels it. Example: while dark, 30 lux queues light;
		// a 22 lux reading before it fires returns the current dark, which differs, so the switch
		// is cancelled and the style stays dark.
		if (darkSwitch == null) {
			if (styleMode == lightTypeNew) {
				return;
			}
			darkSwitch = new DarkTypeSwitch(lightTypeNew);
			handler.postDelayed(darkSwitch, 5000);
		} else {
			if (darkSwitch.getDarkType2() != lightTypeNew) {
				darkSwitch.cancel();
				darkSwitch = null;
			}
		}
	}

	final class DarkTypeSwitch implements Runnable {
		private LightSensorManager outer;
		private int darkType;
		private boolean cancelled = false;

		public final int getDarkType2() {
			return darkType;
		}

		public DarkTypeSwitch(int darkType) {
			this.outer = LightSensorManager.this;
			this.darkType = darkType;
		}

		@Override
		public final void run() {
			try {
				synchronized (outer) {
					// A switch queued before night fell does nothing once the sensor is disabled.
					if (!cancelled && outer.lightSensorEnabled) {
						outer.setStyleMode(darkType);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared only if still current, so a finished cancelled switch does not erase a newer
			// one.
			synchronized (outer) {
				if (outer.darkSwitch == this) {
					outer.darkSwitch = null;
				}
			}
		}

		public final void cancel() {
			this.cancelled = true;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
			try {
				onLightChanged(event.values);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public interface LightSensorListener {
		public void onLightChanged(boolean becomeDarkEnabled);

		public void onLightSensorChanged(float value);
	}
}
