/*
 * Reuses AppListListAdapter for the detail view of a list component, and differs from it only in
 * the row layout it hands to the parent constructor.
 */
package com.zallelio.bageafooddeliverypartner.adapter.app;

import android.content.Context;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.StringRequest;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.model.Item;

import java.util.ArrayList;

/**
 * The items of a list component as a list with each item's content.
 */
public class AppListListDetailAdapter extends AppListListAdapter {

    public AppListListDetailAdapter(Context context, ArrayList<Item> items, int colorIndex, RelativeLayout cartSummaryLayout, StringRequest strReq, boolean premiumFlag) {
        // Only the context, the items, the cart summary layout and the detail layout are passed
        // up, so the parent does all binding and cart handling.
        super(context, items, cartSummaryLayout, R.layout.list_app_list_list_detail);
    }
}
