/*
 * Parses the extra services of a courier item from JSON; a null array or entries that are not
 * objects just give an empty or shorter list, and each service raises its starting quantity when
 * it is required.
 */
package com.zallelio.bageafooddeliverypartner.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * An extra service of a courier item. required == 1 means at least one must be taken: it starts
 * taken once.
 */
public class ListCourrierService {
    public String view_uid;
    public String name;
    public long price;
    public int qty;
    public int required;
    public int max_qty;

    public ListCourrierService(JSONObject json) {
        view_uid = json.optString("view_uid");
        name = json.optString("name");
        price = json.optLong("price");
        qty = json.optInt("qty");
        required = json.optInt("required");
        // For example qty 0 with required 1 becomes 1, while qty 3 stays 3; the check runs before
        // max_qty is read and never compares against it.
        if (required == 1 && qty < 1) qty = 1;
        max_qty = json.optInt("max_qty");
    }

    public static ArrayList<ListCourrierService> fromJsonListCourrierService(JSONArray array) {
        ArrayList<ListCourrierService> services = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                if (json != null) {
                    services.add(new ListCourrierService(json));
                }
            }
        }
        return services;
    }
}
