/*
 * Value object for one style entry with id, type and value, filled from a JSON object by
 * createItem.
 */
package com.qihoo360.accounts.config.model;

import android.text.TextUtils;

import org.json.JSONObject;

public class ResourceItem {
    private String id;

    private String type;

    private String value;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public static ResourceItem createItem(JSONObject object) {

        ResourceItem model = new ResourceItem();
        // optString yields an empty string for a missing key, so fields parsed from JSON are never
        // null.
        model.id = object.optString("id");
        model.type = object.optString("type");
        model.value = object.optString("value");

        return model;
    }


    public boolean isEmpty() {

        // True when type or value is null or empty, as for the placeholders StyleResourceManager
        // makes for unknown names.
        return TextUtils.isEmpty(type) || TextUtils.isEmpty(value);
    }
}
