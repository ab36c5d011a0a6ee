/*
 * Robolectric test of the dialog that lists the notifications sent to drivers for one order. The
 * backend holds two orders with one log each; the dialog is set up with init, shown on a launcher
 * activity, and its ListView gets an adapter only after a successful load. The second test checks
 * that with no network, or with no sign-in, no adapter is set and a toast gives the reason.
 */
package com.zallelio.bageafooddeliverypartner.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import android.view.View;
import android.widget.ListView;

import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.act.LauncherActivity;
import com.zallelio.bageafooddeliverypartner.helper.PrefManager;
import com.zallelio.bageafooddeliverypartner.helper.utility.FunctionsTimezone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** An order's driver-notification log, loaded from the backend. */
@RunWith(RobolectricTestRunner.class)
public class DriverNotificationHistoryDialogTest extends DialogTestCase {

    /**
     * Each order has its own log, so loading ord-1 must show only Budi's entry.
     */
    private static final String DATA = "{'orders': [{'unique_id': 'ord-1'}, {'unique_id': 'ord-2'}],"
            + " 'driver_notification_logs': ["
            + "{'order_unique_id': 'ord-1', 'name': 'Budi', 'status': 2, 'creation_date': '2024-05-02 12:00:00'},"
            + "{'order_unique_id': 'ord-2', 'name': 'Sari', 'status': 1, 'creation_date': '2024-05-02 13:00:00'}]}";

    private ListView open(LauncherActivity activity, String order) {
        DriverNotificationHistoryDialog dialog = new DriverNotificationHistoryDialog();
        // Takes the preferences, a supplier id and the order id before being shown; the first
        // argument is passed as null here.
        dialog.init(null, new PrefManager(activity), "sup-1", order);
        return show(activity, dialog).getView().findViewById(R.id.notification_history_list);
    }

    @Test
    public void listsTheOrdersNotifications() throws Exception {
        startBackend(DATA);
        ListView list = open(launcher(), "ord-1");
        // The adapter is set only when the backend reply arrives, so the test waits for it.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Budi", text(row, R.id.notification_driver_name));
        // The date is compared with the app's own formatter output, so the check holds in any
        // timezone.
        assertEquals(FunctionsTimezone.getDateInTimezoneStringV4Format("2024-05-02 12:00:00"), text(row, R.id.notification_date));
        // The status is shown as its raw number.
        assertEquals("Status: 2", text(row, R.id.notification_status));
    }

    @Test
    public void offlineOrSignedOutAsksNothing() throws Exception {
        startBackend(DATA);
        LauncherActivity activity = launcher();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the dialog reports no connection and skips the request.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertNull(open(activity, "ord-1").getAdapter());
        assertEquals(activity.getString(R.string.no_connection_error), ShadowToast.getTextOfLatestToast());

        // The network is restored so the next case fails only on the empty token.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        new PrefManager(activity).setUserToken("");
        assertNull(open(activity, "ord-1").getAdapter());
        assertEquals(activity.getString(R.string.not_login_error), ShadowToast.getTextOfLatestToast());
    }
}
