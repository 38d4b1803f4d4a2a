/*
 * Keeps one shared instance that holds the application context and wires analytics, the
 * lock-screen traffic manager, broadcast receivers and wallet task rewards around it. init
 * branches by process: the main process sets log flags, passes the logged-in account id on,
 * registers the lock-screen event and notification-click receivers and checks wallet task expiry,
 * while the driving process listens for parked-car place events to reward a driving task.
 * Lock-screen broadcasts then drive analytics, wallet tasks, a one-time introduction dialog and a
 * once-a-day update check, and notification taps open the wallet page. init must run first because
 * most methods read the stored context, and uninit undoes the registrations made for the same
 * process.
 */
package com.syvodor.aitraffic.manager;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.syvodor.aitraffic.AtApplication;
import com.syvodor.aitraffic.R;
import com.syvodor.aitraffic.authguide.manager.AuthGuideManager;
import com.syvodor.aitraffic.update.UpateState;
import com.syvodor.aitraffic.update.UpdateCheckStyle;
import com.syvodor.aitraffic.wallet.WalletTaskWork;
import com.syvodor.dialog.IntroductionGuideDialog;
import com.syvodor.qdas.QHStatAgentHelper;
import com.syvodor.quc.ManageLogin;
import com.example.qpushsdk.BadgeControl;
import com.qihoo.activityrecog.QMotionActivity;
import com.qihoo.activityrecog.QUserPlace;
import com.qihoo.wallet.QPWalletDotaskCallBack;
import com.qihoo.wallet.QihooPayWalletPlugin;
import com.qihoo360.accounts.QihooAccount;
import com.norbelix.mobile.lbs.activity.Host;
import com.norbelix.mobile.lbs.aitraffic.fragment.QSelectPoiOnMapFragment;
import com.norbelix.mobile.lbs.aitraffic.manager.QLockScreenTrafficManager;
import com.norbelix.mobile.lbs.aitraffic.manager.SettingManager;
import com.norbelix.mobile.lbs.aitraffic.srauto.QMotionMessage;
import com.norbelix.mobile.lbs.aitraffic.utils.FavoriteSyn;
import com.norbelix.mobile.lbs.aitraffic.utils.LogUtils;
import com.norbelix.mobile.lbs.aitraffic.utils.NotificationUtils;
import com.norbelix.mobile.lbs.fragment.BaseFragment;
import com.norbelix.mobile.lbs.location.QHLocationManager;
import com.norbelix.mobile.lbs.qdas.StatAgentProxy;
import com.norbelix.mobile.lbs.sharedpreference.SharedPreferenceUtils;
import com.norbelix.mobile.lbs.utils.AppDevUtils;
import com.norbelix.mobile.lbs.utils.IOUtils;
import com.norbelix.mobile.lbs.utils.StringUtils;

import org.json.JSONObject;

/**
 * Implementing StatAgentProxy lets init hand this object to the lock-screen manager, so that
 * manager's analytics calls land in the methods below.
 */
public class TrafficManager implements StatAgentProxy {
	static volatile TrafficManager instance;

	/**
	 * Double-checked locking on the class; the volatile field makes sure a thread that skips the
	 * lock sees a fully constructed instance.
	 */
	public static TrafficManager getInstance() {
		if (instance == null) {
			synchronized (TrafficManager.class) {
				if (instance == null) {
					instance = new TrafficManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Null until init stores it. The receivers, notifications and preference reads below all
	 * dereference it.
	 */
	private Context context = null;

	private ActivityReceiver activityReceiver = null;
	IntroductionGuideDialog guideDialog;

	public static final String TAG_CHANNEL_ID_WALLET = ".360wallet";
	public static final String TAG_CHANNEL_NAME_WALLET = "悦途财富";

	// 通知栏相关
	public static final String NOTIFY_CLICK_ACTION_INTEGRAL_PARKING = ".cl_noticepush_integral_parked";
	// 通知栏message id
	public static int NOTIFY_ID_INTEGRAL_PARKING = 1001;

	private NotifyReceiver notifyReceiver = null;
	private QMotionMessage motionMessage;

	@Override
	public void onResume(Context context) {
		// A null argument falls back to the context stored by init; the same fallback applies to
		// the three page and lifecycle methods that follow.
		QHStatAgentHelper.onResume(context == null ? this.context : context);
	}

	@Override
	public void onPause(Context context) {
		QHStatAgentHelper.onPause(context == null ? this.context : context);
	}

	@Override
	public void onPageStart(Context context, String pageName) {
		QHStatAgentHelper.onPageStart(context == null ? this.context : context,
				pageName);
	}

	@Override
	public void onPageEnd(Context context, String pageName) {
		QHStatAgentHelper.onPageEnd(context == null ? this.context : context,
				pageName);
	}

	@Override
	public void onPushEvent(String pushID, long msgID) {
		QHStatAgentHelper.onPushEvent(context, pushID, msgID);
	}

	@Override
	public void onEvent(String eventID) {
		QHStatAgentHelper.onEvent(context, eventID);
	}

	@Override
	public void onEvent(String eventID, String mark) {
		// The mark is joined to the event id with an underscore, so "nav" and "start" are reported
		// as the single event "nav_start".
		QHStatAgentHelper.onEvent(context, String.format("%s_%s", eventID, mark));
	}

	@Override
	public void onEvent(String eventID, String mark, String key, String value) {
		QHStatAgentHelper
				.onEvent(context, String.format("%s_%s", eventID, mark), key,
						value);
	}

	@Override
	public void onEvent(String eventID, String mark, String key1, String key2,
			String key3, String key4) {
		QHStatAgentHelper.onEvent(context, String.format("%s_%s", eventID,
				mark), key1, key2, key3, key4);
	}

	@Override
	public void onEvent(String eventID, String mark, String key1, String key2,
			String key3, String key4, String key5, String key6, String key7,
			String key8) {
		QHStatAgentHelper.onEvent(context, String.format("%s_%s", eventID,
				mark), key1, key2, key3, key4, key5, key6, key7, key8);
	}

	/**
	 * One receiver instance is registered under two separate actions. The null check keeps a
	 * second call from registering it twice.
	 */
	protected void registerEventReceiver() {
		IOUtils.log("TrafficManager", "registerEventReceiver");
		if (activityReceiver == null) {
			activityReceiver = new ActivityReceiver();
			IntentFilter filter = new IntentFilter(
					"com.norbelix.mobile.lbs.aitraffic.activity_action");
			IntentFilter filter0 = new IntentFilter(
					"com.norbelix.mobile.lbs.aitraffic.activity_finish_setting_addr");
			registerLocalReceiver(activityReceiver, filter);
			registerLocalReceiver(activityReceiver, filter0);
		}
	}

	private void registerLocalReceiver(BroadcastReceiver receiver,
			IntentFilter filter) {
		// On API 33 and up the receiver is registered as not exported, so broadcasts from other
		// apps are not delivered to it; older versions take no such flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	/**
	 * A single unregister removes the receiver from both filters, and clearing the field lets
	 * registerEventReceiver register it again later.
	 */
	protected void unregisterEventReceiver() {
		if (activityReceiver != null) {
			context.unregisterReceiver(activityReceiver);
			activityReceiver = null;
		}
		IOUtils.log("TrafficManager", "unregisterEventReceiver");
	}

	private class ActivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any exception, including a null action reaching equals, is printed and dropped so
			// the receiver never throws.
			try {
				String actionString = intent.getAction();
				if (actionString
						.equals("com.norbelix.mobile.lbs.aitraffic.activity_action")) {
					// A missing type extra reads as 0, which matches no case and only reaches the
					// default log.
					int event_type = intent
							.getIntExtra("com.norbelix.mobile.lbs.aitraffic.activity_extra_type",
									0);
					switch (event_type) {
					case 1002: // 锁屏页手动创建
						WalletTaskWork.doTask(WalletTaskWork.TASK_OPEN_APP,
								true);
						IOUtils.log("TrafficManager", "锁屏页面 手动 创建 "
								+ event_type);
						// showIntroductionGuide returns false when it has just shown the dialog;
						// the permission guide request is then made on dismissal through handler
						// message 50 instead of here.
						if (showIntroductionGuide()) {
							AuthGuideManager.getInstance().request(); // 获取权限授权指导信息

						}
						QHStatAgentHelper.onEvent(TrafficManager.this.context,"traffic_activity_enter", "进入快路况锁屏页(手动点击)","路况锁屏页");

						String src = intent
								.getStringExtra("com.norbelix.mobile.lbs.aitraffic.activity_extra_src");
						// A missing or empty source extra is reported as "mainapp".
						if (src == null || src.length() == 0) {
							src = "mainapp";
						}
						QHStatAgentHelper.onEvent(TrafficManager.this.context,
								"app_laucher_src", "app_launcher", src);

						// shouldCheckUpdate returns true at most once per 24 hours and stamps the
						// time itself, so repeated lock-screen openings don't retrigger the check.
						if (shouldCheckUpdate())
							startUpdate();

						break;
					case 1001: // 锁屏页驾车自动创建
						WalletTaskWork.doTask(WalletTaskWork.TASK_OPEN_APP,
								true);
						IOUtils.log("TrafficManager", "锁屏页面 驾车自动 创建 "
								+ event_type);
						QHStatAgentHelper.onEvent(TrafficManager.this.context,
								"traffic_activity_driving", "进入快路况锁屏页(驾车)",
								"路况锁屏页");
						QHStatAgentHelper.onEvent(TrafficManager.this.context,
								"app_laucher_src", "app_launcher", "driving");
						break;
					case 1201: // onResume
						IOUtils.log("TrafficManager", "event_onresume "
								+ event_type);
						QHStatAgentHelper
								.onResume(TrafficManager.this.context);
						boolean isDriving = intent
								.getBooleanExtra(
										"com.norbelix.mobile.lbs.aitraffic.activity_extra_isdrving",
										false);
						// The badge call runs only when the driving extra is absent or false.
						if (!isDriving) {
							BadgeControl.subBadge(TrafficManager.this.context,
									0);
						}
						break;
					case 1202: // onPause
						IOUtils.log("TrafficManager", "event_onpause "
								+ event_type);
						QHStatAgentHelper.onPause(TrafficManager.this.context);
						break;
					default:
						IOUtils.log("TrafficManager", "锁屏页面 其他事件"
								+ event_type);
						break;
					}
				} else if (actionString
						.equals("com.norbelix.mobile.lbs.aitraffic.activity_finish_setting_addr")) {
					// A missing type defaults to -1, which matches none of 1, 2 or 3, so no wallet
					// task is recorded; a missing auto flag defaults to true.
					int type = intent
							.getIntExtra(
									"com.norbelix.mobile.lbs.aitraffic.activity_extra_addr_type",
									-1);
					boolean task_auto = intent
							.getBooleanExtra(
									"com.norbelix.mobile.lbs.aitraffic.activity_extra_isauto",
									true);
					IOUtils.log("BaseFragment", "type == " + type
							+ "   auto==" + task_auto);
					if (type == 1) {
						WalletTaskWork.doTask(
								WalletTaskWork.TASK_FRIST_SETTING_HOME,
								task_auto);
					} else if (type == 2) {
						WalletTaskWork.doTask(
								WalletTaskWork.TASK_FRIST_SETTING_COMPANY,
								task_auto);
					} else if (type == 3) {
						WalletTaskWork.doTask(
								WalletTaskWork.TASK_ONCE_DRIVING, task_auto);
					}

				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/***** 使用通知栏 *********/
	/**
	 * 展示通知栏
	 */
	public void showNotify(int notify_id, String fujia) {
		// Only NOTIFY_ID_INTEGRAL_PARKING yields text, with the second argument placed as the
		// points figure; any other id leaves the text empty and returns before anything is posted.
		try {
			String channelId = NotificationUtils.createNotificationChannel(
					context, TAG_CHANNEL_ID_WALLET, TAG_CHANNEL_NAME_WALLET,
					NotificationManager.IMPORTANCE_HIGH,
					Notification.VISIBILITY_PUBLIC, true, true, false);

			String contentText = "";
			String contentTitle = "";
			Intent intent = null;

			if (notify_id == NOTIFY_ID_INTEGRAL_PARKING) {
				contentText = String
						.format("本次驾车获得%s积分，您的财富增加了!!!快看看吧!!!",
								fujia);
				// The title is set only on devices AppDevUtils.isXiaoMI reports; elsewhere it
				// stays empty.
				if (AppDevUtils.isXiaoMI())
					contentTitle = "悦途财富";

			}

			if (contentText.length() == 0)
				return;

			// The click action is the package name plus the same suffix NotifyReceiver's filter
			// uses, so a tap is delivered back to that receiver.
			String intentAction = context.getPackageName()
					+ NOTIFY_CLICK_ACTION_INTEGRAL_PARKING;
			intent = new Intent(intentAction);
			intent.putExtra("notificationId", notify_id);
			// With request code 0 and FLAG_UPDATE_CURRENT, every intent for this action shares one
			// pending intent and the newest extras replace older ones.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
					0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			Notification notification = NotificationUtils.createNotification(
					context, channelId, pendingIntent, null, contentTitle,
					contentText, System.currentTimeMillis(),
					1, true, false,
					3, R.drawable.ic_dm_notify);

			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Posting under notify_id means a repeat with the same id replaces the visible
			// notification instead of adding another.
			notificationManager.notify(notify_id, notification);
		} catch (Exception ex) {
			IOUtils.log("TrafficManager", ex.getMessage());
		}
	}

	protected void registerNotifyReceiver() {
		Log.i("TrafficManager", "registerNotifyReceiver");
		// Guarded like the event receiver so repeated registration is skipped.
		if (notifyReceiver == null) {
			notifyReceiver = new NotifyReceiver();
			IntentFilter filter = new IntentFilter(context.getPackageName()
					+ NOTIFY_CLICK_ACTION_INTEGRAL_PARKING);
			registerLocalReceiver(notifyReceiver, filter);
		}
	}

	protected void unregisterNotifyReceiver() {
		if (notifyReceiver != null) {
			context.unregisterReceiver(notifyReceiver);
			notifyReceiver = null;
		}
		Log.i("TrafficManager", "unregisterNotifyReceiver");
	}

	private class NotifyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			IOUtils.log("TrafficManager",
					" !!! notify click: NotifyBroadcastReceiver");
			try {
				String pkgName = TrafficManager.this.context.getPackageName();
				String action = intent.getAction();
				// Strips the package-name prefix so the switch compares only the suffix: for
				// package "a.b", the action "a.b.cl_noticepush_integral_parked" leaves
				// ".cl_noticepush_integral_parked". An action shorter than the package name throws
				// and is caught below.
				String clickAction = action.substring(pkgName.length());
				switch (clickAction) {
				case NOTIFY_CLICK_ACTION_INTEGRAL_PARKING:
					IOUtils.log("TrafficManager", " !!! notify click: " + action);
					QHStatAgentHelper.onEvent(TrafficManager.this.context,
							"notify_click_integral_park", "通知栏点击-停车积分",
							"通知栏");
					BadgeControl.subBadge(TrafficManager.this.context);
					QihooPayWalletPlugin
							.consumePage(TrafficManager.this.context);
					break;
				default:
					IOUtils.log("TrafficManager", " !!! unknown notify click !!! "
							+ action);
					break;
				}
			} catch (Throwable ex) {
				IOUtils.log("TrafficManager", ex.getMessage());
			}
		}
	}

	/**
	 * Must run before the other methods because it stores the context they read; SettingManager is
	 * created first because the main-process branch reads settings from it.
	 */
	public void init(Context context) {
		this.context = context;
		Log.i("TrafficManager", " ********* init *********");
		SettingManager.getInstance().create(context);
		QLockScreenTrafficManager qlockscreentrafficmanager = QLockScreenTrafficManager
				.getInstance();
		qlockscreentrafficmanager.init(this.context, this);
		// A process that is neither main nor driving gets only the settings, the lock-screen init
		// and start.
		if (AtApplication.isMainProcess(this.context)) {
			boolean isdebug = SettingManager.getInstance().getBoolean(
					"DEBUG_APP_LOG", false);
			IOUtils.setDebug(isdebug);
			IOUtils.init(this.context, "BaseFragment--init--");
			QihooAccount login = ManageLogin.get(this.context);

			// The account id is passed on only when an account exists and its id is non-empty.
			if (login != null && !StringUtils.isEmpty(login.mQID)) {
				qlockscreentrafficmanager.setQihooID(login.mQID);
				QHLocationManager.setQihooID(login.mQID);
				FavoriteSyn.Instance().setUserId(login.mQ, login.mT);
			}
			registerEventReceiver();
			registerNotifyReceiver();
			checkWalletTaskExpiry();
		} else if (AtApplication.isDrivingProcess(this.context)) {

			motionMessage = new QMotionMessage(this.context);
			motionMessage.setCallback(new QMotionMessage.OnCallback() {

				@Override
				public void onReceivePlace(QUserPlace place) {
					// Only parked-car places record the driving task; activity updates are
					// ignored.
					if (place.getType() == QUserPlace.kPlaceParkedCar) {
						try {
							IOUtils.log("TrafficManager",
									"get kPlaceParkedCar status");
							WalletTaskWork.doTask(
									WalletTaskWork.TASK_ONCE_DRIVING, true);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}

				@Override
				public void onReceiveActivity(QMotionActivity act) {

				}
			});
			motionMessage.registerReceiver();

		}

		// Started in every process, after the process-specific setup.
		qlockscreentrafficmanager.start();
	}


	/**
	 * Mirrors init per process. motionMessage is assigned only in init's driving-process branch,
	 * so this requires init to have run earlier in the same process.
	 */
	public void uninit() {
		Log.i("TrafficManager", " ********* uninit *********");
		if (AtApplication.isMainProcess(context)) {
			unregisterEventReceiver();
			unregisterNotifyReceiver();
		} else if (AtApplication.isDrivingProcess(context)) {
			motionMessage.unregisterReceiver();

		}

		SettingManager.getInstance().release();
	}

	/**
	 * Even with a delay of 0, postDelayed runs the work on a later turn of the main loop rather
	 * than inline in the caller.
	 */
	private static final int DELAY_TIME = 0;

	public void startUpdate() {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The update manager gets the current foreground activity, a checking state and
				// the automatic style before the check starts.
				AtApplication.getApp().getUpdateMgr()
						.setContext(Host.getCurrentActivity());
				AtApplication.getApp().getUpdateMgr()
						.setCurrentState(UpateState.AppUpdateChecking);
				AtApplication.getApp().getUpdateMgr()
						.setUpdateCheckStyle(UpdateCheckStyle.AutoCheck);
				AtApplication.getApp().getUpdateMgr()
						.startUpdate(context, 3);
			}

		}, DELAY_TIME);

	}

	// 是否检查版本更新
	private boolean shouldCheckUpdate()
	{
		// Worked case: on first call the stored value is 0, so it writes now minus 25 hours and
		// returns false. On the next call the gap already exceeds 24 hours, so it returns true and
		// stores now. After that it returns false until more than 24 hours pass again.
		SharedPreferenceUtils spupdateTime = new SharedPreferenceUtils(context);
		long lastUpdateTime = spupdateTime.getLong(
				"APP_CHECK_UPDATE_TIME", 0);
		long curUpdateTime = System.currentTimeMillis();

		// 24 hours in milliseconds (86,400,000); the comparison is strict, so exactly 24 hours
		// does not trigger.
		long timeIntervel = 60 * 60 * 24 * 1000;

		if (lastUpdateTime != 0
				&& curUpdateTime - lastUpdateTime > timeIntervel) {
			spupdateTime.putLong("APP_CHECK_UPDATE_TIME",
					curUpdateTime);
			return true;
		}

		if (lastUpdateTime == 0)
			spupdateTime.putLong("APP_CHECK_UPDATE_TIME",
					curUpdateTime - 25 * 60 * 60 * 1000); // 首次记录为25小时前，下次检查时即会触发更新
		return false;
	}

	/**
	 * Both dialog callbacks are empty; the follow-up work is done by the dismiss listener set in
	 * showIntroductionGuide.
	 */
	IntroductionGuideDialog.OnOkCallback okCallback = new IntroductionGuideDialog.OnOkCallback() {

		@Override
		public void onClick() {

		}
	};

	IntroductionGuideDialog.OnCancelBack cancelBack = new IntroductionGuideDialog.OnCancelBack() {

		@Override
		public void onCancelClick() {

		}
	};

	// 显示使用说明对话框：仅首次显示，显示时返回false
	private boolean showIntroductionGuide() {
		// When the home fragment is not on top, no dialog is shown and true lets the caller
		// request the permission guide at once.
		if (!Host.isHomeFragmentOnTop()) {
			return true;
		}

		Activity activity = Host.getCurrentActivity();
		// With no current activity, false is returned without a dialog, so the caller skips the
		// permission guide request for this event.
		if (activity == null)
			return false;
		SharedPreferenceUtils spUtils = new SharedPreferenceUtils(context);
		// The dialog and its dismiss listener are built on every call but shown only while the
		// flag is unset. The flag is written right after showing, so the guide appears at most
		// once per stored preferences.
		boolean b = spUtils.getBoolean("KEY_INTRODUCTION_GUIDE", false);
		guideDialog = new IntroductionGuideDialog(activity, okCallback,
				cancelBack);
		guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				handler.sendEmptyMessage(50);

			}
		});
		if (!b) {
			guideDialog.show();
			spUtils.putBoolean("KEY_INTRODUCTION_GUIDE", true);
			return false;
		}
		return true;
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs TrafficManager, so
	 * the first getInstance call must come from a thread that has a Looper.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 50:
				AuthGuideManager.getInstance().request();
				break;
			case 100:
				// Message 100 carries the picker type and auto flag in its data bundle; auto
				// defaults to true when absent.
				Bundle bundle = msg.getData();
				int type = bundle.getInt("type");
				boolean ask = bundle.getBoolean("auto", true);
				openAddressSelect(type, ask);
				break;
			}

		};
	};

	/**
	 * 打开钱包签到页，并注册钱包任务回调
	 * 
	 * @param activity
	 */
	public void gotoTaskWork(Activity activity) {
		// Records the open-app task as manual, opens the wallet sign page with the test or
		// production URL chosen by the DEBUG_WALLET setting, then resets the task state and
		// registers the task callback.
		WalletTaskWork.doTask(WalletTaskWork.TASK_OPEN_APP, false);
		SharedPreferenceUtils mSharedPreferenceUtils = new SharedPreferenceUtils(
				AtApplication.getApp().getApplicationContext());
		QihooPayWalletPlugin.launchPage(
				activity,
				3,
				14,
				SettingManager.getInstance().getBoolean(
						"DEBUG_WALLET", false) ? "https://test.wallet.example/main/sign.html"
						: "https://h5.wallet.example/main/sign.html", true);

		long currentTime = System.currentTimeMillis();
		// checkWalletTaskExpiry compares against this timestamp on a later main-process init;
		// within 23 hours the finish count set to 0 here stays unchanged.
		mSharedPreferenceUtils.putLong(WalletTaskWork.TASK_OPEN_TIME,
				currentTime);
		WalletTaskWork.setTaskFinishNum(0);
		BadgeControl.subBadge(AtApplication.getApp().getApplicationContext(), 0);

		registerWalletTaskCallback();
	}

	/**
	 * Registers only once: if the wallet plugin already holds a callback, that one is kept and
	 * this returns.
	 */
	void registerWalletTaskCallback() {
		QPWalletDotaskCallBack taskcallback = QihooPayWalletPlugin
				.getsWalletDotaskCallBack();

		if (taskcallback != null) {
			LogUtils.d("TrafficManager", "DoTaskCallBack is not null");
			return;
		}
		LogUtils.d("TrafficManager", "setDoTaskCallBack is doing");

		QihooPayWalletPlugin.setDoTaskCallBack(new QPWalletDotaskCallBack() {

			@Override
			public void doTask(Activity activity, String rawString) {
				try {
					// The raw string must be JSON with a task_id. A missing key throws and is
					// printed, and unknown ids do nothing. The three known ids open the map picker
					// with types 1, 2 and 3, matching the address types in the finish-setting
					// broadcast, with auto set to false.
					JSONObject json = new JSONObject(rawString);
					String task_id = json.getString("task_id");
					IOUtils.log("TrafficManager", "task_id  " + task_id);
					if (task_id.equals(WalletTaskWork.TASK_FRIST_SETTING_HOME)) {

						QHStatAgentHelper.onEvent(AtApplication.getApp()
								.getApplicationContext(),
								"walletsdk_task_homeaddr",
								"悦途钱包任务_设置家", "悦途钱包");

						QSelectPoiOnMapFragment.jump(activity,
								1, false);

					} else if (task_id
							.equals(WalletTaskWork.TASK_FRIST_SETTING_COMPANY)) {
						QHStatAgentHelper.onEvent(AtApplication.getApp()
								.getApplicationContext(),
								"walletsdk_task_officeaddr", "悦途钱包任务_设置公司",
								"悦途钱包");

						QSelectPoiOnMapFragment.jump(activity,
								2, false);

					} else if (task_id.equals(WalletTaskWork.TASK_ONCE_DRIVING)) {
						QHStatAgentHelper.onEvent(AtApplication.getApp()
								.getApplicationContext(),
								"walletsdk_task_park", "悦途钱包任务_设置停车", "悦途钱包");

						QSelectPoiOnMapFragment.jump(activity,
								3, false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * 打开地址选择页
	 * 
	 * @param type
	 */
	public void mapSelectFragment(int type) {
		// Always passes auto as true; openAddressSelect does the work.
		openAddressSelect(type, true);
	}

	void openAddressSelect(int type, Boolean task_auto) {
		// -1 is the same default the finish-setting broadcast uses for a missing type and is
		// ignored. Types other than 1 and 2 get no analytics event but still open the picker.
		if (type == -1)
			return;
		if (type == 1) {
			QHStatAgentHelper.onEvent(
					AtApplication.getApp().getApplicationContext(),
					"setting_view_add_home", "设置家的地址", "设置页");
		} else if (type == 2) {
			QHStatAgentHelper.onEvent(
					AtApplication.getApp().getApplicationContext(),
					"setting_view_add_office", "设置公司地址", "设置页");
		}

		IOUtils.log("TrafficManager", "addr_set  " + type + "  task_auto "
				+ task_auto);
		QSelectPoiOnMapFragment.jump((BaseFragment) null, type, task_auto);

	}

	void checkWalletTaskExpiry() {
		// 23 hours is 82,800,000 ms. Example: opened at 08:00 and checked at 07:30 the next day
		// gives 23.5 hours, so the count is set to 1; checked at 06:00 gives 22 hours and leaves
		// it. A missing open time reads as 0, so the gap is the full current epoch time and the
		// count is set to 1.
		long limit = 23 * 60 * 60 * 1000;

		SharedPreferenceUtils mSharedPreferenceUtils = new SharedPreferenceUtils(
				AtApplication.getApp().getApplicationContext());

		long currentTime = System.currentTimeMillis();
		long lastOpenTime = mSharedPreferenceUtils.getLong(
				WalletTaskWork.TASK_OPEN_TIME, 0);

		if (currentTime - lastOpenTime >= limit) {
			WalletTaskWork.setTaskFinishNum(1);
		}

	}

}
