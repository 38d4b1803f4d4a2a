package com.drarivio.sdk.core.service;

import android.app.Service;
import android.content.Intent;

/**
 * Stand-in for the keep-alive library's base service, which no registry serves: a started service
 * that asks the system to start it again after it was stopped for memory. A subclass that keeps
 * itself in the foreground says so through isForeground().
 */
public abstract class KeepAliveService extends Service {

    /** Whether the subclass runs as a foreground service; the base one does not. */
    public boolean isForeground() {
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
