/*
 * Groups a named list of FilterItem entries with a map of string parameters.
 */
package com.norbelix.mobile.lbs.aitraffic.bean;

import java.util.ArrayList;
import java.util.HashMap;

public class FilterFirstLevelBean{
    public ArrayList<FilterItem> filterItems;
    public HashMap<String,String> params;
    public String name;
}
