package com.zallelio.bageafooddeliverypartner.adapter.app;

import android.content.Context;

import com.android.volley.toolbox.StringRequest;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.model.App;
import com.zallelio.bageafooddeliverypartner.model.CTAButton;

import java.util.ArrayList;

/**
 * The CTA buttons of a component as a grid of spaced cards; the columns are the layout manager's.
 */
public class AppCTAGridSpaceAdapter extends AppCTAListAdapter {

    public AppCTAGridSpaceAdapter(Context context, ArrayList<CTAButton> ctas, int grid, App app, StringRequest strReq) {
        super(context, ctas, strReq, R.layout.list_app_cta_grid_space);
    }
}
