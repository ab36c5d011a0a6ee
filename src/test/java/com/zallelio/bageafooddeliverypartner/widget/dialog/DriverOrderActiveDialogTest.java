/*
 * Robolectric test of the active-orders dialog opened from the driver dashboard. The backend holds
 * two orders, only one assigned to the signed-in driver; the dashboard's button counts it, the
 * dialog lists it, and tapping its row starts the order detail screen for a result with the driver
 * flag set. A dialog given an empty account hides its row layout.
 */
package com.zallelio.bageafooddeliverypartner.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.zallelio.bageafooddeliverypartner.Screens;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.act.HostActivity;
import com.zallelio.bageafooddeliverypartner.act.LauncherActivity;
import com.zallelio.bageafooddeliverypartner.act.order.OrderDetailActivity;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsExtras;
import com.zallelio.bageafooddeliverypartner.helper.utility.FunctionsTimezone;
import com.zallelio.bageafooddeliverypartner.model.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.text.NumberFormat;
import java.util.Locale;

/** The driver's active orders, opened from the driver dashboard; a row opens the order as driver. */
@RunWith(RobolectricTestRunner.class)
public class DriverOrderActiveDialogTest extends DialogTestCase {

    @Test
    public void activeOrderOpensItsDetailInDriverMode() throws Exception {
        // ord-2 carries another driver's view_uid, so only ord-1 counts as this driver's active
        // order.
        startBackend("{'account': {'view_uid': 'drv-me', 'name': 'Budi'}, 'orders': ["
                + "{'unique_id': 'ord-1', 'order_no': 'ORD-1', 'driver_view_uid': 'drv-me', 'customer_photo': 'sari.png',"
                + " 'creation_date': '2024-05-02 12:00:00', 'currency_temp': 'IDR', 'total': 55000.5},"
                + "{'unique_id': 'ord-2', 'order_no': 'ORD-2', 'driver_view_uid': 'drv-other'}]}");
        HostActivity activity = Screens.openEntry(R.string.launcher_driver_info_dashboard).get();
        View screen = activity.findViewById(R.id.frame_container);
        // The button's label carries the number of active orders, so it reads 1 once the dashboard
        // has loaded.
        waitFor(() -> text(screen, R.id.driver_order_button).equals("Active orders (1)"));
        screen.findViewById(R.id.driver_order_button).performClick();
        ShadowLooper.shadowMainLooper().idle();
        // The dashboard adds the dialog under the tag "load_driver".
        DriverOrderActiveDialog dialog = (DriverOrderActiveDialog) activity.getSupportFragmentManager().findFragmentByTag("load_driver");

        LinearLayout rows = dialog.getView().findViewById(R.id.driver_order_layout);
        assertEquals(1, rows.getChildCount());
        View row = rows.getChildAt(0);
        assertEquals("ORD-1", text(row, R.id.order_id));
        assertEquals(FunctionsTimezone.getDateInTimezoneStringV4Format("2024-05-02 12:00:00"), text(row, R.id.order_date));
        // The total is the currency code followed by the amount in the default locale's number
        // format, for example "Total: IDR 55,000.5" in an English locale.
        assertEquals("Total: IDR " + NumberFormat.getNumberInstance(Locale.getDefault()).format(55000.5), text(row, R.id.order_total));

        row.findViewById(R.id.order_layout).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The flag is 1; the default 0 would mean the extra is missing.
        assertEquals(1, detail.getIntExtra(ConstantsExtras.EXTRA_DRIVER_FLAG, 0));
        // The intent is replayed into a real OrderDetailActivity to check that the screen reads
        // both the order id and the driver flag.
        OrderDetailActivity opened = Robolectric.buildActivity(OrderDetailActivity.class, detail).setup().get();
        assertEquals("Order ord-1 (driver flag 1)", text(opened.getWindow().getDecorView(), R.id.extras_text));
    }

    @Test
    public void accountWithoutOrdersHidesTheList() {
        LauncherActivity activity = launcher();
        DriverOrderActiveDialog dialog = new DriverOrderActiveDialog();
        // A new Account has no orders, so the row layout is made INVISIBLE rather than GONE and
        // keeps its space.
        dialog.init(R.layout.dialog_driver_order_active, new Account());
        assertEquals(View.INVISIBLE, show(activity, dialog).getView().findViewById(R.id.driver_order_layout).getVisibility());
    }
}
