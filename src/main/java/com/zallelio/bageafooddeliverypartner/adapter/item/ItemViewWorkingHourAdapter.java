/*
 * Turns each WorkingHour into a row with the weekday name in the device's default locale and the
 * open and close times placed into a string resource. Rows appear in list order; the adapter does
 * no sorting.
 */
package com.zallelio.bageafooddeliverypartner.adapter.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.model.WorkingHour;

import java.text.DateFormatSymbols;
import java.util.ArrayList;

/**
 * One row per working day: the day's name (day is a Calendar day, 1 = Sunday) and its hours.
 */
public class ItemViewWorkingHourAdapter extends RecyclerView.Adapter<ItemViewWorkingHourAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<WorkingHour> workingHours;

    public ItemViewWorkingHourAdapter(Context context, ArrayList<WorkingHour> workingHours) {
        this.context = context;
        this.workingHours = workingHours;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_view_working_hour, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        WorkingHour workingHour = workingHours.get(position);
        // getWeekdays is indexed by Calendar day constants, so day must be 1 to 7 (1 = Sunday, 7 =
        // Saturday). A higher value or a negative one throws ArrayIndexOutOfBoundsException.
        holder.dayView.setText(DateFormatSymbols.getInstance().getWeekdays()[workingHour.day]);
        // open and close are passed unchanged into the item_view_working_hour format.
        holder.hourView.setText(context.getString(R.string.item_view_working_hour, workingHour.open, workingHour.close));
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, because its size is read directly.
        return workingHours.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView dayView, hourView;

        public ViewHolder(View view) {
            super(view);
            dayView = view.findViewById(R.id.day);
            hourView = view.findViewById(R.id.hour);
        }
    }
}
