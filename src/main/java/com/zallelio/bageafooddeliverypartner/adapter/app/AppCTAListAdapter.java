/*
 * Binds CTAButton entries to rows inflated from a layout picked at construction. The public
 * constructor uses the list layout, and subclasses pass their own layout through the protected
 * one. Each bind sets the title, plus the value and icon where the layout has those views. A tap
 * hands the button to FunctionsGlobal.CTAOnClick along with the adapter's PrefManager and request.
 */
package com.zallelio.bageafooddeliverypartner.adapter.app;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.helper.PrefManager;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsUrl;
import com.zallelio.bageafooddeliverypartner.helper.utility.FunctionsGlobal;
import com.zallelio.bageafooddeliverypartner.model.App;
import com.zallelio.bageafooddeliverypartner.model.CTAButton;
import com.zallelio.bageafooddeliverypartner.model.Component;

import java.util.ArrayList;

/**
 * The CTA buttons of a component as a list; the other CTA styles are this adapter with their own
 * row layout. A tap acts on the button through FunctionsGlobal.CTAOnClick.
 */
public class AppCTAListAdapter extends RecyclerView.Adapter<AppCTAListAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<CTAButton> ctas;
    private final StringRequest strReq;
    private final PrefManager prefManager;
    /**
     * This is the row layout to inflate. It must contain cta_title; cta_icon and cta_value may be
     * absent.
     */
    private final int layoutId;

    public AppCTAListAdapter(Context context, ArrayList<CTAButton> ctas, App app, StringRequest strReq, Component component) {
        this(context, ctas, strReq, R.layout.list_app_cta_list);
    }

    protected AppCTAListAdapter(Context context, ArrayList<CTAButton> ctas, StringRequest strReq, int layoutId) {
        this.context = context;
        this.ctas = ctas;
        this.strReq = strReq;
        // One PrefManager is created per adapter from the context, and every row's click shares
        // it.
        this.prefManager = new PrefManager(context);
        this.layoutId = layoutId;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final CTAButton cta = ctas.get(position);
        holder.title.setText(cta.title);
        // Layouts without cta_value leave this view null, so only layouts that have the field show
        // the value.
        if (holder.value != null) {
            holder.value.setText(cta.value);
        }
        // There are three cases. If the layout has an icon view and the button has an icon, the
        // icon is loaded. If the layout has the view but the button has no icon, the view is
        // cleared. If the layout has no icon view, nothing is done.
        if (holder.icon != null && cta.icon != null) {
            Glide.with(context)
                    .load(ConstantsUrl.URL_COMP_ICON + cta.icon)
                    .apply(FunctionsGlobal.defaultRequestOptions())
                    .into(holder.icon);
        } else if (holder.icon != null) {
            // Clearing cancels any pending load and removes the image a recycled row kept from an
            // earlier button.
            Glide.with(context).clear(holder.icon);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context is cast to Activity, so the adapter must be built with an Activity
                // context or a tap throws ClassCastException.
                FunctionsGlobal.CTAOnClick((Activity) context, cta, prefManager, strReq, null);
            }
        });
    }

    @Override
    public int getItemCount() {
        return ctas.size();
    }

    /**
     * A view missing from the chosen layout stays null here, which is why binding checks icon and
     * value.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView title;
        public final TextView value;

        public ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.cta_icon);
            title = view.findViewById(R.id.cta_title);
            value = view.findViewById(R.id.cta_value);
        }
    }
}
