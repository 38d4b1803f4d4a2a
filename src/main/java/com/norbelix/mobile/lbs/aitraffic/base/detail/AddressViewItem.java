/*
 * Detail row that shows a POI's address and phone numbers and reacts to taps on them. The
 * constructor copies the address and a joined phone string from the POI, then setViewParams builds
 * four ViewExtra bindings. Each binding is tied to a view id, a visibility rule and a click
 * behavior. Taps on the address text go to the top fragment when it is a ClickAndDetailFragment.
 * Taps on either phone view pass the POI's phone list to MapUtil.callPhone.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.norbelix.mobile.lbs.activity.Host;
import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;
import com.norbelix.mobile.lbs.aitraffic.control.MapUtil;
import com.norbelix.mobile.lbs.aitraffic.fragment.ClickAndDetailFragment;
import com.norbelix.mobile.lbs.fragment.BaseFragment;
import com.norbelix.mobile.lbs.utils.IOUtils;

import java.util.ArrayList;
import java.util.List;

public class AddressViewItem extends AbstactListViewItem {
    private DefaultListBean.Poi poi;
    private String address;
    private String name;
    private String tel;
    private String photo_url;
    private String x;
    private String y;
    private String pguid;

    // ViewExtras and elements
    private ViewExtra addressTextExtra;
    private ViewExtra addressLayoutExtra;
    private ViewExtra telTextExtra;
    private ViewExtra telLayoutExtra;
    private ViewExtra addressImgExtra;
    private ViewExtra telImgExtra;

    public AddressViewItem(DefaultListBean.Poi poi, Context context) {
        super(context);
        this.poi = poi;
        this.address = poi.getAddress();
        this.x = poi.getX();
        this.y = poi.getY();
        this.pguid = poi.getPguid();
        // tel stays null when the list is null or empty; with two numbers, say "123" and "456", it
        // becomes "123 , 456".
        List<String> tels = poi.getTels();
        if (tels != null && tels.size() > 0) {
            this.tel = TextUtils.join(" , ", tels);
        }
        // Runs last because getViewExtras reads poi through getAddress and getTels, and the
        // extras' update methods read address and tel.
        setViewParams();
    }

    /**
     * Reads poi each time, while the text shown comes from the address copied in the constructor.
     */
    public String getAddress() {
        return poi.getAddress();
    }

    public List<String> getTels() {
        return poi.getTels();
    }

    @Override
    public int getLayoutId() {
        return R.layout.detail_address_item;
    }

    @Override
    public List<ViewExtra> getViewExtras() {
        List<ViewExtra> list = new ArrayList<ViewExtra>();
        addAddressTextExtra(list);
        addTelTextExtra(list);
        addAddressLayoutExtra(list);
        addTelLayoutExtra(list);
        return list;
    }

    private void addAddressTextExtra(List<ViewExtra> list) {
        addressTextExtra = new ViewExtra() {

            @Override
            public void update(View addressText) {
                setText(address, addressText);
            }

            @Override
            public void onClick(View v) {
                IOUtils.log("addAddressTextExtra", "onclick");
                // Host.getTopFragment(null) gives the fragment on top; the tap does nothing unless
                // that fragment is a ClickAndDetailFragment.
                BaseFragment fragment = Host.getTopFragment(null);
                if (fragment != null && fragment instanceof ClickAndDetailFragment) {
                    ((ClickAndDetailFragment) fragment).onItemAddressClick();
                }
            }

            @Override
            public boolean consumeEvent() {
                return true;
            }
        };

        // setResId returns the ViewExtra, so setVisible chains onto it; a null or empty address
        // hides the text.
        addressTextExtra.setResId(R.id.detail_address_text).setVisible(
                !TextUtils.isEmpty(getAddress()));
        list.add(addressTextExtra);
    }

    private void addAddressLayoutExtra(List<ViewExtra> list) {
        addressLayoutExtra = new ViewExtra() {

            @Override
            public void onClick(View v) {
                IOUtils.log("addAddressLayoutExtra", "onClick");
            }

            @Override
            public boolean consumeEvent() {
                return true;
            }

        };

        // Uses the view id detail_tel_up_layout and the same visibility rule as the address text;
        // its click only logs, yet consumeEvent returns true.
        addressLayoutExtra.setResId(R.id.detail_tel_up_layout).setVisible(
                !TextUtils.isEmpty(getAddress()));
        list.add(addressLayoutExtra);
    }

    private void addTelLayoutExtra(List<ViewExtra> list) {
        telLayoutExtra = new ViewExtra() {

            @Override
            public void onClick(View v) {
                MapUtil.callPhone(context, poi.getTels());
            }

            @Override
            public boolean consumeEvent() {
                return true;
            }
        };
        // Visibility tests only that the phone list is non-null, so an empty list shows these
        // views while tel stays null.
        telLayoutExtra.setResId(R.id.detail_tel_down_layout).setVisible(getTels() != null);
        list.add(telLayoutExtra);
    }

    private void addTelTextExtra(List<ViewExtra> list) {
        telTextExtra = new ViewExtra() {

            @Override
            public void update(View telText) {
                setText(tel, telText);
            }

            @Override
            public void onClick(View v) {
                // Both phone views dial from poi.getTels() directly rather than from the joined
                // tel string.
                MapUtil.callPhone(context, poi.getTels());
            }
            
            @Override
            public boolean consumeEvent() {
                return true;
            }
        };
        telTextExtra.setResId(R.id.detail_tel_text).setVisible(getTels() != null);
        list.add(telTextExtra);
    }

    @Override
    public boolean uniqueInContext() {
        return false;
    }

    @Override
    public int getViewType() {
        return 19;
    }

}
