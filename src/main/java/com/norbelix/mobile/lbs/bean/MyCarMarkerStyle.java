package com.norbelix.mobile.lbs.bean;

/**
 * Display styles for the own-car marker on the map, chosen by travel mode and GPS signal.
 */
public enum MyCarMarkerStyle {

    //三角形自车样式
    TRIANGLE,
    //蓝色小点，带箭头
    DOT_ARROW,
    //蓝色小点(静态)，比如在室内使用
    DOT_INDOOR,
    //灰色小点
    DOT_GRAY,
    //蓝色圆点_静态
    DOT_ROUND,
    //不显示蓝点
    DISAPPEAR,
    //导航状态步行
    WALK_NAVI,

    //步行无GPS信号
    WALK_GPS_WEAK,

    //驾车无GPS信号
    CAR_GPS_WEAK,

    //驾车无GPS信号，快速更新
    CAR_GPS_WEAK_QUICK,

    //驾车有GPS信号，快速更新
    CAR_GPS_STRONG_QUICK,

    //驾车，随地图自动缩放
    CAR_GPS_SCREEN_AUTO,
}
