/*
 * Wraps a single place record in one public field, with no behavior.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;

public class DetailResult {
    public DefaultListBean.Poi poi;
}
