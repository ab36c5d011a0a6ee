package com.zallelio.bageafooddeliverypartner.adapter.mylist;

import android.content.Context;

import com.android.volley.toolbox.StringRequest;
import com.zallelio.bageafooddeliverypartner.fragment.mylist.MyListFragment;
import com.zallelio.bageafooddeliverypartner.helper.PrefManager;
import com.zallelio.bageafooddeliverypartner.model.Item;

/**
 * The partner's forms pick their images as the admin forms do.
 */
public class MyListImageAdapter extends com.zallelio.bageafooddeliverypartner.adapter.admin.product.MyListImageAdapter {

    public MyListImageAdapter(Context context, Item item, MyListFragment fragment, StringRequest strReq, PrefManager prefManager) {
        super(context, item, fragment, strReq, prefManager);
    }
}
