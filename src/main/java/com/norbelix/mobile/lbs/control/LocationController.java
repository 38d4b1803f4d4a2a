/*
 * Drives the locate button, an ImageView, for the map view registered as "qmapview_main". A click
 * records a stat event and moves that map view to its next location state. A my-location mode
 * change sets the icon that matches FOLLOWING, COMPASS or NORMAL. onLightChanged swaps the
 * background and icon between night and day when auto theming is on. pageState 0 turns on extra
 * listener wiring in onBeginLayout.
 */
package com.norbelix.mobile.lbs.control;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.norbelix.mobile.lbs.manager.BaseMapManger;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.MyLocationConfiguration;
import com.norbelix.mobile.lbs.qdas.QHStatSDKHelper;
import com.norbelix.mobile.lbs.qmapsdk.R;
import com.norbelix.mobile.lbs.utils.IOUtils;

public class LocationController extends ViewController<ImageView> implements View.OnAttachStateChangeListener,View.OnClickListener,
        View.OnLayoutChangeListener, MapCtrl.OnMyLocationListener {

	/**
	 * The last icon chosen in onMyLocationModeChanged. It is reset to 0 on each call.
	 */
	private int resId;
    /**
     * 0, the default, makes onBeginLayout add layout and attach-state listeners; any other value
     * skips them. Set it through setPageState before layout.
     */
    private int pageState;

    private String Tag = LocationController.class.getSimpleName();
    /**
     * A fixed map view key used by onClick, separate from the base class's map view tag.
     */
    private String mapViewTag = "qmapview_main";

    @Override
    public void onMyLocationModeChanged(MyLocationConfiguration.LocationMode mode) {
        IOUtils.log(Tag, "onMyLocationModeChanged: " + mode);

        if (mainView == null)
            return;
		// A mode other than the three below leaves resId at 0, and that 0 is passed to
		// setImageResource.
		resId = 0;
		if(mode == MyLocationConfiguration.LocationMode.FOLLOWING){
            resId = R.drawable.mapnorth;
		} else if(mode == MyLocationConfiguration.LocationMode.COMPASS){
            resId = R.drawable.carup;
		} else if(mode == MyLocationConfiguration.LocationMode.NORMAL){
            resId = R.drawable.location_light;
		}

        mainView.setImageResource(resId);
	}

	public void onMapClick() {
		// Shows the button again through the base class.
		super.show();
	}

	@Override
	public void onLightChanged(final boolean isDark) {
        super.onLightChanged(isDark);
        if (mAutoAdjustTheme && mainView != null) {
            // Posting defers the change to the view's UI message queue. mainView is checked again
            // because it may be cleared before the runnable runs.
            mainView.post(new Runnable() {
                public void run() {
                    if (mainView != null) {
                        if (isDark) {
                            mainView.setBackgroundResource(R.drawable.control_bg_night);
                        } else {
                            mainView.setBackgroundResource(R.drawable.location_control_bg);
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

    @Override
    protected void onBeginLayout() {
       // Setup errors are printed and not rethrown, so a failure can leave the button only partly
       // wired.
       try{
           if (mainView != null) {
               super.show();
               mainView.setOnClickListener(this);
               if (pageState == 0) {
                   final ViewTreeObserver treeObserver = mainView.getViewTreeObserver();
                   treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                       public void onGlobalLayout() {
                           if (mainView == null)
                               return;
                           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                               mainView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                           } else {
                               mainView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                           }
                       }
                   });
                   // The attach-state listener adds and removes the layout-change listener as the
                   // view enters and leaves the window.
                   mainView.addOnAttachStateChangeListener(this);
               }
           }
       }catch (Exception e)
       {
           e.printStackTrace();
       }

    }

    @Override
    protected void onEndLayout() {
    }

	@Override
	public void onClick(View v) {
        try {
            // A failure in the stat call is caught so the click still changes the map state.
            QHStatSDKHelper.onEvent(mHostFragment.getActivity(), mHostFragment.getPageTag(), "location_click");
        } catch (Exception e) {
            e.printStackTrace();
        }
		// Moves to the map view's next location state, with 800 as the argument, as in the map
		// controller's configuration calls.
		BaseMapManger.getInstance().getMap(mapViewTag).changeMapState_Next(800);

	}

    @Override
    public void onViewAttachedToWindow(View v) {
        // pageState is checked again here, so changing it after layout affects whether the layout
        // listener is added or removed.
        if (pageState == 0 && mainView != null)
            mainView.addOnLayoutChangeListener(this);
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        if (pageState == 0 && mainView != null)
            mainView.removeOnLayoutChangeListener(this);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
    }

    public int getPageState() {
        return pageState;
    }

    public void setPageState(int pageState) {
        this.pageState = pageState;
    }
}
