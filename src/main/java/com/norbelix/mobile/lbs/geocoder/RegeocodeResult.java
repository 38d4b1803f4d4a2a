package com.norbelix.mobile.lbs.geocoder;

import java.util.List;

/**
 * 逆地理编码结果。code：0 成功，1 无结果，2 未完成，3 返回内容不可解析，其余为服务端或网络错误码
 */
public class RegeocodeResult {
	public int code = 2;
	private QHAddress addressDetail;
	private List<PoiInfo> pois;

	public QHAddress getAddressDetail() {
		return addressDetail;
	}

	void setAddressDetail(QHAddress addressDetail) {
		this.addressDetail = addressDetail;
	}

	/**
	 * @return 周边兴趣点，没有时为 null
	 */
	public List<PoiInfo> getPois() {
		return pois;
	}

	void setPois(List<PoiInfo> pois) {
		this.pois = pois;
	}
}
