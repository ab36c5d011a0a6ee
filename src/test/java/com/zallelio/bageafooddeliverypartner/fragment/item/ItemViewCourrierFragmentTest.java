/*
 * Tests the courier item screen and the cart's service screen, both opened in HostActivity as a
 * fragment in frame_container. The helpers keep the controller and the fragment's root view in
 * fields, read texts by id, and reach RecyclerView rows after idling the main looper so pending
 * layout is done. The first test traces how destinations and service quantities change the total.
 * The second does the same for the cart screen and an unknown item. The third sends an offer
 * through the "negotiable" dialog and checks it still reaches the screen after the activity is
 * recreated.
 */
package com.zallelio.bageafooddeliverypartner.fragment.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelio.bageafooddeliverypartner.Screens;
import com.zallelio.bageafooddeliverypartner.BackendTestCase;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.act.HostActivity;
import com.zallelio.bageafooddeliverypartner.fragment.cart.CartServiceVariantFragment;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsExtras;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The courier item with its destination and service adapters, the cart's services, and the offer. */
@RunWith(RobolectricTestRunner.class)
public class ItemViewCourrierFragmentTest extends BackendTestCase {

    /**
     * The item costs 10000 IDR. Box costs 2000, is required and allows 2. Wrap costs 5000, is
     * optional and allows 1. These numbers drive every total below.
     */
    private static final String DATA = "{\"items\": [{\"view_uid\": \"item-nasi\", \"title\": \"Kurir Kilat\", \"price\": 10000, \"currency\": \"IDR\"}],"
            + " \"courier_services\": [{\"view_uid\": \"cs-box\", \"list_view_uid\": \"item-nasi\", \"name\": \"Box\", \"price\": 2000, \"required\": 1, \"max_qty\": 2},"
            + " {\"view_uid\": \"cs-wrap\", \"list_view_uid\": \"item-nasi\", \"name\": \"Wrap\", \"price\": 5000, \"required\": 0, \"max_qty\": 1}]}";

    /**
     * Kept so the offer test can recreate the activity. view is reassigned on every open and after
     * recreation.
     */
    private ActivityController<HostActivity> controller;
    private View view;

    /** Opens the screen through its launcher entry (item-nasi). */
    private Fragment open(int entry) {
        // Screens.entry turns a launcher string id into that entry's intent.
        return open(Screens.entry(entry));
    }

    private Fragment open(Intent intent) {
        controller = Robolectric.buildActivity(HostActivity.class, intent).setup();
        HostActivity activity = controller.get();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // The root view is cached so the text and row helpers read from the current fragment.
        view = fragment.getView();
        return fragment;
    }

    private String text(int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private View row(int listId, int position) {
        // Idling first lets queued adapter changes lay out, so getChildAt returns the current row.
        ShadowLooper.shadowMainLooper().idle();
        return ((RecyclerView) view.findViewById(listId)).getChildAt(position);
    }

    private String qty(int position) {
        return ((TextView) row(R.id.list_service, position).findViewById(R.id.quantity)).getText().toString();
    }

    private void click(int listId, int position, int buttonId) {
        row(listId, position).findViewById(buttonId).performClick();
        ShadowLooper.shadowMainLooper().idle();
    }

    private void addDestination(String address) {
        ((EditText) view.findViewById(R.id.destination_input)).setText(address);
        view.findViewById(R.id.add_destination).performClick();
    }

    @Test
    public void destinationsAndServicesRecountTheTotal() throws Exception {
        startBackend(DATA);
        open(R.string.launcher_item_view_courrier);
        waitFor(() -> text(R.id.title).equals("Kurir Kilat"));
        // the required service starts taken once
        assertEquals("1", qty(0));
        assertEquals("0", qty(1));
        // The required Box starts at quantity 1, so before any destination the total is 2000.
        assertEquals("Total: IDR 2,000", text(R.id.total));

        addDestination("Jl. Merdeka 1");
        addDestination("Jl. Sudirman 2");
        // Each destination costs the item price: 2 × 10000 = 20000, plus Box 2000, gives 22000.
        assertEquals("2 destinations: IDR 20,000", text(R.id.distance));
        assertEquals("Total: IDR 22,000", text(R.id.total));
        assertEquals("Jl. Sudirman 2", ((TextView) row(R.id.list_destination, 1).findViewById(R.id.destination)).getText().toString());
        // Row 0 hides its close button while another destination follows it.
        assertEquals(View.INVISIBLE, row(R.id.list_destination, 0).findViewById(R.id.close_button).getVisibility());

        // only the last destination can be removed
        click(R.id.list_destination, 1, R.id.close_button);
        assertEquals(1, ((RecyclerView) view.findViewById(R.id.list_destination)).getAdapter().getItemCount());
        // One destination left, 1 × 10000 = 10000, and row 0 shows its close button again.
        assertEquals("1 destinations: IDR 10,000", text(R.id.distance));
        assertEquals(View.VISIBLE, row(R.id.list_destination, 0).findViewById(R.id.close_button).getVisibility());

        click(R.id.list_service, 1, R.id.plus);
        assertEquals("1", qty(1));
        assertEquals("Services: IDR 7,000", text(R.id.total_service));
        // One Wrap makes services 2000 + 5000 = 7000, and the total is 10000 + 7000 = 17000.
        assertEquals("Total: IDR 17,000", text(R.id.total));
        click(R.id.list_service, 1, R.id.plus);
        // Wrap's max_qty of 1 blocks the second plus, with a toast.
        assertEquals("1", qty(1));
        assertEquals("The maximum quantity is reached", ShadowToast.getTextOfLatestToast());
        click(R.id.list_service, 0, R.id.minus);
        // Box is required, so minus at quantity 1 is refused and it stays 1.
        assertEquals("1", qty(0));
        assertEquals("This service is required", ShadowToast.getTextOfLatestToast());
        click(R.id.list_service, 1, R.id.minus);
        click(R.id.list_service, 1, R.id.minus);
        // The first minus takes Wrap to 0 and the second leaves it at 0. The total falls back to
        // 10000 + 2000 = 12000.
        assertEquals("0", qty(1));
        assertEquals("Total: IDR 12,000", text(R.id.total));
    }

    @Test
    public void cartServicesRecountTheTotal() throws Exception {
        startBackend(DATA);
        open(R.string.launcher_cart_service_variant);
        waitFor(() -> text(R.id.title).equals("Kurir Kilat"));
        // The cart screen has no destinations. It counts the item once, 10000 + Box 2000 = 12000.
        assertEquals("Total: IDR 12,000", text(R.id.total));
        click(R.id.list_service, 1, R.id.plus);
        click(R.id.list_service, 0, R.id.plus);
        // Wrap to 1 and Box to 2 give 10000 + 2 × 2000 + 5000 = 19000.
        assertEquals("Total: IDR 19,000", text(R.id.total));

        // an item the backend does not have: its message
        open(HostActivity.open(RuntimeEnvironment.getApplication(), CartServiceVariantFragment.class)
                .putExtra(ConstantsExtras.EXTRA_SELECTED_LIST_VIEW_ID, "gone"));
        // An item id the backend lacks gives the not-found toast, and the total stays empty.
        waitFor(() -> "Item not found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(R.id.total));
    }

    @Test
    public void offerReachesTheFragment() throws Exception {
        startBackend(DATA);
        Fragment fragment = open(R.string.launcher_item_view_courrier);
        waitFor(() -> text(R.id.title).equals("Kurir Kilat"));
        addDestination("Jl. Merdeka 1");

        view.findViewById(R.id.negotiable_button).performClick();
        ShadowLooper.shadowMainLooper().idle();
        DialogFragment dialog = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("negotiable");
        View sheet = dialog.getView();
        // The dialog's label shows the item's current price.
        assertEquals("Current price 10,000. Your offer:", ((TextView) sheet.findViewById(R.id.label_negotiable)).getText().toString());
        // an empty offer is not taken and the dialog stays
        sheet.findViewById(R.id.button_submit).performClick();
        ShadowLooper.shadowMainLooper().idle();
        // Submitting an empty offer keeps the dialog in the child fragment manager.
        assertNotNull(fragment.getChildFragmentManager().findFragmentByTag("negotiable"));
        ((EditText) sheet.findViewById(R.id.negotiable)).setText("8000");
        sheet.findViewById(R.id.button_submit).performClick();
        ShadowLooper.shadowMainLooper().idle();
        assertEquals("Your offer: IDR 8,000", text(R.id.negotiable_value));
        // The 8000 offer replaces the price of the single destination: 8000 + Box 2000 = 10000.
        // The dialog is then dismissed.
        assertEquals("Total: IDR 10,000", text(R.id.total));
        assertNull(fragment.getChildFragmentManager().findFragmentByTag("negotiable"));

        // recreated by the system, the dialog keeps its price and hands the offer to the new screen
        view.findViewById(R.id.negotiable_button).performClick();
        ShadowLooper.shadowMainLooper().idle();
        // recreate destroys and rebuilds the activity, so the fragment and its view are fetched
        // again. The old ones no longer belong to the screen.
        Fragment recreated = controller.recreate().get().getSupportFragmentManager().findFragmentById(R.id.frame_container);
        view = recreated.getView();
        waitFor(() -> text(R.id.title).equals("Kurir Kilat"));
        // The child fragment manager restores the open dialog with the recreated fragment, still
        // showing the price.
        sheet = ((DialogFragment) recreated.getChildFragmentManager().findFragmentByTag("negotiable")).getView();
        assertEquals("Current price 10,000. Your offer:", ((TextView) sheet.findViewById(R.id.label_negotiable)).getText().toString());
        ((EditText) sheet.findViewById(R.id.negotiable)).setText("9000");
        sheet.findViewById(R.id.button_submit).performClick();
        ShadowLooper.shadowMainLooper().idle();
        // The offer from the restored dialog updates the recreated screen.
        assertEquals("Your offer: IDR 9,000", text(R.id.negotiable_value));
    }
}
