/*
 * Each row is a bare FrameLayout built in code. Binding replaces the frame's content with the view
 * componentgenerator makes for the segment at that position, using the adapter's app and request.
 * Rows are rebuilt from scratch on every bind rather than updated in place.
 */
package com.zallelio.bageafooddeliverypartner.adapter.app;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.StringRequest;
import com.zallelio.bageafooddeliverypartner.helper.componentgenerator;
import com.zallelio.bageafooddeliverypartner.model.App;
import com.zallelio.bageafooddeliverypartner.model.Component;

import java.util.ArrayList;

/**
 * The segments of a custom component, one under the other, each drawn by componentgenerator.
 */
public class AppListCustomAdapter extends RecyclerView.Adapter<AppListCustomAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<Component> segments;
    private final StringRequest strReq;
    private final App app;

    public AppListCustomAdapter(Context context, ArrayList<Component> segments, StringRequest strReq, App app) {
        this.context = context;
        this.segments = segments;
        this.strReq = strReq;
        this.app = app;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FrameLayout frame = new FrameLayout(context);
        // Match-parent width and wrap-content height let each segment span the list and size
        // itself to its own content.
        frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(frame);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Clearing first matters because holders are reused; without it a recycled frame would
        // keep the previous segment's view alongside the new one.
        holder.frame.removeAllViews();
        // The frame is passed as the parent for generating the view, and the returned view is then
        // added to it.
        holder.frame.addView(componentgenerator.generateView(context, holder.frame, segments.get(position), 0, app, strReq, null));
    }

    @Override
    public int getItemCount() {
        return segments.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final FrameLayout frame;

        public ViewHolder(FrameLayout frame) {
            super(frame);
            this.frame = frame;
        }
    }
}
