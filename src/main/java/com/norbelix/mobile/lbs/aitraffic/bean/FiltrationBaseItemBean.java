package com.norbelix.mobile.lbs.aitraffic.bean;

/**
 * One choice of a FiltrationBaseBean filter; nothing reads its values.
 */
public class FiltrationBaseItemBean {
}
