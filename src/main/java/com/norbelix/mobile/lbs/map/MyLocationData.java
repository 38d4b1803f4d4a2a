package com.norbelix.mobile.lbs.map;

/**
 * 我的位置数据
 */
public class MyLocationData {

	/**
	 * 更新定位数据
	 * 
	 * @param accuracy
	 *            定位精度
	 * @param direction
	 *            方向角
	 * @param latitude
	 *            纬度
	 * @param longitude
	 *            经度
	 */
	MyLocationData(float accuracy, float direction, double latitude,
			double longitude) {
		// Package-private, so code outside this package gets instances only through Builder.
		this.accuracy = accuracy;
		this.direction = direction;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * 定位精度
	 */
	public float accuracy;
	/**
	 * 开发者可以提供自己的行进方向（方向角）
	 */
	public float direction;
	/**
	 * 纬度
	 */
	public double latitude;
	/**
	 * 经度
	 */
	public double longitude;

	/**
	 * Any field not set stays 0. A build() without latitude and longitude therefore gives a point
	 * at 0.0, 0.0 with zero accuracy and direction. Each build() returns a new object, so the
	 * builder can be reused.
	 */
	public static class Builder {
		/**
		 * 更新数据的定位精度
		 */
		private float accuracy;
		/**
		 * 更新数据的开发者提供的行进方向
		 */
		private float direction;
		/**
		 * 更新数据的纬度
		 */
		private double latitude;
		/**
		 * 更新数据的经度
		 */
		private double longitude;

		/**
		 * 构造一个更新数据对象
		 * 
		 * @return 更新数据对象
		 */
		public MyLocationData build() {
			return new MyLocationData(this.accuracy, this.direction,
					this.latitude, this.longitude);
		}

		/**
		 * 设定定位精度
		 * 
		 * @param accuracy
		 *            定位精度
		 * @return Builder
		 */
		public Builder accuracy(float accuracy) {
			this.accuracy = accuracy;
			return this;
		}

		/**
		 * 设定行进方向
		 * 
		 * @param direction
		 *            行进方向
		 * @return Builder
		 */
		public Builder direction(float direction) {
			this.direction = direction;
			return this;
		}

		/**
		 * 设定纬度
		 * 
		 * @param latitude
		 *            纬度
		 * @return Builder
		 */
		public Builder latitude(double latitude) {
			this.latitude = latitude;
			return this;
		}

		/**
		 * 设定经度
		 * 
		 * @param longitude
		 *            经度
		 * @return Builder
		 */
		public Builder longitude(double longitude) {
			this.longitude = longitude;
			return this;
		}
	}
}
