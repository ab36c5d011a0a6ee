/*
 * Parses list items from app view replies: fromJsonAppListView appends one Item per JSON object to
 * a list the caller owns, and fromJsonMyAppList wraps it to fill a fresh list. Each Item
 * constructor copies the scalar fields, turns the images array into a String array, and hands the
 * nested variant and courier service arrays to ListProductVariant and ListCourrierService, whose
 * parsers return empty lists for absent arrays. imagesUri and uploadFlag are not read from JSON;
 * they start as five empty slots.
 */
package com.zallelio.bageafooddeliverypartner.model;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A list item (product, service, link, CTA, PPOB) of a list component.
 * imagesUri and uploadFlag hold the up to five images picked in the edit forms.
 */
public class Item {
    public String view_uid;
    public String unique_id;
    public String app_view_uid;
    public String component_view_uid;
    public String parent_view_uid;
    public String title;
    public String content;
    public String text_buy;
    public String text_order;
    public String currency;
    public String label;
    public String label_search;
    /**
     * Stays a zero-length array when the reply has no images array, so callers can loop over it
     * without a null check.
     */
    public String[] images = new String[0];
    public int style;
    public int status;
    public int app_use_quantity;
    public int use_label_flag;
    public long price;
    public int price_before_discount;
    public boolean premium_flag;
    public boolean purchasable;
    public ArrayList<ListProductVariant> listProductVariants = new ArrayList<>();
    public List<ListCourrierService> listCourrierServices = new ArrayList<>();

    public Uri[] imagesUri = new Uri[5];
    public boolean[] uploadFlag = new boolean[5];

    public Item() {
    }

    public Item(JSONObject json) {
        view_uid = json.optString("view_uid");
        unique_id = json.optString("unique_id");
        app_view_uid = json.optString("app_view_uid");
        component_view_uid = json.optString("component_view_uid");
        // isNull is checked first so a missing or JSON null key yields Java null rather than
        // whatever optString gives for it; text_buy is handled the same way.
        parent_view_uid = json.isNull("parent_view_uid") ? null : json.optString("parent_view_uid");
        title = json.optString("title");
        content = json.optString("content");
        text_buy = json.isNull("text_buy") ? null : json.optString("text_buy");
        text_order = json.optString("text_order");
        currency = json.optString("currency");
        label = json.optString("label");
        label_search = json.optString("label_search");
        // Each element is read with optString, so a number in the array becomes its text form.
        JSONArray imageArray = json.optJSONArray("images");
        if (imageArray != null) {
            images = new String[imageArray.length()];
            for (int i = 0; i < imageArray.length(); i++) {
                images[i] = imageArray.optString(i);
            }
        }
        style = json.optInt("style");
        status = json.optInt("status");
        app_use_quantity = json.optInt("app_use_quantity");
        use_label_flag = json.optInt("use_label_flag");
        price = json.optLong("price");
        price_before_discount = json.optInt("price_before_discount");
        premium_flag = json.optBoolean("premium_flag");
        purchasable = json.optBoolean("purchasable");
        listProductVariants = ListProductVariant.fromJsonItemView(json.optJSONArray("listProductVariants"));
        listCourrierServices = ListCourrierService.fromJsonListCourrierService(json.optJSONArray("listCourrierServices"));
    }

    /**
     * Appends the items of one page of a list component to list.
     */
    public static void fromJsonAppListView(ArrayList<Item> list, JSONArray array) {
        // A null list or array makes this do nothing, so a page without items leaves the list
        // unchanged; entries already in the list stay and new ones are appended after them.
        if (list == null || array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json != null) {
                list.add(new Item(json));
            }
        }
    }

    public static ArrayList<Item> fromJsonMyAppList(JSONArray array) {
        ArrayList<Item> items = new ArrayList<>();
        // A null array gives an empty list here.
        fromJsonAppListView(items, array);
        return items;
    }
}
