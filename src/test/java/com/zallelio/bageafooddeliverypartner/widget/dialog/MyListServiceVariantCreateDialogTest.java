/*
 * Robolectric tests of the two dialogs that add a variant to a product, one opened from the admin
 * variant list and one from the partner list, both for item-nasi. A test opens a list from its
 * launcher entry, waits for its rows, opens the dialog under the tag "create_variant", fills name,
 * price and quantity, and saves. The new variant is then checked in the list and in the backend's
 * variants table; both lists read the same backend, so a save from one shows in the other. Other
 * tests cover a dialog recreated with its activity and the checks that refuse input.
 */
package com.zallelio.bageafooddeliverypartner.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zallelio.bageafooddeliverypartner.Screens;
import com.zallelio.bageafooddeliverypartner.BackendTestCase;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.act.HostActivity;
import com.zallelio.bageafooddeliverypartner.helper.PrefManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The two product variant dialogs, shown from the variant list of their package. */
@RunWith(RobolectricTestRunner.class)
public class MyListServiceVariantCreateDialogTest extends BackendTestCase {

    /**
     * One item with one variant, so the first list opened shows one row.
     */
    private static final String DATA = "{\"items\": [{\"view_uid\": \"item-nasi\", \"title\": \"Nasi Goreng\"}],"
            + " \"variants\": [{\"view_uid\": \"var-large\", \"list_view_uid\": \"item-nasi\", \"name\": \"Large\", \"price\": 30000, \"quantity\": 8}]}";

    private static final int ADMIN_LIST = R.string.launcher_admin_my_list_service_update;

    /** Opens the variant list from its launcher entry (item-nasi) and waits for its rows. */
    private static HostActivity open(int entry, int rows) throws InterruptedException {
        HostActivity activity = Screens.openEntry(entry).get();
        waitFor(() -> rows(activity) == rows);
        return activity;
    }

    private static int rows(HostActivity activity) {
        ListView list = activity.findViewById(R.id.variant_list);
        // Returns -1 until the list exists and has an adapter, so a wait for 0 rows cannot pass
        // before the load finishes.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    /** Opens the list's dialog, fills it and saves. */
    private static DialogFragment save(HostActivity activity, String name, String price, String quantity) {
        activity.findViewById(R.id.add_variant_button).performClick();
        // Idling runs the transaction that adds the dialog so it can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("create_variant");
        View view = dialog.getView();
        ((EditText) view.findViewById(R.id.variant_name)).setText(name);
        ((EditText) view.findViewById(R.id.variant_price)).setText(price);
        ((EditText) view.findViewById(R.id.variant_quantity)).setText(quantity);
        // No idling follows the save click; callers wait for its results, which come after the
        // backend reply.
        view.findViewById(R.id.variant_button_save).performClick();
        return dialog;
    }

    @Test
    public void eachDialogCreatesAVariantAndTheListShowsIt() throws Exception {
        startBackend(DATA);
        HostActivity admin = open(ADMIN_LIST, 1);
        DialogFragment adminDialog = save(admin, "Small", "20000", "5");
        // The admin list opens the dialog class from the admin package, titled with the create
        // string.
        assertTrue(adminDialog instanceof com.zallelio.bageafooddeliverypartner.widget.dialog.admin.MyListServiceVariantCreateDialog);
        assertEquals(admin.getString(R.string.my_list_product_variant_create_title),
                ((TextView) adminDialog.getView().findViewById(R.id.title)).getText().toString());
        waitFor(() -> rows(admin) == 2);
        ListView list = admin.findViewById(R.id.variant_list);
        // The new variant is appended after Large and shown as "name: price (quantity left)".
        assertEquals("Small: 20000 (5 left)", list.getAdapter().getItem(1));
        // The dialog closes itself once the save has succeeded.
        waitFor(() -> admin.getSupportFragmentManager().findFragmentByTag("create_variant") == null);

        // The partner list already shows two rows, Large and the admin's Small, since both lists
        // read the same backend.
        HostActivity partner = open(R.string.launcher_my_list_service_update, 2);
        assertTrue(save(partner, "Medium", "25000", "3") instanceof MyListServiceVariantCreateDialog);
        waitFor(() -> rows(partner) == 3);
        // Index 2 is the third stored variant; the dialog filled in list_view_uid from its list's
        // item.
        JSONObject variant = backend.table("variants").getJSONObject(2);
        assertEquals("item-nasi", variant.getString("list_view_uid"));
        assertEquals("Medium", variant.getString("name"));
        assertEquals(25000, variant.getLong("price"));
        assertEquals(3, variant.getInt("quantity"));
    }

    @Test
    public void recreatedDialogsCreateTheVariantForTheirItem() throws Exception {
        startBackend(DATA);
        int[] entries = {ADMIN_LIST, R.string.launcher_my_list_service_update};
        for (int i = 0; i < entries.length; i++) {
            ActivityController<HostActivity> controller = Screens.openEntry(entries[i]);
            // Each pass saves one variant, so the list in pass i shows i + 1 rows and the new
            // variant lands at index i + 1; the local copy gives the lambda an effectively final
            // value.
            int rows = i + 1;
            waitFor(() -> rows(controller.get()) == rows);
            controller.get().findViewById(R.id.add_variant_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Recreated while the dialog is open, so the restored dialog must still know which
            // item it saves for.
            HostActivity activity = controller.recreate().get();
            shadowOf(Looper.getMainLooper()).idle();
            View view = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("create_variant")).getView();
            ((EditText) view.findViewById(R.id.variant_name)).setText("Small");
            ((EditText) view.findViewById(R.id.variant_price)).setText("1000");
            ((EditText) view.findViewById(R.id.variant_quantity)).setText("1");
            view.findViewById(R.id.variant_button_save).performClick();
            waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("create_variant") == null);
            // The restored dialog still stores item-nasi as the variant's item.
            assertEquals("item-nasi", backend.table("variants").getJSONObject(rows).getString("list_view_uid"));
        }
    }

    @Test
    public void dialogsRefuseAnEmptyNameABadPriceAndNoSignIn() throws Exception {
        startBackend(DATA);
        HostActivity admin = open(ADMIN_LIST, 1);
        DialogFragment dialog = save(admin, "", "1000", "1");
        // An empty name puts an error on its field and sends nothing.
        assertNotNull(((EditText) dialog.getView().findViewById(R.id.variant_name)).getError());
        // A price that is not a number is refused with a toast.
        save(admin, "Small", "cheap", "1");
        waitFor(() -> "The price must be a number".equals(ShadowToast.getTextOfLatestToast()));

        // The partner list still shows one row, so neither refused save reached the backend.
        HostActivity partner = open(R.string.launcher_my_list_service_update, 1);
        // Clearing the toasts keeps the admin's earlier toast from satisfying the next wait.
        ShadowToast.reset();
        save(partner, "Small", "cheap", "1");
        waitFor(() -> "The price must be a number".equals(ShadowToast.getTextOfLatestToast()));
        new PrefManager(partner).setUserToken("");
        // With an empty token the dialog refuses with a toast at once, so it is checked without
        // waiting.
        save(partner, "Small", "1000", "1");
        assertEquals(partner.getString(R.string.not_login_error), ShadowToast.getTextOfLatestToast());
        // Only the seeded variant is stored after all four refused saves.
        assertEquals(1, backend.table("variants").length());
    }
}
