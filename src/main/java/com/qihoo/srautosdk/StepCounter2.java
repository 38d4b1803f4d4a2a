/*
 * Process-wide singleton holding the step count. A broadcast receiver, registered on first use,
 * stores the latest count and its arrival time. getStepsSince answers from the stored count when
 * the asked time falls on the same day as the last update. Otherwise it uses the largest value
 * among that day's database records. StepsHandler polls the count every reportIntervalMs and tells
 * stepsListener when it changed.
 */
package com.qihoo.srautosdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;

final class StepCounter2 {
	private static StepCounter2 instance;
	Context context;
	Handler handler;
	/**
	 * Last count passed to stepsListener. StepsHandler compares against it so an unchanged count
	 * is not reported again.
	 */
	long lastReportedSteps = 0L;
	StepsListener stepsListener = null;
	StepCounter detector;
	PreferenceStore preferences;
	long currentSteps = 0L;
	long lastStepsTime = 0L;
	/**
	 * Delay in milliseconds between polls in StepsHandler. It is read on every reschedule, so
	 * setReportInterval applies from the next poll.
	 */
	long reportIntervalMs = 2000L;
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yy_MM_dd ");
	StepsReceiver stepsReceiver = new StepsReceiver();
	private StepDatabase database;

	private StepCounter2(Context context) {
		this.handler = new StepsHandler(this);
		this.context = context;
	}

	public static StepCounter2 getInstance(Context context) {
		// Only the first call's context is used. Later calls ignore their argument and get the
		// same instance.
		if (instance == null) {
			instance = new StepCounter2(context);
			StepCounter2 counter = instance;
			counter.preferences = PreferenceStore
					.getInstance(counter.context);
			// The count is restored from preferences before the receiver starts updating it.
			counter.currentSteps = counter.preferences
					.getLong("CurrentSteps", 0L);
			IntentFilter filter = new IntentFilter(
					"com.qihoo.srautosdk.broadcast.sendStepsnum");
			counter.context.registerReceiver(
					counter.stepsReceiver, filter);
			Log.d("sendStepsnumBroadcast", "registerReceiver");
			counter.database = StepDatabase
					.getInstance(counter.context);
		}
		return instance;
	}

	public final long getStepsSince(long time) {
		// Both values are reloaded from preferences, replacing anything the receiver wrote into
		// these fields. lastStepsTime falls back to its in-memory value.
		this.currentSteps = this.preferences.getLong("CurrentSteps", 0L);
		this.lastStepsTime = this.preferences.getLong("lastStepsTime",
				this.lastStepsTime);
		// For example, if the asked time and the last update share a day key and the stored count
		// is 1200, the result is 1200. A count of 0 always falls through to the database.
		if ((database.dayKey(time).equals(database
				.dayKey(this.lastStepsTime))) && (this.currentSteps > 0L)) {
			return this.currentSteps;
		}
		List<StepRecord> steps = this.database.loadRecords(
				database.dayKey(time));
		long l = 0L;
		// With no records for that day, the result stays 0.
		if ((steps != null) && (steps.size() > 0)) {
			Iterator<StepRecord> iterator = steps.iterator();
			while (iterator.hasNext()) {
				StepRecord stepRecord = iterator.next();
				if (stepRecord.getSteps() > l) {
					l = stepRecord.getSteps();
				}
			}
		}
		return l;
	}

	public final void setReportInterval(long interval) {
		this.reportIntervalMs = interval;
	}

	@Override
	protected final void finalize() throws Throwable {
		// The receiver is unregistered only when this object is finalized.
		if (this.stepsReceiver != null) {
			this.context.unregisterReceiver(this.stepsReceiver);
			Log.d("sendStepsnumBroadcast", "unregisterReceiver");
		}
		super.finalize();
	}

	public static abstract interface StepsListener {
		public abstract void onStepsChanged(long steps);
	}

	final class StepsReceiver extends BroadcastReceiver {
		private StepCounter2 owner;

		StepsReceiver() {
			this.owner = StepCounter2.this;
		}

		@Override
		public final void onReceive(Context context, Intent intent) {
			// TextUtils.equals tolerates null, so an intent without a package counts as a mismatch
			// and is ignored.
			if (!TextUtils.equals(context.getPackageName(),
					intent.getPackage())) {
				return;
			}
			if (intent.getAction().equals(
					"com.qihoo.srautosdk.broadcast.sendStepsnum")) {
				try {
					// A missing extra keeps the current count. The time below is when the
					// broadcast arrived.
					long l = intent.getLongExtra(
							"com.qihoo.srautosdk.intent.getStepsnum",
							this.owner.currentSteps);
					Log.d("sendStepsnumBroadcast", "onReceive:" + l);
					this.owner.currentSteps = l;
					this.owner.lastStepsTime = System.currentTimeMillis();
				} catch (Exception e) {
				}
			}
		}
	}
}
