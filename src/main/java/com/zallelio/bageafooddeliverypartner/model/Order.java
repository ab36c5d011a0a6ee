/*
 * Parses order records from a JSON array into Order objects, each constructor copying one object's
 * fields, turning a missing or JSON null customer_photo into Java null and a missing total into
 * 0.0. The empty constructor leaves every field unset for callers to fill.
 */
package com.zallelio.bageafooddeliverypartner.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * An order as listed for a driver or a customer.
 */
public class Order {
    public String unique_id;
    public String order_no;
    public String customer_name;
    public String customer_photo;
    public String creation_date;
    public String currency_temp;
    public double total;
    public int status;

    public Order() {
    }

    public Order(JSONObject json) {
        unique_id = json.optString("unique_id");
        order_no = json.optString("order_no");
        customer_name = json.optString("customer_name");
        customer_photo = json.isNull("customer_photo") ? null : json.optString("customer_photo");
        creation_date = json.optString("creation_date");
        currency_temp = json.optString("currency_temp");
        total = json.optDouble("total", 0);
        status = json.optInt("status");
    }

    /**
     * Requires a non-null array; entries that are not objects are skipped, keeping the reply's
     * order.
     */
    public static ArrayList<Order> fromJsonOrder(JSONArray array) {
        ArrayList<Order> orders = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json != null) {
                orders.add(new Order(json));
            }
        }
        return orders;
    }
}
