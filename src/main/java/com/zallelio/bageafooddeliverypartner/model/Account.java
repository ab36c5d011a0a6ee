/*
 * Turns a JSON account object into an Account, always filling the common fields and then the
 * profile or driver fields chosen by the variant passed. fromJsonSelectDriver builds a driver list
 * from an array. Missing text keys read as "" and missing numbers as 0, through optString and
 * optInt.
 */
package com.zallelio.bageafooddeliverypartner.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A user account. The variant given to the constructor says which reply it comes from:
 * 1 is the own profile, 2 is a driver (settings, budget and active orders).
 */
public class Account {
    public static final int VARIANT_PROFILE = 1;
    public static final int VARIANT_DRIVER = 2;

    public String view_uid;
    public String name;
    public String username;
    public String email;
    public String phone;
    public String photo;
    /**
     * email and change_username are set only for VARIANT_PROFILE; with other variants they stay
     * null or 0.
     */
    public int change_username;

    /**
     * The driver fields and orders are filled only for VARIANT_DRIVER; any other variant leaves
     * them null or 0.
     */
    public String driver_model;
    public String driver_license_plate;
    public int driver_budget_min;
    public int driver_budget_max;
    public int driver_budget_min_flag;
    public int driver_budget_max_flag;
    public int driver_auto_accept_flag;
    public int driver_auto_accept;
    public ArrayList<Order> orders;

    public Account() {
    }

    public Account(JSONObject json, int variant) {
        view_uid = json.optString("view_uid");
        name = json.optString("name");
        username = json.optString("username");
        phone = json.optString("phone");
        // isNull is true for a missing key as well as for a JSON null, so photo is null in both
        // cases rather than a string.
        photo = json.isNull("photo") ? null : json.optString("photo");
        if (variant == VARIANT_PROFILE) {
            email = json.optString("email");
            change_username = json.optInt("change_username");
        } else if (variant == VARIANT_DRIVER) {
            driver_model = json.optString("driver_model");
            driver_license_plate = json.optString("driver_license_plate");
            driver_budget_min = json.optInt("driver_budget_min");
            driver_budget_max = json.optInt("driver_budget_max");
            driver_budget_min_flag = json.optInt("driver_budget_min_flag");
            driver_budget_max_flag = json.optInt("driver_budget_max_flag");
            driver_auto_accept_flag = json.optInt("driver_auto_accept_flag");
            driver_auto_accept = json.optInt("driver_auto_accept");
            JSONArray orderArray = json.optJSONArray("orders");
            // orders stays null, not empty, when the key is missing or is not an array, so readers
            // must check for null.
            if (orderArray != null) {
                orders = Order.fromJsonOrder(orderArray);
            }
        }
    }

    /**
     * The drivers that can be assigned to an order.
     */
    public static ArrayList<Account> fromJsonSelectDriver(JSONArray array) {
        ArrayList<Account> accounts = new ArrayList<>();
        // Entries that are not objects are skipped, so the list can be shorter than the array; an
        // empty array gives an empty list.
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json != null) {
                accounts.add(new Account(json, VARIANT_DRIVER));
            }
        }
        return accounts;
    }
}
