/*
 * Runs Runnables one at a time on a single background HandlerThread, which is created on the first
 * post and torn down by quit. Every post method starts the thread first, while the remove methods
 * do nothing if it was never started.
 */
package com.almefen.q360.netlib.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class ConnectionExecutor {
    private HandlerThread thread;
    private Handler handler;

    /**
     * The thread is created before the Handler because the Handler is bound to that thread's
     * Looper; after quit both fields are null, so the next post starts a fresh thread.
     */
    private void ensureStarted() {
        // 确保当前开启并没有停止
        if (thread == null) {
            thread = new HandlerThread("ConnectionThread");
            thread.start();
        }
        if (handler == null) {
            handler = new Handler(thread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                }
            };
        }
    }

    public void post(Runnable task) {
        ensureStarted();
        handler.post(task);
    }

    public void postDelayed(Runnable task, long delayMillis) {
        ensureStarted();
        handler.postDelayed(task, delayMillis);
    }

    public void postAtTime(Runnable task, Object token, long uptime) {
        ensureStarted();
        handler.postAtTime(task, token, uptime);
    }

    public void removeTask(Runnable task) {
        if (handler != null) {
            handler.removeCallbacks(task);
        }
    }

    public void removeAllTasks(Object token) {
        if (handler != null) {
            handler.removeCallbacksAndMessages(token);
        }
    }

    /**
     * A null token removes every pending task and message before the looper quits.
     */
    public void quit() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (thread != null) {
            thread.quit(); // 终止线程
        }
        thread = null;
        handler = null;
    }
}
