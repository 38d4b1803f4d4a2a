package com.norbelix.mobile.lbs.model;

/**
 * 描述经纬度范围的类
 */

public final class LatLngBounds {
	/**
	 * Fields are public, so code that writes them directly can leave min above max; only set()
	 * restores the order.
	 */
	public double minY = 0, maxY = 0, minX = 0, maxX = 0;// (minx,miny):
															// 左下角的坐标
															// (maxx,maxy): 右上角的坐标

	public LatLngBounds(double maxy, double maxx, double miny, double minx) {
		set(maxy, maxx, miny, minx);
	}

	/**
	 * 以此范围为基准，向左、右、上、下四个方向分别扩大
	 * 
	 * @param left
	 *            向左扩大的量
	 * @param right
	 *            向右扩大的量
	 * @param top
	 *            向上扩大的量
	 * @param bottom
	 *            向下扩大的量
	 */
	private void padding(double left, double right, double top, double bottom) {
		minX -= left;
		maxX += right;
		minY -= bottom;
		maxY += top;
	}

	/**
	 * Normalises each axis so that min <= max holds after construction. For example, minx 120 with
	 * maxx 110 is stored as minX 110 and maxX 120.
	 */
	private void set(double maxy, double maxx, double miny, double minx) {
		this.minY = miny;
		this.maxY = maxy;
		this.minX = minx;
		this.maxX = maxx;

		if (minx > maxx) {
			this.minX = maxx;
			this.maxX = minx;
		}
		if (miny > maxy) {
			this.minY = maxy;
			this.maxY = miny;
		}
	}

	/**
	 * @category 构造一个新的对当前 LatLngBounds 对象的拷贝
	 * @return 当前 LatLngBounds 对象的一个拷贝
	 */
	@Override
	public final LatLngBounds clone() {
		// The constructor takes maxY first, so this order matters. Passing the fields in
		// declaration order would swap corners.
		return new LatLngBounds(maxY, maxX, minY, minX);
	}

	/**
	 * 判断当前点是否在范围内
	 * 
	 * @param latlng
	 * @return
	 */
	public final boolean contains(LatLng latlng) {
		if (latlng == null)
			return false;
		double miny = this.minY;
		double maxy = this.maxY;
		double minx = this.minX;
		double maxx = this.maxX;
		double y = latlng.latitude;
		double x = latlng.longitude;
		if (y < miny || y > maxy || x < minx || x > maxx) {
			return false;
		}
		return true;
	}

	/**
	 * @category 获取当前 LatLngBounds 对象的中心
	 * @return 当前 LatLngBounds 对象的中心坐标点
	 */
	public final LatLng getCenter() {
		// Midpoint of each axis. For example, minY 30 and maxY 40 give latitude 35.
		return LatLng.make(minY + (maxY - minY) / 2, minX + (maxX - minX) / 2);
	}

	/**
	 * 获取右上角坐标点
	 * 
	 * @return
	 */
	public final LatLng northeast() {
		return LatLng.make(maxY, maxX);
	}

	/**
	 * @category 获取当前LatLngBounds对象的南北向最北侧纬度值
	 * @return 东北角纬度
	 */
	public final double northeastLat() {
		return maxY;
	}

	/**
	 * @category 获取当前LatLngBounds对象的东西向最东侧经度值
	 * @return 东北角经度
	 */
	public final double northeastLng() {
		return maxX;
	}

	/**
	 * @category 判断当前LatLngBounds对象是否为空
	 * @return true表示为空，false表示非空
	 */
	public final boolean isEmpty() {
		// Uses a tolerance of 1e-6 on both axes. A box is empty only when it is flat in both
		// directions, so a horizontal or vertical line is not empty.
		return (Math.abs(maxX - minX) < 1e-6 && Math.abs(maxY - minY) < 1e-6);
	}

	/**
	 * 根据本身的坐标增加范围
	 * 
	 * @param leftmultiple
	 *            左方向扩大系数
	 * @param rightmultiple
	 *            右方向扩大系数
	 * @param topmultiple
	 *            上方向扩大系数
	 * @param bottommultiple
	 *            下方向扩大系数
	 */
	public final void paddingScale(double leftmultiple, double rightmultiple,
			double topmultiple, double bottommultiple) {
		double h = maxY - minY;
		double w = maxX - minX;
		double left = leftmultiple * w;
		double right = rightmultiple * w;
		double top = topmultiple * h;
		double bottom = bottommultiple * h;
		padding(left, right, top, bottom);
	}

	/**
	 * 根据本身的坐标增加范围
	 * 
	 * @param h_multiple
	 *            左右方向扩大系数（向左和向右）
	 * @param w_multiple
	 *            上下方向扩大系数(向上和向下)
	 */
	public final void scale(double h_multiple, double w_multiple) {
		double h = maxY - minY;
		double w = maxX - minX;
		double top = w_multiple * h;
		double bottom = w_multiple * h;
		double left = h_multiple * w;
		double right = h_multiple * w;
		padding(left, right, top, bottom);
	}

	/**
	 * @category 获取当前 LatLngBounds 对象的左下角坐标点
	 * @return 当前 LatLngBounds 对象的左下角坐标点
	 */
	public final LatLng southwest() {
		return LatLng.make(minY, minX);
	}

	/**
	 * @category 获取当前LatLngBounds对象的南北向最南侧纬度值
	 * @return 西南角纬度
	 */
	public final double southwestLat() {
		return minY;
	}

	/**
	 * @category 获取当前LatLngBounds对象的东西向最西侧经度值
	 * @return 西南角经度
	 */
	public final double southwestLng() {
		return minX;
	}

	/**
	 * @category 将一个 LatLngBounds 对象转换成便于阅读的字符串
	 * @returns 转换后的字符串
	 */
	@Override
	public final String toString() {
		return "southwest: " + minY + ", " + minX + "; northeast: " + maxY
				+ ", " + maxX;
	}

	/**
	 * @category 扩展当前矩形区域，以使得(x,y)位于矩形内
	 * @param x
	 *            指定坐标的经度值
	 * @param y
	 *            指定坐标的纬度值
	 */
	public final void union(double x, double y) {
		if (x < minX) {
			minX = x;
		}
		if (y < minY) {
			minY = y;
		}
		if (x > maxX) {
			maxX = x;
		}
		if (y > maxY) {
			maxY = y;
		}
	}

	/**
	 * @category 扩展当前矩形区域，以包含传入的矩形区域
	 * @param bounds
	 *            指定矩形区域
	 */
	public final void union(LatLngBounds bounds) {
		if (bounds.minX < minX) {
			minX = bounds.minX;
		}
		if (bounds.minY < minY) {
			minY = bounds.minY;
		}
		if (bounds.maxX > maxX) {
			maxX = bounds.maxX;
		}
		if (bounds.maxY > maxY) {
			maxY = bounds.maxY;
		}
	}

	/**
	 * 一个外部帮助类，以用于构造一个 LatLngBounds 对象。它提供了向一个特定的 LatLngBounds
	 * 对象增加(union)多个点(include)的方法。
	 */
	public static final class Builder {
		private double minY = 0, maxY = 0, minX = 0, maxX = 0;
		private boolean uninited;// 未初始化

		public Builder() {
			uninited = true;
		}

		/**
		 * @returns 一个根据传入的多个点计算出的 LatLngBounds 对象
		 */
		public final LatLngBounds build() {
			// Building does not reset the builder. Later includes keep widening the same state.
			return new LatLngBounds(maxY, maxX, minY, minX);
		}

		/**
		 * @param point
		 *            需要扩展边界的点
		 * @returns 此 Builder 对象
		 */
		public final Builder include(LatLng point) {
			if (point == null) {
				return this;
			}
			// The first point seeds all four edges, so the default zeros never leak into the
			// bounds. The comparisons below are then no-ops for that point.
			if (uninited) {
				uninited = false;
				maxY = minY = point.latitude;
				maxX = minX = point.longitude;
			}
			double y = point.latitude;
			double x = point.longitude;
			if (y < minY) {
				minY = y;
			}
			if (y > maxY) {
				maxY = y;
			}
			if (x < minX) {
				minX = x;
			}
			if (x > maxX) {
				maxX = x;
			}
			return this;
		}
	}

}
