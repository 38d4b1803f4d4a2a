/*
 * Traffic toggle that is shown on a map click and keeps its visibility state when a new image view
 * is bound.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.view.View;
import android.widget.ImageView;

public class NavigateTrafficController extends TrafficController {

    public void onMapClick() {

        super.show();
    }

    @Override
    public void reinitAfterSetMainView(ImageView iv) {
        super.reinitAfterSetMainView(iv);
        iv.setVisibility(
                super.isVisible() ? View.VISIBLE : View.GONE
        );
    }
}
