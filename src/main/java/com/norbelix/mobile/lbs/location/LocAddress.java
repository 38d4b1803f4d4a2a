package com.norbelix.mobile.lbs.location;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定位结果的地址：国家、省、市、区县、乡镇、村、街道、门牌、区划码、兴趣面与描述
 */
public class LocAddress {
	private String country;
	private String province;
	private String city;
	private String district;
	private String township;
	private String village;
	private String street;
	private String streetNumber;
	private String adcode;
	private String aoi;
	private String addrDesc;

	/**
	 * 从定位结果（或其 toJson）中读出地址；没有任何地址字段时返回 null
	 */
	public static LocAddress parseJosn(JSONObject json) {
		if (json == null || !(json.has("country") || json.has("city") || json.has("province")))
			return null;
		LocAddress address = new LocAddress();
		address.country = json.optString("country");
		address.province = json.optString("province");
		address.city = json.optString("city");
		address.district = json.optString("district");
		address.township = json.optString("township");
		address.village = json.optString("village");
		address.street = json.optString("street");
		address.streetNumber = json.optString("street_number");
		address.adcode = json.optString("adcode");
		address.aoi = json.optString("aoi");
		address.addrDesc = json.optString("addr_desc");
		return address;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("country", country);
			json.put("province", province);
			json.put("city", city);
			json.put("district", district);
			json.put("township", township);
			json.put("village", village);
			json.put("street", street);
			json.put("street_number", streetNumber);
			json.put("adcode", adcode);
			json.put("aoi", aoi);
			json.put("addr_desc", addrDesc);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public String getCountry() {
		return country;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getTownship() {
		return township;
	}

	public String getVillage() {
		return village;
	}

	public String getStreet() {
		return street;
	}

	public String getStreetNumber() {
		return streetNumber;
	}

	public String getAdcode() {
		return adcode;
	}

	public String getAoi() {
		return aoi;
	}

	public String getAddrDesc() {
		return addrDesc;
	}

	public void setAddrDesc(String addrDesc) {
		this.addrDesc = addrDesc;
	}

	/**
	 * 简短地址：街道加门牌，没有街道时为区县
	 */
	public String getShortAddr() {
		if (street != null && street.length() > 0)
			return street + (streetNumber == null ? "" : streetNumber);
		return district;
	}
}
