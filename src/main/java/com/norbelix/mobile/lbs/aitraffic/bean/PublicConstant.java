/*
 * App-wide constants: names of JSON configuration files, plus two mutable static fields shared by
 * any code that sets them.
 */
package com.norbelix.mobile.lbs.aitraffic.bean;

public class PublicConstant {

    /**
     * Starts false as an uninitialised static boolean.
     */
    public static boolean isOrderHit;

    public static int startServiceTime = 0;

    public static final String V5_LIFESERVICE_JSON  = "lifeservice.json"; // 生活服务配置文件
	public static final String V5_FILTRATION_CONFIG  = "filtrtion.json";  //筛选配置文件json
	public static final String V5_ORDER_CONFIG_FILE = "around_order_config.json";  // 订单配置文件的文件名
	public static final String V5_SORT_JSON = "sort.json";  // 排序
    public static final String V5_PUSH_FILE = "test.json";
    public static final String V5_FIRST_PAGE_CONFIG = "first_page.json";
    public static final String V5_NAVI_CONFIG = "navi3.json";
    /**
     * Holds only a file extension, not a full name.
     */
    public static final String V5_PLUGIN_APK_UPDATED = ".apk";
    public static final int CHECK_TIME_PERIOD = 180;

}
