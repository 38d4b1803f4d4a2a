package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Stand-in for the chart library's LineData (not served by any registry): the x labels and the
 * lines drawn over them.
 */
public class LineData {
    private final List<String> xVals;
    private final List<LineDataSet> dataSets;

    public LineData(List<String> xVals, List<LineDataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<LineDataSet> getDataSets() {
        return dataSets;
    }

    /** The smallest value of all lines, or 0 without entries. */
    public float getYMin() {
        boolean any = false;
        float min = 0;
        for (LineDataSet set : dataSets) {
            for (Entry e : set.getEntries()) {
                if (!any || e.getVal() < min) {
                    min = e.getVal();
                }
                any = true;
            }
        }
        return min;
    }

    /** The largest value of all lines, or 0 without entries. */
    public float getYMax() {
        boolean any = false;
        float max = 0;
        for (LineDataSet set : dataSets) {
            for (Entry e : set.getEntries()) {
                if (!any || e.getVal() > max) {
                    max = e.getVal();
                }
                any = true;
            }
        }
        return max;
    }
}
