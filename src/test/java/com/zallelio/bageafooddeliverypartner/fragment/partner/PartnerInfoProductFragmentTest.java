/*
 * Robolectric tests for the partner product screen, with its sub-menu sheet and its variant stock
 * sheet, run against a fake backend seeded from DATA. `open` starts the screen through its
 * launcher entry and caches the fragment and its product list. `row` reads a product row as "title
 * stock". `shown` idles the looper and returns a dialog's view only while that dialog is showing.
 * The tests cover choosing, clearing and creating sub menus, hiding the sheet's options under a
 * list rule, editing stock (also after recreation), and failure replies.
 */
package com.zallelio.bageafooddeliverypartner.fragment.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelio.bageafooddeliverypartner.Screens;
import com.zallelio.bageafooddeliverypartner.BackendTestCase;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.act.HostActivity;
import com.zallelio.bageafooddeliverypartner.helper.PrefManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The partner's products with SubMenuDialog and ChangeStockVariantDialog. */
@RunWith(RobolectricTestRunner.class)
public class PartnerInfoProductFragmentTest extends BackendTestCase {

    /**
     * Two components and one sub menu, "Rice", under "comp-menu". "item-nasi" sits in that sub
     * menu and "item-teh" has no parent. "item-nasi" has variants Small with quantity 4 and Large
     * with quantity 1, and the tests expect its row to show their sum, "Stock: 5".
     */
    private static final String DATA = "{\"components\": [{\"view_uid\": \"comp-menu\", \"name\": \"Menu\", \"category\": 1},"
            + " {\"view_uid\": \"comp-drink\", \"name\": \"Drinks\", \"category\": 1}],"
            + " \"sub_menus\": [{\"view_uid\": \"sm-rice\", \"component_view_uid\": \"comp-menu\", \"title\": \"Rice\"}],"
            + " \"items\": [{\"view_uid\": \"item-nasi\", \"component_view_uid\": \"comp-menu\", \"parent_view_uid\": \"sm-rice\", \"title\": \"Nasi Goreng\"},"
            + " {\"view_uid\": \"item-teh\", \"component_view_uid\": \"comp-drink\", \"title\": \"Es Teh\"}],"
            + " \"variants\": [{\"view_uid\": \"var-s\", \"list_view_uid\": \"item-nasi\", \"name\": \"Small\", \"quantity\": 4},"
            + " {\"view_uid\": \"var-l\", \"list_view_uid\": \"item-nasi\", \"name\": \"Large\", \"quantity\": 1}]}";

    /**
     * These fields are set by `open` and reassigned after the activity is recreated, because
     * recreation builds new fragment and view instances.
     */
    private ActivityController<HostActivity> controller;
    private PartnerInfoProductFragment fragment;
    private LinearLayout products;

    /** Opens the screen through its launcher entry. */
    private void open() throws Exception {
        controller = Screens.openEntry(R.string.launcher_partner_info_product);
        HostActivity activity = controller.get();
        fragment = (PartnerInfoProductFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // Product rows are direct children of this LinearLayout, so child indices are row
        // positions.
        products = fragment.getView().findViewById(R.id.list_product);
    }

    /**
     * Joins the title and stock texts with one space. Callers wait for the child count first,
     * because getChildAt returns null past the end.
     */
    private String row(int i) {
        View row = products.getChildAt(i);
        return ((TextView) row.findViewById(R.id.title)).getText() + " " + ((TextView) row.findViewById(R.id.stock)).getText();
    }

    /**
     * Idling first lets pending fragment transactions and dialog shows complete. The result is
     * null both when no fragment has the tag and when its dialog is no longer showing, so tests
     * can use null to check that a sheet closed.
     */
    private static View shown(FragmentManager manager, String tag) {
        ShadowLooper.shadowMainLooper().idle();
        DialogFragment dialog = (DialogFragment) manager.findFragmentByTag(tag);
        return dialog == null || !dialog.getDialog().isShowing() ? null : dialog.getView();
    }

    @Test
    public void subMenuSelectsAndCreates() throws Exception {
        startBackend(DATA);
        open();
        waitFor(() -> products.getChildCount() == 2);
        assertEquals("Nasi Goreng Stock: 5", row(0));

        // choose the sub menu "Rice": only its product is loaded
        fragment.getView().findViewById(R.id.sub_menu).performClick();
        View sheet = shown(fragment.getChildFragmentManager(), "sub_menu");
        RecyclerView list = sheet.findViewById(R.id.list_sub_menu);
        assertEquals(1, list.getAdapter().getItemCount());
        // Picking "Rice" reloads the list with only that sub menu's products, closes the sheet and
        // shows the choice as the button text.
        list.getChildAt(0).performClick();
        waitFor(() -> products.getChildCount() == 1);
        assertEquals("Rice", ((TextView) fragment.getView().findViewById(R.id.sub_menu)).getText().toString());
        assertEquals("Nasi Goreng Stock: 5", row(0));
        assertNull(shown(fragment.getChildFragmentManager(), "sub_menu"));

        // no sub menu: all products again
        fragment.getView().findViewById(R.id.sub_menu).performClick();
        sheet = shown(fragment.getChildFragmentManager(), "sub_menu");
        // When the sheet opens again, the check view is visible.
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.check).getVisibility());
        // Choosing "no sub menu" brings back both products and the "All products" text.
        sheet.findViewById(R.id.no_sub_menu_layout).performClick();
        waitFor(() -> products.getChildCount() == 2);
        assertEquals("All products", ((TextView) fragment.getView().findViewById(R.id.sub_menu)).getText().toString());

        // create a sub menu in the component "Drinks"
        fragment.getView().findViewById(R.id.sub_menu).performClick();
        shown(fragment.getChildFragmentManager(), "sub_menu").findViewById(R.id.sub_menu_create_layout).performClick();
        // The component picker is a dialog in the activity's fragment manager, not the fragment's
        // child manager, under "select_component".
        View select = shown(fragment.getActivity().getSupportFragmentManager(), "select_component");
        ((EditText) select.findViewById(R.id.sub_menu_title)).setText("Tea");
        ListView components = select.findViewById(R.id.list_component);
        assertEquals(2, components.getCount());
        // Position 1 is "comp-drink", so the new sub menu is created there with the typed title
        // "Tea". It is appended as the second row of "sub_menus".
        shadowOf(components).performItemClick(1);
        waitFor(() -> backend.table("sub_menus").length() == 2);
        JSONObject created = backend.table("sub_menus").getJSONObject(1);
        assertEquals("Tea", created.getString("title"));
        assertEquals("comp-drink", created.getString("component_view_uid"));
        waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void listRuleOneHidesNoSubMenuAndCreate() throws Exception {
        startBackend(DATA);
        RuntimeEnvironment.getApplication().getSharedPreferences("app_pref", Context.MODE_PRIVATE)
                .edit().putString("partner_list_rule", "1").commit();
        open();
        waitFor(() -> products.getChildCount() == 2);
        fragment.getView().findViewById(R.id.sub_menu).performClick();
        View sheet = shown(fragment.getChildFragmentManager(), "sub_menu");
        assertEquals(View.GONE, sheet.findViewById(R.id.no_sub_menu_layout).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.sub_menu_create_layout).getVisibility());
    }

    @Test
    public void stockIsEditedSavedAndReloaded() throws Exception {
        startBackend(DATA);
        open();
        waitFor(() -> products.getChildCount() == 2);
        // Tapping a product opens the stock sheet, which loads that product's variants in order:
        // Small, then Large.
        products.getChildAt(0).performClick();
        View sheet = shown(fragment.getChildFragmentManager(), "change_stock_variant");
        RecyclerView list = sheet.findViewById(R.id.list_stock_variant);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Small", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        EditText quantity = list.getChildAt(1).findViewById(R.id.quantity);
        assertEquals("1", quantity.getText().toString());
        quantity.setText("7");

        sheet.findViewById(R.id.save_button).performClick();
        // Save changes only the edited variant: Large becomes 7 and Small stays 4.
        waitFor(() -> backend.table("variants").optJSONObject(1).optInt("quantity") == 7);
        assertEquals(4, backend.table("variants").getJSONObject(0).getInt("quantity"));
        // After saving, the list reloads and the row shows the new sum, 4 + 7 = 11; the sheet
        // closes and a toast confirms.
        waitFor(() -> products.getChildCount() == 2 && row(0).equals("Nasi Goreng Stock: 11"));
        assertEquals("The stock was updated", ShadowToast.getTextOfLatestToast());
        assertNull(shown(fragment.getChildFragmentManager(), "change_stock_variant"));
    }

    @Test
    public void recreatedStockSheetLoadsAndSavesItsProduct() throws Exception {
        startBackend(DATA);
        open();
        waitFor(() -> products.getChildCount() == 2);
        products.getChildAt(0).performClick();
        shown(fragment.getChildFragmentManager(), "change_stock_variant");
        // Recreating the activity while the stock sheet is open replaces the fragment and its
        // views, so both cached references are refreshed.
        fragment = (PartnerInfoProductFragment) controller.recreate().get().getSupportFragmentManager().findFragmentById(R.id.frame_container);
        products = fragment.getView().findViewById(R.id.list_product);
        View sheet = shown(fragment.getChildFragmentManager(), "change_stock_variant");
        RecyclerView list = sheet.findViewById(R.id.list_stock_variant);
        // The restored sheet must still know its product: it reloads the same two variants, and
        // saving Small as 6 gives 6 + 1 = 7.
        waitFor(() -> list.getChildCount() == 2);
        ((EditText) list.getChildAt(0).findViewById(R.id.quantity)).setText("6");
        sheet.findViewById(R.id.save_button).performClick();
        waitFor(() -> products.getChildCount() == 2 && row(0).equals("Nasi Goreng Stock: 7"));
        assertEquals(6, backend.table("variants").getJSONObject(0).getInt("quantity"));
    }

    @Test
    public void stockFailures() throws Exception {
        startBackend(DATA);
        open();
        waitFor(() -> products.getChildCount() == 2);

        // a variant the backend no longer has: the 422 reply's message is shown, nothing is stored
        products.getChildAt(0).performClick();
        View sheet = shown(fragment.getChildFragmentManager(), "change_stock_variant");
        RecyclerView list = sheet.findViewById(R.id.list_stock_variant);
        waitFor(() -> list.getChildCount() == 2);
        ((EditText) list.getChildAt(0).findViewById(R.id.quantity)).setText("9");
        // Variant 1 is deleted from the backend after the sheet has loaded it, so the save sends a
        // variant the backend no longer knows.
        backend.table("variants").remove(1);
        sheet.findViewById(R.id.save_button).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Unknown variant"));
        assertEquals(4, backend.table("variants").getJSONObject(0).getInt("quantity"));
        assertNotNull(shown(fragment.getChildFragmentManager(), "change_stock_variant"));
        // After a failed save the sheet stays open, and only the close button dismisses it.
        sheet.findViewById(R.id.close_button).performClick();
        assertNull(shown(fragment.getChildFragmentManager(), "change_stock_variant"));

        // a product the backend no longer has: success false and its message
        backend.table("items").remove(1);
        // Row 1 is "Es Teh", whose item was just deleted from the backend, so opening its stock
        // fails with the server's message.
        products.getChildAt(1).performClick();
        waitFor(() -> "List not found".equals(ShadowToast.getTextOfLatestToast()));

        // signed out: no request
        new PrefManager(RuntimeEnvironment.getApplication()).setUserToken("");
        products.getChildAt(0).performClick();
        shown(fragment.getChildFragmentManager(), "change_stock_variant");
        assertEquals("Please sign in first", ShadowToast.getTextOfLatestToast());
    }
}
