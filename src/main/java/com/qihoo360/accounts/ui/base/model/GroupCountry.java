/*
 * Parses one group object, its key and its datas array, into Country entries that each carry the
 * group key.
 */
package com.qihoo360.accounts.ui.base.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupCountry {

    String key;
    List<Country> countries;

    public GroupCountry() {
        countries = new ArrayList<>();
    }

    /**
     * Clears first so a reparse replaces the list; a missing field throws JSONException and leaves
     * the list partly filled.
     */
    public void parse(JSONObject json) throws JSONException {
        countries.clear();
        key = json.getString("key");
        JSONArray datas = json.getJSONArray("datas");
        for (int i = 0; i < datas.length(); i++) {
            JSONObject country = datas.getJSONObject(i);
            String state = country.getString("state");
            String zone = country.getString("zone");
            String pattern = country.getString("pattern");
            // state becomes the country name and zone the country code.
            countries.add(new Country(state, zone, pattern, key));
        }
    }


    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public List<Country> getCountries() {
        return countries;
    }

    public void setCountries(List<Country> countries) {
        this.countries = countries;
    }
}
