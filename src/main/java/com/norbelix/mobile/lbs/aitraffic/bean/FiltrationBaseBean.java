/*
 * One titled group of FiltrationBaseItemBean entries, with a field name and a default item number,
 * each behind a getter and setter.
 */
package com.norbelix.mobile.lbs.aitraffic.bean;

import java.util.ArrayList;

public class FiltrationBaseBean {
    private String title_name;
    private String title_field;
    /**
     * Kept independent of items, since setItems does not adjust it. A caller using it as an index
     * must check it against the list size.
     */
    private int default_item;
    private ArrayList<FiltrationBaseItemBean> items;

    public int getDefault_item() {
        return default_item;
    }

    public void setDefault_item(int default_item) {
        this.default_item = default_item;
    }

    public String getTitle_name() {
        return title_name;
    }

    public void setTitle_name(String title_name) {
        this.title_name = title_name;
    }

    public String getTitle_field() {
        return title_field;
    }

    public void setTitle_field(String title_field) {
        this.title_field = title_field;
    }

    public ArrayList<FiltrationBaseItemBean> getItems() {
        return items;
    }

    public void setItems(ArrayList<FiltrationBaseItemBean> items) {
        this.items = items;
    }
    
}
