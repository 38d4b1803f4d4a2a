/*
 * Tracks the current day's step count from the hardware step-counter sensor and stores it. start2
 * sets up the preference store, sensor and database and registers this listener on a new thread,
 * so it must run before any event or stop. Each sensor event goes through updateSteps, which turns
 * the sensor's total since boot into a day count using values kept in PreferenceStore. updateSteps
 * then broadcasts the count to the app's own package, notifies the callback and calls saveRecord
 * once more than 300000 ms have passed since the last save. stop saves the last count and
 * unregisters. Progress lines go to a dated text file on external storage.
 */
package com.qihoo.srautosdk;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class StepCounter implements SensorEventListener
{
    private long currentSteps = 0L;
    private long systemSteps = 0L;

    /**
     * Static, so the store set by the most recent start2 is shared by every instance.
     */
    private static PreferenceStore preferences;
    private StepDatabase recordStore;
    private long lastSystemSteps = 0L;
    private long lastStepsTime = 0L;
    Sensor stepSensor;
    private long currentTime = 0L;
    private boolean debugMode = true;

    private QSRAutoService.Callback2 stepListener;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yy_MM_dd ");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
    Context context;
    SensorManager sensorManager;

    public StepCounter(Context ctx, QSRAutoService.Callback2 cb) {
        this.context = ctx;
        this.stepListener = cb;

    }

    @Override
    public void onSensorChanged(SensorEvent eventTmp)
    {
        // The step-counter sensor reports its total since the last reboot as a float in values[0];
        // it is truncated to a long.
        updateSteps((long)eventTmp.values[0]);
        if (this.stepListener != null) {
            this.stepListener.onDone();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    /**
     * Estimates today's share of the since-boot total by assuming steps came evenly over uptime.
     * Before 08:00 it returns 0. Otherwise, if uptime exceeds the seconds since midnight, the
     * total is scaled by their ratio; if the device booted today, the whole total counts. For
     * example, at 12:00 (43200 s) with 86400 s uptime and 1000 steps, the estimate is
     * 1000*43200/86400 = 500.
     */
    private static long estimateSteps(long systemSteps) {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(11);
        int minute = calendar.get(12);
        int second = calendar.get(13);
        if (calendar.get(11) >= 8) {
            long elapsedTime = SystemClock.elapsedRealtime() / 1000L;
            long elapsedSeconds = second + minute * 60 + hour * 3600;
            long steps = systemSteps;
            if (elapsedTime > elapsedSeconds) {
                steps = systemSteps * elapsedSeconds / elapsedTime;
            }
            return steps;
        }
        return 0L;
    }

    public final void start2()
    {
        preferences = PreferenceStore.getInstance(context);
        sensorManager = ((SensorManager)context.getSystemService(Context.SENSOR_SERVICE));
        // Type 19 is the step counter. Registration runs off the calling thread, only on API 20 or
        // later and only when the device declares the step-counter feature; rate 2 is
        // SENSOR_DELAY_UI.
        stepSensor = sensorManager.getDefaultSensor(19);
        recordStore = StepDatabase.getInstance(context);
        new Thread(
                new Runnable() {
                    public void run() {
                        if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) && (context.getPackageManager().hasSystemFeature("android.hardware.sensor.stepcounter"))) {
                            sensorManager.registerListener(StepCounter.this, stepSensor, 2);
                            logToFile("----------------------------");
                            logToFile("计步器注册");
                        }
                    }
                }).start();
    }

    public final void stop()
    {
        // currentTime stays 0 until the first sensor event, so stop saves only after at least one
        // event was processed.
        if (currentTime != 0L) {
            saveRecord(currentTime, currentSteps);
        }
        logToFile("计步器解注册");
        logToFile("----------------------------");
        logToFile("");
        // Uses the same feature check as registration; sensorManager must already have been set by
        // start2.
        if (context.getPackageManager().hasSystemFeature("android.hardware.sensor.stepcounter")) {
            sensorManager.unregisterListener(this);
        }
    }

    /**
     * Re-reads service_debug_model on every call. The record is inserted only when that flag is
     * true, but lastInsetDatabase is updated either way, so the five-minute timer advances even
     * when nothing is stored.
     */
    private void saveRecord(long currentTime, long currentSteps) {
        debugMode = preferences.getBoolean("service_debug_model", false);
        StepRecord sRecord = new StepRecord();
        sRecord.setDate(recordStore.getDateString(currentTime));
        sRecord.setSteps(currentSteps);
        if (debugMode) {
            recordStore.insert(sRecord);
        }
        preferences.putLong("lastInsetDatabase", currentTime);
    }

    /**
     * Appends one line to a file named after the current yyyy-MM-dd date and creates the directory
     * if needed. Every exception is swallowed, so logging never interrupts step tracking;
     * synchronized keeps lines from concurrent callers whole.
     */
    private synchronized void logToFile(String log) {
        try {
            String dirPath = Environment.getExternalStorageDirectory() + "/stepCounter/";
            String fileName;
            File file;
            Date curDate = new Date();
            fileName = "stepscounter-" + new SimpleDateFormat("yyyy-MM-dd").format(curDate) + ".txt";
            file = new File(dirPath, fileName);

            if (!file.getParentFile().exists())
                file.getParentFile().mkdirs();

            FileWriter write = new FileWriter(file, true);
            try {
                write.append(log + "\n");
                write.flush();
            } finally {
                write.close();
            }
        } catch (IOException ex) {
        } catch (Exception ex) {
        }
    }

    private synchronized void updateSteps(long systemSteps) {
        lastStepsTime = preferences.getLong("lastStepsTime", 0L);
        currentTime = System.currentTimeMillis();
        this.systemSteps = systemSteps;
        currentSteps = preferences.getLong("CurrentSteps", 0L);
        if (lastStepsTime != 0L) {
            // 查看保存数据是否是当天的数据
            if (!dateFormat.format(new Date(lastStepsTime)).equals(dateFormat.format(new Date(currentTime)))) {
                // The saved count belongs to another day (compared as yy_MM_dd in local time), so
                // counting restarts from an estimate for today.
                currentSteps = estimateSteps(systemSteps);
            } else {
                currentSteps = preferences.getLong("CurrentSteps", 0L);
                lastSystemSteps = preferences.getLong("lastSystemSteps", 0L);
                // On the same day, the increase since the last event is added. A total lower than
                // the saved one means the sensor restarted after a reboot, so the whole new total
                // is added. For example, with 500 saved and a last total of 3000, a new total of
                // 3200 gives 700; after a reboot, a total of 150 gives 650.
                if (lastSystemSteps <= this.systemSteps) {
                    currentSteps += (this.systemSteps - lastSystemSteps);
                } else {// 系统重启后, 重新计步
                    currentSteps += this.systemSteps;
                }
            }
            // Becomes the baseline for the next event's difference.
            lastSystemSteps = this.systemSteps;
        }
        else {
            // No earlier event was stored, so the day's count starts from the estimate and the
            // current total becomes the baseline.
            currentSteps = estimateSteps(systemSteps);
            lastSystemSteps = systemSteps;
        }
        // 更新最新 保存数据时间
        lastStepsTime = currentTime;
        String timeAndcurrentSteps = timeFormat.format(new Date(currentTime)) + "    currentSteps: " + currentSteps;
        logToFile(timeAndcurrentSteps + "    systemSteps: " + this.systemSteps);
        preferences.putLong("lastSystemSteps", lastSystemSteps);
        preferences.putLong("lastStepsTime", lastStepsTime);
        preferences.putLong("CurrentSteps", currentSteps);
        long steps = currentSteps;
        Log.d("sendStepsnumBroadcast", "sendStepsnumBroadcast");
        Intent intent = new Intent("com.qihoo.srautosdk.broadcast.sendStepsnum");
        // setPackage limits delivery to this app's own package; the count travels as a long extra.
        intent.setPackage(context.getPackageName());
        intent.putExtra("com.qihoo.srautosdk.intent.getStepsnum", steps);
        context.sendBroadcast(intent);
            long currentTime = this.currentTime;
            long currentSteps = this.currentSteps;
            // 每隔五分钟写一次数据库
            long lastInsetDatabase = preferences.getLong("lastInsetDatabase", 0L);
            // A zero value means nothing was saved yet, so the first event saves at once. After
            // that, a save happens only once more than 300000 ms of wall-clock time have passed.
            if (lastInsetDatabase == 0L) {
                saveRecord(currentTime, currentSteps);
            } else if (currentTime - lastInsetDatabase > 300000L) {
                saveRecord(currentTime, currentSteps);
            }
    }
}
