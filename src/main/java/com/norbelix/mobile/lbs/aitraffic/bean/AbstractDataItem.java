/*
 * Declares an empty class with no fields, methods or constructors.
 */
package com.norbelix.mobile.lbs.aitraffic.bean;

public class AbstractDataItem {
}
