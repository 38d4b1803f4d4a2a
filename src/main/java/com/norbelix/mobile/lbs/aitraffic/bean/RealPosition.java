/*
 * Holds the last known position in one lazily created instance returned by getInstance. Its fields
 * are filled through setters and serialized as JSON by the two getLocation methods.
 */
package com.norbelix.mobile.lbs.aitraffic.bean;

import android.text.TextUtils;

import com.google.gson.Gson;

public class RealPosition {
	private static RealPosition aPosition = null;
	private String x; //经度
	private String y; //纬度
	private String cityname; //城市名称
	private String citycode; //城市代码
	private String addresstitle; //位置信息

	/**
	 * These getters turn a null field into "", so callers never receive null.
	 */
	public String getX() {
		if (x == null){
			return "";
		}
		return x;
	}
	public void setX(String x) {
		this.x = x;
	}

	public String getY() {
		if (y == null){
			return "";
		}
		return y;
	}
	public void setY(String y) {
		this.y = y;
	}

	/**
	 * Drops one trailing 市, e.g. "北京市" gives "北京"; an empty name is returned unchanged.
	 */
	public String getCityname() {
		if (cityname == null){
			return "";
		}
		String city = cityname;
		if (TextUtils.isEmpty(city)) {
			return city;
		}
		if (city.endsWith("市")) {
			city = city.substring(0, city.length() - 1);
		}
		return city;
	}
	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	public String getCitycode() {
		if (citycode == null){
			return "";
		}
		return citycode;
	}
	public void setCitycode(String citycode) {
		this.citycode = citycode;
	}

	public String getAddresstitle() {
		if (addresstitle == null){
			return "";
		}
		return addresstitle;
	}
	public void setAddresstitle(String addresstitle) {
		this.addresstitle = addresstitle;
	}

	private RealPosition() {
	}

	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static RealPosition getInstance() {
		if(aPosition == null) {
			aPosition = new RealPosition();
		}
		return aPosition;
	}
	/**
	 * Resets every field to "" rather than null; the getters return "" either way.
	 */
	public void clear(){
		x = "";
		y = "";
		cityname = "";
		citycode = "";
		addresstitle = "";
	}

	/**
	 * Builds {"x":...,"y":...} from the shared instance through the null-safe getters; the city
	 * variant also adds the trimmed city name.
	 */
	public String getLocation_JS() {
		return new Gson().toJson(new Latlng(aPosition.getX(), aPosition.getY()));
	}

	public String getLocation_JS_withCity() {
		return new Gson().toJson(new LatlngCity(aPosition.getX(), aPosition.getY(), aPosition.getCityname()));
	}

	public class Latlng {
		public String x;
		public String y;

		public Latlng(String x, String y) {
			this.x = x;
			this.y = y;
		}
	}

	public class LatlngCity {
		public String x;
		public String y;
		public String city;

		public LatlngCity(String x, String y, String city) {
			this.x = x;
			this.y = y;
			this.city = city;
		}
	}

}
