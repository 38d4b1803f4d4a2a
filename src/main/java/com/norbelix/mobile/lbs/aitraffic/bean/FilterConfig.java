/*
 * Maps string keys to FilterTemplate objects; the map is null until assigned.
 */
package com.norbelix.mobile.lbs.aitraffic.bean;

import java.util.HashMap;

public class FilterConfig{
    public HashMap<String,FilterTemplate> templates;
}
