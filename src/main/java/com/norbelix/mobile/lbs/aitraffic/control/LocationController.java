/*
 * Drives the map's location button: each tap records a stat event and advances the map registered
 * as "qmapview_main" to its next state, and location-mode changes pick the icon. onBeginLayout
 * shows the button and sets the click handler. When pageState is 0 it also adds a one-shot global
 * layout listener and an attach-state listener, and that listener adds and removes an (empty)
 * layout-change listener as the view attaches and detaches. onLightChanged, when auto theme
 * adjustment is on, posts a background and icon swap for night or day mode. The icon shown at any
 * moment is whichever of the mode or theme callbacks ran last.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.manager.QLockScreenTrafficManager;
import com.norbelix.mobile.lbs.control.ViewController;
import com.norbelix.mobile.lbs.manager.BaseMapManger;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.MyLocationConfiguration;
import com.norbelix.mobile.lbs.utils.IOUtils;

public class LocationController extends ViewController<ImageView> implements
        View.OnLayoutChangeListener, View.OnAttachStateChangeListener, MapCtrl.OnMyLocationListener, View.OnClickListener {

    private String Tag = LocationController.class.getSimpleName();
    /**
     * 0 turns on the listener wiring in onBeginLayout and the attach callbacks; it is read when
     * those run, so setPageState only affects the wiring if called before them.
     */
    private int pageState;
    /**
     * Icon chosen by the last mode change; 0 when the mode matches none of the three cases.
     */
    private int resId;

    private String mapViewTag = "qmapview_main";

    public LocationController() {

    }

    @Override
    public void onMyLocationModeChanged(
            com.norbelix.mobile.lbs.map.MyLocationConfiguration.LocationMode mode) {
        IOUtils.log(Tag, "onMyLocationModeChanged: " + mode);
        if (mainView == null)
            return;

        // Reset first so an unmatched mode passes 0 rather than the previous mode's icon.
        resId = 0;
        if (mode == MyLocationConfiguration.LocationMode.FOLLOWING) {
            resId = R.drawable.mapnorth;
        } else if (mode == MyLocationConfiguration.LocationMode.COMPASS) {
            resId = R.drawable.carup;
        } else if (mode == MyLocationConfiguration.LocationMode.NORMAL) {
            resId = R.drawable.location_light;
        }
        mainView.setImageResource(resId);
    }

    /**
     * Makes the button visible through the base controller.
     */
    public void onMapClick() {
        super.show();
    }

    @Override
    public void onLightChanged(boolean darkMode) {
        super.onLightChanged(darkMode);
        if (mAutoAdjustTheme) {
            // Copied into a final local so the anonymous Runnable can read it.
            final boolean isDark = darkMode;
            if (mainView != null) {
                // The swap is deferred to the view's message queue, and mainView is checked again
                // inside because it may be cleared before the Runnable runs.
                mainView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mainView != null) {
                            if (isDark) {
                                mainView.setBackgroundDrawable(mainView.getResources().getDrawable(R.drawable.control_bg_night));
                            } else {
                                mainView.setBackgroundDrawable(mainView.getResources().getDrawable(R.drawable.location_control_bg));
                            }
                            if (isDark) {
                                mainView.setImageResource(R.drawable.location_icon_night);
                            } else {
                                mainView.setImageResource(R.drawable.location_icon);
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right,
                               int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

    }

    @Override
    public void onViewAttachedToWindow(View v) {
        // Attach and detach check the same condition, so the listener is removed only if pageState
        // is still 0; if it changed in between, removal is skipped.
        if (pageState == 0 && mainView != null) {
            mainView.addOnLayoutChangeListener(this);
        }
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        if (pageState == 0 && mainView != null) {
            mainView.removeOnLayoutChangeListener(this);
        }
    }

    public int getPageState() {
        return this.pageState;
    }

    public void setPageState(int state) {
        this.pageState = state;
    }

    @Override
    protected void onBeginLayout() {
        try {
            if (mainView != null) {
                super.show();

                mainView.setOnClickListener(this);
                if (pageState == 0) {
                    // This listener only removes itself on the first global layout, so it fires
                    // once and has no other effect.
                    mainView.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @SuppressWarnings("deprecation")
                                @Override
                                public void onGlobalLayout() {
                                    if (mainView == null)
                                        return;
                                    // 首次布局完成后移除监听
                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                        // The newer method name exists from JELLY_BEAN on; older
                                        // releases only have the deprecated spelling.
                                        mainView.getViewTreeObserver()
                                                .removeOnGlobalLayoutListener(this);
                                    } else {
                                        mainView.getViewTreeObserver()
                                                .removeGlobalOnLayoutListener(this);
                                    }
                                }
                            });

                    // Lets onViewAttachedToWindow add the layout-change listener once the button
                    // is in a window.
                    mainView.addOnAttachStateChangeListener(this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        // Only a default case exists, so every click follows the same path whatever the view id.
        switch (v.getId()) {
            default:
                break;
        }
        try {
            // Stat errors are caught so the map state change below still runs.
            QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(this.mHostFragment.getPageTag(), "location_click");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Looks up the map by mapViewTag and passes 800 to changeMapState_Next unchanged.
        BaseMapManger.getInstance().getMap(mapViewTag).changeMapState_Next(800);
    }

    @Override
    protected void onEndLayout() {
    }
}
