/*
 * Shows each DriverType as a CheckBox from list_driver_active and mirrors its selected field in
 * both directions. Binding copies selected into the box, and any tick or untick copies the box's
 * state back into the same list the constructor received.
 */
package com.zallelio.bageafooddeliverypartner.adapter.driver;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.model.DriverType;

import java.util.ArrayList;

/**
 * The driver's types in the settings sheet; unticking one clears its selected flag.
 */
public class DriverActiveAdapter extends RecyclerView.Adapter<DriverActiveAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<DriverType> driverTypes;

    public DriverActiveAdapter(Context context, ArrayList<DriverType> driverTypes) {
        this.context = context;
        this.driverTypes = driverTypes;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_driver_active, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int i) {
        final DriverType type = driverTypes.get(i);
        // Cleared before setText and setChecked, so setting a recycled box's state does not fire
        // the previous row's listener and overwrite that type's flag.
        holder.typeCheck.setOnCheckedChangeListener(null);
        holder.typeCheck.setText(type.name);
        holder.typeCheck.setChecked(type.selected);
        holder.typeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking sets the flag to true just as unticking sets it to false, so the flag
                // always matches the box.
                type.selected = isChecked;
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, because its size is read without a check.
        return driverTypes.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final CheckBox typeCheck;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.typeCheck = itemView.findViewById(R.id.driver_type);
        }
    }
}
