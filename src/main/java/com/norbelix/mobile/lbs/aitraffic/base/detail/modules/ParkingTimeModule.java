/*
 * Renders the parking time title row from R.layout.detail_card_title_with_parking_info through two
 * ViewExtra bindings. One writes the title text; the other sets a click listener on the whole
 * title layout. ParkingInfoModule builds the title string and passes it in before setViewParams
 * runs.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail.modules;

import android.content.Context;
import android.view.View;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.base.detail.AbstactListViewItem;
import com.norbelix.mobile.lbs.aitraffic.base.detail.ViewExtra;
import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;

import java.util.ArrayList;
import java.util.List;

public class ParkingTimeModule extends AbstactListViewItem {
    private String name;
    private DefaultListBean.Poi poi;

    public ParkingTimeModule(DefaultListBean.Poi data,String title, Context context) {
        super(context, true);
        this.name = title;
        poi = data;
        setViewParams();
    }

    @Override
    public int getLayoutId() {
        return R.layout.detail_card_title_with_parking_info;
    }

    @Override
    public List<ViewExtra> getViewExtras() {
        // The title is bound before the layout click binding, and both are always visible.
        List<ViewExtra> list = new ArrayList();
        addTitleExtra(list);
        addParkingTime(list);
        return list;
    }

    private ViewExtra parkingTimeExtra;

    private void addParkingTime(List<ViewExtra> list) {
        parkingTimeExtra = new ViewExtra() {
            @Override
            public void update(View view) {
                // The extra registers itself as the layout's click listener, which compiles only
                // because ViewExtra can act as a View.OnClickListener. Taps then reach the onClick
                // below.
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
            }
        };
        parkingTimeExtra.setResId(R.id.detail_card_title_layout).setVisible(true);
        list.add(parkingTimeExtra);
    }

    private ViewExtra titleExtra;

    public void addTitleExtra(List<ViewExtra> list) {
        titleExtra = new ViewExtra() {

            @Override
            public void update(View view) {
                setText(name, view);
            }
        };
        titleExtra.setResId(R.id.detail_card_title).setVisible(true);
        list.add(titleExtra);
    }
}
