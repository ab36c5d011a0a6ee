package com.zallelio.bageafooddeliverypartner.model;

import org.json.JSONObject;

/**
 * A city. Variant 3 is a courier price region: the price adjustment for the city.
 */
public class City {
    public int city_id;
    public String city_name;
    public int adjustment;

    public City(JSONObject json, int variant) {
        city_id = json.optInt("city_id");
        city_name = json.optString("city_name");
        if (variant == 3) {
            adjustment = json.optInt("adjustment");
        }
    }
}
