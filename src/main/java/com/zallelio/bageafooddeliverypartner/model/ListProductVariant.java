/*
 * Builds the variants of an item from a JSON array, reading price, stock and picked amount as ints
 * that default to 0 when missing; a null array gives an empty list.
 */
package com.zallelio.bageafooddeliverypartner.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A variant of a product or service. quantity is the stock, qty the amount the user picked.
 */
public class ListProductVariant {
    public String view_uid;
    public String name;
    public int price;
    public int quantity;
    public int qty;

    public ListProductVariant(JSONObject json) {
        view_uid = json.optString("view_uid");
        name = json.optString("name");
        price = json.optInt("price");
        quantity = json.optInt("quantity");
        qty = json.optInt("qty");
    }

    public static ArrayList<ListProductVariant> fromJsonItemView(JSONArray array) {
        ArrayList<ListProductVariant> variants = new ArrayList<>();
        // Null is allowed because Item passes the optional listProductVariants array straight
        // through; entries that are not objects are skipped.
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                if (json != null) {
                    variants.add(new ListProductVariant(json));
                }
            }
        }
        return variants;
    }
}
