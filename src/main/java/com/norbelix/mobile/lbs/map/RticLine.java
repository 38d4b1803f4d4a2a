/*
 * A traffic line built from points that each carry a traffic type. setRticLineSegment turns the
 * list into parallel arrays: points holds llx, lly pairs and colors holds one type per point. It
 * then raises shapesChanged, which stays true until setShapesChanged(false). The line draws at
 * zIndex 63, one below PointZIndex, and from level 11 up.
 */
package com.norbelix.mobile.lbs.map;

import java.util.ArrayList;

/**
 * 路况绘制对象
 */
public final class RticLine extends Overlay {
	
	private boolean shapesChanged = false;
	
	public static class RticLinePoint {
		public double llx;
		public double lly;
		public int type; // 线段点路况类型

		public RticLinePoint(double llx, double lly, int type) {
			this.llx = llx;
			this.lly = lly;
			this.type = type;
		}
		
		public RticLinePoint() {
		}
	}

	private boolean autoWidth = true;
	private float width = 10;
	private float[] points;
	private int[] colors;

	public RticLine() {
		this.zIndex = 63;
		minShowLevel = 11;
	}

	/**
	 * @return shape changed
	 */
	public final boolean isShapesChanged() {
		return shapesChanged;
	}

	/**
	 * @param shapesChanged
	 */
	public final void setShapesChanged(boolean shapesChanged) {
		this.shapesChanged = shapesChanged;
	}

	/**
	 * @return the autoWidth
	 */
	public final boolean isAutoWidth() {
		return autoWidth;
	}

	/**
	 * @param autoWidth
	 *            the autoWidth to set
	 */
	public final void setAutoWidth(boolean autoWidth) {
		this.autoWidth = autoWidth;
	}

	/**
	 * @return the width
	 */
	public final float getWidth() {
		return width;
	}

	/**
	 * @param width
	 *            the width to set
	 */
	public final void setWidth(float width) {
		this.width = width;
	}

	/**
	 * @return the shape
	 */
	public final float[] getPoints() {
		return points;
	}

	public final int[] getColors() {
		return colors;
	}

	public final void setRticLineSegment(ArrayList<RticLinePoint> pointlist) {
		int count = pointlist.size();
		// The two arrays stay index-aligned. With 3 points, points has length 6, colors has length
		// 3, and colors[i] belongs to points[2i] and points[2i+1].
		points = new float[count << 1];
		colors = new int[count];
		int index = 0;
		for (int i = 0; i < count; ++i) {
			RticLinePoint pt = pointlist.get(i);
			points[index] = (float) pt.llx;
			points[index + 1] = (float) pt.lly;
			colors[i] = pt.type;
			index += 2;
		}
		// Raised only after both arrays have been replaced, so a reader that sees the flag also
		// sees the new data.
		shapesChanged = true;
	}
}
