package com.norbelix.mobile.lbs.aitraffic.utils;

/**
 * Marks the fragments that draw POIs on the map.
 */
public interface MapConstants {
}
