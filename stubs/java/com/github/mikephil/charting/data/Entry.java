package com.github.mikephil.charting.data;

/**
 * Stand-in for the chart library's Entry (not served by any registry): one value at an x index.
 */
public class Entry {
    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
