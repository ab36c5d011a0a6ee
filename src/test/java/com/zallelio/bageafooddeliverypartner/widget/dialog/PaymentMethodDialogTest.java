/*
 * Robolectric tests for the payment-method dialog opened from the checkout screen, against a fake
 * backend seeded with two methods. The dialog loads the methods into its list; tapping one writes
 * its name into the checkout's payment field and closes the dialog. The tests also check the
 * sign-in guard, the backend's refusal when the bearer token is empty, and that after the activity
 * is recreated no payment dialog remains.
 */
package com.zallelio.bageafooddeliverypartner.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallelio.bageafooddeliverypartner.Screens;
import com.zallelio.bageafooddeliverypartner.BackendTestCase;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.act.HostActivity;
import com.zallelio.bageafooddeliverypartner.helper.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentMethodDialogTest extends BackendTestCase {

    /**
     * Two methods, so the list must show two rows, with pay-2 ("E-wallet", "OVO") at position 1.
     */
    private static final String DATA = "{\"payment_methods\": ["
            + "{\"view_uid\": \"pay-1\", \"name\": \"Bank transfer\", \"description\": \"BCA 123456\", \"icon\": null},"
            + "{\"view_uid\": \"pay-2\", \"name\": \"E-wallet\", \"description\": \"OVO\", \"icon\": null}]}";

    /**
     * Set by open, so the tests can read the checkout's views after the dialog closes.
     */
    private HostActivity activity;

    /** Opens the checkout from its launcher entry and taps its payment method, which shows the dialog. */
    private PaymentMethodDialog open() {
        activity = Screens.openEntry(R.string.launcher_account_invoice_checkout).get();
        activity.findViewById(R.id.payment_method).performClick();
        // Idling commits the dialog's fragment transaction before it is looked up by tag.
        ShadowLooper.idleMainLooper();
        return (PaymentMethodDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog_payment_method");
    }

    @Test
    public void chosenMethodGoesToTheCheckout() throws Exception {
        startBackend(DATA);
        PaymentMethodDialog dialog = open();
        RecyclerView list = dialog.requireView().findViewById(R.id.list_payment);
        // The adapter is only set once the methods have arrived from the backend.
        waitFor(() -> list.getAdapter() != null);
        // The extra idle lets the RecyclerView lay out its rows before they are counted.
        ShadowLooper.idleMainLooper();
        assertEquals(2, list.getChildCount());
        assertEquals("E-wallet", ((TextView) list.getChildAt(1).findViewById(R.id.payment_name)).getText().toString());
        assertEquals("OVO", ((TextView) list.getChildAt(1).findViewById(R.id.payment_description)).getText().toString());

        // The tap must fill the checkout's field and remove the dialog in one go.
        list.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("E-wallet", ((TextView) activity.findViewById(R.id.payment_method)).getText().toString());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog_payment_method"));
    }

    @Test
    public void notSignedInOrRefusedShowsTheMessage() throws Exception {
        startBackend(DATA);
        PrefManager prefManager = new PrefManager(RuntimeEnvironment.getApplication());
        // An empty user token makes the dialog toast the not-logged-in message without calling the
        // backend.
        prefManager.setUserToken("");
        open();
        assertEquals(activity.getString(R.string.not_login_error), ShadowToast.getTextOfLatestToast());

        prefManager.setUserToken("partner-token");
        // A user token with an empty bearer token does reach the backend, which answers
        // "Unauthenticated."; the message is toasted and the list is left without an adapter.
        prefManager.setBearerToken("");
        PaymentMethodDialog dialog = open();
        waitFor(() -> "Unauthenticated.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(((RecyclerView) dialog.requireView().findViewById(R.id.list_payment)).getAdapter());
    }

    @Test
    public void aRecreatedDialogCloses() throws Exception {
        startBackend(DATA);
        ActivityController<HostActivity> controller = Screens.openEntry(R.string.launcher_account_invoice_checkout);
        controller.get().findViewById(R.id.payment_method).performClick();
        ShadowLooper.idleMainLooper();
        controller.recreate(); // the new dialog has no checkout to hand a method to
        ShadowLooper.idleMainLooper();
        // After recreation no payment-method dialog remains in the fragment manager.
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("dialog_payment_method"));
    }
}
