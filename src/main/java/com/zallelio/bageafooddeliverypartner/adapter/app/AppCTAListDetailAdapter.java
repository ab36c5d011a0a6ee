package com.zallelio.bageafooddeliverypartner.adapter.app;

import android.content.Context;

import com.android.volley.toolbox.StringRequest;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.model.App;
import com.zallelio.bageafooddeliverypartner.model.CTAButton;

import java.util.ArrayList;

/**
 * The CTA buttons of a component as a list with each button's value.
 */
public class AppCTAListDetailAdapter extends AppCTAListAdapter {

    public AppCTAListDetailAdapter(Context context, ArrayList<CTAButton> ctas, App app, StringRequest strReq) {
        super(context, ctas, strReq, R.layout.list_app_cta_list_detail);
    }
}
