package com.github.mikephil.charting.components;

/**
 * Stand-in for the chart library's x axis (not served by any registry): where its labels go and
 * which of them are drawn.
 */
public class XAxis {

    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private XAxisPosition position = XAxisPosition.TOP;
    private boolean drawGridLines = true;
    private boolean avoidFirstLastClipping;
    private int labelsToSkip;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }

    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setAvoidFirstLastClipping(boolean avoidFirstLastClipping) {
        this.avoidFirstLastClipping = avoidFirstLastClipping;
    }

    public boolean isAvoidFirstLastClippingEnabled() {
        return avoidFirstLastClipping;
    }

    /** Draws every (n + 1)th label: 0 draws them all. */
    public void setLabelsToSkip(int labelsToSkip) {
        this.labelsToSkip = Math.max(0, labelsToSkip);
    }

    public int getLabelsToSkip() {
        return labelsToSkip;
    }
}
