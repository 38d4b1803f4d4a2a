package com.norbelix.mobile.lbs.map;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class UiSettings {
    public enum ZoomControlsGravity {
        /** 右下角 */
        RIGHT_BOTTOM,
        /** 右上角 */
        RIGHT_TOP,
        /** 左下角 */
        LEFT_BOTTOM,
        /** 左上角 */
        LEFT_TOP
    }

    /** Logo是否显示 */
    private boolean logoEnabled = true;

    /** logo位置 */
    private int logoPosition = 0;

    /** 缩放控件位置偏移量，单位dp */
    private Point zoomControlsOffset = new Point(10, 10);

    /** 缩放控件位置方向 */
    private ZoomControlsGravity zoomControlsGravity = ZoomControlsGravity.RIGHT_BOTTOM;

    /** 是否允许比例标尺功能 */
    private boolean scaleRulerEnabled = false;

    /** Compass 实例 */
    private Compass compass = null;

    /** 是否显示缩放控件 */
    boolean zoomControlsEnabled;

    /** 是否允许拖动 */
    boolean scrollGesturesEnabled;

    /**
     * 是否可以通过设置地图俯仰角来改变地图可视范围
     * 
     */
    boolean overlookingGesturesEnabled;

    /** 是否允许旋转 */

    boolean rotateGesturesEnabled;
    /** 是否允许缩放 */

    boolean zoomGesturesEnabled;

    /**
     * 是否已中心为缩放中心 true:以中心为缩放中心 false:以手势焦点为缩放中心
     */

    boolean zoomCenterEnabled;

    /** 所属MapCtrl */
    MapCtrl mapCtrl;

    /**
     * The MapCtrl is read on every call for its mapHandle, mapView, overlays and render requests.
     * The gesture flags start false by Java default, since the constructor sets only mapCtrl.
     */
    public UiSettings(MapCtrl mapCtrl) {
        this.mapCtrl = mapCtrl;
    }

    /**
     * 比例尺控制功能是否可见, true:显示 false:隐藏
     */
    public boolean isScaleRulerEnabled() {
        // Reports the last value stored by either scale setter; it stays false if those setters
        // were only called while the handle was 0.
        return scaleRulerEnabled;
    }

    /**
     * @param isOpen
     *            是否显示比例尺
     * @param x 比例尺的x
     * @param y 比例尺的y
     * @param maxPxLen 比例尺像素长度上限
     */

    @Deprecated
    public void setScaleRulerEnabled(boolean isOpen, int x, int y, float maxPxLen, boolean isUserLine) {
        // Nothing is stored or sent without a native map. isUserLine goes into the argument slot
        // that setLogoPosition fills with logoEnabled, with position 0, and then the ruler is
        // switched to isOpen.
        if (mapCtrl.mapHandle != 0) {
            MapJNI.setLogoPosition(mapCtrl.mapHandle, isUserLine, 0);
            this.scaleRulerEnabled = isOpen;
            MapJNI.setScaleRuler(mapCtrl.mapHandle, scaleRulerEnabled);
        }
    }

    /**
     * 设置六段的比例尺是否显示
     * 
     * @param enable
     * true:显示 false:隐藏
     */
    public void setScaleControlsEnabled(boolean enable) {
        if (mapCtrl.mapHandle != 0) {
            this.scaleRulerEnabled = enable;
            MapJNI.setScaleRuler(mapCtrl.mapHandle, scaleRulerEnabled);
        }
    }

    /**
     * 屏幕边缘边距设置<br>
     * 
     * @param left
     *            屏幕左边距
     * @param top
     *            屏幕上边框
     * @param right
     *            屏幕右边距
     * @param bottom
     *            屏幕下边距
     */
    public void setLogoMargin(int left, int top, int right, int bottom) {
        if (mapCtrl.mapHandle != 0) {
            MapJNI.setLogoMargin(mapCtrl.mapHandle, left, top, right, bottom);
        }
    }

    /**
     * 设置logo位置
     * 
     * @param x
     *            logo位置
     */
    public void setLogoPosition(int x) {
        // logoPosition changes only once a handle exists, and logoEnabled is sent alongside it;
        // within this class logoEnabled is never changed from true.
        if (mapCtrl.mapHandle != 0) {
            logoPosition = x;
            MapJNI.setLogoPosition(mapCtrl.mapHandle, logoEnabled, logoPosition);
        }
    }

    /**
     * 指南针是否可见, true:显示 false:隐藏
     * 
     * @return
     * true:指南针控制功能可见。默认值为false。
     */
    public boolean isCompassEnabled() {
        // Visibility comes from whether the overlay object exists rather than from a separate
        // flag; setCompassEnabled keeps the two in step by nulling compass on disable.
        return compass != null;
    }

    /**
     * 设置指南针是否可见。
     * 
     * @param isOpen
     * 指南针控制功能可见。
     * @param x
     * 指南针位置x
     * @param y
     * 指南针位置y
     */
    public void setCompassEnabled(boolean isOpen, int x, int y, BitmapDescriptor descriptor) {
        // The first enable builds the overlay, adds it to the map and records it in
        // retainedOverlays under its overlayId. Later enables only move it, so the descriptor is
        // applied only when the compass is created. Disable removes the retained entry before the
        // overlay itself and drops the reference, so the next enable builds a fresh Compass. A
        // render is requested on every call, even a disable when no compass exists.
        if (isOpen) {
            if (compass == null) {
                compass = new Compass();
                compass.setX(x);
                compass.setY(y);
                compass.setImage(descriptor);
                mapCtrl.addOverlay(compass);
                mapCtrl.retainedOverlays.put(compass.overlayId, compass);
            } else {
                compass.setX(x);
                compass.setY(y);
                compass.update();
            }
        } else if (compass != null) {
            mapCtrl.retainedOverlays.remove(compass.overlayId);
            mapCtrl.removeOverlay(compass);
            compass = null;
        }
        mapCtrl.requestRender();
    }

    /**
     * Re-applies the stored compass position through Compass.update; does nothing while the
     * compass is off.
     */
    void updateWidgetPosition() {
        if (compass != null) {
            compass.update();
        }
    }

    /**
     * 获取控制是否可以通过拖动手势平移地图的开关
     * 
     */
    public boolean isScrollGesturesEnabled() {
        return scrollGesturesEnabled;
    }

    /**
     * 获取控制是否可以通过俯仰角手势改变地图俯视效果的开关
     * 
     */
    public boolean isOverlookingGesturesEnabled() {
        return overlookingGesturesEnabled;
    }

    /**
     * 获取控制是否可以通过旋转手势旋转地图的开关
     * 
     */
    public boolean isRotateGesturesEnabled() {
        return rotateGesturesEnabled;
    }

    /**
     * 获取控制是否可以通过缩放手势缩放地图的开关
     * 
     */
    public boolean isZoomGesturesEnabled() {
        return zoomGesturesEnabled;
    }

    /**
     * 获取控制是否可以在双指手势缩放地图时使用双指的中心点作为缩放的中心点
     * 
     */
    public boolean isZoomCenterEnabled() {
        return zoomCenterEnabled;
    }

    /**
     * 控制是否可以通过拖动手势平移地图
     * 
     * @param en
     */
    public void setScrollGesturesEnabled(boolean en) {
        // The field is written before the handle check, so isScrollGesturesEnabled reports the
        // requested value even when the native call is skipped. The other gesture setters below
        // follow the same order.
        this.scrollGesturesEnabled = en;
        if (mapCtrl.mapHandle != 0) {
            MapJNI.setScrollGesturesEnabled(mapCtrl.mapHandle, scrollGesturesEnabled);
        }
    }

    /**
     * 控制是否可以通过移动手势改变俯视角度
     * 
     * @param en
     */
    public void setOverlookingGesturesEnabled(boolean en) {
        this.overlookingGesturesEnabled = en;
        if (mapCtrl.mapHandle != 0) {
            MapJNI.setOverlookingGesturesEnabled(mapCtrl.mapHandle, overlookingGesturesEnabled);
        }
    }

    /**
     * 控制是否可以通过旋转手势旋转地图
     * 
     * @param en
     */
    public void setRotateGesturesEnabled(boolean en) {
        this.rotateGesturesEnabled = en;
        if (mapCtrl.mapHandle != 0) {
            MapJNI.setRotateGesturesEnabled(mapCtrl.mapHandle, rotateGesturesEnabled);
        }
    }

    /**
     * 控制是否可以通过缩放手势缩放地图
     * 
     * @param en
     */
    public void setZoomGesturesEnabled(boolean en) {
        this.zoomGesturesEnabled = en;
        if (mapCtrl.mapHandle != 0) {
            MapJNI.setZoomGesturesEnabled(mapCtrl.mapHandle, zoomGesturesEnabled);
        }
    }

    /**
     * 控制是否双指手势缩放地图时使用双指的中心点作为缩放的中心点
     * 
     * @param en
     */
    public void setZoomCenterEnabled(boolean en) {
        this.zoomCenterEnabled = en;
        if (mapCtrl.mapHandle != 0) {
            MapJNI.setZoomCenterEnabled(mapCtrl.mapHandle, zoomCenterEnabled);
        }
    }

    /**
     * 设置天空区域的高度
     * 
     * @param h 天空的高度
     */
    public void setSkyHeight(int h) {
        if (mapCtrl.mapHandle != 0) {
            MapJNI.setSkyHeight(mapCtrl.mapHandle, h);
        }
    }

    @Deprecated
    void setCopyRight(int showCopyright, int dsid) {
        if (mapCtrl.mapHandle != 0) {
            // Forwards with the first flag fixed to true and the last two arguments fixed to 0 and
            // an empty string.
            MapJNI.setCopyRight(mapCtrl.mapHandle, true, showCopyright, dsid, 0, "");
        }
    }

    /**
     * 判断缩放控件是否显示, true:显示 false:隐藏
     */
    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }

    /**
     * 设置缩放控件相对所在地图边缘的偏移位置
     * 
     * @param left 单位dp
     * @param top 单位dp
     */
    public void setZoomControlsPosition(int left, int top) {
        // A new Point replaces the offset. x becomes the horizontal margin and y the vertical
        // margin on whichever sides the gravity selects; both stay in dp until
        // updateZoomControlsEnabled converts them.
        zoomControlsOffset = new Point(left, top);
        if (mapCtrl.mapView != null) {
            updateZoomControlsEnabled();
        }
    }

    /**
     * 设置缩放控件是否显示
     * @param enable 默认值 false
     */
    public void setZoomControlsEnabled(boolean enable) {
        zoomControlsEnabled = enable;
        if (mapCtrl.mapView != null) {
            updateZoomControlsEnabled();
        }
    }

    /**
     * 设置缩放控件显示的位置
     * @param zoomControlsGravity {@link ZoomControlsGravity} 默认值：RIGHT_BOTTOM
     */
    public void setZoomControlsGravity(ZoomControlsGravity zoomControlsGravity) {
        this.zoomControlsGravity = zoomControlsGravity;
        if (mapCtrl.mapView != null) {
            updateZoomControlsEnabled();
        }
    }

    /**
     * Brings the view tree in line with the zoom settings. Disabling removes and discards the
     * layout, so re-enabling builds new buttons. Enabling builds the vertical two-button layout
     * once, then recomputes layout params from the gravity and dp offset on every call and
     * re-attaches the layout with them. Any exception is caught and printed, so it never reaches
     * the setter's caller.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void updateZoomControlsEnabled() {
        try {
            if (!zoomControlsEnabled) {
                if (zoomControlsLayout != null) {
                    mapCtrl.mapView.removeView(zoomControlsLayout);
                    mapCtrl.mapView.invalidate();
                    // Nulling the reference marks the controls as gone, so the enabled branch will
                    // build them again from scratch.
                    zoomControlsLayout = null;
                }
            } else {
                Context context = mapCtrl.mapView.getContext();
                if (zoomControlsLayout == null) {
                    // Each button gets 8 dp of vertical padding and twice that horizontally,
                    // converted once with the current display density.
                    int padding = dp2px(context, 8);
                    zoomControlsLayout = new LinearLayout(context);
                    zoomControlsLayout.setOrientation(LinearLayout.VERTICAL);
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setColors(new int[]{0xC1CACACA, 0xC1BABABA, 0xC1CACACA });
                    gradientDrawable.setCornerRadius(dp2px(context, 4));
                    zoomControlsLayout.setBackgroundDrawable(gradientDrawable);
                    TextView zoomInBtn = new TextView(context);
                    zoomInBtn.setPadding(padding * 2, padding, padding * 2, padding);
                    zoomInBtn.setGravity(Gravity.CENTER);
                    zoomInBtn.setText("+");
                    zoomInBtn.setTextSize(22);
                    zoomInBtn.setTextColor(Color.GRAY);
                    zoomInBtn.setHintTextColor(Color.WHITE);
                    zoomInBtn.setHighlightColor(Color.YELLOW);
                    zoomInBtn.setClickable(true);
                    zoomInBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clicks go straight to MapCtrl; the buttons keep no zoom state of
                            // their own.
                            mapCtrl.zoomIn();
                        }
                    });
                    zoomControlsLayout.addView(zoomInBtn);
                    TextView zoomOutBtn = new TextView(context);
                    zoomOutBtn.setPadding(padding * 2, padding, padding * 2, padding);
                    zoomOutBtn.setGravity(Gravity.CENTER);
                    zoomOutBtn.setText("-");
                    zoomOutBtn.setTextSize(22);
                    zoomOutBtn.setTextColor(Color.GRAY);
                    zoomOutBtn.setHintTextColor(Color.WHITE);
                    zoomOutBtn.setHighlightColor(Color.YELLOW);
                    zoomOutBtn.setClickable(true);
                    zoomOutBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mapCtrl.zoomOut();
                        }
                    });
                    zoomControlsLayout.addView(zoomOutBtn);
                }
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                // Example: the default offset (10, 10) dp with RIGHT_BOTTOM on a density-2.0
                // display gives rightMargin 20 px and bottomMargin 20 px.
                int left = dp2px(context, zoomControlsOffset.x);
                int top = dp2px(context, zoomControlsOffset.y);
                switch (zoomControlsGravity) {
                case RIGHT_BOTTOM:
                    params.gravity = (Gravity.RIGHT | Gravity.BOTTOM);
                    params.rightMargin = left;
                    params.bottomMargin = top;
                    break;
                case RIGHT_TOP:
                    params.gravity = (Gravity.RIGHT | Gravity.TOP);
                    params.rightMargin = left;
                    params.topMargin = top;
                    break;
                case LEFT_BOTTOM:
                    params.gravity = (Gravity.LEFT | Gravity.BOTTOM);
                    params.leftMargin = left;
                    params.bottomMargin = top;
                    break;
                case LEFT_TOP:
                    params.gravity = (Gravity.LEFT | Gravity.TOP);
                    params.leftMargin = left;
                    params.topMargin = top;
                    break;
                }
                // 已显示的控件先移除，再按新位置重新添加
                mapCtrl.mapView.removeView(zoomControlsLayout);
                mapCtrl.mapView.addView(zoomControlsLayout, params);
                mapCtrl.mapView.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null while the controls are disabled or not yet built; only updateZoomControlsEnabled
     * creates or clears it.
     */
    private LinearLayout zoomControlsLayout;

    /**
     * Converts dp to pixels with the display metrics and truncates toward zero: 10 dp at density
     * 1.5 gives 15, while 3 dp at 1.5 gives 4.5, returned as 4.
     */
    private int dp2px(Context context, final float dpVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, context.getResources().getDisplayMetrics());
    }
}
