/*
 * Parses map pins from a JSON array into Maps objects; fromJsonMaps accepts null, as Component
 * passes the optional maps array through, and skips entries that are not objects.
 */
package com.zallelio.bageafooddeliverypartner.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * An address pinned on a map component. main_address == 1 marks the one the camera starts on.
 */
public class Maps {
    public String name;
    public String address;
    public String description;
    public String icon_maps;
    public double lat;
    public double lng;
    public int main_address;
    public String list_view_uid;

    public Maps(JSONObject json) {
        name = json.optString("name");
        address = json.optString("address");
        description = json.optString("description");
        // isNull keeps icon_maps, and below list_view_uid, as Java null when absent or JSON null,
        // so callers test for null rather than for some text.
        icon_maps = json.isNull("icon_maps") ? null : json.optString("icon_maps");
        // Missing coordinates fall back to 0, 0 rather than NaN.
        lat = json.optDouble("lat", 0);
        lng = json.optDouble("lng", 0);
        main_address = json.optInt("main_address");
        list_view_uid = json.isNull("list_view_uid") ? null : json.optString("list_view_uid");
    }

    public static ArrayList<Maps> fromJsonMaps(JSONArray array) {
        ArrayList<Maps> maps = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                if (json != null) {
                    maps.add(new Maps(json));
                }
            }
        }
        return maps;
    }
}
