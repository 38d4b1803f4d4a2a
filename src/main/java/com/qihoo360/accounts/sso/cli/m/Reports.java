/*
 * Keeps report items in insertion order and serializes them as a JSON array of each item's
 * toJsonObject result; the backing list is created lazily on the first add.
 */
package com.qihoo360.accounts.sso.cli.m;

import com.qihoo360.accounts.api.auth.AccountReport;

import java.util.ArrayList;

import org.json.JSONArray;

public class Reports<T extends ReportItem> implements AccountReport {
    private ArrayList<T> items = null;

    private void ensureItems() {
        if (items == null) items = new ArrayList<T>();
    }

    public void add(T item) {
        ensureItems();
        items.add(item);
    }

    public boolean hasData() {
        return items != null && items.size() > 0;
    }


    @Override
    public String toJson() {
        JSONArray array = new JSONArray();
        // Creating the list here makes an empty collection serialize as "[]" instead of failing on
        // a null list.
        ensureItems();
        for (T item : items) {
            array.put(item.toJsonObject());
        }
        return array.toString();
    }
}
