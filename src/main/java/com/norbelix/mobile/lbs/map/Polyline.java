package com.norbelix.mobile.lbs.map;

import android.graphics.Color;

import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.model.LatLngBounds;

import java.util.List;

/**
 * 线图层
 */
public class Polyline extends Overlay {

	/**
	 * The width default of 10 matches LineStyle.width.
	 */
	private int color = Color.BLACK;
	private int width = 10;
	private float[] points;

	private boolean autoWidth = true; // 自动放大
	private boolean showArrow = true; // 显示箭头
	private boolean dashLine = false; // 虚线
	/**
	 * dashLen and gapLen only matter when dashLine is true.
	 */
	private float dashLen = 4.0f; // 虚点长度
	private float gapLen = 4.0f; // 空隙长度

	/**
	 * Lines draw at zIndex 32, above area overlays at 0 and below point overlays at 64.
	 */
	public Polyline() {
		zIndex = LineZIndex;
	}

	/**
	 * The fields are package-private, so only code in this package, such as
	 * RouteLine.HighLightLineStyle, can set them.
	 */
	public static class LineStyle extends OverlayStyle {
		/**
		 * 线条颜色，包括透明度的ARGB表示，比如黑色不透明为 0xff000000
		 */
		int color = 0xff000000;

		/**
		 * 线条宽度，默认为10
		 */
		int width = 10;
	}

	/**
	 * 获取线颜色
	 * 
	 * @return color 0XAARRGGBB
	 */
	public int getColor() {
		return color;
	}

	/**
	 * 设置线颜色
	 * 
	 * @param color
	 *            0XAARRGGBB
	 */
	public void setColor(int color) {
		this.color = color;
	}

	/**
	 * 获取线宽
	 * 
	 * @return width
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * 设置线宽
	 * 
	 * @param width
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	public float[] getPoints() {
		return points;
	}

	/**
	 * 设置顶点，以[lng, lat, lng, lat]的顺序传入
	 * 
	 * @param points
	 *            float[]
	 */
	public void setPoints(float[] points) {
		// Stores the caller's array without copying it. The expected order is lng, lat.
		this.points = points;
	}

	/**
	 * 设置顶点
	 * 
	 * @param pts
	 *            [lat, lng, lat, lng] double[]
	 */
	public void setPoints(double[] pts) {
		// Input pairs are lat, lng and are stored swapped as lng, lat. The float cast keeps about
		// 7 significant digits. Near 116 degrees one float step is 2^-17, about 7.6e-6 degrees or
		// under a metre.
		points = new float[pts.length];
		for (int i = 0; i < pts.length / 2; i++) {
			int index = i << 1;
			points[index] = (float) pts[index + 1];
			points[index + 1] = (float) pts[index];
		}
	}

	/**
	 * 设置顶点
	 * 
	 * @param pts
	 *            List<LatLng>
	 */
	public void setPoints(List<LatLng> pts) {
		int count = pts.size();
		// Two floats per LatLng, written in lng, lat order.
		points = new float[count << 1];
		int index = 0;
		for (LatLng pt : pts) {
			points[index] = (float) pt.longitude;
			points[index + 1] = (float) pt.latitude;
			index += 2;
		}
	}

	/**
	 * 获取是否开启Overlay太大时的自动放大处理策略
	 * 
	 * @return 线自动放大开关
	 */
	public boolean isAutoWidth() {
		return autoWidth;
	}

	/**
	 * 设置轨迹线是否启动自动放大处理。 开启自动放大处理，如果线太大，会进行自动处理。默认为开启。
	 * 
	 * @param autoWidth
	 *            线自动放大开关
	 */
	public void setAutoWidth(boolean autoWidth) {
		this.autoWidth = autoWidth;
	}

	/**
	 * 获取线上是否绘制点移动箭头
	 * 
	 * @return 线箭头显示开关
	 */
	public boolean isShowArrow() {
		return showArrow;
	}

	/**
	 * 设置线上是否绘制点移动箭头，默认绘制。
	 * 
	 * @param showArrow
	 *            线箭头显示开关
	 */
	public void setShowArrow(boolean showArrow) {
		this.showArrow = showArrow;
	}

	/**
	 * 获取线是否为虚线
	 * 
	 * @return 虚线显示开关
	 */
	public boolean isDashLine() {
		return dashLine;
	}

	/**
	 * 设置线是否为虚线显示
	 * 
	 * @param dashLine
	 *            默认为false
	 */
	public void setDashLine(boolean dashLine) {
		this.dashLine = dashLine;
	}

	/**
	 * 获取点线长
	 * 
	 * @return 点线长（如果不成虚线，再有值确实无意义）
	 */
	public float getDashLen() {
		return dashLen;
	}

	/**
	 * 设置点线长
	 * 
	 * @param dashLen
	 */
	public void setDashLen(float dashLen) {
		this.dashLen = dashLen;
	}

	/**
	 * 获取空隙长度
	 * 
	 * @return 空隙长度（如果不成虚线，再有值确实无意义）
	 */
	public float getGapLen() {
		return gapLen;
	}

	/**
	 * 设置空隙长度
	 * 
	 * @param gapLen
	 */
	public void setGapLen(float gapLen) {
		this.gapLen = gapLen;
	}

	@Override
	public LatLngBounds getBound() {
		// Built from the local points rather than the map. points must have been set first.
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		LatLng pt = new LatLng(0.0, 0.0);
		for (int i = 0; i < points.length / 2; i++) {
			int index = i << 1;
			pt.longitude = points[index];
			pt.latitude = points[index + 1];
			builder.include(pt);
		}
		return builder.build();
	}
}
