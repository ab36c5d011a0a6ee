/*
 * Reads the stock of product variants from a JSON array, one StockVariant per object entry, with a
 * missing quantity reading as 0; the array must not be null.
 */
package com.zallelio.bageafooddeliverypartner.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The stock of one variant of a product.
 */
public class StockVariant {
    public String view_uid;
    public String name;
    public int quantity;

    /**
     * Only id, name and stock are kept; unlike ListProductVariant there is no price or picked
     * amount.
     */
    public StockVariant(JSONObject json) {
        view_uid = json.optString("view_uid");
        name = json.optString("name");
        quantity = json.optInt("quantity");
    }

    public static ArrayList<StockVariant> fromJsonStockVariant(JSONArray array) {
        ArrayList<StockVariant> variants = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json != null) {
                variants.add(new StockVariant(json));
            }
        }
        return variants;
    }
}
