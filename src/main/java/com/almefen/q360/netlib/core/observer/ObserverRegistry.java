/*
 * Maps integer event types to sets of observers and delivers each notification to every observer
 * registered for that type. Sets are HashSets, so registering the same observer twice keeps one
 * entry and delivery order is unspecified. No locking is done, so registration and notification
 * are expected on one thread.
 */
package com.almefen.q360.netlib.core.observer;

import com.almefen.q360.netlib.toolbox.LogPrinter;

import java.util.HashMap;
import java.util.HashSet;

public class ObserverRegistry {
    HashMap<Integer, HashSet<DataObserver>> observers = new HashMap<>();

    public void register(int type, DataObserver observer) {
        HashSet<DataObserver> obs = observers.get(type);
        if(obs == null) {
            obs = new HashSet<>();
            observers.put(type, obs);
        }

        obs.add(observer);
    }

    /**
     * onCleared runs whenever the type has a set and the observer is non-null, even if it was
     * never in that set.
     */
    public void unregister(int type, DataObserver observer) {
        HashSet<DataObserver> obs = observers.get(type);
        if(obs != null) {
            if(observer != null) {
                observer.onCleared();
            }
            obs.remove(observer);
        }
    }


    /**
     * Calls observers synchronously on the caller's thread; a type with no set does nothing.
     */
    public void notify(int type, Object targers) {
        HashSet<DataObserver> obs = observers.get(type);
        LogPrinter.d("DataObserver notify " + observers.size());
        if(obs != null) {
            for(DataObserver dataObserver: obs) {
                dataObserver.onDataChanged(type, targers);
            }
        }
    }


    /**
     * Drops every registration without calling onCleared on any observer.
     */
    public void clear() {
        observers.clear();
    }
}
