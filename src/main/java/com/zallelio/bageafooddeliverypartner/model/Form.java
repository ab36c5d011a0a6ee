/*
 * Holds a form's id and name, filled from one JSON object or left empty by the no-argument
 * constructor for callers to set, with fromJsonMyAppForm mapping a whole array.
 */
package com.zallelio.bageafooddeliverypartner.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A form of the app.
 */
public class Form {
    public String view_uid;
    public String name;

    public Form() {
    }

    public Form(JSONObject json) {
        view_uid = json.optString("view_uid");
        name = json.optString("name");
    }

    /**
     * Needs a non-null array; entries that are not objects are skipped.
     */
    public static ArrayList<Form> fromJsonMyAppForm(JSONArray array) {
        ArrayList<Form> forms = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json != null) {
                forms.add(new Form(json));
            }
        }
        return forms;
    }
}
