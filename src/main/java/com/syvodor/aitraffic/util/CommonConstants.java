/*
 * Integer request codes passed with runtime permission and similar requests, so the result
 * callback can tell which request answered; each constant has a distinct value from 1 to 8.
 */
package com.syvodor.aitraffic.util;

/**
 * 常用常量request码
 */
public class CommonConstants {

    /**
     * 请求权限的requestCode
     */
    public final static int REQUEST_CODE_ASK_PERMISSIONS_SDCARD = 1;
    public final static int REQUEST_CODE_ASK_PERMISSIONS_LOCATION_FOR_AP_SCAN = 2;
    public final static int REQUEST_CODE_ASK_PERMISSIONS_LOCATION = 3;
    public final static int REQUEST_CODE_ASK_PERMISSIONS_PHONE_STATE = 4;
    public final static int REQUEST_CODE_ASK_PERMISSIONS_LOCATION_FOR_SHOW_CAMERA_LIST = 5;
    public static final int CODE_PERMISSION_VPN = 6;
    public final static int REQUEST_CODE_ASK_PERMISSIONS_CAMERA = 7;
    public final static int REQUEST_CODE_ASK_PERMISSIONS_LOCATION_FOR_SCAN_QR = 8;


}
