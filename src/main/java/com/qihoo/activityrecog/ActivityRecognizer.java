/*
 * Runs motion-activity recognition through one shared instance. getInstance builds the Bluetooth,
 * Wi-Fi and location helpers, refreshes the recognizer files in app storage when their version
 * differs, and initializes ActivityRecogLib there. start registers the accelerometer listener, the
 * Bluetooth listener, the Wi-Fi scanner and a one-minute idle timer, and stop undoes them. Each
 * classified sensor window reaches ActivityHistory.addRawActivity, which adjusts the raw type from
 * Bluetooth and location state and smooths it over the last 30 raw types into an activity with a
 * confidence. decideActivity also starts and stops location updates and the magnetometer listener,
 * whose readings give the phone's orientation.
 */
package com.qihoo.activityrecog;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Environment;
import android.util.Log;

import com.norbelix.mobile.lbs.location.device.WifiScanner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import org.json.JSONObject;

public class ActivityRecognizer {
	
	/**
	 * Created when the class loads. getInstance fills its fields and returns this same object to
	 * every caller, whatever Context they pass after setup has finished.
	 */
	private static ActivityRecognizer instance = new ActivityRecognizer();

	/**
	 * Becomes true only once a storage directory was found and ActivityRecogLib.init was called.
	 * Until then every getInstance call rebuilds the helpers and replaces the context.
	 */
	private static boolean initialized = false; // init flag
	/**
	 * Wall-clock millis of the completed initialization; stays 0 until then.
	 */
	private static long startTime = 0;
	
	Context context;					// for getting services
	ActivityListener listener;			// registered event listener
    private SensorManager sensorManager;
    private Sensor accelerometer, magnetometer;
    private WifiScanner wifiScanner;
    private LocationTracker locationTracker;
    NetworkScanner bluetoothMonitor;
    
	boolean debug = false; 				// flag for debug info output
	private boolean locationActive = false; // whether the magnetometer listener is registered
	private Timer idleTimer = null;         // idle timeout timer created by start
    float accelValues[] = null;			// accelerometer values
    float magnetValues[] = null;        // magnet values
    
    // for sensor data sampling
    long lastSampleTime = 0;
    /**
     * Start of the open 5 s sampling window in millis, where 0 means no window is open.
     * SensorEventHandler writes it and IdleTimeoutTask reads it.
     */
    long windowStartTime = 0;
    StringBuilder currentWindow, nextWindow; // nextWindow contains data overlapping with next time window 
    int sampleCount = 0;				// number of samples gained within the current time window
    /**
     * Time the last Bluetooth discovery was started. SensorEventHandler starts discovery at most
     * every 60 s and stops it once a window closes 12 s or more later.
     */
    long lastBluetoothScanTime = 0;
    
	static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

	private boolean frequencyPlace = false;
	
    /**
     * Must stay an instance field, because the inner class takes this recognizer as its owner when
     * it is constructed.
     */
    ActivityHistory history = new ActivityHistory();

    /**
     * Set on bluetoothMonitor in start. Headset state used for recognition is polled from
     * bluetoothMonitor, not taken from these callbacks.
     */
    private NetworkScanner.ScanListener bluetoothListener = new CarBluetoothCallback(this);
    
	// activity change callback
	public interface ActivityListener {
		/**
		 * Callers in this package pass two entries: the smoothed activity first, then the raw
		 * window type with confidence 30.
		 */
		void onActivitiesChanged(List acts);
	}

	public static long getStartTime() {
		return startTime;
	}

	/**
	 * When the storage directory comes back null or empty, this returns before initialized is set.
	 * The next call then repeats all setup, including the resource check and the copying of files.
	 */
	public static ActivityRecognizer getInstance(Context context) {
		if (!initialized) {
			instance.context = context;
			instance.bluetoothMonitor = new NetworkScanner(context);
			instance.wifiScanner = new WifiScanner(context);
			instance.locationTracker = new LocationTracker(context);

			// extract recognizer and version
			if (instance.needsResourceUpdate()) {
				String dir = getStorageDir(instance.context);
				copyResourceToDir("recognizer.dat", dir);
				copyResourceToDir("recognizer.ver", dir);
			}

			// init resources needed by activity recognition
			instance.sensorManager = (SensorManager) instance.context.getSystemService(Context.SENSOR_SERVICE);

			if (instance.debug) {
				List<Sensor> allSensors = instance.sensorManager.getSensorList(Sensor.TYPE_ALL);
				for (int i=0; i<allSensors.size(); i++) {
				}
			}
			// Either sensor may be null on a device that lacks it; start and decideActivity check
			// for null before registering.
			instance.accelerometer = instance.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			instance.magnetometer = instance.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			// Without a directory the instance is returned with its sensors resolved but
			// uninitialized.
			String dir = getStorageDir(instance.context);
			if (dir == null || dir.isEmpty()) {
				return instance;
			}

			ActivityRecogLib.init(dir);
			initialized = true;
			startTime = System.currentTimeMillis();
		}
		
		return instance;
	}

	// append a finished time window and its classification to the daily log
	static void logActivityChange(ActivityRecognizer recognizer, long windowStart, int currentType, int oldRawType, int newRawType, String windowData) {
		String newRawTypeStr = QMotionActivity.getActivityName(newRawType);
		String oldRawTypeStr = QMotionActivity.getActivityName(oldRawType);
		String currentStateStr = QMotionActivity.getActivityName(currentType);
		try {
			String path = getStorageDir(recognizer.context) + "/log/";
			File file = new File(path, getLogFileName());
			file.getParentFile().mkdirs();
			String timePrefix = "[" + timeFormat.format(new Date()) + "] ";
			String log = timePrefix + "Activity:" + currentStateStr + "[" + oldRawTypeStr + "->" + newRawTypeStr + "]\n";
			FileWriter fileWriter = new FileWriter(file, true);
			fileWriter.append("---------------------------------------------------\n");
			fileWriter.append(log);
			fileWriter.append("---------------------------------------------------\n");
			fileWriter.append(windowData);
			fileWriter.append("===================================================\n");
			fileWriter.flush();
			fileWriter.close();
		} catch (Exception e) {
		}
	}
	
	// extract a packaged resource into the given directory
	private static void copyResourceToDir(String name, String dir) {
		InputStream in = null;
		OutputStream out = null;
		File file = new File(dir, name);
		try {
			in = ActivityRecognizer.class.getResourceAsStream(name);
			file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			
			byte[] buf = new byte[1024];
			int len;
			while ((len=in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			out.flush();
		} catch (Exception e) {
			// The file is closed before it is deleted so its handle is released.
			try { if (out != null) out.close(); } catch (IOException ignored) {}
			file.delete();
		} finally {
			try { if (in != null) in.close(); } catch (IOException ignored) {}
			try { if (out != null) out.close(); } catch (IOException ignored) {}
		}
	}
	
	/**
	 * Uses the app's external files directory when external storage is mounted, otherwise the
	 * internal one. A mounted state with no external directory, or any exception, yields null
	 * rather than the other directory.
	 */
	private static String getStorageDir(Context context) {
		String dir = null;
		try {
			// write to external storage if available
			String storageState = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(storageState)) {
				File externalDir = context.getExternalFilesDir(null);
				if (externalDir != null) {
					return externalDir.getPath();
				}
			} else {
				File internalDir = context.getFilesDir();
				if (internalDir != null) {
					return internalDir.getPath();
				}
			}
		} catch (Exception e) {
		}
		
		return dir;
	}

	/**
	 * Converts pitch and roll from radians to whole degrees. For example, a pitch of -1.57 rad
	 * gives (int)-89.95 = -89, which counts as vertical. Until both sensors have reported, the
	 * array stays zero, so pitch and roll are 0 and the result is false.
	 */
	private boolean isPhoneVertical() {
		float r[] = new float[3];
		getDeviceOrientation(r);
		int pitch = (int) (r[1] * 180 / Math.PI);
		int roll = (int) (r[2] * 180 / Math.PI);

		if (debug) {
			logMessage("pitch:" + pitch + ", roll:" + roll);
		}

		if (pitch >= -125 && pitch <= -55) {
			return true;
		} else if (Math.abs(roll) > 65 && Math.abs(roll) < 115) {
			return true;
		}

		return false;
	}
	
	// check if resources (recognizer, version) in the resource directory needs to be updated
	private boolean needsResourceUpdate() {
		boolean update = true;
		
		do {
			String versionPath = getStorageDir(context);
			File dataFile = new File(versionPath, "recognizer.dat");
			File versionFile = new File(versionPath, "recognizer.ver");
			
			if (!dataFile.exists() || !versionFile.exists()) {
				break;
			}
			
			// compare the local version with the packaged one
			String localVersion = null;
			String packagedVersion = null;
			try {
				BufferedReader reader = new BufferedReader(new FileReader(versionFile));
				localVersion = reader.readLine();
				reader.close();

				InputStream inputStream = ActivityRecognizer.class.getResourceAsStream("recognizer.ver");
				BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
				packagedVersion = br.readLine();
				br.close();

				if (localVersion != null && localVersion.equals(packagedVersion)) {
					update = false;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} while (false);
		
		return update;
	}
	
	/**
	 * Named from today's date in yyyy-MM-dd form, so all log writes from one day go to the same
	 * file.
	 */
	static String getLogFileName() {
		Date curDate = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String time = format.format(curDate);
		String name = "sensor-" + time + ".csv";
		return name;
	}

	/* start the activity recognizer
	 *  with the given activity listener
	 *
	 */
    public final void start(ActivityListener listener) {
		this.listener = listener;
		
		if (accelerometer != null) {
			sensorManager.registerListener(sensorListener,
					accelerometer, SensorManager.SENSOR_DELAY_UI);
		}

		bluetoothMonitor.register();
		bluetoothMonitor.setListener(bluetoothListener);

		wifiScanner.start();

		Timer timer = new Timer();
		idleTimer = timer;
		timer.schedule(new IdleTimeoutTask(this), 60000, 60000);
	}

	/**
	 * Replaces the smoothed activity from outside without touching the raw history. A result of
	 * the same type is ignored by updateLastActivity.
	 */
	public final void pushActivity(QMotionActivity mA) {
		this.history.updateLastActivity(mA);
	}

	/**
	 * Fills the array with azimuth, pitch and roll in radians. It leaves the array untouched when
	 * either sensor has not reported yet or no rotation matrix can be computed.
	 */
	public final void getDeviceOrientation(float[] orientation) {
		if (accelValues == null || magnetValues == null)
			return;

		float rMatrix[] = new float[9];
		float iRes[] = new float[9];
		if (SensorManager.getRotationMatrix(rMatrix, iRes, accelValues, magnetValues)) {
			SensorManager.getOrientation(rMatrix, orientation);
		}
	}

	/* stop the activity recognizer
     *
     */
	public final void stop() {
		bluetoothMonitor.unregister();

		wifiScanner.stop();

		// Unregistering sensorListener removes it from both sensors, so locationActive is reset to
		// match.
		sensorManager.unregisterListener(sensorListener);
		locationActive = false;

		if (idleTimer != null) {
			idleTimer.cancel();
			idleTimer = null;
		}
	}

	/**
	 * Opens, appends one time-stamped line to and closes today's log file on each call. Every
	 * error is swallowed.
	 */
	public final void logMessage(String msg) {
		try {
			String path = getStorageDir(context) + "/log/";
			File file = new File(path, getLogFileName());
			file.getParentFile().mkdirs();
			FileWriter fileWriter = new FileWriter(file, true);
			String timeprefix = "[" + timeFormat.format(new Date()) + "] ";
			fileWriter.append(timeprefix + msg + "\n");
			fileWriter.flush();
			fileWriter.close();
		} catch (Exception e) {
		}
	}

	// turn on/off debug info
	public final void setDebug(boolean enable) {
		debug = enable; 
	}

	/**
	 * decideActivity reads locationTracker.isActive() to decide whether a vertical phone may yield
	 * activity 6.
	 */
	public final void setLocationEnabled(boolean enabled) {
		if (locationTracker != null) {
			locationTracker.setActive(enabled);
		}
	}
	
	/**
	 * When set, decideActivity does not request location updates for a raw driving type.
	 */
	public final void setFrequencyPlace(boolean isFrequencyPlace) {
		this.frequencyPlace = isFrequencyPlace;
		if (debug) {
			logMessage("Frequency place: " + isFrequencyPlace);
		}
	}
	
	// check if the debug output is enabled
	public final boolean isDebug() {
		return debug;
	}

	public final boolean isBluetoothConnected() {
		return bluetoothMonitor.isHeadsetConnected();
	}

	public final String getBluetoothDeviceName() {
		return bluetoothMonitor.getBondedDeviceNames();
	}

	public final JSONObject getBluetoothStatus() {
		return bluetoothMonitor.toJson();
	}

	/**
	 * Keeps the last 30 raw window types, with the oldest at index 0 and the newest at 29,
	 * together with the current smoothed activity. state stays 0 until the first change to
	 * driving, walking or unknown.
	 */
	final class ActivityHistory {
		private ActivityRecognizer owner;

		private int[] rawHistory = new int[30]; // history of last 30 raw types
		private QMotionActivity lastActivity = new QMotionActivity();
		private int state = 0; // 1 after a driving activity, 2 after a walking or unknown one

		
		ActivityHistory() {
			owner = ActivityRecognizer.this;
			
			lastActivity = new QMotionActivity();
			for (int i=0; i<rawHistory.length; i++) {
				rawHistory[i] = 0;
			}
		}
		
		/**
		 * Returns a new object, so calling setLocation on the result leaves the stored activity
		 * unchanged.
		 */
		public final QMotionActivity getLastActivity() {
	    	QMotionActivity ret = new QMotionActivity(lastActivity.getType(), lastActivity.getConfidence(), lastActivity.getTime(), lastActivity.getLocation());

			return ret;
		}

		/**
		 * Adjusts the raw type before deciding. A connected headset with Bluetooth on forces
		 * driving. A driving result right after Other becomes Other when classifyMotion() is 5.
		 * When classifyMotion() is 1, any type other than driving becomes Other. The adjusted type
		 * is the one decided on and stored.
		 */
		public final void addRawActivity(int rawType, long time) {

			// This block only writes a debug line.
			if (owner.bluetoothMonitor != null &&
					owner.bluetoothMonitor.isBluetoothEnabled() &&
					owner.bluetoothMonitor.getRecentPhoneCount() > 12) {
				if (owner.debug) {
					Log.d("ActivityRecognition", "Phone Bluetooth count = " + owner.bluetoothMonitor.getRecentPhoneCount());
				}
			}

			if (owner.bluetoothMonitor != null &&
					owner.bluetoothMonitor.isBluetoothEnabled() &&
					owner.bluetoothMonitor.isHeadsetConnected()) {
				rawType = QMotionActivity.kActivityDriving;
			}

			if (lastActivity.getType() == QMotionActivity.kActivityOther && rawType == QMotionActivity.kActivityDriving) {
				if (owner.locationTracker.classifyMotion() == 5) {
					if (owner.debug) {
						owner.logMessage("adjust raw activity type by location status");
					}
					rawType = QMotionActivity.kActivityOther;
				}
			}
			
			if (owner.locationTracker.classifyMotion() == 1) {
				if (rawType != QMotionActivity.kActivityDriving) {
					rawType = QMotionActivity.kActivityOther;
				}
			}
			
			// This runs before the shift below, so the stability count in decideActivity sees only
			// earlier windows.
			QMotionActivity nextActivity = decideActivity(rawType, time);
			// Only a change of type replaces lastActivity. A same-type result with a new
			// confidence or location is dropped.
			if (nextActivity.getType() != lastActivity.getType()) {
				updateLastActivity(nextActivity);
			}
			
			// update activity history
			for (int i = 0; i<29; i++) {
				rawHistory[i] = rawHistory[i+1];
			}
			rawHistory[29] = rawType;
		}
		
		/**
		 * Builds and returns a new activity but does not store it. Its side effects are requests
		 * for location updates and the registering or unregistering of the magnetometer.
		 */
		private QMotionActivity decideActivity(int rawType, long time) {
			int act;
			int confidence;
			boolean isStable = true; // if the returned result is stable 
			
			int lastType = lastActivity.getType();
			
			// number of equal raw results needed before the result counts as stable
			int minStableCount = 4;
			// For example, a last activity of Driving with a raw Still needs 10 matching earlier
			// windows, which is about 50 s of 5 s windows. A last activity of Unknown with a raw
			// Walking needs 3.
			if ((lastType == QMotionActivity.kActivityUnknown) && (rawType != QMotionActivity.kActivityDriving)) {
				minStableCount = 3;
			} else if ((rawType == QMotionActivity.kActivityWalking && lastType != QMotionActivity.kActivityDriving) ||
					(lastType == QMotionActivity.kActivityWalking && rawType != QMotionActivity.kActivityDriving)
					) {
				minStableCount = 4;
			} else if (rawType == QMotionActivity.kActivityStill && lastType == QMotionActivity.kActivityDriving) {
				minStableCount = 10;
			} else {
				minStableCount = 5;
			}

			// check if it's stable
			int stableCount = 0;
			// Counts backwards from the newest entry and stops at the first mismatch. stableCount
			// is therefore the length of the current run, capped at minStableCount, and isStable
			// stays true only when all the checked entries match.
			for (int i=0; i<minStableCount; i++) {
				int pos = rawHistory.length - 1 - i;
				if (rawHistory[pos] != rawType) {
					isStable = false;
					break;
				} else {
					stableCount++;
				}
			}
			
			// The result is 0 with confidence 30, unless the last type appears among entries 19 to
			// 29. Other is also kept whenever classifyMotion() is not 1.
			if (!isStable) {
				// keep the last activity while it still shows up in the last 11 raw results
				confidence = 30;
				act = 0;
				for (int i = 0; i <= 10; i++) {
					int pos = rawHistory.length - 1 - i;
					if (rawHistory[pos] == lastActivity.getType()) {
						act = lastActivity.getType();
						break;
					}
				}

				if (lastActivity.getType() == QMotionActivity.kActivityOther && owner.locationTracker.classifyMotion() != 1) {
					act = lastActivity.getType();
				}
			} else if ((rawType == QMotionActivity.kActivityDriving) && (rawType != lastActivity.getType())) {
				int motionStatus = owner.locationTracker.classifyMotion();
				if (motionStatus == 1) {
					if (owner.locationTracker.isActive() && owner.isPhoneVertical()) {
						act = 6;
					} else {
						act = 15;
					}
					confidence = 75;
				} else if (motionStatus != 5) {
					confidence = motionStatus == 2 ? 60 : 50;
					isStable = false;
					act = 15;
				} else {
					act = 15;
					confidence = 70;
				}
			} else if ((rawType == QMotionActivity.kActivityWalking) && (lastActivity.getType() == QMotionActivity.kActivityDriving)) {
				if (owner.locationTracker.classifyMotion() == 1) {
					act = 6;
					confidence = 70;
				} else {
					act = 3;
					confidence = 75;
				}
			} else {
				confidence = 80;
				act = rawType;
			}
				
			// If not stable for a long time, set the activity to unknown
			if (System.currentTimeMillis() > time + 600000L) {
				act = 0;
			}

			if (!isStable && rawType != lastActivity.getType()) {
				if (rawType == QMotionActivity.kActivityDriving || (rawType == QMotionActivity.kActivityWalking && state == 1)) {
					// With minStableCount 5, a request can fire at stableCount 1 (after a recent
					// disconnect), 3 or 5, and the last two only if the fix is older than 90 s.
					// stableCount equals minStableCount here only when the driving branch above
					// cleared isStable.
					boolean requestLocation =
							(stableCount == 1 && owner.bluetoothMonitor != null && owner.bluetoothMonitor.wasRecentlyDisconnected())
							|| (stableCount == minStableCount/2 + 1 && owner.locationTracker.isLocationStale(90000))
							|| (stableCount == minStableCount && owner.locationTracker.isLocationStale(90000));
					// While frequencyPlace is set, driving skips the request, but walking in state
					// 1 still requests updates.
					if (requestLocation && !(rawType == QMotionActivity.kActivityDriving && owner.frequencyPlace)) {
						owner.locationTracker.startUpdates();
						if (owner.debug) {
							owner.logMessage("requestLocation(), stableCount = " + stableCount);
						}
					}
				}
				// With integer division this fires at stableCount 2 when minStableCount is 5. It
				// only writes a debug line.
				if (stableCount == minStableCount/2 &&
						((rawType == QMotionActivity.kActivityWalking && state == 1) ||
						ApRecord.isAppInForeground(owner.context))) {
					if (owner.debug) {
						owner.logMessage("Start beacon scanning.");
					}
				}
				
				// locationActive makes registration happen once per unstable driving stretch. It
				// also lets the stable branch below remove only the magnetometer and keep the
				// accelerometer.
				if (!owner.locationActive && rawType == QMotionActivity.kActivityDriving) {
					if (owner.magnetometer != null) {
						owner.sensorManager.registerListener(owner.sensorListener,
								owner.magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
						owner.locationActive = true;
					}
				}
			}
			

			// Requires at least half the run, using integer division: 2 of 5, 1 of 3, 5 of 10. It
			// overrides the result to 6 with confidence 90.
			if (owner.bluetoothMonitor != null && rawType == QMotionActivity.kActivityDriving
					&& stableCount >= minStableCount/2
					&& owner.bluetoothMonitor.isBluetoothEnabled()
					&& owner.bluetoothMonitor.hasRecentBondedMatch()) {
				if (owner.debug) {
					owner.logMessage("Near paired car bluetooth");
				}
				act = 6;
				isStable = true;
				confidence = 90;
			}

			// This applies to any raw type with a run longer than 1. It overrides every earlier
			// choice to 6 with confidence 95.
			if (owner.bluetoothMonitor != null && stableCount > 1 && owner.bluetoothMonitor.isBluetoothEnabled()
					&& owner.bluetoothMonitor.isHeadsetConnected()) {
				confidence = 95;
				act = 6;
				isStable = true;
			}

			// The run must be longer than half: with minStableCount 5, a stableCount of 3 or 4
			// qualifies.
			if (!isStable && rawType == QMotionActivity.kActivityDriving && owner.locationTracker.classifyMotion() == 1) {
				if (stableCount > minStableCount/2) {
					if (owner.locationTracker.isActive() && owner.isPhoneVertical())
						act = 6;
					else if (state == 1)
						act = 6;
					else
						act = 15;
					isStable = true;
					confidence = 80;
				}
			}
			// Walking after driving uses minStableCount 5, so apart from a recent disconnect only
			// stableCount 4 passes the check for more than 3. A stableCount of 5 would already be
			// stable.
			if (!isStable && rawType == QMotionActivity.kActivityWalking && (owner.locationTracker.classifyMotion() == 2)) {
				if (owner.bluetoothMonitor != null && owner.bluetoothMonitor.wasRecentlyDisconnected()) {
					isStable = true;
					act = 3;
					confidence = 90;
				}
				else if (stableCount > minStableCount / 2 + 1) {
					isStable = true;
					act = 3;
					if (owner.bluetoothMonitor != null && owner.bluetoothMonitor.isFrequentlyNearby()) {
						confidence = 85;
					} else {
						confidence = 75;
					}
				}
			}
			
			// Updates stop once a result is stable, or when the tracker reports that its startup
			// has expired.
			if (isStable || owner.locationTracker.isStartupExpired()) {
				owner.locationTracker.stopUpdates();
				if (owner.debug) {
					owner.logMessage("removeUpdates()isStable=" + isStable);
				}
			}

			if (isStable && owner.locationActive) {
				if (owner.magnetometer != null) {
					owner.sensorManager.unregisterListener(owner.sensorListener, owner.magnetometer);
					owner.locationActive = false;
				}
			}
			
			if (owner.debug) {
				owner.logMessage("Activity: " + act + " rawType: " + rawType + " confidence: " + confidence);
			}
			// The location is attached only when classifyMotion() is neither 0 nor 5.
			QMotionActivity currentAct = new QMotionActivity(act, confidence, time);
			if (owner.locationTracker.classifyMotion() != 0 && owner.locationTracker.classifyMotion() != 5) {
				currentAct.setLocation(owner.locationTracker.getLastGpsLocation());
				if (currentAct.getLocation() != null) {
					// An unconfirmed walking stores a possible walking start; the first stable new
					// walking then takes its location.
					if (!isStable && rawType == QMotionActivity.kActivityWalking) {
						boolean logWalk = WalkLocationMatcher.recordWalkStart(currentAct);
						if (owner.debug && logWalk) owner.logMessage("Record walking start.");
					}
					else if (isStable && act == 3 && act != lastActivity.getType()) {
						boolean matchWalk = WalkLocationMatcher.estimateWalkStart(currentAct);
						if (owner.debug &&matchWalk) {
							owner.logMessage("Estimate walking start.");
						}
					}
				 	if (owner.debug) {
						 Location loc = currentAct.getLocation();
						 owner.logMessage("Set Location, longitude: " + loc.getLongitude() + ", latitude: " + loc.getLatitude()
						 	+ ", speed: " + loc.getSpeed() + ", bearing: " + loc.getBearing() + ", accuracy: " + loc.getAccuracy());
				 	}
				}
			}

			return currentAct;
		}
			
		/**
		 * Types other than driving, walking and unknown replace the activity but keep the previous
		 * state. The early return also discards a same-type update.
		 */
		public final void updateLastActivity(QMotionActivity nextActivity) {
			if (nextActivity.getType() == lastActivity.getType()) {
				return;
			}
			
			if (nextActivity.getType() == QMotionActivity.kActivityDriving) {
				state = 1;
			} else if (nextActivity.getType() == QMotionActivity.kActivityWalking || nextActivity.getType() == QMotionActivity.kActivityUnknown) {
				state = 2;
			}

			lastActivity = nextActivity;
		}

		/**
		 * Returns the newest raw type, which is 0 before any window has been recorded.
		 */
		public final int getLastRawType() {
			return this.rawHistory[29];
		}
	}


	/**
	 * Uses one static slot for a pending walking start. For example, with a start recorded at time
	 * t, a confirmed walk stamped t+15 s takes that location and clears the slot, while one
	 * stamped t+22 s does not.
	 */
	final static class WalkLocationMatcher {
		private static QMotionActivity lastWalkActivity = null;

		// remember the activity as a walking start if its location is fresh
		static boolean recordWalkStart(QMotionActivity activity) {
			long curTime = System.currentTimeMillis();
			// clean up expired start walk
			if (lastWalkActivity != null && (curTime - lastWalkActivity.getTime()) > 25000) {
				lastWalkActivity = null;
			}
			Location loc = activity.getLocation();
			// Only a fix at most 5 s old is accepted, and only when the slot is empty, so an
			// earlier pending start is never replaced.
			if (loc != null && lastWalkActivity == null && (curTime - loc.getTime()) <= 5000) {
				lastWalkActivity = activity;
				return true;
			}
			return false;
		}

		// give the activity the location of a recent walking start
		static boolean estimateWalkStart(QMotionActivity activity) {
			if (activity.getType() == QMotionActivity.kActivityWalking && lastWalkActivity != null && (activity.getTime() - lastWalkActivity.getTime()) <= 20000) {
				activity.setLocation(lastWalkActivity.getLocation());
				lastWalkActivity = null;
				return true;
			}
			return false;
		}
	}

	
	// callback registered for SensorManager
	private SensorEventListener sensorListener = new SensorEventHandler(this);
}
