/*
 * Holds named groups of observers for subclasses to notify, and an inner handler whose messages
 * are routed to the overridable onReceivedMessage. Each group maps an observer's hashCode to the
 * observer, and subclasses fetch a group by name and iterate it. Exceptions from message handling
 * are logged rather than propagated.
 */
package com.norbelix.mobile.lbs.manager;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;

import com.norbelix.mobile.lbs.utils.IOUtils;

import java.util.concurrent.ConcurrentHashMap;

public class ObserverManager {
    private final String Tag = ObserverManager.class.getSimpleName();
    protected ConcurrentHashMap<String, ConcurrentHashMap> mAttachedObservers = new ConcurrentHashMap<>();

    @SuppressLint("HandlerLeak")
    protected Handler mInnerHandler = new Handler() {
        @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void handleMessage(Message msg) {
            try {
                onReceivedMessage(msg);
            } catch (Exception e) {
                IOUtils.log(Tag, e.getMessage());
            }

        }
    };

    /**
     * Observers are keyed by hashCode, so registering the same object twice keeps one entry, and
     * two distinct objects with equal hash codes replace each other.
     */
    public synchronized void registerObserver(String observerName, Object observer) {

        if (mAttachedObservers.containsKey(observerName)) {
            mAttachedObservers.get(observerName).put(observer.hashCode(), observer);
        } else {
            ConcurrentHashMap<Integer, Object> observerList = new ConcurrentHashMap<>();
            observerList.put(observer.hashCode(), observer);
            mAttachedObservers.put(observerName, observerList);
        }
    }

    /**
     * Removal also goes by hashCode; unknown names are ignored.
     */
    public synchronized void unregisterObserver(String observerName, Object observer) {
        if (mAttachedObservers.containsKey(observerName)) {
            mAttachedObservers.get(observerName).remove(observer.hashCode());
        }
    }

    protected void onReceivedMessage(Message msg) {

    }
}
