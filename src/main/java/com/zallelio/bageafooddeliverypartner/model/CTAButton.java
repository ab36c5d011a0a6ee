/*
 * Reads call-to-action buttons from JSON, one per object, for FunctionsGlobal.CTAOnClick to act
 * on.
 */
package com.zallelio.bageafooddeliverypartner.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A call-to-action button of a component. type selects the action, value and label are its
 * arguments.
 */
public class CTAButton {
    public String view_uid;
    public int type;
    public String value;
    public String label;
    public String title;
    public String icon;

    public CTAButton() {
    }

    public CTAButton(JSONObject json) {
        view_uid = json.optString("view_uid");
        // A missing type reads as 0, the LINK style of MainEnum.CTAButtonEnum, so CTAOnClick would
        // open the value as a link.
        type = json.optInt("type");
        // value, label and icon are null for a missing key or a JSON null; CTAOnClick treats a
        // null value as "".
        value = json.isNull("value") ? null : json.optString("value");
        label = json.isNull("label") ? null : json.optString("label");
        title = json.optString("title");
        icon = json.isNull("icon") ? null : json.optString("icon");
    }

    public static ArrayList<CTAButton> fromJsonCTAs(JSONArray array) {
        ArrayList<CTAButton> ctas = new ArrayList<>();
        // A null array gives an empty list, and entries that are not objects are skipped.
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                if (json != null) {
                    ctas.add(new CTAButton(json));
                }
            }
        }
        return ctas;
    }
}
