/*
 * Robolectric tests for the driver-picker dialog, against a fake backend in which two drivers are
 * logged for order ord-1. open shows the dialog with an order id and an optional term that sets
 * the search hint. The dialog loads the order's drivers into the list and filters them by the
 * search text. Choosing one asks the backend to set the order's driver_view_uid and toasts the
 * answer. The tests also check refusals for an unknown order or driver, and that the list still
 * arrives after the activity is stopped or recreated.
 */
package com.zallelio.bageafooddeliverypartner.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.act.LauncherActivity;
import com.zallelio.bageafooddeliverypartner.helper.PrefManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The drivers for an order, narrowed by the search; choosing one assigns it at the backend. */
@RunWith(RobolectricTestRunner.class)
public class SelectDriverDialogTest extends DialogTestCase {

    /**
     * The notification logs tie drv-1 and drv-2 to ord-1, so that order lists two drivers. ord-9
     * is absent, so asking for it is refused.
     */
    private static final String DATA = "{'orders': [{'unique_id': 'ord-1'}], 'driver_notification_logs': ["
            + "{'order_unique_id': 'ord-1', 'driver_view_uid': 'drv-1'}, {'order_unique_id': 'ord-1', 'driver_view_uid': 'drv-2'}],"
            + " 'drivers': ["
            + "{'view_uid': 'drv-1', 'name': 'Budi', 'username': 'budi', 'phone': '0813', 'driver_model': 'Beat', 'driver_license_plate': 'B 1'},"
            + "{'view_uid': 'drv-2', 'name': 'Sari', 'username': 'sari', 'phone': '0899', 'driver_model': 'Vario', 'driver_license_plate': 'B 2'}]}";

    /**
     * A null driverTerm gives the hint "Find a driver"; "courier" gives "Find a courier".
     */
    private static View open(LauncherActivity activity, String order, String driverTerm) {
        SelectDriverDialog dialog = new SelectDriverDialog();
        dialog.init(null, new PrefManager(activity), "sup-1", order, driverTerm);
        return show(activity, dialog).getView();
    }

    @Test
    public void choosingADriverAssignsItToTheOrder() throws Exception {
        startBackend(DATA);
        View view = open(launcher(), "ord-1", null);
        SearchView search = view.findViewById(R.id.search_view);
        RecyclerView list = view.findViewById(R.id.account_list);
        assertEquals("Find a driver", search.getQueryHint().toString());
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());

        // "0899" matches only Sari's phone, so the list narrows from 2 rows to 1 at once, with no
        // wait for the backend.
        search.setQuery("0899", false);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = row(list, 0);
        assertEquals("Sari", text(row, R.id.select_driver_name));
        // The vehicle line is the model followed by the plate in brackets.
        assertEquals("Vario (B 2)", text(row, R.id.select_driver_vehicle));
        // Choosing the driver sends the assignment; the backend writes drv-2 onto the order row
        // and the success message is toasted.
        row.performClick();
        JSONObject order = backend.table("orders").getJSONObject(0);
        waitFor(() -> "The driver was assigned".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("drv-2", order.getString("driver_view_uid"));
    }

    @Test
    public void backendRefusalsAreShown() throws Exception {
        startBackend(DATA);
        LauncherActivity activity = launcher();
        View view = open(activity, "ord-9", "courier");
        assertEquals("Find a courier", ((SearchView) view.findViewById(R.id.search_view)).getQueryHint().toString());
        // For an unknown order the refusal is toasted and the list gets no adapter.
        waitFor(() -> "Order not found".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(((RecyclerView) view.findViewById(R.id.account_list)).getAdapter());

        RecyclerView list = open(activity, "ord-1", null).findViewById(R.id.account_list);
        waitFor(() -> list.getAdapter() != null);
        // Removing the first driver from the backend after the list has loaded makes the click on
        // row 0 fail with "Driver not found", leaving the order without a driver.
        backend.table("drivers").remove(0);
        row(list, 0).performClick();
        waitFor(() -> "Driver not found".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(backend.table("orders").getJSONObject(0).isNull("driver_view_uid"));
    }

    @Test
    public void theListComesBackAfterLeavingAndRecreating() throws Exception {
        startBackend(DATA);
        // The activity is built by hand so the test can drive its lifecycle.
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        SelectDriverDialog dialog = new SelectDriverDialog();
        dialog.init(null, new PrefManager(controller.get()), "sup-1", "ord-1", "courier");
        // showNow commits the dialog at once, so its view exists before the lifecycle steps.
        dialog.showNow(controller.get().getSupportFragmentManager(), "test");
        // The dialog is stopped and resumed before the driver list arrives; the list must still
        // fill in afterwards.
        controller.pause().stop().start().resume(); // left before the list came
        RecyclerView list = dialog.getView().findViewById(R.id.account_list);
        waitFor(() -> list.getAdapter() != null);

        // The restored fragment keeps its "test" tag and its courier term, and reloads both
        // drivers.
        View view = controller.recreate().get().getSupportFragmentManager().findFragmentByTag("test").getView();
        assertEquals("Find a courier", ((SearchView) view.findViewById(R.id.search_view)).getQueryHint().toString());
        RecyclerView again = view.findViewById(R.id.account_list);
        waitFor(() -> again.getAdapter() != null && again.getAdapter().getItemCount() == 2);
    }
}
