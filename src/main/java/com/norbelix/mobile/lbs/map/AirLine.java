/*
 * Holds the drawing settings of a route overlay: a colour defaulting to opaque red, a width
 * defaulting to 1, and one latitude/longitude position. The constructor puts it at z-index 32 on
 * the inherited Overlay.
 */
package com.norbelix.mobile.lbs.map;

import android.graphics.Color;

/** 
 * com.norbelix.mobile.lbs.map.AirLine.java
 * @description 航路模型
 * 
 */
public class AirLine extends Overlay{

	private int color=Color.RED;
	private int width=1;
	private double posLat;
	private double posLng;
	
	public AirLine(){
		super();
		this.zIndex=32;
	}
	 /**
     * 获取航线颜色
     * @return 颜色值，ARGB格式
     */
	public int getColor() {
		return color;
	}
	 /**
     * 设置航线颜色
     * @param color 颜色值，ARGB格式
     */
	public void  setColor(int color) {
		this.color = color;
	}
	 /**
     * 获取航线宽度
     * @return 宽度
     */
	public int getWidth() {
		return width;
	}
	/**
     * 设置航线宽度
     * @param width 宽度
     */
	public void setWidth(int width) {
		this.width = width;
	}

	public double getPosLat() {
		return posLat;
	}
	public double getPosLng() {
		return posLng;
	}
	/**
	 * Both coordinates are replaced together; until this is called they stay 0.0.
	 */
	public void setPosition(double posLat, double posLng){
		this.posLat=posLat;
		this.posLng=posLng;
	}
}
