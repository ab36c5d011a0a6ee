/*
 * Tests the screen that edits one courier price region, hosted in HostActivity with the region id
 * as an extra, against a backend seeded with two regions of the same item. open waits until the
 * adjustment field shows the expected value, which marks the region as loaded. The tests then save
 * through the check item, delete through the delete item and its confirmation dialog, and read
 * price_regions back. They also cover a server refusal, which must leave the screen open and the
 * item usable, and a region id that has no row.
 */
package com.zallelio.bageafooddeliverypartner.fragment.admin.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zallelio.bageafooddeliverypartner.BackendTestCase;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.act.HostActivity;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsExtras;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The courier price of a region. */
@RunWith(RobolectricTestRunner.class)
public class MyListCourierPriceRegionUpdateFragmentTest extends BackendTestCase {

    /**
     * Region 1 (adjustment 5000) and region 2 (adjustment 3000) belong to the same item. Rows stay
     * in id order, so row 0 is region 1 in every assertion.
     */
    private static final String DATA = "{\"price_regions\": ["
            + "{\"id\": 1, \"list_view_uid\": \"item-nasi\", \"city_id\": 101, \"city_name\": \"Jakarta\", \"adjustment\": 5000},"
            + "{\"id\": 2, \"list_view_uid\": \"item-nasi\", \"city_id\": 102, \"city_name\": \"Bandung\", \"adjustment\": 3000}],"
            + " \"cities\": [{\"city_id\": 101, \"city_name\": \"Jakarta\"}, {\"city_id\": 102, \"city_name\": \"Bandung\"}]}";

    /** Opens the region's screen and waits for its price from the backend. */
    private static HostActivity open(int id, String adjustment) throws InterruptedException {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class, HostActivity.open(RuntimeEnvironment.getApplication(), MyListCourierPriceRegionUpdateFragment.class)
                .putExtra(ConstantsExtras.EXTRA_SELECTED_LIST_COURIER_PRICE_REGION_ID, id)).setup().get();
        EditText field = activity.findViewById(R.id.adjustment);
        // For an id with no region the expected text is "", which an empty field matches at once.
        waitFor(() -> field.getText().toString().equals(adjustment));
        return activity;
    }

    @Test
    public void showsUpdatesAndDeletesTheRegionPrice() throws Exception {
        startBackend(DATA);
        HostActivity activity = open(1, "5000");
        assertEquals("Jakarta", ((TextView) activity.findViewById(R.id.city_name)).getText().toString());
        assertEquals(activity.getString(R.string.my_list_courier_price_region_update_title),
                ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        ((EditText) activity.findViewById(R.id.adjustment)).setText("7500");
        // Saving 7500 rewrites row 0 and finishes the screen with RESULT_OK.
        shadowOf(activity).clickMenuItem(R.id.check);
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(7500, backend.table("price_regions").getJSONObject(0).getInt("adjustment"));

        HostActivity second = open(2, "3000");
        // Delete asks for confirmation first. Idling lets the AlertDialog show before its positive
        // button is pressed.
        shadowOf(second).clickMenuItem(R.id.delete);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(second::isFinishing);
        // Deleting region 2 leaves one row, and its id is 1.
        assertEquals(1, backend.table("price_regions").length());
        assertEquals(1, backend.table("price_regions").getJSONObject(0).getInt("id"));
    }

    @Test
    public void showsTheServersRefusalAndNothingForAMissingRegion() throws Exception {
        startBackend(DATA);
        HostActivity activity = open(1, "5000");
        ((EditText) activity.findViewById(R.id.adjustment)).setText("-");
        // A RoboMenuItem is passed straight to onMenuItemSelected so the test keeps a reference
        // and can read the item's enabled state afterwards, which clickMenuItem does not give.
        RoboMenuItem check = new RoboMenuItem(R.id.check);
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, check);
        // "-" reaches the backend, and its refusal text is shown to the user as a toast.
        waitFor(() -> "The adjustment must be a number".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(check.isEnabled()); // the user can try again
        assertFalse(activity.isFinishing());
        // The stored adjustment stays 5000 after the refusal.
        assertEquals(5000, backend.table("price_regions").getJSONObject(0).getInt("adjustment"));

        // Id -1 has no row. The expected "" lets open return without waiting for a load that never
        // fills the field.
        HostActivity missing = open(-1, "");
        // the fragment only logs the refusal of a missing region
        waitFor(() -> ShadowLog.getLogsForTag("MyListCourierPriceRegionUpdateFragment").stream()
                .anyMatch(log -> log.msg.equals("[view_price_region][ERROR] Price region not found")));
        // No region was loaded, so the city name stays empty.
        assertEquals("", ((TextView) missing.findViewById(R.id.city_name)).getText().toString());
        // with no region loaded no update starts: the item is enabled again at once
        ((EditText) missing.findViewById(R.id.adjustment)).setText("100");
        RoboMenuItem update = new RoboMenuItem(R.id.check);
        missing.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, update);
        // The item is checked straight after the call, with no waiting, to show that no request
        // was started.
        assertTrue(update.isEnabled());
    }
}
