package com.github.mikephil.charting.utils;

/**
 * Stand-in for the chart library's value formatter (not served by any registry): turns an axis
 * value into its label.
 */
public interface ValueFormatter {
    String getFormattedValue(float value);
}
