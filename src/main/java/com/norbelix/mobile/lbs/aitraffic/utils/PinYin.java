/*
 * Maps a fixed set of 25 Chinese city names to lowercase Latin spellings. The map is built once on
 * first use and kept in static fields for the rest of the process.
 */
package com.norbelix.mobile.lbs.aitraffic.utils;

import java.util.HashMap;

/**
 * 获取城市拼音
 */

public class PinYin {
    private static PinYin mPinYin = null;
    private static HashMap<String,String> mMap = null;


    private PinYin() {

    }

    public static PinYin getInstance(){
        // The instance and the map are created together, so a non-null instance means the map is
        // filled; later calls return the same instance.
        if(mPinYin == null) {
            mPinYin = new PinYin();
            mMap = new HashMap<String, String>();
            mMap.put("北京","beijing");
            mMap.put("上海","shanghai");
            mMap.put("广州","guangzhou");
            mMap.put("深圳","shenzhen");
            mMap.put("香港","hongkong");
            mMap.put("成都","chengdu");
            mMap.put("长春","changchun");
            mMap.put("重庆","chongqing");
            mMap.put("大连","dalian");
            mMap.put("佛山","foshan");
            mMap.put("杭州","hangzhou");
            mMap.put("昆明","kunming");
            mMap.put("南京","nanjing");
            mMap.put("沈阳","shenyang");
            mMap.put("苏州","suzhou");
            mMap.put("天津","tianjin");
            mMap.put("武汉","wuhan");
            mMap.put("西安","xian");
            mMap.put("哈尔滨","haerbin");
            mMap.put("郑州","zhengzhou");
            mMap.put("长沙","changsha");
            mMap.put("宁波","ningbo");
            mMap.put("无锡","wuxi");
            mMap.put("青岛","qingdao");
            mMap.put("南昌","nanchang");

        }

        return mPinYin;
    }

    public static String getPinYin(String strChinese){
        getInstance();
        // Only an exact key matches: "北京" gives "beijing", while "北京市" or null gives null.
        return mMap.get(strChinese);
    }


}
