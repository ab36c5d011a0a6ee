/*
 * Checks that the pending-order sheet lists exactly the notifications passed to init, one row each
 * in the order given, showing each one's number, customer, formatted total and converted date.
 */
package com.zallelio.bageafooddeliverypartner.widget.dialog;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.act.LauncherActivity;
import com.zallelio.bageafooddeliverypartner.helper.utility.FunctionsTimezone;
import com.zallelio.bageafooddeliverypartner.model.Notifications;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/** The pending-order notifications given to the sheet. */
@RunWith(RobolectricTestRunner.class)
public class PendingOrderDialogTest extends DialogTestCase {

    @Test
    public void listsTheNotificationsGiven() {
        ArrayList<Notifications> notifications = new ArrayList<>();
        // The two notifications differ only in order_no, so row 1 reading ORD-2 shows that the
        // order is kept.
        for (String no : new String[]{"ORD-1", "ORD-2"}) {
            Notifications notification = new Notifications();
            notification.order_no = no;
            notification.customer_name = "Sari";
            notification.currency = "IDR";
            notification.total = 55000;
            notification.creation_date = "2024-05-02 12:00:00";
            notifications.add(notification);
        }
        LauncherActivity activity = launcher();
        PendingOrderDialog dialog = new PendingOrderDialog();
        dialog.init(notifications);
        RecyclerView list = show(activity, dialog).getView().findViewById(R.id.list_pending_order);
        assertEquals(2, list.getAdapter().getItemCount());
        View row = row(list, 1);
        assertEquals("ORD-2", text(row, R.id.pending_order_no));
        assertEquals("Sari", text(row, R.id.pending_order_customer));
        // The expected total uses the default locale's number format, so the test holds in any
        // locale; in an English locale 55000 becomes "IDR 55,000".
        assertEquals("IDR " + NumberFormat.getNumberInstance(Locale.getDefault()).format(55000), text(row, R.id.pending_order_total));
        // The expected date comes from the same conversion the sheet uses, so the test does not
        // depend on the time zone.
        assertEquals(FunctionsTimezone.getDateInTimezoneStringV4Format("2024-05-02 12:00:00"), text(row, R.id.pending_order_date));
    }
}
