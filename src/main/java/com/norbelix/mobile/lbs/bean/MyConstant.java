/*
 * Shared string keys, marker type names and the token request address with its query template.
 */
package com.norbelix.mobile.lbs.bean;

public class MyConstant {

    public static final String BANNER_LIFESERVICE = "banner_lifeservice";
    public static final String USER_CENTER = "UserCenter";

    /**marker type*/
    public static final String MARKER_TYPE_OFFICE = "office";
    public static final String MARKER_TYPE_HOME = "home";
    public static final String MARKER_TYPE_VIDEO = "video";
    public static final String PARAM_URL = "url";
    public static final String GET_TOKEN_URL = "https://token.example/order/getQtoken?";
    /**
     * Four %s slots, filled in order with pid, q, t and wid, appended after GET_TOKEN_URL.
     */
    public static final String GET_TOKEN_PARAM = "guid=&pid=%s&q=%s&t=%s&wid=%s";
}
