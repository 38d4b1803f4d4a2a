package com.norbelix.mobile.lbs.aitraffic.base.shadowviewhelper;

/**
 * The shadow a ShadowViewHelper draws behind a view: colour, blur radius, offset and corner
 * radius, in pixels. The setters return this so calls can be chained.
 */
public class ShadowProperty {
    private int shadowColor;
    private int shadowRadius;
    private int shadowDx;
    private int shadowDy;
    private int cornerRadius;

    public int getShadowColor() {
        return shadowColor;
    }

    public ShadowProperty setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        return this;
    }

    public int getShadowRadius() {
        return shadowRadius;
    }

    public ShadowProperty setShadowRadius(int shadowRadius) {
        this.shadowRadius = shadowRadius;
        return this;
    }

    public int getShadowDx() {
        return shadowDx;
    }

    public ShadowProperty setShadowDx(int shadowDx) {
        this.shadowDx = shadowDx;
        return this;
    }

    public int getShadowDy() {
        return shadowDy;
    }

    public ShadowProperty setShadowDy(int shadowDy) {
        this.shadowDy = shadowDy;
        return this;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public ShadowProperty setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        return this;
    }
}
