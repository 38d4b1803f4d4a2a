package com.norbelix.mobile.lbs.map;

/**
 * 我的位置图层配置类（自定义图标、控制箭头等）
 */
public class MyLocationConfiguration {

	/**
	 * setLocationMode(int) indexes values(), so declaration order is the integer mapping: 0 is
	 * NORMAL, 1 is COMPASS, 2 is FOLLOWING. Reordering or inserting constants changes what
	 * existing integers select.
	 */
	public static enum LocationMode {
		/**
		 * 普通模式
		 */
		NORMAL,
		/**
		 * 罗盘模式
		 */
		COMPASS,
		/**
		 * 跟随模式
		 */
		FOLLOWING
	}

	/**
	 * 定位图层显示方式
	 */
	LocationMode locationMode = LocationMode.NORMAL;
	/**
	 * 是否显示指南针
	 */
	boolean showCompass = false;
	/**
	 * 是否显示精度圈
	 */
	boolean showAccuracy = true;
	/**
	 * 精度圈边框颜色
	 */
	int accuracyCircleStrokeColor = -3355444;
	/**
	 * 精度圈边框宽度
	 */
	float accuracyCircleStrokeWidth = 1f;
	/**
	 * 精度圈填充颜色
	 */
	int accuracyCircleFillColor = 0x1a1a80ff;
	/**
	 * 是否显示方向指示
	 */
	boolean enableDirection = true;
	/**
	 * 是否显示扇形区
	 */
	boolean showGuideArc = false;
	/**
	 * 扇形区半径
	 */
	int guideArcRadius = 43;
	/**
	 * 扇形区填充颜色
	 */
	int guideArcFillColor = 0xe500ff00;
	/**
	 * 扇形区边框颜色
	 */
	int guideArcStrokeColor = 0xe5ff0000;
	/**
	 * 是否显示引导线
	 */
	boolean showGuideLine = false;
	/**
	 * 引导线颜色
	 */
	int guideLineColor = 0xFFB24C4C;
	/**
	 * 引导线终点纬度
	 */
	double guideLineTargetLat = 0.0f;
	/**
	 * 引导线终点经度
	 */
	double guideLineTargetLon = 0.0f;
	/**
	 * 自定义定位图标
	 */
	BitmapDescriptor myLocationImage;
	/**
	 * 自定义指南针图标
	 */
	BitmapDescriptor compassImage;

	/**
	 * @param mode          定位图层显示方式
	 * @param enableDirect  是否允许显示方向信息
	 * @param customMarker  自定义图标
	 */
	public MyLocationConfiguration(LocationMode mode, boolean enableDirect,
			BitmapDescriptor customMarker) {
		// A null mode keeps the NORMAL default instead of storing null.
		if (mode != null) {
			this.locationMode = mode;
		}
		this.enableDirection = enableDirect;
		this.myLocationImage = customMarker;
	}

	/**
	 * @param mode 定位图层显示方式
	 */
	public MyLocationConfiguration(LocationMode mode) {

		if (mode != null) {
			this.locationMode = mode;
		}
		// This form always turns direction on and leaves the default location icon in use.
		this.enableDirection = true;
		this.myLocationImage = null;
	}

	/**
	 * 设置定位图层显示方式
	 * 
	 * @param mode
	 *            定位图层显示方式
	 */
	public MyLocationConfiguration setLocationMode(int mode) {
		// Valid modes are 0 to 2. Any other value throws ArrayIndexOutOfBoundsException before a
		// field changes. Setters return this so calls can be chained.
		LocationMode lm = LocationMode.values()[mode];
		if (lm != null) {
			this.locationMode = lm;
		}
		return this;
	}

	/**
	 * 设置是否显示定位精度圈，默认显示
	 * 
	 * @param showAccuracy
	 *            是否显示定位精度圈，默认显示
	 */
	public MyLocationConfiguration setShowAccuracy(boolean showAccuracy) {
		this.showAccuracy = showAccuracy;
		return this;
	}

	/**
	 * 获取是否显示定位精度圈
	 * 
	 * @return 是否显示定位精度圈
	 */
	public boolean isShowAccuracy() {
		return showAccuracy;
	}

	/**
	 * 设置定位精度圈的样式
	 * 
	 * @param fillColor
	 *            填充颜色（ARGB），即 (透明度<<24) | RGB
	 * @param strokeWidth
	 *            外围轮廓线宽度(dp)
	 * @param strokeColor
	 *            轮廓线颜色（ARGB）
	 */
	public MyLocationConfiguration setAccuracyCircle(int fillColor,
			float strokeWidth, int strokeColor) {
		// The argument order is fill, width, stroke, which differs from the order the fields are
		// assigned in.
		this.accuracyCircleStrokeColor = strokeColor;
		this.accuracyCircleStrokeWidth = strokeWidth;
		this.accuracyCircleFillColor = fillColor;

		return this;
	}

	/**
	 * 获取额外的精度圈线宽
	 * 
	 * @return
	 */
	public float getAccuracyCircleStrokeWidth() {
		return accuracyCircleStrokeWidth;
	}

	/**
	 * 获取额外的精度圈边框颜色
	 * 
	 * @return
	 */
	public int getAccuracyCircleStrokeColor() {
		return accuracyCircleStrokeColor;
	}

	/**
	 * 获取额外的精度圈填充颜色
	 * 
	 * @return
	 */
	public int getAccuracyCircleFillColor() {
		return accuracyCircleFillColor;
	}

	/**
	 * 设置是否显示方向信息，可用于实现仅显示定位点而不显示方向的效果
	 * 
	 * @param enableDirection
	 *            是否显示方向信息，可用于实现仅显示定位点而不显示方向的效果
	 */
	public MyLocationConfiguration setEnableDirection(boolean enableDirection) {
		this.enableDirection = enableDirection;
		return this;
	}

	/**
	 * 获取是否显示方向信息
	 * 
	 * @return 是否显示方向信息
	 */
	public boolean isEnableDirection() {
		return enableDirection;
	}

	/**
	 * 自定义定位图标
	 * 
	 * @param customMarker
	 *            自定义图标
	 */
	public MyLocationConfiguration setMyLocationImage(
			BitmapDescriptor customMarker) {
		this.myLocationImage = customMarker;
		return this;
	}

	/**
	 * 自定义车标
	 * 
	 * @param customMarker
	 *            自定义图标
	 */
	@Deprecated
	public MyLocationConfiguration setCarImage(BitmapDescriptor customMarker) {
		// Kept as an alias. It has exactly the same effect as setMyLocationImage.
		return setMyLocationImage(customMarker);
	}

	/**
	 *自定义指南针图标
	 * @param icon
	 * @return
	 */
	public MyLocationConfiguration setCompassImage(BitmapDescriptor icon) {
		this.compassImage = icon;
		return this;
	}

	/**
	 * 是否显示系统指南针
	 * @param show
	 * @return
	 */
	public MyLocationConfiguration setShowCompass(boolean show) {
		this.showCompass = show;
		return this;
	}

	/**
	 * 获取系统指南针是否显示
	 * @return
	 */
	public boolean isShowCompass() {
		return showCompass;
	}

	/**
	 * 是否显示扇形区
	 * @param show
	 * @return
	 */
	public MyLocationConfiguration setShowGuideArc(boolean show) {
		this.showGuideArc = show;
		return this;
	}

	/**
	 * 获取是否显示扇形区
	 * @return
	 */
	public boolean isShowGuideArc() {
		return showGuideArc;
	}

	/**
	 * 设置扇形区半径
	 * @param radius
	 * @return
	 */
	public MyLocationConfiguration setShowGuideArcRadius(int radius) {
		// Only the radius is stored. The arc still needs setShowGuideArc(true) to be shown.
		this.guideArcRadius = radius;
		return this;
	}

	/**
	 *系统指南针图标
	 * @param icon
	 * @return
	 */
	@Deprecated
	public MyLocationConfiguration setNorthImage(BitmapDescriptor icon) {
		// Kept as an alias. It writes the same field as setCompassImage.
		this.compassImage = icon;
		return this;
	}

	/**
	 * 是否显示引导线
	 * @param show
	 * @return
	 */
	public MyLocationConfiguration setGuideLine(boolean show) {
		// Only toggles the line. Its end point comes from setGuideLineTarget, which stays at 0.0,
		// 0.0 until set.
		this.showGuideLine = show;
		return this;
	}

	/**
	 * 引导线颜色
	 * @param color
	 * @return
	 */
	public MyLocationConfiguration setGuideLineColor(int color) {
		this.guideLineColor = color;
		return this;
	}

	/**
	 * 设置引导线终点纬度、经度
	 * @param lat
	 * @param lon
	 * @return
	 */
	public MyLocationConfiguration setGuideLineTarget(double lat, double lon) {
		this.guideLineTargetLat = lat;
		this.guideLineTargetLon = lon;
		return this;
	}

}
