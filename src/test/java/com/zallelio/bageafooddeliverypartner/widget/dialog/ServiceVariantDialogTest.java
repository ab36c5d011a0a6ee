/*
 * Tests the service variant sheet against the test backend loaded with SERVICES: one item, "spa",
 * and two variants, "v-60" with two in stock and "v-90" with none. showDialog opens the sheet for
 * an item on a launcher activity kept in a field, row reads a laid-out variant row, and day builds
 * the expected dates. The tests book a variant and check the cart Intent's extras, and they narrow
 * the variants by date. They also cover the out-of-stock, hour-style, unknown-item and signed-out
 * cases, and check that a dismissed or recreated sheet causes no trouble.
 */
package com.zallelio.bageafooddeliverypartner.widget.dialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallelio.bageafooddeliverypartner.BackendTestCase;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.act.LauncherActivity;
import com.zallelio.bageafooddeliverypartner.act.cart.CartServiceActivity;
import com.zallelio.bageafooddeliverypartner.helper.PrefManager;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsExtras;
import com.zallelio.bageafooddeliverypartner.model.Item;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ServiceVariantDialogTest extends BackendTestCase {

    /**
     * The table names "items" and "variants" are the ones backend.table reads later. A variant
     * joins the item through list_view_uid, and quantity 0 on v-90 is the out-of-stock case.
     */
    private static final String SERVICES = """
            {"items": [{"view_uid": "spa", "app_view_uid": "app-partner", "title": "Spa", "style": 1, "app_use_quantity": 1, "currency": "IDR"}],
             "variants": [{"view_uid": "v-60", "list_view_uid": "spa", "name": "60 min", "price": 100000, "quantity": 2},
              {"view_uid": "v-90", "list_view_uid": "spa", "name": "90 min", "price": 150000, "quantity": 0}]}""";

    /**
     * JUnit makes a new instance for each test, so this starts null in each one. All sheets of one
     * test then share one activity, whose toasts and started activities the asserts read.
     */
    private LauncherActivity activity;

    /** Shows the sheet from a project activity as its own calls do; booking opens the cart. */
    private View showDialog(String viewUid) throws Exception {
        if (activity == null) {
            activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        }
        // The Item always says style 1. The hour sheet later appears only because the stored item
        // says style 3, so the sheet follows the style in the backend's answer.
        Item item = new Item(new JSONObject().put("view_uid", viewUid).put("app_view_uid", "app-partner").put("style", 1));
        final ServiceVariantDialog dialog = new ServiceVariantDialog();
        // The book listener calls openCartServiceVariant, which is what starts CartServiceActivity
        // in the first test; the third argument is left null.
        dialog.init(item, v -> dialog.openCartServiceVariant(), null, new PrefManager(activity));
        dialog.show(activity.getSupportFragmentManager(), "service");
        // show commits asynchronously, and idling the main looper creates the view before getView
        // is read.
        shadowOf(getMainLooper()).idle();
        return dialog.getView();
    }

    private static View row(View sheet, int position) {
        // The RecyclerView lays out its rows only when the looper runs. Without the idle,
        // findViewHolderForAdapterPosition can give null and reading itemView throws.
        shadowOf(getMainLooper()).idle();
        return ((RecyclerView) sheet.findViewById(R.id.variant_list)).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The date a number of days from now, in the given pattern; Locale.US keeps the month names
     * fixed. For example, day(1, "yyyy-MM-dd") is tomorrow in the form the cart extras carry.
     */
    private static String day(int days, String pattern) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, days);
        return new SimpleDateFormat(pattern, Locale.US).format(calendar.getTime());
    }

    @Test
    public void bookingAVariantOpensTheCart() throws Exception {
        startBackend(SERVICES);
        View sheet = showDialog("spa");
        View buy = sheet.findViewById(R.id.buy_button);
        // Buy becomes enabled once the variants have loaded, so waiting on it is also the wait for
        // the backend's answer.
        waitFor(buy::isEnabled);
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.date_layout).getVisibility());
        // Style 1 defaults to a span from today to tomorrow, shown as dd MMM yyyy.
        assertEquals(day(0, "dd MMM yyyy"), ((TextView) sheet.findViewById(R.id.start_date)).getText().toString());
        assertEquals(day(1, "dd MMM yyyy"), ((TextView) sheet.findViewById(R.id.end_date)).getText().toString());
        // The first variant, v-60, starts selected; the row's RadioButton carries the variant name
        // as its text.
        assertTrue(((RadioButton) row(sheet, 0).findViewById(R.id.variant_selected)).isChecked());
        assertEquals("90 min", ((TextView) row(sheet, 1).findViewById(R.id.variant_selected)).getText().toString());

        buy.performClick();
        Intent cart = shadowOf(activity).getNextStartedActivity();
        assertEquals(CartServiceActivity.class.getName(), cart.getComponent().getClassName());
        assertEquals("spa", cart.getStringExtra(ConstantsExtras.EXTRA_SELECTED_LIST_VIEW_ID));
        assertEquals("app-partner", cart.getStringExtra(ConstantsExtras.EXTRA_SELECTED_APP_VIEW_ID));
        // The selected variant and the default span reach the cart, with the dates as yyyy-MM-dd.
        assertEquals("v-60", cart.getStringExtra(ConstantsExtras.EXTRA_SELECTED_LIST_PRODUCT_VARIANT_ID));
        assertEquals(day(0, "yyyy-MM-dd"), cart.getStringExtra(ConstantsExtras.EXTRA_SELECTED_START_DATE));
        assertEquals(day(1, "yyyy-MM-dd"), cart.getStringExtra(ConstantsExtras.EXTRA_SELECTED_END_DATE));
    }

    @Test
    public void aChangedDateChangesTheVariants() throws Exception {
        startBackend(SERVICES);
        // The backend keeps a variant only when its available_to is not before the end date. With
        // today as available_to, v-90 drops out of a today-to-tomorrow span and comes back for a
        // today-to-today span.
        backend.table("variants").getJSONObject(1).put("available_to", day(0, "yyyy-MM-dd"));
        View sheet = showDialog("spa");
        RecyclerView list = sheet.findViewById(R.id.variant_list);
        waitFor(sheet.findViewById(R.id.buy_button)::isEnabled);
        assertEquals(1, list.getAdapter().getItemCount()); // today to tomorrow: past the 90 min's window
        sheet.findViewById(R.id.start_date_layout).performClick(); // today, which makes the end today
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void stockHourStyleAndFailures() throws Exception {
        startBackend(SERVICES);
        View sheet = showDialog("spa");
        waitFor(sheet.findViewById(R.id.buy_button)::isEnabled);
        // Selecting the out-of-stock row is allowed; the refusal comes only at booking.
        row(sheet, 1).performClick(); // out of stock
        sheet.findViewById(R.id.buy_button).performClick();
        // The toast and the missing next activity together show that the booking stopped before
        // the cart.
        assertEquals("This variant is not available", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Changing the stored record is enough, because the next sheet takes style 3 from the
        // backend's answer.
        backend.table("items").getJSONObject(0).put("style", 3);
        View hourSheet = showDialog("spa");
        waitFor(() -> hourSheet.findViewById(R.id.date_hour_layout).getVisibility() == View.VISIBLE);
        hourSheet.findViewById(R.id.date_hour_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime followed by the positive button sets 10:30, which is shown as HH:mm and sent
        // as the hour and minute extras.
        picker.updateTime(10, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("10:30", ((TextView) hourSheet.findViewById(R.id.date_hour_time)).getText().toString());
        waitFor(hourSheet.findViewById(R.id.buy_button)::isEnabled);
        hourSheet.findViewById(R.id.buy_button).performClick();
        Intent cart = shadowOf(activity).getNextStartedActivity();
        assertEquals(10, cart.getIntExtra(ConstantsExtras.EXTRA_SELECTED_HOUR, -1));
        assertEquals(30, cart.getIntExtra(ConstantsExtras.EXTRA_SELECTED_MINUTE, -1));
        // The hour style sends no end date to the cart.
        assertFalse(cart.hasExtra(ConstantsExtras.EXTRA_SELECTED_END_DATE));

        View missing = showDialog("none");
        // For an unknown view_uid the backend answers "Item not found". The sheet shows that text
        // and keeps Buy disabled.
        waitFor(() -> "Item not found".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(missing.findViewById(R.id.buy_button).isEnabled());

        new PrefManager(activity).setUserToken("");
        showDialog("spa");
        // There is no wait here: with an empty token the sign-in toast is already up by the time
        // showDialog's idle returns.
        assertEquals("Please sign in first", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aClosedOrRecreatedSheetStaysQuiet() throws Exception {
        startBackend(SERVICES);
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        activity = controller.get();
        ServiceVariantDialog dialog = new ServiceVariantDialog();
        // This sheet has no app_view_uid and no listener; it is dismissed before it could book.
        dialog.init(new Item(new JSONObject().put("view_uid", "spa").put("style", 1)), null, null, new PrefManager(activity));
        dialog.showNow(activity.getSupportFragmentManager(), "service");
        dialog.dismiss(); // before the variants come
        View sheet = showDialog("spa"); // answered after the closed sheet
        waitFor(sheet.findViewById(R.id.buy_button)::isEnabled);
        // The second sheet must not be restored after recreation, and the late answer meant for
        // the dismissed sheet must not disturb it.
        controller.recreate();
        shadowOf(getMainLooper()).idle();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("service"));
    }
}
