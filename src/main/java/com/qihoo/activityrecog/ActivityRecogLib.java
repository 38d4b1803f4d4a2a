package com.qihoo.activityrecog;

/**
 * The native activity classifier: init loads its model from a directory, recognize classifies one
 * time window of sensor samples ("timestamp,type,x,y,z" lines after a header line) and returns
 * the raw activity type (QMotionActivity.kActivity*).
 */
public final class ActivityRecogLib {
    static {
        System.loadLibrary("activityrecog");
    }

    private ActivityRecogLib() {
    }

    static native void init(String dir);

    static native int recognize(String samples);
}
