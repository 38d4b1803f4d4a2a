/*
 * Wraps an ordered list of FilterMenu entries, null until assigned.
 */
package com.norbelix.mobile.lbs.aitraffic.bean;

import java.util.ArrayList;

public class FilterTemplate {
    public ArrayList<FilterMenu> menu_items;
}
