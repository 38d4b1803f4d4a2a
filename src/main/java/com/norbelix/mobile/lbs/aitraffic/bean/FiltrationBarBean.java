/*
 * Private fields behind plain getters and setters: a name, a list of FiltrationBaseBean groups, a
 * filter number, and a min and max value. The setters store whatever they are given. minValue and
 * maxValue are two independent ints, with no rule here linking one to the other.
 */
package com.norbelix.mobile.lbs.aitraffic.bean;

import java.util.ArrayList;

public class FiltrationBarBean {
    private String use_name;
    private ArrayList<FiltrationBaseBean> base_bean;
    private int filterNo;


    private int minValue;
    private int maxValue;
    public int getFilterNo() {
        return filterNo;
    }

    public void setFilterNo(int filterNo) {
        this.filterNo = filterNo;
    }

    /**
     * Returns the stored list object itself, so changes made through it show up in this bean.
     */
    public ArrayList<FiltrationBaseBean> getBase_bean() {
        return base_bean;
    }

    public void setBase_bean(ArrayList<FiltrationBaseBean> base_bean) {
        this.base_bean = base_bean;
    }

    public String getUse_name() {
        return use_name;
    }

    public void setUse_name(String use_name) {
        this.use_name = use_name;
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }
}
