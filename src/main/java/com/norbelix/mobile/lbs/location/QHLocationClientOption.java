package com.norbelix.mobile.lbs.location;

/**
 * 定位参数：扫描间隔、GPS、地址、离线定位、精度与坐标系等
 */
public class QHLocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	/** 扫描间隔（毫秒），小于 1000 时只定位一次 */
	private int scanSpan = 0;
	private float minDistance = 0;
	private boolean openGps = false;
	private boolean gpsSatellitesEnable = false;
	private boolean needAddress = false;
	private boolean offlineLocationEnable = false;
	private long gpsTimeOut = 10000;
	private long gpsInterval = 1000;
	/** 自定义精度（米），大于 0 时丢弃更差的离线结果 */
	private int customAccuracy = 0;
	private boolean indoorLoc = false;
	/** 坐标系，null 表示按位置自动选择 */
	private String coorType = null;
	private String language = null;
	private LocationMode locationMode = LocationMode.Hight_Accuracy;
	/** 扫描结果与上次相似度达到该值时复用上次的位置 */
	private float savingFactor = 0.7f;
	private float savingFactorHigh = 0.9f;
	/** 网络定位超时（毫秒） */
	private int timeout = 10000;
	private boolean useIpLoc = false;
	private boolean quickScan = false;

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public long getInterval() {
		return scanSpan;
	}

	public boolean isContinuous() {
		return scanSpan >= 1000;
	}

	public void setMinDistance(float minDistance) {
		this.minDistance = minDistance;
	}

	public float getMinDistance() {
		return minDistance;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public boolean isOpenGps() {
		return openGps;
	}

	public void setGpsSatellitesEnable(boolean enable) {
		this.gpsSatellitesEnable = enable;
	}

	public boolean isGpsSatellitesEnable() {
		return gpsSatellitesEnable;
	}

	public void setNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public boolean getNeedAddress() {
		return needAddress;
	}

	public void setOfflineLocationEnable(boolean enable) {
		this.offlineLocationEnable = enable;
	}

	public boolean isOfflineLocationEnable() {
		return offlineLocationEnable;
	}

	public void setGpsTimeOut(long gpsTimeOut) {
		this.gpsTimeOut = gpsTimeOut;
	}

	public long getGpsTimeOut() {
		return gpsTimeOut;
	}

	public void setGpsInterval(long gpsInterval) {
		this.gpsInterval = gpsInterval;
	}

	public long getGpsInterval() {
		return gpsInterval;
	}

	public void setCustomAccuracy(int customAccuracy) {
		this.customAccuracy = customAccuracy;
	}

	public int getCustomAccuracy() {
		return customAccuracy;
	}

	public void setIndoorLoc(boolean indoorLoc) {
		this.indoorLoc = indoorLoc;
	}

	public boolean isIndoorLoc() {
		return indoorLoc;
	}

	public String getCoorType() {
		return coorType;
	}

	public String getLanguage() {
		return language;
	}

	public LocationMode getLocationMode() {
		return locationMode;
	}

	public float getSavingFactor() {
		return savingFactor;
	}

	public float getSavingFactorHigh() {
		return savingFactorHigh;
	}

	public int getTimeout() {
		return timeout;
	}

	public boolean getUseIpLoc() {
		return useIpLoc;
	}

	public boolean isQuickScan() {
		return quickScan;
	}
}
