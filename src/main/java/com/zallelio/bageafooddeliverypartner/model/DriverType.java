/*
 * Builds DriverType objects from a JSON array of delivery kinds, each keeping its id, its name and
 * the selected flag as sent, where a missing flag reads as false.
 */
package com.zallelio.bageafooddeliverypartner.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A kind of delivery a driver can take; selected when the driver takes it.
 */
public class DriverType {
    public String view_uid;
    public String name;
    public boolean selected;

    public DriverType(JSONObject json) {
        view_uid = json.optString("view_uid");
        name = json.optString("name");
        selected = json.optBoolean("selected");
    }

    /**
     * Needs a non-null array; entries that are not objects are dropped and the reply's order is
     * kept.
     */
    public static ArrayList<DriverType> fromJsonDriverType(JSONArray array) {
        ArrayList<DriverType> types = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json != null) {
                types.add(new DriverType(json));
            }
        }
        return types;
    }
}
