package com.norbelix.mobile.lbs.map;

import android.os.Bundle;

import com.norbelix.mobile.lbs.model.LatLngBounds;

/**
 * While mapCtrl is null the overlay is not on a map. In that state getBound returns null, and
 * remove and update do nothing.
 */
public abstract class Overlay {

	/**
	 * 最底层图层的层级，值为0
	 */
	public final static int AreaZIndex = 0;

	/**
	 * 线图层的层级，值为32
	 */
	public final static int LineZIndex = 32;

	/**
	 * 点图层的层级，值为64
	 */
	public final static int PointZIndex = 64;

	/**
	 * 控件图层的层级，值为250
	 */
	public final static int WidgetZIndex = 250;

	/**
	 * 最顶层图层的层级，值为255
	 */
	public final static int MaxZIndex = 255;

	MapCtrl mapCtrl = null;
	protected Object attachObj = null;
	protected int minShowLevel = 0;
	/**
	 * MAX_VALUE means there is no upper show level by default. The level setters do not check that
	 * min is at most max.
	 */
	protected int maxShowLevel = Integer.MAX_VALUE;
	protected int zIndex = 0;
	int overlayId = 0;
	protected boolean visible = true;
	protected boolean collisionEnable = false;

    protected Bundle extraInfo;

    /**
     * Raised by setzIndex. Nothing in this class clears it.
     */
    boolean zIndexChanged = false;

	/**
	 * 获取 Overlay ID
	 * 
	 * @return ID
	 */
	public int getOverlayID() {
		return this.overlayId;
	}

	/**
	 * 获取 Overlay 的 Bounds
	 * 
	 * @return Bounds
	 */
	public LatLngBounds getBound() {
		if (mapCtrl != null)
			return MapJNI.getOverlayBound(mapCtrl.mapHandle, overlayId);
		else
			return null;
	}

	/**
	 * 移除当前Overlay
	 */
	public void remove() {
		if (mapCtrl != null) {
			// The setters here only store fields. remove and update are the calls that hand this
			// overlay to mapCtrl.
			mapCtrl.removeOverlay(this);
		}
	}

	/**
	 * 更新当前Overlay
	 */
	public void update() {
		if (mapCtrl != null) {
			mapCtrl.updateOverlay(this);
		}
	}

    /**
     * 获取该覆盖物的额外信息
     * @return Bundle
     */
    public Bundle getExtraInfo() {
        return this.extraInfo;
    }

    /**
     * 设置覆盖物的额外信息
     * @param extraInfo Bundle对象
     */
    public void setExtraInfo(Bundle extraInfo){
        this.extraInfo = extraInfo;
    }

	/**
	 * 设置附加对象
	 * 
	 * @param obj
	 *            附加对象
	 */
	public void setObject(Object obj) {
		attachObj = obj;
	}

	/**
	 * 获取最小的可视级别
	 * 
	 * @return 最小的可视级别
	 */
	public int getMinShowlevel() {
		return minShowLevel;
	}

	/**
	 * 获取最大的可视级别
	 * 
	 * @return 最大的可视级别
	 */
	public int getMaxShowlevel() {
		return maxShowLevel;
	}

	/**
	 * 设置当前Overlay的可视级别最小值
	 * 
	 * @param level
	 */
	public void setMinShowlevel(int level) {
		minShowLevel = level;
	}

	/**
	 * 设置当前Overlay的可视级别最大值
	 * 
	 * @param level
	 */
	public void setMaxShowlevel(int level) {
		maxShowLevel = level;
	}

	/**
	 * 设置当前Overlay的可视级别范围
	 * 
	 * @param minLevel
	 *            可视级别最小值
	 * @param maxLevel
	 *            可视级别最大值
	 */
	public void setShowlevel(int minLevel, int maxLevel) {
		minShowLevel = minLevel;
		maxShowLevel = maxLevel;
	}

	/**
	 * 获取附加对象
	 * 
	 * @return 附加对象
	 */
	public Object getObject() {
		return attachObj;
	}

	/**
	 * 获取当前overLay的zIndex值
	 * 
	 * @return zIndex 值
	 */
	public int getzIndex() {
		return zIndex;
	}

	/**
	 * 设置当前Overlay的zIndex
	 * 
	 * @param zIndex
	 */
	public void setzIndex(int zIndex) {
		this.zIndex = zIndex;
        // Flags the change so the new zIndex can be told apart from the value set in a subclass
        // constructor.
        this.zIndexChanged = true;
	}

	/**
	 * 返回当前Overlay是否显示
	 * 
	 * @return true-显示，false-隐藏
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * 设置当前Overlay显示状态
	 * 
	 * @param visible
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * 渲染时，如果与其它覆盖物碰撞了，是否移除当前Overlay
	 * 
	 * @return 是否已开启碰撞检测
	 */
	public boolean isCollisionEnable() {
		return collisionEnable;
	}

	/**
	 * 设置是否开启碰撞检测，默认为false 。 设置为true时开启 collisionEnable 开关后，渲染时，如果当前Overlay与
	 * 其它覆盖物发生碰撞，则不进行显示。
	 * 
	 * @param collisionEnable
	 */
	public void setCollisionEnable(boolean collisionEnable) {
		this.collisionEnable = collisionEnable;
	}

	/**
	 * 点击callback
	 */
	public void onClick() {
	}

	/**
	 * Empty base type shared by Polyline.LineStyle and RouteLine.RouteLineStyle.
	 */
	public static abstract class OverlayStyle {

	}
}
