/*
 * Wraps the start, stop and broadcast handling of the SR auto service for one Context. The caller
 * sets the configuration fields before calling startAutoService, which copies them and each entry
 * of extras into an explicit service Intent aimed at the app's own package. registerReceivers
 * attaches one ActionReceiver to seven SDK broadcast actions, and each broadcast it receives goes
 * unchanged to the IntentListener given at construction. A null receiver field marks the
 * unregistered state, so register and unregister can each be called repeatedly.
 */
package com.norbelix.mobile.lbs.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.qihoo.srautosdk.SRAutoManager;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

final class AutoServiceClient {
	Context context;
	private ActionReceiver receiver;
	private IntentListener listener;
	SRAutoManager autoSdk;
	boolean isDebug;
	boolean isForeground;
	boolean isAlarm;
	boolean needPlace;
	boolean needSteps;
	String apiKey;
	String apiSecret;
	/**
	 * Extra values sent with the start Intent; keys must be Strings because putExtras casts each
	 * key, and insertion order is kept by the LinkedHashMap.
	 */
	Map extras;

	public AutoServiceClient(Context ctx, IntentListener listener) {
		this.isDebug = false;
		this.isForeground = false;
		this.isAlarm = false;

		this.needPlace = true;
		this.needSteps = true;

		this.apiKey = "";
		this.apiSecret = "";

		this.extras = new LinkedHashMap();
		this.receiver = null;

		this.listener = null;
		this.context = ctx;

		this.listener = listener;

		this.autoSdk = SRAutoManager.getInstance(this.context);
	}

	/**
	 * Copies each entry with the putExtra overload that matches the value's runtime class. String,
	 * Boolean, Integer, Float and Long are all Serializable, so they are tested before the
	 * Serializable branch to get their own overloads. A value of any other type, or null, is
	 * skipped without error. Example: {"a"=5, "b"=true} adds an int extra and a boolean extra.
	 */
	private void putExtras(Intent intent) {
		Iterator iterator = this.extras.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			String key;
			Object vObj;

			key = (String) entry.getKey();
			vObj = entry.getValue();
			if ((vObj instanceof String)) {
				intent.putExtra(key, (String) vObj);
			} else if ((vObj instanceof Boolean)) {
				intent.putExtra(key, (Boolean) vObj);
			} else if ((vObj instanceof Integer)) {
				intent.putExtra(key, (Integer) vObj);
			} else if ((vObj instanceof Float)) {
				intent.putExtra(key, (Float) vObj);
			} else if ((vObj instanceof Long)) {
				intent.putExtra(key, (Long) vObj);
			} else if ((vObj instanceof Serializable)) {
				intent.putExtra(key, (Serializable) vObj);
			}
		}
	}

	/**
	 * The null check makes repeat calls do nothing; the single receiver is registered once per
	 * filter, so it gets all seven actions.
	 */
	public final void registerReceivers() {
		if (this.receiver == null) {
			this.receiver = new ActionReceiver();
			IntentFilter activity_filter = new IntentFilter("com.qihoo.srautosdk.intent.ACTIVITY_STATE_UPDATE");
			IntentFilter user_place_filter = new IntentFilter("com.qihoo.srautosdk.intent.USER_PLACE_UPDATE");
			IntentFilter step_filter = new IntentFilter("com.qihoo.srautosdk.intent.STEPS_UPDATE");
			IntentFilter favorite_place_filter = new IntentFilter("com.qihoo.srautosdk.intent.FAVORITE_PLACE_RESULT");
			IntentFilter has_car_filter = new IntentFilter("com.qihoo.srautosdk.has_car");
			IntentFilter user_profile_filter = new IntentFilter("com.qihoo.srautosdk.intent.USER_PROFILE_RESPONSE");
			IntentFilter place_type_filter = new IntentFilter("com.qihoo.srautosdk.intent.CURRENT_PLACE_TYPE_RESPONSE");

			registerReceiver(place_type_filter);
			registerReceiver(activity_filter);
			registerReceiver(user_place_filter);
			registerReceiver(step_filter);
			registerReceiver(favorite_place_filter);
			registerReceiver(has_car_filter);
			registerReceiver(user_profile_filter);
		}
	}

	/**
	 * From API 33 (TIRAMISU) on, the receiver is registered with RECEIVER_NOT_EXPORTED so
	 * broadcasts from other apps are not delivered to it; older versions use the plain overload.
	 */
	private void registerReceiver(IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.context.registerReceiver(this.receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.context.registerReceiver(this.receiver, filter);
		}
	}

	/**
	 * One unregisterReceiver call removes the receiver from every filter it was registered with,
	 * and clearing the field lets registerReceivers register again.
	 */
	public final void unregisterReceivers() {
		if (this.receiver != null) {
			this.context.unregisterReceiver(this.receiver);
			this.receiver = null;
		}
	}

	/**
	 * The fixed settings are put first and putExtras runs last, so an extras entry that uses one
	 * of the same keys replaces the fixed value.
	 */
	public final void startAutoService() {
		Intent intent = new Intent();
		intent.setAction("com.qihoo.srautosdk.QSRAutoService");
		intent.setClassName(this.context.getPackageName(), "com.qihoo.srautosdk.QSRAutoService");

		intent.putExtra("com.qihoo.srautosdk.api_key", this.apiKey);
		intent.putExtra("com.qihoo.srautosdk.api_secret", this.apiSecret);
		intent.putExtra("com.qihoo.srautosdk.is_debug", this.isDebug);
		intent.putExtra("com.qihoo.srautosdk.is_foreground", this.isForeground);
		intent.putExtra("com.qihoo.srautosdk.is_alarm", this.isAlarm);

		intent.putExtra("com.qihoo.srautosdk.need_place", this.needPlace);
		intent.putExtra("com.qihoo.srautosdk.need_steps", this.needSteps);

		putExtras(intent);
		this.context.startService(intent);
	}

	public final void stopAutoService() {
		Intent intent = new Intent();
		intent.setAction("com.qihoo.srautosdk.QSRAutoService");
		intent.setClassName(this.context.getPackageName(), "com.qihoo.srautosdk.QSRAutoService");

		this.context.stopService(intent);
	}

	final class ActionReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context ctx, Intent intent) {
			// The listener is read at each delivery; while it is null the broadcast is dropped.
			if (AutoServiceClient.this.listener != null) {
				AutoServiceClient.this.listener.onIntentReceived(intent);
			}
		}
	}

	public static abstract interface IntentListener {
		public abstract void onIntentReceived(Intent intent);
	}
}
