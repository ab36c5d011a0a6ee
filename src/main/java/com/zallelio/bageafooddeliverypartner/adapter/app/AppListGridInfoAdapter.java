package com.zallelio.bageafooddeliverypartner.adapter.app;

import android.content.Context;

import com.android.volley.toolbox.StringRequest;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.model.Item;

import java.util.ArrayList;

/**
 * The items of a list component as a grid with each item's content; it has no cart summary.
 */
public class AppListGridInfoAdapter extends AppListListAdapter {

    public AppListGridInfoAdapter(Context context, ArrayList<Item> items, StringRequest strReq, boolean premiumFlag, int grid) {
        super(context, items, null, R.layout.list_app_list_grid_info);
    }
}
