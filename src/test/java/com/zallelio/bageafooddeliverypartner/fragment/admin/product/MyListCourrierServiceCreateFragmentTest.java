/*
 * Tests the screen that adds a courier service to one list item, hosted in HostActivity with the
 * item's view id as an extra. start returns the ActivityController so a test can drive the
 * lifecycle, and open returns only the activity. The tests fill the fields, save with the check
 * item and read courier_services back. They cover the stored values, a save answered after the
 * screen has stopped, empty required fields, and an item id the backend does not know.
 */
package com.zallelio.bageafooddeliverypartner.fragment.admin.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.zallelio.bageafooddeliverypartner.BackendTestCase;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.act.HostActivity;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsExtras;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Adding a courier service to a list item. */
@RunWith(RobolectricTestRunner.class)
public class MyListCourrierServiceCreateFragmentTest extends BackendTestCase {

    /**
     * One item and no services, so the first stored service is row 0 and a refused save leaves
     * length 0.
     */
    private static final String DATA = "{\"items\": [{\"view_uid\": \"item-nasi\", \"title\": \"Nasi Goreng\"}], \"courier_services\": []}";

    private static HostActivity open(String listViewUid) {
        return start(listViewUid).get();
    }

    private static ActivityController<HostActivity> start(String listViewUid) {
        // setup() runs create, start and resume, so the form is ready when this returns.
        return Robolectric.buildActivity(HostActivity.class, HostActivity.open(RuntimeEnvironment.getApplication(), MyListCourrierServiceCreateFragment.class)
                .putExtra(ConstantsExtras.EXTRA_SELECTED_LIST_VIEW_ID, listViewUid)).setup();
    }

    /**
     * Sets only the name and price, the two fields the empty-form test shows errors for.
     */
    private static void fill(Activity activity, String name, String price) {
        ((EditText) activity.findViewById(R.id.button_name)).setText(name);
        ((EditText) activity.findViewById(R.id.button_price)).setText(price);
    }

    @Test
    public void storesTheServiceForTheList() throws Exception {
        startBackend(DATA);
        HostActivity activity = open("item-nasi");
        assertEquals(activity.getString(R.string.my_list_courrier_service_create_title),
                ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        fill(activity, "Gift wrap", "5000");
        ((EditText) activity.findViewById(R.id.button_max_qty)).setText("2");
        ((CheckBox) activity.findViewById(R.id.required)).setChecked(true);
        shadowOf(activity).clickMenuItem(R.id.check);
        waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Row 0 is the new service. The checked box is stored as required 1, and exclude_region,
        // which no field here sets, is stored as 0.
        JSONObject service = backend.table("courier_services").getJSONObject(0);
        assertEquals("item-nasi", service.getString("list_view_uid"));
        assertEquals("Gift wrap", service.getString("name"));
        assertEquals(5000, service.getLong("price"));
        assertEquals(1, service.getInt("required"));
        assertEquals(2, service.getInt("max_qty"));
        assertEquals(0, service.getInt("exclude_region"));
    }

    @Test
    public void aSaveAnsweredWhileStoppedStillClosesTheScreen() throws Exception {
        startBackend(DATA);
        ActivityController<HostActivity> controller = start("item-nasi");
        HostActivity activity = controller.get();
        fill(activity, "Gift wrap", "5000");
        shadowOf(activity).clickMenuItem(R.id.check);
        // The screen is paused and stopped after the click but before the answer arrives. The
        // answer must still finish it with RESULT_OK.
        controller.pause().stop(); // the user leaves before the answer
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void refusesEmptyFieldsAndAnUnknownList() throws Exception {
        startBackend(DATA);
        HostActivity activity = open("item-nasi");
        shadowOf(activity).clickMenuItem(R.id.check);
        // Idling runs the validation queued by the click, so both layouts show their errors.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((TextInputLayout) activity.findViewById(R.id.button_name_layout)).getError());
        assertNotNull(((TextInputLayout) activity.findViewById(R.id.button_price_layout)).getError());

        // item-gone is not in items. The backend refuses the save, the toast shows its message,
        // the screen stays open and no service is stored.
        HostActivity unknown = open("item-gone");
        fill(unknown, "Gift wrap", "5000");
        shadowOf(unknown).clickMenuItem(R.id.check);
        waitFor(() -> "List not found".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(unknown.isFinishing());
        assertEquals(0, backend.table("courier_services").length());
    }
}
