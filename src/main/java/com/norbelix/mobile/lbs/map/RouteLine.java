/*
 * A route overlay identified by a sender handle and a route ID, drawn at LineZIndex (32). It
 * carries a per-traffic-state RouteLineStyle, an optional guide line, a label and guide-arrow
 * switch, the active flag, and the current segment and location on the route. Unlike Polyline, it
 * computes no geometry: getBound returns whatever bound was last stored through setBound.
 */
package com.norbelix.mobile.lbs.map;

import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.model.LatLngBounds;

public final class RouteLine extends Overlay {
	
	/**
	 * Each of the four traffic-state styles starts null until a setter assigns one.
	 */
	public static class RouteLineStyle extends OverlayStyle {
		private Polyline.LineStyle unknownStyle;
		private Polyline.LineStyle unblockedStyle;
		private Polyline.LineStyle slowStyle;
		private Polyline.LineStyle blockedStyle;
		
		public RouteLineStyle() {
			unknownStyle = null;
			unblockedStyle = null;
			slowStyle = null;
			blockedStyle = null;
		}

		public Polyline.LineStyle getUnknownStyle() {
			return unknownStyle;
		}

		public void setUnknownStyle(Polyline.LineStyle unknownStyle) {
			this.unknownStyle = unknownStyle;
		}

		public Polyline.LineStyle getUnblockedStyle() {
			return unblockedStyle;
		}

		public void setUnblockedStyle(Polyline.LineStyle unblockedStyle) {
			this.unblockedStyle = unblockedStyle;
		}

		public Polyline.LineStyle getSlowStyle() {
			return slowStyle;
		}

		public void setSlowStyle(Polyline.LineStyle slowStyle) {
			this.slowStyle = slowStyle;
		}

		public Polyline.LineStyle getBlockedStyle() {
			return blockedStyle;
		}

		public void setBlockedStyle(Polyline.LineStyle blockedStyle) {
			this.blockedStyle = blockedStyle;
		}
	}
	
	public static class GuideLineStyle {
		public	boolean	isShowGuideline = false;
		public	double	lon1;
		public	double	lat1;
		public	double	lon2;
		public	double	lat2;
		
		public GuideLineStyle(boolean isShowGuideline, 
			double	lon1,
			double	lat1,
			double	lon2,
			double	lat2) {
			this.isShowGuideline = isShowGuideline;
			this.lon1 = lon1;
			this.lat1 = lat1;
			this.lon2 = lon2;
			this.lat2 = lat2;
		}
	}
	
	/**
	 * Uses the inherited width and colour for the centre line and builds a separate LineStyle for
	 * each of the left and right edges.
	 */
	public static class HighLightLineStyle extends Polyline.LineStyle {
		public Polyline.LineStyle left, right;
		public HighLightLineStyle(int width, int color, 
				int leftWidth, int leftColor,
				int rightWidth, int rightColor) {
			this.width = width;
			this.color = color;
			left = new Polyline.LineStyle();
			right = new Polyline.LineStyle();
			left.width = leftWidth;
			left.color = leftColor;
			right.width = rightWidth;
			right.color = rightColor;
		}
	}

	private long sender;
	private String routeID;

	private boolean active = false;

	/**
	 * Stays -1 until setCurSegPos is called.
	 */
	private int curSegPos = -1;

	// 当前位置的经纬度
	private LatLng curLocation = new LatLng(0.0, 0.0);

	private RouteLineStyle style;
	private LatLngBounds bound;
	private GuideLineStyle guideLineStyle;
	private boolean showLabel;
	private boolean showGuideArrow;

	/**
	 * Starts with the label hidden, the guide arrow shown, active false and no style or bound.
	 */
	public RouteLine(long sender, String routeID) {
		this.showLabel = false;
		this.sender = sender;
		this.routeID = routeID;
		this.zIndex = LineZIndex;
		showGuideArrow = true;
	}

	/**
	 * @return the sender
	 */
	public final long getSender() {
		return sender;
	}

	/**
	 * @return the routeID
	 */
	public final String getRouteID() {
		return routeID;
	}

	/**
	 * @return the active
	 */
	public final boolean isActive() {
		return active;
	}

	/**
	 * @param active
	 *            the active to set
	 */
	public final void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * 获取轨迹线的绘制样式
	 * 
	 * @return 轨迹线绘制样式
	 */
	public final RouteLineStyle getStyle() {
		return this.style;
	}

	/**
	 * 设置轨迹线的绘制样式
	 * 
	 * @param style
	 *            轨迹样式
	 */
	public final void setStyle(RouteLineStyle style) {
		this.style = style;
	}

	public final void setGuideLineStyle(GuideLineStyle guideLineStyle) {
		this.guideLineStyle = guideLineStyle;
	}

	public final GuideLineStyle getGuideLineStyle() {
		return this.guideLineStyle;
	}

	public final void setBound(LatLngBounds lb) {
		this.bound = lb;
	}

	public final void setBound(double lon1, double lat1, double lon2,
			double lat2) {
		// The arguments are passed to LatLngBounds in the reordered form (lat1, lon2, lat2, lon1).
		// For example, setBound(116.3, 39.9, 116.5, 40.1) builds new LatLngBounds(39.9, 116.5,
		// 40.1, 116.3).
		this.bound = new LatLngBounds(lat1, lon2, lat2, lon1);
	}

	@Override
	public final LatLngBounds getBound() {
		// Returns the stored bound as is, so it is null until one of the setBound overloads has
		// run.
		return this.bound;
	}

	public final int getCurSegPos() {
		return this.curSegPos;
	}

	public final void setCurSegPos(int nCurSegPos) {
		this.curSegPos = nCurSegPos;
	}

	public final LatLng getCurLocation() {
		return this.curLocation;
	}

	public final void setCurLocation(LatLng latlng) {
		// Stores the given reference directly in place of the initial (0, 0) location.
		this.curLocation = latlng;
	}

	public final boolean getShowGuideArrow() {
		return this.showGuideArrow;
	}

	public final void setShowGuideArrow(boolean show) {
		this.showGuideArrow = show;
	}

	public final boolean isShowLabel() {
		return showLabel;
	}

	public final void setShowLabel(boolean showLabel) {
		this.showLabel = showLabel;
	}
}
