package com.qihoo360.mobilesafe.authguidelib.utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Starts the library's worker threads, at once or after a delay.
 */
public class Tasks {

    private static Timer timer;

    public static void post2Thread(Thread thread) {
        thread.start();
    }

    public static synchronized void postDelayed2Thread(final Thread thread, long delayMillis) {
        if (timer == null) {
            timer = new Timer("ag-tasks", true);
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                thread.start();
            }
        }, delayMillis);
    }
}
