/*
 * Parses invoice records from a JSON array into Invoice objects, each constructor reading its
 * fields straight from one object, with a missing key giving an empty string or 0.
 */
package com.zallelio.bageafooddeliverypartner.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * An invoice of the account.
 */
public class Invoice {
    public String unique_id;
    public String invoice_no;
    public String currency;
    public double total;
    public int status;
    public String creation_date;

    public Invoice(JSONObject json) {
        unique_id = json.optString("unique_id");
        invoice_no = json.optString("invoice_no");
        currency = json.optString("currency");
        // The explicit fallback makes a missing or non-numeric total read as 0.0 instead of NaN,
        // which the one-argument optDouble would return.
        total = json.optDouble("total", 0);
        status = json.optInt("status");
        creation_date = json.optString("creation_date");
    }

    /**
     * Needs a non-null array; entries that are not objects are skipped.
     */
    public static ArrayList<Invoice> fromJsonInvoice(JSONArray array) {
        ArrayList<Invoice> invoices = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json != null) {
                invoices.add(new Invoice(json));
            }
        }
        return invoices;
    }
}
