package com.qihoo360.qos;

/**
 * The identifiers the id service hands out.
 */
public enum IdFeature {
    OAID,
    VAID,
    AAID
}
