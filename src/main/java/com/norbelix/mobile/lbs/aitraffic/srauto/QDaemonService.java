/*
 * Keeps a background service running that starts a motion and place recognition SDK through
 * QHLocationManager, saves the latest detected activity type in shared preferences and
 * rebroadcasts activity and place updates inside the app's own package. When the screen turns off,
 * a check is scheduled 15 seconds later. A driving result may then open the traffic screen through
 * a deep link, but only if checkTrafficValid passes all of its gates. Each start request carries a
 * source tag in SERVICE_SRC_VALUE, which decides whether the foreground notification is shown and
 * whether it is dropped again 5 seconds later. Receivers, sensor listeners and the SR service are
 * set up in onCreate and torn down in onDestroy.
 */
package com.norbelix.mobile.lbs.aitraffic.srauto;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;

import com.drarivio.sdk.core.helper.ActivityHelper;
import com.drarivio.sdk.core.service.KeepAliveService;
import com.qihoo.activityrecog.QDetectedResult;
import com.qihoo.activityrecog.QFavoritePlace;
import com.qihoo.activityrecog.QMotionActivity;
import com.qihoo.activityrecog.QUserPlace;
import com.qihoo.activityrecog.QUserProfile;
import com.qihoo.srautosdk.QSRAutoHistory;
import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.activity.QTrafficActivity;
import com.norbelix.mobile.lbs.aitraffic.manager.QLockScreenTrafficManager;
import com.norbelix.mobile.lbs.aitraffic.utils.AuthUtils;
import com.norbelix.mobile.lbs.aitraffic.utils.NotificationUtils;
import com.norbelix.mobile.lbs.aitraffic.utils.SocketLock;
import com.norbelix.mobile.lbs.aitraffic.utils.SoundUtils;
import com.norbelix.mobile.lbs.location.QHLocationManager;
import com.norbelix.mobile.lbs.location.QHSRClientOption;
import com.norbelix.mobile.lbs.sharedpreference.SharedPreferenceUtils;
import com.norbelix.mobile.lbs.utils.AppDevUtils;
import com.norbelix.mobile.lbs.utils.IOUtils;
import com.norbelix.mobile.lbs.utils.StringUtils;
import com.norbelix.mobile.lbs.utils.SystemUtils;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QDaemonService extends KeepAliveService{
	
	public static final String Tag = "QDaemonService";
	
	/**
	 * Keys into the shared preferences held by QLockScreenTrafficManager. In checkTrafficValid,
	 * APP_AUTO_DRIVE defaults to on, and the work begin and end keys default to 7:00 and 20:00.
	 */
	public static final String APP_AUTO_DRIVE = "APP_AUTO_DRIVE";
	public static final String APP_AUTO_HOME = "APP_AUTO_HM";
	public static final String APP_AUTO_COMPANY = "APP_AUTO_CPY";
	public static final String APP_AUTO_WORK_BEGIN = "APP_AUTO_WORK_BEGIN";
	public static final String APP_AUTO_WORK_END = "APP_AUTO_WORK_END";
	public static final String APP_EXIT_TIME = "APP_EXIT_TIME";
	public static final String APP_NAVI_ARRIVED = "APP_NAVI_ARRIVED";
	/**
	 * Action that SRAutoParamReceiver answers by restarting the service, which rebuilds the SR
	 * options so a changed GPS preference reaches the need_gps extra.
	 */
	public static final String SRAUTO_ACTION_PARAM_GPS_CHANGED = "com.norbelix.mobile.lbs.aitraffic.param_gps_changed";
	
	
	/**
	 * APP_LATEST_DRIVING holds the wall-clock millis of the last driving activity and
	 * APP_CURR_ACTIVITY holds the last activity type; isLatestDriving reads both.
	 */
	public static final String APP_LATEST_DRIVING = "APP_LATEST_DRIVING";
	public static final String APP_DRIVING_USEGPS = "APP_DRIVING_USEGPS";
	public static final String APP_DRIVINGMODE_ENABLE = "APP_DRIVINGMODE_ENABLE";
	public static final String APP_CURR_ACTIVITY = "APP_CURR_ACTIVITY";
	public static final String USER_JOIN_TIYANJIHUA = "USER_JOIN_TIYANJIHUA";
	
	
	/**
	 * Action and extra key for the broadcast sent on every activity update; the extra carries the
	 * QMotionActivity as a Parcelable.
	 */
	public static final String ACTIVITY_STATE = "com.norbelix.mobile.lbs.aitraffic.activity_state";
	public static final String ACTIVITY_UPDATE = "com.norbelix.mobile.lbs.aitraffic.ACTIVITY_STATE_UPDATE";
	
	/**
	 * Action and extra key for the broadcast sent on every user-place update, carrying the
	 * QUserPlace as a Parcelable.
	 */
	public static final String USER_PLACE = "com.norbelix.mobile.lbs.aitraffic.user_place";
	public static final String USER_PLACE_UPDATE = "com.norbelix.mobile.lbs.aitraffic.USER_PLACE_UPDATE";
	
	/**
	 * Suffixes appended to the package name to form the notification click actions;
	 * NotifyBroadcastReceiver strips the package prefix off again before switching on them.
	 */
	public static final String NOTIFY_CLICK_ACTION_DM_READY = ".cl_noticepush_dm_ready";
	public static final String NOTIFY_CLICK_ACTION_DM_RUNNING = ".cl_noticepush_dm_running";
	public static final String NOTIFY_CLICK_ACTION_DM_PARKED = ".cl_noticepush_dm_parked";
	public static final String NOTIFY_CLICK_ACTION_DM_CLOSE = ".cl_noticepush_dm_close";
	
	private static final String TAG_CHANNEL_NAME_DRIVING_MODE = "智能驾驶助手";
	/**
	 * Suffix passed as the notification channel id. The channel name constant is also used as the
	 * notification sub text on devices that AppDevUtils reports as Xiaomi.
	 */
	private static final String TAG_CHANNEL_ID_DRIVING_MODE = ".driving_mode";
	
	/**
	 * Sent 5 seconds after a visible start; it restarts the service with the hide source so the
	 * notification can be removed.
	 */
	private final int MSG_NOTIFY_HIDE = 10;
	/**
	 * Source tags sent in SERVICE_SRC_VALUE. Self is used for restarts after task removal, destroy
	 * or a GPS change; hide is used for the delayed notification removal; off is used for screen
	 * on and off events.
	 */
	private String SERVICE_START_SRC_SELF = "100";
	private String SERVICE_START_SRC_HIDE = "101";
	private String SERVICE_START_SRC_OFF = "102";
	
	/**
	 * Notification types, each also used as the foreground notification id. getClickIntent maps
	 * running and parked to their own click actions and every other value to ready.
	 */
	private int DRIVING_MODE_REDAY = 10000;
	private int DRIVING_MODE_RUNNING = 10001;
	private int DRIVING_MODE_PARKED = 10002;
	private int DRIVING_MODE_DISMISS = 10003;
	
	public static final String SERVICE_SRC_PROCESS = "com.norbelix.mobile.lbs.aitraffic.service_src_process";
	public static final String SERVICE_SRC_VALUE = "com.norbelix.mobile.lbs.aitraffic.service_src_value";
	
	/**
	 * Posted 15 seconds after the screen turns off to try launching the traffic activity;
	 * screen-on and user-present events cancel it.
	 */
	private final int MSG_LAUCHER_CHECK = 1;
	/**
	 * True from onScreenOff until the next screen-on or user-present event. checkTrafficValid
	 * refuses to launch while it is false, and onDestroy reads it on Android O and later.
	 */
	private boolean mIsScreenOff = false;
	private boolean APP_DEBUG = false;
	/**
	 * Latest capacity reported by QBatteryListener. It starts at 1.0, so the 0.2 battery gate
	 * passes until the first reading arrives.
	 */
	private float mBatteryPercent = 1.0f;
	/***context***/
	private Context mContext;
	/**
	 * music player
	 */
	private SoundUtils mSoundPlayer = null;
	/**
	 * Latest result from the SR listener. A parked-car place clears it, which blocks launches
	 * until another activity arrives; parkResult keeps that place.
	 */
	private QDetectedResult motionResult;
	private QDetectedResult parkResult;
	// motion type that triggers launching the traffic activity (driving)
	private int mLaunchCond = 6;
	
	/**
	 * Handles MSG_NOTIFY_HIDE. Any exception is caught and printed so a failed restart does not
	 * escape the handler.
	 */
	protected Handler mInnerHandler = new Handler() {
		@Override
		@RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
		public void handleMessage(Message msg) {
			try {
				if (msg.what == MSG_NOTIFY_HIDE) {
					
					restartService(SERVICE_START_SRC_HIDE);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};
	
	/**
	 * 近距离传感器
	 */
	QProximityListener proximityListener = null;
	/**
	 * Last distance reported by the proximity callback; checkTrafficValid uses
	 * proximityListener.isNearScreen rather than this value.
	 */
	private float mProximityDist = -1.0f;
	/**
	 * 耗电情况
	 */
	QBatteryListener batteryListener = null;
	/**
	 * 屏感器
	 */
	QScreenListener screenListener = null;

	/**
	 * Runs the delayed launch attempt queued by onScreenOff on the thread that created the
	 * service.
	 */
	@SuppressLint("HandlerLeak")
	private Handler launchActivityHandler = new Handler() {
		@RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == MSG_LAUCHER_CHECK) {
					IOUtils.log(Tag, "-------------- try launch activity:");
					launchTrafficActivity(mContext);
					
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};
	
	/**
	 * Each receiver is created and registered in registerReceiver and unregistered and nulled in
	 * unregisterReceiver; the null checks keep a repeated call from registering twice.
	 */
	private ActivityReceiver mActivitykReceiver = null;
	private NotifyBroadcastReceiver mNotifyReceiver = null;
	private DrivingKeepSilentReceiver mKeepSilentReceiver = null;
	private SRAutoParamReceiver mSRAutoParamReceiver = null;
	
	private QHLocationManager locationManager;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		try {
			// The application context is used for receiver registration and system services, so
			// unregisterReceiver must go through this same context.
			mContext = this.getApplicationContext();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		mSoundPlayer = new SoundUtils(mContext);
		try {
			// The debug flag must be read before IOUtils is configured and before registerReceiver
			// starts the SR service, because startSRService copies APP_DEBUG into the SR options.
			SharedPreferenceUtils sharedPref = QLockScreenTrafficManager.getInstance().getSharedPref();
			APP_DEBUG = sharedPref.getBoolean("APP_DEBUG", APP_DEBUG);
		} catch (Exception ex){
			ex.printStackTrace();
		}
		IOUtils.setDebug(APP_DEBUG);
		IOUtils.init(mContext, "QDaemonService");
		IOUtils.log(Tag, "onCreate:");
		
		//注册结果回调
		registerReceiver();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		try {
			// A missing extra yields -1, which matches neither off nor hide and so takes the
			// show-then-hide path. A null intent or one without extras throws, the exception is
			// caught, and nothing is shown.
			String src = intent.getExtras().getString(SERVICE_SRC_VALUE, "-1");
			IOUtils.log(Tag, String.format("=====>onStartCommand:%d,%d,from:%s", flags, startId, src));
			// Off source shows the ready notification and leaves it up. Any source other than hide
			// shows it and schedules its removal 5 seconds later. Hide does nothing here, because
			// restartService itself calls stopForeground.
			if (src.equalsIgnoreCase(SERVICE_START_SRC_OFF)) {
				//屏幕灭后提示
				showNotify(DRIVING_MODE_REDAY);
			} else if (!src.equalsIgnoreCase(SERVICE_START_SRC_HIDE)) {
				//App内进入或重启
				showNotify(DRIVING_MODE_REDAY);
				// Removing first keeps only one hide pending, so each new start moves the deadline
				// to 5 seconds after the latest start.
				mInnerHandler.removeMessages(MSG_NOTIFY_HIDE);
				mInnerHandler.sendEmptyMessageDelayed(MSG_NOTIFY_HIDE,
						5000L);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		// Redelivery hands the last start intent back after the process is killed, so its source
		// tag is seen again.
		return START_REDELIVER_INTENT;
	}
	
	/**
	 * 被手动移除时调用,我们要做什么事情
	 */
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		IOUtils.log(Tag, "onTaskRemoved:");
		
		// A close that falls within the driving window records the current time as the
		// forced-close time through the manager.
		if (isLatestDriving()) {
			long exitTime = StringUtils.getCurrentTime();
			IOUtils.log(Tag, String.format("-->updated closed  stamp: %d", exitTime));
			QLockScreenTrafficManager.getInstance().updateForceCloseTime(exitTime);
		}
	    // With driving mode enabled, versions before Android O restart the service on their own;
	    // with it disabled, the SR service is stopped.
	    if (QLockScreenTrafficManager.getInstance().isDrivingmodeEnabled()) {
	    	if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                restartService(SERVICE_START_SRC_SELF);
	        }
        } else {
            try {
                locationManager.stopSRService();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		IOUtils.log(Tag, "onDestroy:");
		
		// Same split as onTaskRemoved. On Android O and later with the screen off, DummyHelper is
		// started instead of restarting the service.
		if (QLockScreenTrafficManager.getInstance().isDrivingmodeEnabled()) {
			if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
				restartService(SERVICE_START_SRC_SELF);
				// Returning here skips unregisterReceiver below, so it is called first.
				unregisterReceiver();
				return;
			} else {
				//在屏幕灭时杀掉服务,尝试拉起dummy服务
				if (mIsScreenOff) {
					DummyHelper.start(mContext);
				}
			}
        } else {
            try {
                locationManager.stopSRService();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
		
		unregisterReceiver();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Rebuilds and restarts SR, then sends itself a start intent tagged with src, which
	 * onStartCommand turns into the notification behaviour. For the hide source it then leaves the
	 * foreground, but only when the keyguard is not locked.
	 */
	private void restartService(String src) {
		try {
			IOUtils.log(Tag,
					"Bringing service into forground,from: " + src + " OS_Ver:" + android.os.Build.VERSION.SDK_INT);
			
			// Each call creates a fresh QHLocationManager instance and starts SR again, so current
			// preferences such as need_gps are read again.
			startSRService();
			Intent intent = new Intent(QDaemonService.this,
					QDaemonService.class);
			intent.putExtra(SERVICE_SRC_VALUE, src);
			startService(intent);
		} catch (IllegalStateException e) {
			// Android O and later throw IllegalStateException when a background app calls
			// startService; that case only logs.
			Log.d(Tag, String.format("Failed to apply workaround while transitioning into background %s",
					"(is the service already in the background?)"));
		} catch (Exception e){
			IOUtils.log(Tag, StringUtils.getException(e));
		}
		// Example: MSG_NOTIFY_HIDE fires while the phone is unlocked, so isKeyguardLocked is false
		// and stopForeground(true) removes the notification. On the lock screen the notification
		// stays.
		if (src.equalsIgnoreCase(SERVICE_START_SRC_HIDE)) {
			KeyguardManager km = (KeyguardManager) mContext
					.getSystemService(Context.KEYGUARD_SERVICE);
			boolean isKeyguardUp = km.isKeyguardLocked();
			if (!isKeyguardUp) {
				this.stopForeground(true);
				IOUtils.log(Tag, "Bringing service into background");
			}
		}
	}

	/**
	 * Registers the four receivers and the three sensor listeners, then starts SR. A single try
	 * covers all of these steps, so an exception skips every step after it.
	 */
	private void registerReceiver() {
		try {
			if (mActivitykReceiver == null) {
				mActivitykReceiver = new ActivityReceiver();
				IntentFilter filter = new IntentFilter(
						"com.norbelix.mobile.lbs.aitraffic.activity_action");
				mContext.registerReceiver(mActivitykReceiver, filter);
			}

			if (mNotifyReceiver == null) {
				mNotifyReceiver = new NotifyBroadcastReceiver();
				// One receiver instance is registered under four filters, one for each click
				// action.
				IntentFilter filter1 = new IntentFilter(mContext.getPackageName() + NOTIFY_CLICK_ACTION_DM_READY);
				IntentFilter filter2 = new IntentFilter(mContext.getPackageName() + NOTIFY_CLICK_ACTION_DM_RUNNING);
				IntentFilter filter3 = new IntentFilter(mContext.getPackageName() + NOTIFY_CLICK_ACTION_DM_PARKED);
				IntentFilter filter4 = new IntentFilter(mContext.getPackageName() + NOTIFY_CLICK_ACTION_DM_CLOSE);
				mContext.registerReceiver(mNotifyReceiver, filter1);
				mContext.registerReceiver(mNotifyReceiver, filter2);
				mContext.registerReceiver(mNotifyReceiver, filter3);
				mContext.registerReceiver(mNotifyReceiver, filter4);
			}
			
			if (mKeepSilentReceiver == null) {
				mKeepSilentReceiver = new DrivingKeepSilentReceiver();
				IntentFilter filter = new IntentFilter("com.norbelix.mobile.lbs.aitraffic.keepsilent_action");
				mContext.registerReceiver(mKeepSilentReceiver, filter);
			}
			
			if (mSRAutoParamReceiver == null) {
				mSRAutoParamReceiver = new SRAutoParamReceiver();
				IntentFilter filter = new IntentFilter(SRAUTO_ACTION_PARAM_GPS_CHANGED);
				mContext.registerReceiver(mSRAutoParamReceiver, filter);
			}
			
			
			// Each init is guarded by its own null check, so a second call adds no extra listener.
			initBatteryListener();
			initScreenListener();
			initProximityListener();
			
			//启动SR服务
			startSRService();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void unregisterReceiver() {
		try {
			// Listeners are cleared first, then receivers; each reference is nulled so
			// registerReceiver can set it up again.
			clearProximityListener();
			clearBatteryListener();
			clearScreenListener();
			if (mActivitykReceiver != null) {
				mContext.unregisterReceiver(mActivitykReceiver);
				mActivitykReceiver = null;
			}

			if (mNotifyReceiver != null) {
				mContext.unregisterReceiver(mNotifyReceiver);
				mNotifyReceiver = null;
			}
			
			if (mKeepSilentReceiver != null) {
				mContext.unregisterReceiver(mKeepSilentReceiver);
				mKeepSilentReceiver = null;
			}
			
			if (mSRAutoParamReceiver != null) {
				mContext.unregisterReceiver(mSRAutoParamReceiver);
				mSRAutoParamReceiver = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Configures the SR client with activity and place detection on and steps, alarm and
	 * foreground off, then registers the callbacks that feed motionResult, parkResult, the
	 * preferences and the in-app broadcasts.
	 */
	private void startSRService() {
		//initialization
		String szQihooID = QLockScreenTrafficManager.getInstance().getQihooID();
		if (!StringUtils.isEmpty(szQihooID)) {
			QHLocationManager.setQihooID(szQihooID);
		}
		QHLocationManager.setDebug(false);
		QHLocationManager.init(this);
		
		// get service handle obejct
		QHSRClientOption option = new QHSRClientOption();
		option.setSRForeground(false);
		option.setSRDebug(APP_DEBUG);
		option.setSRAlarm(false);
		option.setSRActivity(true);
		option.setSRPlaces(true);
		option.setSRSteps(false);
		
		Map<String, Object > maps = new LinkedHashMap<>();
		// The GPS flag comes from the driving-mode preference and is read only here, so a change
		// takes effect on the next restart.
		maps.put("com.qihoo.srautosdk.need_gps", QLockScreenTrafficManager.getInstance().isDrivingmodeUseGPS());
		
		option.setSRExtras(maps);
		
		// The new instance replaces locationManager; onTaskRemoved and onDestroy stop SR through
		// whichever instance was stored last.
		locationManager = QHLocationManager.makeInstance(this);
		locationManager.startSRService(option);
		
		// start service , and obtain profile data
		locationManager.requestSRUpdates(new QHLocationManager.IQHSRListener() {
			@Override
			public void onReceiveFavaritePlace(QFavoritePlace[] places, boolean success) {
				// get favarite places here
			}
			
			@Override
			public void onReceiveActivity(QMotionActivity activity) {
				// get actvity data here,
				String action = activity.getActivityName();
				IOUtils.log(Tag, String.format("onReceiveActivity %02d-%s [%d]", activity.getType(), action, activity.getConfidence()));
				motionResult = activity;
				SharedPreferenceUtils sharedPref = QLockScreenTrafficManager.getInstance().getSharedPref();
				// Every activity is stored as motionResult, and only the driving type refreshes
				// APP_LATEST_DRIVING.
				int type = activity.getType();
				// Only driving, the default of mLaunchCond, refreshes the latest-driving stamp that
				// isLatestDriving compares against.
				if (type != QMotionActivity.kActivityStill) {
					if (type == QMotionActivity.kActivityDriving) {
						long curTime = System.currentTimeMillis();
						sharedPref.putLong(APP_LATEST_DRIVING, curTime);
					}
				}
				
				// A matching type tries an immediate launch; launchTrafficActivity still runs
				// checkTrafficValid, so nothing opens while the screen is on.
				if (mLaunchCond == type) {
					launchTrafficActivity(mContext);
				}
				// The type is saved after the launch attempt; isLatestDriving treats a saved 6 as
				// driving no matter how old the stamp is.
				sharedPref.putLong(APP_CURR_ACTIVITY, (long)type);
				
				Intent intent = new Intent();
				intent.setAction(ACTIVITY_UPDATE);
				intent.putExtra(ACTIVITY_STATE, (Parcelable)activity);
				// Restricting the broadcast to this package keeps the update inside the app.
				intent.setPackage(mContext.getPackageName());
				QDaemonService.this.sendBroadcast(intent);
			}
			
			@Override
			public void onReceiveUserPlace(QUserPlace place) {
				IOUtils.log(Tag, String.format("onReceiveUserPlace %s[%d]", QUserPlace.getPlaceTypeName(place.getType()), place.getStatus()));
				// A parked car clears motionResult, so checkTrafficValid fails with a null result
				// until the next activity arrives.
				if (place.getType() == QUserPlace.kPlaceParkedCar) {
					parkResult = place;
					motionResult = null;
				}
				
				Intent intent = new Intent();
				intent.setAction(USER_PLACE_UPDATE);
				intent.putExtra(USER_PLACE, (Parcelable)place);
				intent.setPackage(mContext.getPackageName());
				QDaemonService.this.sendBroadcast(intent);
			}
			
			@Override
			public void onReceiveCurrentPlaceType(int placeType) {
				// get current place here
				IOUtils.log(Tag, "place:" + QUserPlace.getPlaceTypeName(placeType));
			}
			
			@Override
			public void onReceiveUpdateDebug(QMotionActivity[] activities) {
				
			}
			
			@Override
			public void onReceiveSteps(long stepCounter) {
				// get step counter since boot here
				IOUtils.log(Tag, "step:" + stepCounter);
			}

			@Override
			public void onReceiveUserProfile(QUserProfile results) {
			}
		});
	}

	/**
	 * Counts motion activities other than unknown that the SDK history recorded in the last 24
	 * hours, and treats the service as alive above 25. Example: 26 counted activities give true,
	 * and 25 give false.
	 */
	public static boolean isAliveService(Context context) {
		boolean isAlive = false;
		
		QSRAutoHistory historyMgr = QSRAutoHistory.getInstance(context);
		long now = System.currentTimeMillis();
		// 1000 * 60 * 60 * 24 = 86,400,000 ms, one day back from now.
		long before = now - 1000 * 60 * 60 * 24;
		List<QDetectedResult> allResults = historyMgr.queryRecordsBetween(before, now);
		
		int numOfActivities = 0;
		for (QDetectedResult result : allResults) {
			if (result instanceof QMotionActivity) {
				if (result.getType() != QMotionActivity.kActivityUnknown) {
					++numOfActivities;
				}
			}
		}
		IOUtils.log(Tag, String.format(" activity num:%d-%d", numOfActivities, allResults.size()));
		
		isAlive = (numOfActivities > 25);
		return isAlive;
	}

	/**
	 * 近5分钟是否有剧烈运动
	 */
	public static boolean isLatestDriving() {
		// 300000 ms is the 5-minute window.
		return isLatestDriving(300000L);
	}
	/**
	 * True when the saved activity type is 6, or when the last driving stamp is younger than
	 * inveral milliseconds. Example: a stamp 200,000 ms old with inveral 300,000 gives true. Any
	 * exception gives false.
	 */
	public static boolean isLatestDriving(long inveral) {
		
		boolean isValid = false;
		try {
			SharedPreferenceUtils sharedPref = QLockScreenTrafficManager.getInstance().getSharedPref();
			long currActivity = sharedPref.getLong(APP_CURR_ACTIVITY, 0);
			long stamp = sharedPref.getLong(APP_LATEST_DRIVING, 0);
			IOUtils.log(Tag, String.format(" isDriving:[%d]:%d-%d", stamp, currActivity, System.currentTimeMillis() - stamp));
			// 6 is the same value as mLaunchCond's default, the type that onReceiveActivity stamps
			// as driving.
			if (currActivity == 6) {
				isValid = true;
			} else {
				if ((System.currentTimeMillis() - stamp) < inveral) {
					isValid = true;
				}
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return isValid;
	}
	
	/**
	 * 接近光传感器
	 */
	private void initProximityListener() {
		// Only one proximity listener is kept; its callback stores the latest distance.
		if (proximityListener == null) {
			proximityListener = new QProximityListener(this);
			proximityListener.registerListener(new QProximityListener.ScreenDistListener() {

				@Override
				public void onChanged(boolean nearScreen, float dist) {
					mProximityDist = dist;
				}

			});
		}
	}

	private void clearProximityListener() {
		if (proximityListener != null) {
			proximityListener.unregisterListener();
			proximityListener = null;
		}
	}

	/**
	 * 电量
	 */
	private void initBatteryListener() {
		// Only one battery listener is kept; its callback overwrites mBatteryPercent with each
		// reading.
		if (batteryListener == null) {
			batteryListener = new QBatteryListener(this);
			batteryListener.registerListener(new QBatteryListener.BatteryStateListener() {

				@Override
				public void onUpdateBattery(boolean isCharging, float capacity) {
					mBatteryPercent = capacity;
				}

			});
		}
	}

	private void clearBatteryListener() {
		if (batteryListener != null) {
			batteryListener.unregisterListener();
			batteryListener = null;
		}
	}

	/**
	 * 屏幕
	 */
	private void initScreenListener() {
		// Only one screen listener is kept. Its callbacks keep mIsScreenOff current, start or
		// finish DummyHelper, and schedule or cancel the delayed launch check.
		if (screenListener == null) {
			screenListener = new QScreenListener(this);
			screenListener.registerListener(new QScreenListener.ScreenStateListener() {
				
				@Override
				public void onUserPresent() {
					IOUtils.log(Tag, "onUserPresent---->");
					// Unlocking cancels any pending launch, so the traffic screen only opens while
					// the phone stays locked.
					launchActivityHandler.removeMessages(MSG_LAUCHER_CHECK);
					mIsScreenOff = false;
					
					DummyHelper.finish();
				}
				
				@Override
				public void onScreenOn() {
					IOUtils.log(Tag, "onScreenOn---->");
					launchActivityHandler.removeMessages(MSG_LAUCHER_CHECK);
					mIsScreenOff = false;
					// Screen-on restarts with the off source, which makes onStartCommand show the
					// ready notification again without scheduling its removal.
					restartService(SERVICE_START_SRC_OFF);
					DummyHelper.finish();
				}
				
				@Override
				public void onScreenOff() {
					IOUtils.log(Tag, "onScreenOff---->");
					
					mIsScreenOff = true;
					// The off source keeps the ready notification visible while the screen is
					// dark.
					restartService(SERVICE_START_SRC_OFF);
					DummyHelper.start(mContext);
					
					launchActivityHandler.removeMessages(MSG_LAUCHER_CHECK);
					// 15 * 1000 ms gives the SDK time to report driving before launch is
					// attempted; a repeated screen-off replaces the pending message.
					launchActivityHandler.sendEmptyMessageDelayed(MSG_LAUCHER_CHECK, 15 * 1000);
				}
			});
		}
	}

	private void clearScreenListener() {
		if (screenListener != null) {
			screenListener.unregisterListener();
			screenListener = null;
		}
	}
	
	/**
	 * Only logs the type extra. Types 1000 to 1002, 1003 and 1004 each produce their own log line,
	 * and any other type is ignored.
	 */
	private class ActivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				if (action.equals("com.norbelix.mobile.lbs.aitraffic.activity_action")) {
					int type = intent.getIntExtra(
							"com.norbelix.mobile.lbs.aitraffic.activity_extra_type", 0);

					switch (type) {
					case 1000:
					case 1001:
					case 1002:
						IOUtils.log(Tag, String.format("notify  !!! running !!!"));
						break;
					case 1003:
						IOUtils.log(Tag, String.format("notify  !!! ready !!!"));
						break;
					case 1004:
						IOUtils.log(Tag, String.format("notify  !!! parked !!!"));
						break;
					default:
						break;
					}
				}
			} catch (Exception ex) {
				IOUtils.log(Tag, ex.getMessage());
			}
		}
	}
	
	private class SRAutoParamReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String pkgName = mContext.getPackageName();

				String action = intent.getAction();
				// A GPS setting change restarts SR with the self source, so onStartCommand shows
				// the ready notification and hides it again after 5 seconds.
				switch(action) {
					case SRAUTO_ACTION_PARAM_GPS_CHANGED:
						QDaemonService.this.restartService(SERVICE_START_SRC_SELF);
						break;
				}
			} catch (Throwable t) {
				IOUtils.log(Tag, t.getMessage());
			}
		}
	}
	
	private class DrivingKeepSilentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String pkgName = mContext.getPackageName();

				String action = intent.getAction();
				switch (action) {
				case "com.norbelix.mobile.lbs.aitraffic.keepsilent_action":
					String src = intent.getStringExtra("com.norbelix.mobile.lbs.aitraffic.keepsilent_extra.src");
					// A missing stamp extra defaults to 0.
					long stamp = intent.getLongExtra("com.norbelix.mobile.lbs.aitraffic.keepsilent_extra.stamp", 0);
					IOUtils.log(Tag, " !!! keep silent: " + action + " FROM " + stamp + "," + src);
					SharedPreferenceUtils sharedPref = QLockScreenTrafficManager.getInstance().getSharedPref();
					// checkTrafficValid reads APP_EXIT_TIME as the forced-close time, so a
					// keep-silent broadcast blocks launches until getDiffTime reports at least 60
					// since this stamp.
					sharedPref.putLong(APP_EXIT_TIME, stamp);
					break;
				}
			} catch (Throwable t) {
				IOUtils.log(Tag, t.getMessage());
			}
		}
	}
	
	private class NotifyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String pkgName = mContext.getPackageName();

				String action = intent.getAction();
				// Removes the package-name prefix; for example, package plus
				// ".cl_noticepush_dm_running" becomes the running suffix. The close suffix reaches
				// the default branch and only logs.
				String subAction = action.substring(pkgName.length());
				switch (subAction) {
				case NOTIFY_CLICK_ACTION_DM_READY:
				case NOTIFY_CLICK_ACTION_DM_RUNNING:
				case NOTIFY_CLICK_ACTION_DM_PARKED:
					IOUtils.log(Tag, " !!! notify click: " + action);
					// Ready, running and parked clicks all bring the QTrafficActivity task to the
					// front.
					SystemUtils.moveTaskToFrontEx(context, QTrafficActivity.class.getName());
					break;
				default:
					IOUtils.log(Tag, " !!! unknown notify click !!! " + action);
					break;
				}
			} catch (Throwable t) {
				IOUtils.log(Tag, t.getMessage());
			}
		}

	}
	
	/**
	 * After checkTrafficValid passes, this builds the deep link, takes and releases a SocketLock,
	 * checks the overlay permission on Android M and later, and then starts the view intent.
	 */
	private void launchTrafficActivity(Context context) {
		
		if (!checkTrafficValid()) {
			return;
		}
		// bgMode is whatever SystemUtils.isAppAlive reports for this package and is passed into
		// the deep link unchanged.
		int bgMode = SystemUtils.isAppAlive(context, this.getPackageName());
		String szDeepLink = getMotionUrl("driving", bgMode, mIsScreenOff);
		
		if (TextUtils.isEmpty(szDeepLink)) {
			IOUtils.log(Tag, String.format("[%s][bgMode=%d][isLocked=%s],***BAD****", motionResult instanceof QMotionActivity?QMotionActivity.getActivityName(motionResult.getType()):QUserPlace.getPlaceTypeName(motionResult.getType()), bgMode, (mIsScreenOff ? "true":"false")));
			return;
		}
		
		IOUtils.log(Tag, String.format("%s", szDeepLink));
		
		// IOException or IllegalStateException from tryLock aborts the launch. On success the
		// finally block releases the lock at once, so it is not held while the activity starts.
		SocketLock lock = new SocketLock();
        try {
			lock.tryLock();
		} catch (IOException e) {
			IOUtils.log(Tag, String.format("!!!!! trylock fail !!!!!"));
			return;
		} catch (IllegalStateException e) {
			IOUtils.log(Tag, String.format("!!!!! others app running !!!!!"));
			return;
		} finally {
			lock.release();
		}

		// Starts as true, so versions before Android M and a failed permission check still go
		// ahead.
		boolean isSysAlertWindOpen = true;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				isSysAlertWindOpen = AuthUtils.checkSysAlert(context);
			}
		} catch (Exception ex) {
			IOUtils.log(Tag, ex.getMessage());
		}

		if (!isSysAlertWindOpen) {
			IOUtils.log(Tag, "system_alert_window: **disable**");
			return;
		}
		
		Uri uri = Uri.parse(szDeepLink);
		Intent motionIntent = new Intent(Intent.ACTION_VIEW, uri);
		motionIntent.setPackage(getPackageName());
		// A new-task flag is required because the start comes from a service context;
		// reorder-to-front reuses a running instance, and the task is kept out of recents.
		motionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        motionIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT |
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS );
		
		ActivityHelper.startActivity(context, motionIntent, R.drawable.ic_launcher);
	}
	
	/**
	 * Example: action "driving", bgMode 1 and a dark screen give the path
	 * com.norbelix.mobile.lbs.aitraffic/drive with query ?action=driving&bgMode=1&isLocked=true
	 * under the openapp scheme.
	 */
	private String getMotionUrl(String action, int bgMode, boolean isScreenOff) {
		StringBuilder szDeeplink = new StringBuilder();
		szDeeplink.append("openapp://");
		szDeeplink.append("com.norbelix.mobile.lbs.aitraffic/drive");
		szDeeplink.append("?action=").append(action);
		szDeeplink.append("&bgMode=").append(bgMode);
		szDeeplink.append("&isLocked=").append((isScreenOff ? "true":"false"));
		return szDeeplink.toString();
	}
	
	/**
	 * Gates are checked in order and the first failure returns false: screen off, a non-null
	 * result, a driving type, nothing near the proximity sensor, auto mode on, the forced-close
	 * gap, the arrival gap, battery level and working hours.
	 */
	private boolean checkTrafficValid() {
		
		if (!mIsScreenOff) {
			IOUtils.log(Tag, String.format("screen off:%b,***BAD****", mIsScreenOff));
			return false;
		}
		
		if (motionResult == null) {
			IOUtils.log(Tag, String.format("motion result ***NULL***"));
			return false;
		}
		// The readable name is used only in the log line below.
		String szMotion = motionResult instanceof QMotionActivity?QMotionActivity.getActivityName(motionResult.getType()):QUserPlace.getPlaceTypeName(motionResult.getType());
		if (motionResult.getType() != mLaunchCond) {
			IOUtils.log(Tag, String.format("motion result *** NOT DRIVING ***: %s", szMotion));
			return false;
		}
		if ((proximityListener != null) && proximityListener.isNearScreen()) {
			IOUtils.log(Tag, String.format("screen too near,***BAD***"));
			return false;
		}
		
		SharedPreferenceUtils sharedPref = QLockScreenTrafficManager.getInstance().getSharedPref();
		
		// Auto mode counts as on when the key has never been written.
		boolean isOpenAuto = sharedPref.getBoolean(APP_AUTO_DRIVE, true);
		if (!isOpenAuto) {
			IOUtils.log(Tag, String.format("auto mode is ***DISABLE***"));
			return false;
		}
		long currStamp = StringUtils.getCurrentTime();
		long exitTime = sharedPref.getLong(APP_EXIT_TIME, 0);
		IOUtils.log(Tag, String.format("-->get force  closed stamp: %d", exitTime));
		// The result must reach 60 for the launch to continue; the log labels it in minutes.
		int duration = StringUtils.getDiffTime(exitTime, currStamp, 2);
		
		if (duration < 60) {
			IOUtils.log(Tag, String.format("duration: [%d][%d]M,***BAD****", duration, 0));
			return false;
		} else {
			IOUtils.log(Tag, String.format("duration: [%d][%d]M,***GOOD***", duration, 0));
		}
		
		// APP_NAVI_ARRIVED is subtracted from StringUtils.getCurrentTime, so both values must use
		// that same unit. A difference of 600 or less rejects; for example, an arrival stamp 300
		// units old blocks the launch.
		long delayArrived = currStamp - sharedPref.getLong(APP_NAVI_ARRIVED, 0);
		if (delayArrived <= 10 * 60) {
			IOUtils.log(Tag, String.format("navi arrived: [%d]<10min", delayArrived));
			return false;
		}
		
		// Battery is checked only while a listener exists. Example: 0.19 rejects, while 0.2
		// passes.
		if (batteryListener != null) {
			if (mBatteryPercent < 0.2f) {
				IOUtils.log(Tag, String.format("power:%.2f,***BAD****", mBatteryPercent));
				return false;
			} else {
				IOUtils.log(Tag, String.format("power:%.2f,***GOOD***", mBatteryPercent));
			}
		}
		
		String beginWork = sharedPref.getString(APP_AUTO_WORK_BEGIN, "7:00");
		String endWork = sharedPref.getString(APP_AUTO_WORK_END, "20:00");
		// StringUtils.isBelong decides whether the current time lies between the two saved clock
		// strings.
		boolean inWork = StringUtils.isBelong(beginWork, endWork);
		if (!inWork) {
			IOUtils.log(Tag, String.format("inwork: [%s]-[%s],****BAD, NOT WORK****", beginWork, endWork));
			return false;
		} else {
			IOUtils.log(Tag, String.format("inwork: [%s]-[%s],****GOOD, IN WORK****", beginWork, endWork));
		}
		return true;
	}
	
	/**
	 * Builds the broadcast fired when the notification is tapped. The action is the package name
	 * plus the type's suffix, and the type travels as notificationId.
	 */
	private PendingIntent getClickIntent(int notifyType) {
		
		String action = NOTIFY_CLICK_ACTION_DM_READY;
		if (notifyType == DRIVING_MODE_RUNNING) {
			action = NOTIFY_CLICK_ACTION_DM_RUNNING;
		} else if (notifyType == DRIVING_MODE_PARKED) {
			action = NOTIFY_CLICK_ACTION_DM_PARKED;
		}
		
		Intent intent = new Intent(mContext.getPackageName() + action);
		intent.putExtra("notificationId", notifyType);
		
		// Request code 0 with FLAG_UPDATE_CURRENT means intents with the same action share one
		// PendingIntent, and its extras are replaced by the latest call.
		PendingIntent pIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return pIntent;
	}
	
	@Override
	public boolean isForeground() {
		return true;
	}

	/**
	 * Does nothing unless driving mode is enabled. Otherwise it creates the low-importance channel
	 * and puts the service in the foreground with a notification that broadcasts the click action
	 * for notifyType.
	 */
	private void showNotify(int notifyType) {
		try {
			if (QLockScreenTrafficManager.getInstance().isDrivingmodeEnabled()) {
				String channelID = NotificationUtils.createNotificationChannel(mContext, TAG_CHANNEL_ID_DRIVING_MODE, TAG_CHANNEL_NAME_DRIVING_MODE, NotificationManager.IMPORTANCE_LOW, -1, false, false, false);
				String subText = "";
				if (AppDevUtils.isXiaoMI()) {
					subText = TAG_CHANNEL_NAME_DRIVING_MODE;
				}
				Notification notification = NotificationUtils.createNotification(this, channelID, getClickIntent(notifyType), null, subText, "智能驾驶助手服务已开启，有消息会及时通知您", System.currentTimeMillis(), -1, true, true, 2, R.drawable.ic_dm_notify);
				// notifyType doubles as the foreground id, so the ready notification always uses
				// id 10000.
				startForeground(notifyType, notification);
			}
		} catch (Exception ex) {
			IOUtils.log(Tag, ex.getMessage());
		}
	}
}
