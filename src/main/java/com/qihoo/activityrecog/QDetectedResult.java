package com.qihoo.activityrecog;

import android.location.Location;

import com.norbelix.mobile.lbs.location.LocAddress;

/**
 * One detection: a motion activity (category 0, QMotionActivity) or a user place (category 1,
 * QUserPlace).
 */
public interface QDetectedResult {
    int getCategory();

    int getType();

    int getConfidence();

    int getStatus();

    long getTime();

    Location getLocation();

    LocAddress getAddress();

    long getStepsNum();
}
