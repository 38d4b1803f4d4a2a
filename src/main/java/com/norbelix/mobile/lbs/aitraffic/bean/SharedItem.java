/*
 * Serializable holder around one mutable map from string keys to arbitrary values.
 */
package com.norbelix.mobile.lbs.aitraffic.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SharedItem implements Serializable {

    public Map<String, Object> map = new HashMap<String, Object>();
}
