/*
 * Holds a list of query strings, null until assigned.
 */
package com.norbelix.mobile.lbs.aitraffic.bean;

import java.util.ArrayList;

public class FullImageRules {
    public ArrayList<String> query;
}
