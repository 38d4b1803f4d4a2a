/*
 * Shares one routine request among several listeners. A result goes to each listener in the order
 * added, is then stored under key in the caller's cache, and key is removed from the request
 * cache. A failure only removes key from the request cache, and listeners are not told. Either map
 * may be null, in which case its step is skipped.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import java.util.HashMap;
import java.util.LinkedList;

public class OnRoutineDelegate implements OnRoutineResultListener {

    private HashMap cache;
    private HashMap requestCache;
    private String key;
    private LinkedList<OnRoutineResultListener> onRoutineResultListeners = new LinkedList<OnRoutineResultListener>();

    public OnRoutineDelegate(OnRoutineResultListener listener, String key, HashMap cache, HashMap requestCache) {
        this.onRoutineResultListeners.add(listener);
        this.key = key;
        this.cache = cache;
        this.requestCache = requestCache;
    }

    public void addRoutineResultListener(OnRoutineResultListener listener) {
        if (this.onRoutineResultListeners != null)
            onRoutineResultListeners.add(listener);
    }


    @Override
    public void onRoutineResult(Object obj, IRoutineRequest request) {
        if (onRoutineResultListeners != null)
            for (OnRoutineResultListener onRoutineResultListener : onRoutineResultListeners) {
                onRoutineResultListener.onRoutineResult(obj, request);
            }
        if (cache != null) {
            // An existing entry for key is reused, so setInfo updates it in place. Otherwise a new
            // entry is stored.
            RoutineInfos routineInfos = (RoutineInfos) cache.get(key);
            if (routineInfos == null) {
                routineInfos = new RoutineInfos();
            }
            routineInfos.setInfo(obj);
            cache.put(key, routineInfos);
        }
        if (requestCache != null)
            requestCache.remove(key);
    }

    @Override
    public void onRoutineFail(IRoutineRequest request) {
        if (requestCache != null)
            requestCache.remove(key);
    }
}
