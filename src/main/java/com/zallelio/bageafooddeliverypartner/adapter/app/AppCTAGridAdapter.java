package com.zallelio.bageafooddeliverypartner.adapter.app;

import android.content.Context;

import com.android.volley.toolbox.StringRequest;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.model.App;
import com.zallelio.bageafooddeliverypartner.model.CTAButton;

import java.util.ArrayList;

/**
 * The CTA buttons of a component as a grid; the columns are the layout manager's.
 */
public class AppCTAGridAdapter extends AppCTAListAdapter {

    public AppCTAGridAdapter(Context context, ArrayList<CTAButton> ctas, int grid, App app, StringRequest strReq) {
        super(context, ctas, strReq, R.layout.list_app_cta_grid);
    }
}
