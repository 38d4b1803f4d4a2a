/*
 * One filter menu: title, key, type, its FilterItem list and three int index fields, each 0 until
 * set.
 */
package com.norbelix.mobile.lbs.aitraffic.bean;

import java.util.ArrayList;

public class FilterMenu {
    public String menu_title;
    public String menu_key;
    public String type;
    public ArrayList<FilterItem> items;
    public int select_index;
    public int first_level_index;
    public int second_level_index;
}
