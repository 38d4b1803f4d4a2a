package com.norbelix.mobile.lbs.geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 编码得到的地址（android.location.Address 的字段，加上区划码、城市名、乡镇、村、商圈等）
 */
public class QHAddress {
	private final Locale locale;
	private double latitude;
	private double longitude;
	private String featureName;
	private String formatedAddress;
	private String formatedLocation;
	private String countryName;
	private String countryCode;
	private String adminArea;
	private String subAdminArea;
	private String locality;
	private String subLocality;
	private String thoroughfare;
	private String subThoroughfare;
	private String province;
	private String city;
	private String cityName;
	private String district;
	private String township;
	private String village;
	private String street;
	private String number;
	private String adcode;
	private String businessAreas;
	private String level;
	private final List<String> addressLines = new ArrayList<String>();

	public QHAddress(Locale locale) {
		this.locale = locale;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setFeatureName(String featureName) {
		this.featureName = featureName;
	}

	public void setFormatedAddress(String formatedAddress) {
		this.formatedAddress = formatedAddress;
	}

	public String getFormatedAddress() {
		return formatedAddress;
	}

	public void setFormatedLocation(String formatedLocation) {
		this.formatedLocation = formatedLocation;
	}

	public String getFormatedLocation() {
		return formatedLocation;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public void setAdminArea(String adminArea) {
		this.adminArea = adminArea;
	}

	public void setSubAdminArea(String subAdminArea) {
		this.subAdminArea = subAdminArea;
	}

	public void setLocality(String locality) {
		this.locality = locality;
	}

	public void setSubLocality(String subLocality) {
		this.subLocality = subLocality;
	}

	public void setThoroughfare(String thoroughfare) {
		this.thoroughfare = thoroughfare;
	}

	public String getThoroughfare() {
		return thoroughfare;
	}

	public void setSubThoroughfare(String subThoroughfare) {
		this.subThoroughfare = subThoroughfare;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCityName() {
		return cityName;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public void setTownship(String township) {
		this.township = township;
	}

	public void setVillage(String village) {
		this.village = village;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getStreet() {
		return street;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setAdcode(String adcode) {
		this.adcode = adcode;
	}

	public String getAdcode() {
		return adcode;
	}

	public void setBusinessAreas(String businessAreas) {
		this.businessAreas = businessAreas;
	}

	public String getBusinessAreas() {
		return businessAreas;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	/**
	 * 设置第 index 行地址，中间缺的行以 null 补齐
	 */
	public void setAddressLine(int index, String line) {
		while (addressLines.size() <= index)
			addressLines.add(null);
		addressLines.set(index, line);
	}
}
