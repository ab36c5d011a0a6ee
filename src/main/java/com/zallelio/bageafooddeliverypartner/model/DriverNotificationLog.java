/*
 * Turns a JSON array of notification records into DriverNotificationLog objects, one per object
 * entry, each copying name, status and creation_date with lenient getters so missing keys give
 * empty text or 0.
 */
package com.zallelio.bageafooddeliverypartner.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One notification sent to a driver about an order, and the driver's answer.
 */
public class DriverNotificationLog {
    public String name;
    public int status;
    public String creation_date;

    public DriverNotificationLog(JSONObject json) {
        name = json.optString("name");
        status = json.optInt("status");
        creation_date = json.optString("creation_date");
    }

    /**
     * The array must not be null; entries that are not JSON objects are skipped, so the list can
     * be shorter than the array.
     */
    public static ArrayList<DriverNotificationLog> fromJsonDriverNotificationDialog(JSONArray array) {
        ArrayList<DriverNotificationLog> logs = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json != null) {
                logs.add(new DriverNotificationLog(json));
            }
        }
        return logs;
    }
}
