package com.norbelix.mobile.lbs.aitraffic.srauto;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import com.norbelix.mobile.lbs.utils.IOUtils;

import java.util.Timer;
import java.util.TimerTask;

public class QLaunchJobIntentService extends JobIntentService {

    /**
     * Every piece of work enqueued for this class must use the same job ID.
     */
    private static final int JOB_ID = 2;
    /**
     * Extra key under which onHandleWork reads the service name.
     */
    public static String serviceName = "CLASSNAME";

    private Timer timer = new Timer();
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            IOUtils.log("QLaunchJobIntentService", " #### can do some work ####");
        }
    };

    /**
     * JobIntentService queues the work as a job or as a service depending on the API level.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, QLaunchJobIntentService.class, JOB_ID, work);
    }

    private String liveService;

    @Override
    public void onCreate() {
        super.onCreate();
        IOUtils.log("QLaunchJobIntentService", "process start");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
        IOUtils.log("QLaunchJobIntentService", "process killed");
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {

        liveService = intent.getStringExtra(serviceName);
        IOUtils.log("QLaunchJobIntentService", "handle work:" + liveService);
        if (timer != null && timerTask != null) {
            // The task only logs, once, 10 s later on the timer's own thread; onHandleWork returns
            // without waiting for it.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timerTask.run();
                }
            }, 10000);
        }

    }
}
