/*
 * Fills an ArrayAdapter with DriverNotificationLog rows. It reuses a recycled row when one is
 * given and otherwise inflates the layout passed to the constructor. Each row shows the driver's
 * name, the converted creation date, and the status placed into a format string.
 */
package com.zallelio.bageafooddeliverypartner.adapter.ordersell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.helper.utility.FunctionsTimezone;
import com.zallelio.bageafooddeliverypartner.model.DriverNotificationLog;

import java.util.ArrayList;
import java.util.Locale;

/**
 * One row per notification sent to a driver about an order: the driver, the time and the answer.
 */
public class DriverNotificationHistoryAdapter extends ArrayAdapter<DriverNotificationLog> {

    /**
     * The layout id is kept here for the inflate in getView.
     */
    private final int resource;

    public DriverNotificationHistoryAdapter(Context context, int resource, ArrayList<DriverNotificationLog> logs) {
        super(context, resource, logs);
        this.resource = resource;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // The layout must contain the three ids looked up below, because their views are cast and
        // used without null checks.
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        DriverNotificationLog log = getItem(position);
        ((TextView) view.findViewById(R.id.notification_driver_name)).setText(log.name);
        ((TextView) view.findViewById(R.id.notification_date)).setText(FunctionsTimezone.getDateInTimezoneStringV4Format(log.creation_date));
        ((TextView) view.findViewById(R.id.notification_status)).setText(String.format(Locale.getDefault(),
                getContext().getString(R.string.driver_notification_status), log.status));
        return view;
    }
}
