package com.zallelio.bageafooddeliverypartner.adapter.app;

import android.content.Context;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.StringRequest;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.model.Item;

import java.util.ArrayList;

/**
 * The items of a list component as a grid of spaced cards; the columns are the layout manager's.
 */
public class AppListGridSpaceAdapter extends AppListListAdapter {

    public AppListGridSpaceAdapter(Context context, ArrayList<Item> items, StringRequest strReq, boolean premiumFlag, int grid, RelativeLayout cartSummaryLayout) {
        super(context, items, cartSummaryLayout, R.layout.list_app_list_grid_space);
    }
}
