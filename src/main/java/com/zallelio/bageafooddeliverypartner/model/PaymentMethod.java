/*
 * Turns a JSON array of payment options into PaymentMethod objects, keeping the reply's order and
 * skipping entries that are not objects; the array itself must not be null.
 */
package com.zallelio.bageafooddeliverypartner.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A way to pay an invoice or a cart.
 */
public class PaymentMethod {
    public String view_uid;
    public String name;
    public String description;
    public String icon;

    public PaymentMethod(JSONObject json) {
        view_uid = json.optString("view_uid");
        name = json.optString("name");
        description = json.optString("description");
        // icon becomes Java null when it is missing or JSON null, while the other text fields fall
        // back to an empty string when missing.
        icon = json.isNull("icon") ? null : json.optString("icon");
    }

    public static ArrayList<PaymentMethod> fromJsonPaymentMethod(JSONArray array) {
        ArrayList<PaymentMethod> paymentMethods = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json != null) {
                paymentMethods.add(new PaymentMethod(json));
            }
        }
        return paymentMethods;
    }
}
