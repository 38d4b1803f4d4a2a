/*
 * Drives two map zoom buttons and keeps them between a lower level (5 while navigating, 3
 * otherwise) and an upper level of 18. Each click looks up the WrapperMapView registered under
 * mMapViewTag and reads its current scale. At a limit it shows a toast and disables the pressed
 * button; otherwise it zooms the map one step. It then enables or disables the other button based
 * on the level read before the click, and logs a stat event. onLightChanged swaps the button
 * artwork by posting to each button's queue.
 */
package com.norbelix.mobile.lbs.control;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norbelix.mobile.lbs.manager.BaseMapManger;
import com.norbelix.mobile.lbs.qdas.QHStatSDKHelper;
import com.norbelix.mobile.lbs.qmapsdk.R;
import com.norbelix.mobile.lbs.utils.IOUtils;
import com.qihoo.wallet.plugin.utils.ToastUtils;

/**
 * 底图缩放按钮控制
 */

public class ZoomController extends ViewController<LinearLayout> implements
        View.OnClickListener {
    String Tag = "ZoomController";
    private View zoomIn;
    private View zoomOut;

    private boolean mNavigating = false;
    public static final int DEFAULT_ZOOM_LEVEL = 16;

    @Override
    protected void onBeginLayout() {
        // attachMainView may be given a null view; in that case both buttons stay unset and
        // onLightChanged skips them.
        if (mainView == null)
            return;

        // The view with id zoom_out is the button whose click raises the map level
        // (mapView.zoomIn()), as handled in onClick.
        zoomOut = mainView.findViewById(R.id.zoom_out);
        zoomOut.setOnClickListener(this);
        zoomOut.setEnabled(true);

        zoomIn = mainView.findViewById(R.id.zoom_in);
        zoomIn.setOnClickListener(this);
        zoomIn.setEnabled(true);
    }

    public void setNavigating(boolean navi) {
        this.mNavigating = navi;
    }

    @Override
    public void onClick(final View v) {
        // The map is looked up on every click, so a later setMapViewTag takes effect without
        // rebinding; clicks are ignored while no map has that tag.
        BaseMapManger.WrapperMapView mapView = BaseMapManger.getInstance().getMap(
                mMapViewTag);
        if (mapView == null)
            return;
        // Read before zooming, so the enable checks below use the level from before this click.
        float currentMapLevel = mapView.getMapScale();
        // 导航时允许的最小级别更高
        int minLevel = mNavigating ? 5 : 3;
        int id = v.getId();
        if (id == R.id.zoom_out) {
            // E.g. at 17.0 the map zooms in, and 17+1 > 3 enables the other button; at 18.0 the
            // user gets a toast and this button is disabled.
            if (currentMapLevel >= 18.0F) {
                if (mHostFragment != null)
                    ToastUtils
                            .show(mHostFragment.getActivity(), "已放大至最高级别");

                zoomOut.setEnabled(false);
            } else {
                mapView.zoomIn();
            }
            if (currentMapLevel + 1 > minLevel) {
                zoomIn.setEnabled(true);
            } else {
                zoomIn.setEnabled(false);

            }
            // The try keeps a failing stat call, or a host fragment that is not set, from breaking
            // the click.
            try {
                QHStatSDKHelper.onEvent(mHostFragment.getActivity(),
                        mHostFragment.getPageTag(), "zoomin_click");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.zoom_in) {
            // E.g. while navigating, a level of 5.0 is at or below the lower limit, so this button
            // is disabled; at 6.0 the map zooms out, and 6-1 < 18 re-enables the other button.
            if (currentMapLevel <= minLevel) {
                if (mHostFragment != null)
                    ToastUtils.show(mHostFragment.getActivity(),
                            "已缩小至最低级别");
                zoomIn.setEnabled(false);
            } else {
                mapView.zoomOut();
            }
            if (currentMapLevel - 1 < 18.0F) {
                zoomOut.setEnabled(true);
            } else {
                zoomOut.setEnabled(false);
            }

            try {
                QHStatSDKHelper.onEvent(mHostFragment.getActivity(),
                        mHostFragment.getPageTag(), "zoomout_click");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onEndLayout() {
    }

    public void onMapClick() {
        // show() does nothing if the view is already shown.
        super.show();
    }

    @Override
    public void onLightChanged(final boolean isDark) {
        super.onLightChanged(isDark);
        IOUtils.log(Tag, "onLightChanged   " + isDark);
        final boolean autoAdjust = mAutoAdjustTheme;
        if (zoomOut != null) {
            // The swap is posted to the button's queue; mainView is checked inside run because
            // detachMainView may clear it before the runnable runs.
            zoomOut.post(new Runnable() {

                @Override
                public void run() {
                    if (mainView != null) {
                        // isDark is captured as final, so each posted runnable applies the theme
                        // given to this call, even if a later call changes the theme.
                        zoomOut.setBackgroundDrawable(mainView.getResources()
                                .getDrawable(
                                        isDark ? R.drawable.zoom_plus_bg_night_xml
                                                : R.drawable.zoom_plus_bg_xml));
                        ((ImageView) zoomOut).setImageResource(isDark ? R.drawable.zoom_out_night
                                : R.drawable.zoomout);
                    }
                }
            });
        }

        if (zoomIn != null) {
            zoomIn.post(new Runnable() {

                @Override
                public void run() {
                    if (mainView != null) {
                        zoomIn.setBackgroundDrawable(mainView.getResources()
                                .getDrawable(
                                        isDark ? R.drawable.zoom_minus_bg_night_xml
                                                : R.drawable.zoom_minus_bg_xml));
                        ((ImageView) zoomIn).setImageResource(isDark ? R.drawable.zoom_in_night
                                : R.drawable.zoomin);
                    }
                }
            });
        }
    }

}
