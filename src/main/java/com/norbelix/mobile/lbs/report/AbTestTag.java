package com.norbelix.mobile.lbs.report;

/**
 * Which arm of an A/B test a page or event belongs to.
 */
public enum AbTestTag {
    A,
    B
}
