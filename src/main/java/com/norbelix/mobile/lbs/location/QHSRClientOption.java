/*
 * Holds settings that can be serialized and cloned: six flags, a simulation string and an extras
 * map, each with its own getter and setter. By default activity, places and steps are on, while
 * simulate, debug, alarm and foreground are off and the simulation data is empty.
 */
package com.norbelix.mobile.lbs.location;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class QHSRClientOption implements Serializable, Cloneable {
    private static final long serialVersionUID = -8423862338752236060L;
    /**
     * Keeps insertion order by default; setSRExtras stores the caller's map directly, which can be
     * null.
     */
    private Map extras;
    private boolean simulate;
    private String simulateData;
    private boolean debug;
    private boolean alarm;

    private boolean foreground;
    private boolean activity;
    private boolean places;
    private boolean steps;

    public QHSRClientOption() {
        this.simulate = false;
        this.simulateData = "";
        this.debug = false;
        this.alarm = false;
        this.foreground = false;
        this.activity = true;
        this.places = true;
        this.steps = true;
        this.extras = new LinkedHashMap();
    }

    @Override
    public QHSRClientOption clone() {
        try {
            return (QHSRClientOption) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    public Map getSRExtras() {
        return this.extras;
    }

    public String getSRSimulateData() {
        return this.simulateData;
    }

    public boolean isSRActivity() {
        return this.activity;
    }

    public boolean isSRAlarm() {
        return this.alarm;
    }

    public boolean isSRDebug() {
        return this.debug;
    }

    public boolean isSRForeground() {
        return this.foreground;
    }

    public boolean isSRPlaces() {
        return this.places;
    }

    public boolean isSRSimulate() {
        return this.simulate;
    }

    public boolean isSRSteps() {
        return this.steps;
    }

    public void setSRActivity(boolean activity) {
        this.activity = activity;
    }

    public void setSRAlarm(boolean alarm) {
        this.alarm = alarm;
    }

    public void setSRDebug(boolean debug) {
        this.debug = debug;
    }

    public void setSRExtras(Map extras) {
        this.extras = extras;
    }

    public void setSRForeground(boolean foreground) {
        this.foreground = foreground;
    }

    public void setSRPlaces(boolean places) {
        this.places = places;
    }

    public void setSRSimulate(boolean simulate) {
        this.simulate = simulate;
    }

    public void setSRSimulateData(String simulateData) {
        this.simulateData = simulateData;
    }

    public void setSRSteps(boolean steps) {
        this.steps = steps;
    }
}
