/*
 * Robolectric tests for the variant sheet opened from an app page's item list, built on
 * AppPageTestCase. openPage serves the JSON page and show returns the list. Tapping an item with
 * variants opens the sheet, where plus and minus change each variant's count within its stock. The
 * cart or buy button, or cancelling the sheet, carries the choice into the page's cart summary. An
 * item without variants instead starts the item screen.
 */
package com.zallelio.bageafooddeliverypartner.widget.dialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.act.app.AppPageTestCase;
import com.zallelio.bageafooddeliverypartner.act.item.ItemViewActivity;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsExtras;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductVariantDialogTest extends AppPageTestCase {

    /**
     * Nasi has two variants, Small at 15000 with stock 5 and Large at 8000 with stock 1, and is
     * purchasable. Teh has no variants. Kopi has one variant and no purchasable flag.
     */
    private static final String LIST = """
            {"components": [{"view_uid": "c-list", "category": 1, "attr1": "0"}],
             "items": [
              {"view_uid": "nasi", "app_view_uid": "app-partner", "component_view_uid": "c-list", "title": "Nasi", "content": "Fried rice",
               "images": ["nasi.png"], "price": 15000, "currency": "IDR", "purchasable": true, "app_use_quantity": 1},
              {"view_uid": "teh", "component_view_uid": "c-list", "title": "Teh", "price": 5000, "currency": "IDR"},
              {"view_uid": "kopi", "component_view_uid": "c-list", "title": "Kopi", "images": ["k.png"], "currency": "IDR"}],
             "variants": [{"view_uid": "v-small", "list_view_uid": "nasi", "name": "Small", "price": 15000, "quantity": 5},
              {"view_uid": "v-large", "list_view_uid": "nasi", "name": "Large", "price": 8000, "quantity": 1},
              {"view_uid": "v-kopi", "list_view_uid": "kopi", "name": "Hot", "price": 7000, "quantity": 3}]}""";

    /**
     * Set by each test from show before openItem is used.
     */
    private RecyclerView list;

    /** Taps the list's item and returns the view of the variant sheet it opens. */
    private View openItem(int position) {
        row(list, position).performClick();
        shadowOf(getMainLooper()).idle();
        return dialog().getView();
    }

    /**
     * Returns null once the sheet has closed, which the tests use to check dismissal.
     */
    private ProductVariantDialog dialog() {
        return (ProductVariantDialog) activity.getSupportFragmentManager().findFragmentByTag("AppListListAdapter");
    }

    /**
     * variant is the row position in the sheet's variant list; button is the row's plus or minus
     * id.
     */
    private void tap(View sheet, int variant, int button) {
        row(sheet.findViewById(R.id.variant_list), variant).findViewById(button).performClick();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void chosenVariantsGoToTheListsCart() throws Exception {
        openPage(LIST);
        list = show(0, R.id.list);
        View sheet = openItem(0);
        assertEquals("Nasi", text(sheet, R.id.product_name));
        assertEquals("2 variants", text(sheet, R.id.title_num));

        tap(sheet, 0, R.id.variant_plus);
        tap(sheet, 0, R.id.variant_plus);
        tap(sheet, 1, R.id.variant_plus);
        // Worked example: two Small at 15000 plus one Large at 8000 is 3 items and 38000.
        assertEquals("3 item", text(sheet, R.id.count_label));
        assertEquals("Rp 38,000", text(sheet, R.id.count_total));

        // The cart button closes the sheet and hands its counts to the page's cart summary.
        sheet.findViewById(R.id.cart_button).performClick();
        shadowOf(getMainLooper()).idle();
        assertNull(dialog());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cart_summary_layout).getVisibility());
        assertEquals("3 item · IDR 38,000", text(activity, R.id.cart_summary_text));
    }

    @Test
    public void stockBuyCancelAndItemsWithoutVariants() throws Exception {
        openPage(LIST);
        list = show(0, R.id.list);
        View sheet = openItem(0);
        tap(sheet, 1, R.id.variant_plus);
        View large = row(sheet.findViewById(R.id.variant_list), 1);
        assertEquals("1", text(large, R.id.variant_qty));
        // Large's stock is 1, so one tap disables its plus. Small is still at 0, so its minus is
        // disabled.
        assertFalse(large.findViewById(R.id.variant_plus).isEnabled()); // its stock is 1
        assertFalse(row(sheet.findViewById(R.id.variant_list), 0).findViewById(R.id.variant_minus).isEnabled());

        // Cancelling the sheet still keeps the chosen Large in the cart.
        dialog().getDialog().cancel();
        shadowOf(getMainLooper()).idle();
        // 8000 for the one Large.
        assertEquals("1 item · IDR 8,000", text(activity, R.id.cart_summary_text));

        sheet = openItem(0);
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.buy_button).getVisibility());
        tap(sheet, 0, R.id.variant_plus);
        sheet.findViewById(R.id.buy_button).performClick(); // as the cart button: there is no checkout screen
        shadowOf(getMainLooper()).idle();
        assertNull(dialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // One Small added to the Large: 2 items and 15000 + 8000 = 23000.
        assertEquals("2 item · IDR 23,000", text(activity, R.id.cart_summary_text));

        // Kopi has no purchasable flag, so its sheet hides the buy button.
        assertEquals(View.GONE, openItem(2).findViewById(R.id.buy_button).getVisibility()); // not purchasable
        dialog().dismiss();
        shadowOf(getMainLooper()).idle();

        // Teh has no variants, so tapping it starts the item screen with its view_uid instead of
        // opening the sheet.
        row(list, 1).performClick();
        Intent item = shadowOf(activity).getNextStartedActivity();
        assertEquals(ItemViewActivity.class.getName(), item.getComponent().getClassName());
        assertEquals("teh", item.getStringExtra(ConstantsExtras.EXTRA_SELECTED_LIST_VIEW_ID));
    }
}
