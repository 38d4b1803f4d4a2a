/*
 * Subclass of BaseRoutineInfo that adds no fields or behavior.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

public class DriveRoutineInfo extends BaseRoutineInfo{
}
