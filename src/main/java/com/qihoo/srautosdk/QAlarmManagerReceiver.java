package com.qihoo.srautosdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The service's daily alarms (23:30 and 00:30): saves the last day's step count, so that the
 * count of a past day can still be read once the counter has moved on to the next day.
 */
public class QAlarmManagerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PreferenceStore preferences = PreferenceStore.getInstance(context);
        long lastStepsTime = preferences.getLong("lastStepsTime", 0L);
        // Nothing has been counted yet.
        if (lastStepsTime == 0L) {
            return;
        }
        StepDatabase database = StepDatabase.getInstance(context);
        StepRecord record = new StepRecord();
        record.setDate(database.getDateString(lastStepsTime));
        record.setSteps(preferences.getLong("CurrentSteps", 0L));
        database.insert(record);
    }
}
