/*
 * Wraps a long bitmask from the cloud configuration. The constants are bit positions, and hasFlag
 * tests one of them through Logger2.isBitSet. A mask of -1, or the no-arg constructor, marks the
 * set as unlimited, which CloudControl.update treats as "apply nothing".
 */
package com.norbelix.mobile.lbs.report.config;

import com.norbelix.mobile.lbs.report.support.Logger2;

public class ControlFlag {
    public static final int MODEL = 0;
    public static final int OPERATOR = 1;
    public static final int COUNTRY = 2;
    public static final int BOARD = 3;
    public static final int BRAND = 4;
    public static final int MANUFACTURER = 5;
    public static final int UID = 6;
    public static final int MAC = 7;
    public static final int TAG = 8;
    public static final int IMEI = 9;
    public static final int LANGUAGE = 10;
    public static final int ACTIVITY = 11;
    public static final int TERMINATE = 12;
    public static final int CPU = 13;
    public static final int LONGITUDE = 14;
    public static final int LATITUDE = 15;
    public static final int EVENT = 16;
    public static final int SOCIAL = 17;
    public static final int BSSID = 18;
    public static final int NOBURIED = 19;
    public static final int WHOLEUP = 20;

    public long _number;
    Boolean unlimited = false;

    public ControlFlag() {
        unlimited = true;
    }

    public ControlFlag(long flags) {
        super();
        this._number = flags;
        // -1 has all 64 bits set in two's complement, so it serves as the unlimited marker rather
        // than a real mask.
        unlimited = (flags == -1);
    }

    public final boolean hasFlag(int pos) {
        return Logger2.isBitSet(this._number, pos);
    }

    @Override
    public String toString() {
        // Negative masks print as 64-digit two's complement; -1 prints as 64 ones.
        return Long.toBinaryString(this._number);
    }
}
