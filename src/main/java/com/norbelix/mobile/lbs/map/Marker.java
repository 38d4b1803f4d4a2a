package com.norbelix.mobile.lbs.map;

import android.annotation.SuppressLint;

import com.norbelix.mobile.lbs.model.LatLng;

/**
 * Point overlay. Icon and text setters set iconChanged or textChanged so the change can be
 * detected later. Position, icon anchor, alpha and rotation setters set no flag.
 */
@SuppressLint("UseSparseArrays")
public class Marker extends Overlay {

	/**
	 * 标注物的动画效果动作
	 */
	public static final int QACTION_MARKER_NONE = 0; // 无效果
	public static final int QACTION_MARKER_UP = 1; // 向上移动
	public static final int QACTION_MARKER_DOWN = 2; // 向下移动
	public static final int QACTION_MARKER_FLICK = 3; // 来回闪烁
	public static final int QACTION_MARKER_BLINK = 4; // 呼吸变化
	public static final int LABLE_MODE_NONE = 0; // label不显示
	public static final int LABLE_MODE_FREE = 1; // free label不参与自动避让
	public static final int LABLE_MODE_BASE = 2; // base label参与自动避让

	private BitmapDescriptor icon;
	private boolean perspective = true;
	private float alpha = 1.f;// 不透明度
	/**
	 * Both change flags start true, so a new marker reads as having a changed icon and changed
	 * text.
	 */
	boolean iconChanged = true;
	private float rotate = 0f;// 旋转角度
	private String title;// 字符串
	private double posLng;// 经度
	private double posLat;// 纬度
	private float anchorX = 0.5f; // 锚点x
	private float anchorY = 1.0f; // 锚点y
	private float textAnchorX = 0.5f;// 默认x
	private float textAnchorY = 0f;// 默认y
	private int touchSize = 25;// touchSize
	private MarkerLevelScale levelScale = new MarkerLevelScale();// 比例尺
	private OnActionListener onActionListener = null;

	private Font font = new Font();

	public static class Font {
		int textColor = 0xff000000;
		int textOutlineColor = 0xffffffff;
		int fontSize = 12;
	}

	private double weight = 0;// 标注的权重
	/**
	 * With no setActionType call, startMarkerAnimate uses QACTION_MARKER_UP.
	 */
	private int actionType = QACTION_MARKER_UP;
	boolean textChanged = true;
	private boolean showImage = true;
	private int labelMode = LABLE_MODE_NONE;
	private int labelWeight = 0;

	public void setOnActionListener(OnActionListener onActionListener) {
		this.onActionListener = onActionListener;
	}

	/**
	 * Markers start at zIndex 64.
	 */
	public Marker() {
		zIndex = 64;
	}

	/**
	 * Forwards to the listener if one is set; otherwise does nothing.
	 */
	public void onOverlayActionFinished() {
		if (onActionListener != null)
			onActionListener.onOverlayActionFinished();

	}

	public int getActionType() {
		return actionType;
	}

	/**
	 * 设置Marker动画类型
	 * 
	 * @param actionType
	 *            动画类型
	 */
	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	/**
	 * Marker移动到传入的坐标
	 * 
	 * @param 经纬度坐标
	 * @param 动画持续时间
	 */
	@Deprecated
	public void animatTo(double lat, double lng, long duration, boolean slerp) {
		if (mapCtrl == null)
			return;
		MapJNI.setMarkerAnimatTo(mapCtrl.mapHandle, overlayId, lat, lng,
				duration, slerp);
	}

	/**
	 * Marker移动到传入的坐标
	 * 
	 * @param 经纬度坐标
	 * @param 动画持续时间
	 */
	public void animateTo(double lng, double lat, long duration, boolean slerp) {
		// Does nothing until the marker is attached to a map, meaning mapCtrl is set.
		if (mapCtrl == null)
			return;
		MapJNI.setMarkerAnimatTo(mapCtrl.mapHandle, overlayId, lat, lng,
				duration, slerp);
	}

	/**
	 * Marker移动并且带有动画效果
	 * 
	 * @param lng
	 * @param duration
	 * @param slerp
	 */
	public void animateTo(LatLng lng, long duration, boolean slerp) {
		if (mapCtrl == null)
			return;
		// Passes longitude first, matching the native parameter order. A null LatLng throws once
		// the marker is attached.
		MapJNI.setMarkerAnimatTo(mapCtrl.mapHandle, overlayId, lng.longitude,
				lng.latitude, duration, slerp);
	}

	/**
	 * 停止动画
	 */
	public void stopAnimate() {
		if (mapCtrl == null)
			return;
		MapJNI.stopMarkerAnimate(mapCtrl.mapHandle, overlayId, 0);
	}

	/**
	 * 启动Marker动画
	 * 
	 * @param duration
	 *            设置动画周期
	 */
	public void startMarkerAnimate(long duration) {
		if (mapCtrl == null)
			return;
		// Uses the current actionType. duration is cast to int, so values above Integer.MAX_VALUE
		// do not survive the cast.
		MapJNI.startMarkerAnimate(mapCtrl.mapHandle, this.overlayId, true,
				getActionType(), (int) duration);
	}

	/**
	 * Marker缩放在不同比例尺的状态信息
	 * 
	 * @return 比例尺的状态信息
	 */
	public MarkerLevelScale getLevelScale() {
		return levelScale;
	}

	/**
	 * Marker缩放在不同比例尺的状态信息设置
	 * 
	 * @param levelScale
	 *            比例尺的状态信息
	 */
	public void setLevelScale(MarkerLevelScale levelScale) {
		this.levelScale = levelScale;
	}

	/**
	 * 设置标注的透明度 透明度（透明:0，不透明 1），超出范围时取1
	 */
	public void setAlpha(float alpha) {
		// Out-of-range values reset to fully opaque rather than clamping: -0.2 and 1.5 both become
		// 1, while 0 stays 0. NaN fails both comparisons and is stored as is.
		if (alpha < 0 || alpha > 1)
			this.alpha = 1.0f;
		else
			this.alpha = alpha;
	}

	/**
	 * 获得标注的透明度
	 * 
	 * @return 透明度（透明:0，不透明 1）
	 */
	public float getAlpha() {
		return alpha;
	}

	/**
	 * 获取标签的锚点横坐标
	 */
	public float getAnchorX() {
		return anchorX;
	}

	/**
	 * 设置标签的锚点横坐标
	 * 
	 * @param anchorX
	 */

	public void setAnchorX(float anchorX) {
		this.anchorX = anchorX;
	}

	/**
	 * 获取标签的锚点纵坐标
	 */
	public float getAnchorY() {
		return anchorY;
	}

	/**
	 * 设置标签的锚点纵坐标
	 * 
	 * @param anchorY
	 */

	public void setAnchorY(float anchorY) {
		this.anchorY = anchorY;
	}

	/**
	 * 设置标签的锚点
	 * 
	 * @param anchorX
	 *            锚点横坐标
	 * @param anchorY
	 *            锚点纵坐标
	 */

	public void setAnchor(float anchorX, float anchorY) {
		this.anchorX = anchorX;
		this.anchorY = anchorY;
	}

	/**
	 * 获取Marker是否显示图片
	 * 
	 * @return 显示图片
	 */
	public boolean isShowImage() {
		return showImage;
	}

	/**
	 * 设置是否显示图片 showImage true：显示图片 false：显示文字 默认显示图片
	 * 
	 * @param showImage
	 */
	public void showImage(boolean showImage) {
		this.showImage = showImage;
	}

	/**
	 * 标注是否自动朝向(默认朝向)地图，当视图变换，标注也会跟着变换
	 * 
	 * @return boolean true 朝向地图 false 不朝向地图
	 */
	public boolean isPerspective() {
		return perspective;
	}

	/**
	 * 设置标注自动朝向
	 * 
	 * @param perspective
	 */
	public void setPerspective(boolean perspective) {
		this.perspective = perspective;
	}

	/**
	 * 获取标注的图片对象
	 * 
	 * @return BitmapDescriptor
	 */

	public BitmapDescriptor getIcon() {
		return icon;
	}

	/**
	 * 设置标注点的图标
	 * 
	 * @param icon
	 */

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
		this.iconChanged = true;
	}

	/**
	 * 获得标注的旋转角度
	 * 
	 * @return float 旋转角度
	 */
	public float getRotate() {
		return rotate;
	}

	/**
	 * 设置标注的旋转角度
	 * 
	 * @param rotate
	 *            float 旋转角度
	 */
	public void setRotate(float rotate) {
		this.rotate = rotate;
	}

	public double getPosLat() {
		return posLat;
	}

	public double getPosLng() {
		return posLng;
	}

	/**
	 * 获取当前标注的坐标位置
	 * 
	 * @return 坐标位置
	 */
	@Deprecated
	public LatLng getPosition() {
		// Built from posLat and posLng on each call. The marker keeps plain doubles, not the
		// LatLng passed to setPosition.
		return LatLng.make(posLat, posLng);
	}

	/**
	 * 设置当前标注物的位置
	 */
	@Deprecated
	public void setPosition(LatLng latlng) {
		this.posLat = latlng.latitude;
		this.posLng = latlng.longitude;
	}

	/**
	 * Latitude comes first here, the reverse of animateTo(lng, lat, ...).
	 */
	public void setPosition(double lat, double lng) {
		this.posLat = lat;
		this.posLng = lng;
	}

	/**
	 * 获取当前标注点的标题
	 * 
	 * @return String 标题
	 */
	public String getTitle() {
		return this.title;
	}

	/**
	 * 设置当前标注物的标题
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * 获取标注的touch 判断区域
	 * 
	 * @return int touch 判断区域
	 */
	public int getTouchSize() {
		return touchSize;
	}

	/**
	 * 设置标注的 touch区域
	 * 
	 * @param touchSize
	 */
	public void setTouchSize(int touchSize) {
		this.touchSize = touchSize;
	}

	/**
	 * 获取标注物的权重
	 * 
	 * @return weight 权重值
	 */
	public double getWeight() {
		return weight;
	}

	/**
	 * 设置权重值
	 * 
	 * @param weight
	 *            权重值
	 */
	public void setWeight(double weight) {
		this.weight = weight;
	}

	/**
	 * 获取字体颜色
	 * 
	 * @return textColor 颜色代码
	 */
	public int getTextColor() {
		return font.textColor;
	}

	/**
	 * 设置字体颜色
	 * 
	 * @param textColor
	 *            字体颜色
	 */
	public void setTextColor(int textColor) {
		// Each text setter, including setTextAnchorY, marks textChanged. The icon-anchor setters
		// do not.
		textChanged = true;
		font.textColor = textColor;
	}

	/**
	 * 获取字体大小
	 * 
	 * @return fontSize
	 */
	public int getFontSize() {
		return font.fontSize;
	}

	/**
	 * 设置字体大小
	 * 
	 * @param fontSize
	 */
	public void setFontSize(int fontSize) {
		textChanged = true;
		font.fontSize = fontSize;
	}

	/**
	 * 获取字体描边色
	 */
	public int getTextOutlineColor() {
		return font.textOutlineColor;
	}

	/**
	 * 设置字体描边色
	 * 
	 * @param outlineColor
	 */
	public void setTextOutlineColor(int outlineColor) {
		textChanged = true;
		font.textOutlineColor = outlineColor;
	}

	/**
	 * 获取字体锚点横坐标
	 */
	public float getTextAnchorX() {
		return textAnchorX;
	}

	/**
	 * 设置字体锚点横坐标
	 * 
	 * @param textAnchorX
	 */
	public void setTextAnchorX(float textAnchorX) {
		textChanged = true;
		this.textAnchorX = textAnchorX;
	}

	/**
	 * 获取字体锚点纵坐标
	 */
	public float getTextAnchorY() {
		return textAnchorY;
	}

	/**
	 * 设置字体锚点纵坐标
	 * 
	 * @param textAnchorY
	 */
	public void setTextAnchorY(float textAnchorY) {
		this.textAnchorY = textAnchorY;
		textChanged = true;
	}

	/**
	 * 获取标注点的文字是否为free label
	 * 
	 * @return freeLabel
	 */
	public boolean isFreeLabel() {
		// True only for LABLE_MODE_FREE; both NONE and BASE give false.
		return labelMode == LABLE_MODE_FREE;
	}

	/**
	 * 设置标注点的文字是否为free label，否则为base label
	 * 
	 * @param freeLabel
	 */
	@Deprecated
	public void setFreeLabel(boolean freeLabel) {
		// false selects LABLE_MODE_BASE, never LABLE_MODE_NONE, so hiding the label needs
		// setLabelMode(LABLE_MODE_NONE).
		textChanged = true;
		if (freeLabel)
			labelMode = LABLE_MODE_FREE;
		else
			labelMode = LABLE_MODE_BASE;
	}

	public void setLabelMode(int textMode) {
		textChanged = true;
		// No range check is made, so any int is stored as the label mode.
		labelMode = textMode;
	}

	public int getLabelMode() {
		return labelMode;
	}

	/**
	 * 获取标签的权重
	 * 
	 * @return 标签权重
	 */
	public int getLabelWeight() {
		return labelWeight;
	}

	/**
	 * 设置标签过避让的权重
	 * 
	 * @param labelWeight
	 *            标签权重的值
	 */
	public void setLabelWeight(int labelWeight) {
		textChanged = true;
		this.labelWeight = labelWeight;
	}

	public interface OnActionListener {
		void onOverlayActionFinished();
	}

	

}
