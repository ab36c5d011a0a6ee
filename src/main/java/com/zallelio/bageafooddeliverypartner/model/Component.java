package com.zallelio.bageafooddeliverypartner.model;

import android.webkit.WebView;
import android.widget.RelativeLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A component (page section) of an app. category picks how it is drawn:
 * 0 text, 1 list, 2 map, 3 link, 4 CTA, 5 HTML, 6 PPOB, 7 custom segments.
 * attr1..attr4 are category specific settings (style, coordinates, url, grid size).
 */
public class Component {
    public String view_uid;
    public int category;
    public String name;
    public String icon;
    public String background;
    public double alpha = 1;
    public String attr1 = "";
    public String attr2;
    public String attr3;
    public String attr4;
    public ArrayList<CTAButton> ctas = new ArrayList<>();
    public ArrayList<Maps> maps;
    public ArrayList<Item> Items;
    /** The nested components of a custom (category 7) component. */
    public ArrayList<Component> segments = new ArrayList<>();
    public int currentPage;
    public int numPage;

    public boolean isLoaded;
    public WebView webView;
    public RelativeLayout loadingLayout;

    public Component() {
    }

    /**
     * Fills the component from the component object of the app view reply.
     */
    public void loadComponentFromAppView(JSONObject json) {
        view_uid = json.optString("view_uid");
        category = json.optInt("category");
        name = json.optString("name");
        icon = json.optString("icon");
        background = json.isNull("background") ? null : json.optString("background");
        alpha = json.optDouble("alpha", 1);
        attr1 = json.optString("attr1");
        attr2 = json.isNull("attr2") ? null : json.optString("attr2");
        attr3 = json.isNull("attr3") ? null : json.optString("attr3");
        attr4 = json.isNull("attr4") ? null : json.optString("attr4");
        ctas = CTAButton.fromJsonCTAs(json.optJSONArray("ctas"));
        maps = Maps.fromJsonMaps(json.optJSONArray("maps"));
        Items = new ArrayList<>();
        Item.fromJsonAppListView(Items, json.optJSONArray("Items"));
        segments = new ArrayList<>();
        JSONArray segmentArray = json.optJSONArray("segments");
        if (segmentArray != null) {
            for (int i = 0; i < segmentArray.length(); i++) {
                Component segment = new Component();
                segment.loadComponentFromAppView(segmentArray.optJSONObject(i));
                segments.add(segment);
            }
        }
        currentPage = json.optInt("currentPage");
        numPage = json.optInt("numPage");
        isLoaded = true;
    }
}
