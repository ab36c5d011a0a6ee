/*
 * GridView adapter that inflates the given cell resource, or reuses a recycled cell, and fills it
 * through AppListListAdapter.bindItem. A tap goes to AppListListAdapter.openItem with no calling
 * adapter, so closing a variant sheet opened from here updates no cart summary.
 */
package com.zallelio.bageafooddeliverypartner.adapter.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;

import com.android.volley.toolbox.StringRequest;
import com.zallelio.bageafooddeliverypartner.model.Item;

import java.util.ArrayList;

/**
 * The items of a list component as cells of a GridView; a tap opens the item as the list does.
 */
public class AppListGridAdapter extends ArrayAdapter<Item> {

    private final int resource;

    public AppListGridAdapter(Context context, int resource, ArrayList<Item> items, StringRequest strReq, boolean premiumFlag) {
        super(context, resource, items);
        this.resource = resource;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Reusing convertView when the GridView offers one means scrolling does not inflate a new
        // cell for every item.
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        final Item item = getItem(position);
        AppListListAdapter.bindItem(getContext(), view, item);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing null as the caller makes closeVariantDialog only dismiss the sheet and
                // skip setCartSummary.
                AppListListAdapter.openItem(getContext(), item, null);
            }
        });
        return view;
    }
}
