/*
 * Shows each Category as a plain CheckBox built in code, with no layout file, and keeps its ticked
 * state in the Category object itself. Changes go straight into the list passed to the
 * constructor, so whoever holds that list sees the choices without a callback.
 */
package com.zallelio.bageafooddeliverypartner.adapter.app;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelio.bageafooddeliverypartner.model.Category;

import java.util.ArrayList;

/**
 * The labels a list item can get, one chip each: tapping a chip chooses or drops its label
 * (Category.selected), which the form reads when it saves.
 */
public class CategoryLabelAdapter extends RecyclerView.Adapter<CategoryLabelAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<Category> categories;

    public CategoryLabelAdapter(Context context, ArrayList<Category> categories) {
        this.context = context;
        this.categories = categories;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The CheckBox is the whole row, so the ViewHolder needs no findViewById.
        return new ViewHolder(new CheckBox(context));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Category category = categories.get(position);
        // The old listener is removed before setChecked. Otherwise a recycled box would write this
        // row's stored state into the category it showed before.
        holder.labelCheck.setOnCheckedChangeListener(null);
        holder.labelCheck.setText(category.name);
        holder.labelCheck.setChecked(category.selected);
        holder.labelCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Written into the list the constructor received; the field holds that same list
                // reference.
                category.selected = isChecked;
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, because its size is read directly.
        return categories.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final CheckBox labelCheck;

        public ViewHolder(CheckBox view) {
            super(view);
            labelCheck = view;
        }
    }
}
