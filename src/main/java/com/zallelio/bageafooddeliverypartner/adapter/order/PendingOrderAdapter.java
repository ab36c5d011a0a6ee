/*
 * Binds each pending-order Notifications entry to a row with its order number, customer name,
 * total and creation date. The total is shown as the currency text followed by the amount
 * formatted for the device's locale. The date is converted through FunctionsTimezone instead of
 * being shown raw.
 */
package com.zallelio.bageafooddeliverypartner.adapter.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.helper.utility.FunctionsTimezone;
import com.zallelio.bageafooddeliverypartner.model.Notifications;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The pending-order notifications: order number, customer, total and date. A null list shows none.
 */
public class PendingOrderAdapter extends RecyclerView.Adapter<PendingOrderAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<Notifications> notifications;

    public PendingOrderAdapter(Context context, ArrayList<Notifications> notifications) {
        this.context = context;
        this.notifications = notifications;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_pending_order, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int i) {
        Notifications notification = notifications.get(i);
        holder.orderNoView.setText(notification.order_no);
        holder.customerView.setText(notification.customer_name);
        // The amount is grouped by the default locale. For example, 1250000 shows as "1,250,000"
        // after the currency under an English locale and as "1.250.000" under a German one.
        holder.totalView.setText(String.format(Locale.getDefault(), "%s %s", notification.currency,
                NumberFormat.getNumberInstance(Locale.getDefault()).format(notification.total)));
        // The stored creation_date is reformatted by FunctionsTimezone before display.
        holder.dateView.setText(FunctionsTimezone.getDateInTimezoneStringV4Format(notification.creation_date));
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so onBindViewHolder is never reached with it.
        return notifications == null ? 0 : notifications.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView orderNoView, customerView, totalView, dateView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.orderNoView = itemView.findViewById(R.id.pending_order_no);
            this.customerView = itemView.findViewById(R.id.pending_order_customer);
            this.totalView = itemView.findViewById(R.id.pending_order_total);
            this.dateView = itemView.findViewById(R.id.pending_order_date);
        }
    }
}
