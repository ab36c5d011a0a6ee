/*
 * Robolectric tests for the close-account dialog reached from the account profile screen, run
 * against a fake backend holding one account. `openDialog` waits for the profile to load, taps the
 * close-account button and finds the dialog by its tag; `submit` types a reason and taps continue.
 * A successful close sets the account's close fields on the backend, stores the flag in
 * PrefManager, and turns the profile button grey and without background. The tests also check that
 * a recreated dialog still submits, and that the reason and sign-in checks block the request.
 */
package com.zallelio.bageafooddeliverypartner.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.zallelio.bageafooddeliverypartner.Screens;
import com.zallelio.bageafooddeliverypartner.BackendTestCase;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.act.HostActivity;
import com.zallelio.bageafooddeliverypartner.helper.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CloseAccountDialogTest extends BackendTestCase {

    /**
     * A single account; "close_account" is absent until the dialog succeeds, which the validation
     * test relies on.
     */
    private static final String DATA = "{\"account\": {\"view_uid\": \"acc-1\", \"name\": \"Rina\","
            + " \"email\": \"rina@example.com\", \"username\": \"rina\", \"phone\": \"0812\", \"photo\": null}}";

    private ActivityController<HostActivity> controller;
    private HostActivity activity;

    /** Opens the profile from its launcher entry and taps its close-account button. */
    private CloseAccountDialog openDialog() throws InterruptedException {
        controller = Screens.openEntry(R.string.launcher_account_profile);
        activity = controller.get();
        // A non-empty name field shows the profile has loaded before the button is tapped.
        waitFor(() -> ((EditText) activity.findViewById(R.id.account_name)).length() > 0);
        activity.findViewById(R.id.close_account_button).performClick();
        // Idling commits the dialog's fragment transaction so findFragmentByTag can find it.
        ShadowLooper.idleMainLooper();
        return (CloseAccountDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog_close_account");
    }

    private static void submit(CloseAccountDialog dialog, String reason) {
        ((EditText) dialog.requireView().findViewById(R.id.reason_text)).setText(reason);
        dialog.requireView().findViewById(R.id.continue_button).performClick();
    }

    @Test
    public void closeAccountFromProfile() throws Exception {
        startBackend(DATA);
        CloseAccountDialog dialog = openDialog();
        // The dialog cannot be cancelled by back or an outside touch; it is left only through its
        // own buttons.
        assertFalse(dialog.isCancelable());
        submit(dialog, "Moving abroad");
        // On success the dialog removes itself, so its tag disappears from the fragment manager.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog_close_account") == null);

        assertEquals(1, backend.account().getInt("close_account"));
        assertEquals("Moving abroad", backend.account().getString("close_reason"));
        assertEquals("Your account has been closed", ShadowToast.getTextOfLatestToast());
        // The closed state is also kept locally, which is what later disables the profile button.
        assertEquals(1, new PrefManager(activity).getCloseAccount());
        Button button = activity.findViewById(R.id.close_account_button);
        assertEquals(ContextCompat.getColor(activity, R.color.colorGreyDark), button.getCurrentTextColor());
        assertNull(button.getBackground());
        // once closed, the button opens no dialog
        button.performClick();
        ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog_close_account"));
    }

    @Test
    public void recreatedDialogClosesTheAccount() throws Exception {
        startBackend(DATA);
        openDialog();
        // After recreation the old dialog instance is gone, so the restored one is looked up by
        // tag again and must still reach the backend.
        activity = controller.recreate().get();
        ShadowLooper.idleMainLooper();
        submit((CloseAccountDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog_close_account"), "Moving abroad");
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog_close_account") == null);
        assertEquals(1, backend.account().getInt("close_account"));
        assertEquals(1, new PrefManager(activity).getCloseAccount());
    }

    @Test
    public void reasonMustBeGivenAndSignedIn() throws Exception {
        startBackend(DATA);
        CloseAccountDialog dialog = openDialog();
        // Each check is asserted right after the tap with no wait, so validation runs before any
        // request. An empty reason and a four-character reason are rejected with different
        // messages.
        submit(dialog, "");
        assertEquals(activity.getString(R.string.dialog_close_account_reason_empty), ShadowToast.getTextOfLatestToast());
        submit(dialog, "abcd");
        assertEquals(activity.getString(R.string.dialog_close_account_reason_min), ShadowToast.getTextOfLatestToast());
        // With the token cleared, a valid reason is refused with the not-signed-in message.
        new PrefManager(activity).setUserToken("");
        submit(dialog, "Moving abroad");
        assertEquals(activity.getString(R.string.not_login_error), ShadowToast.getTextOfLatestToast());

        ShadowLooper.idleMainLooper();
        // After three refusals the dialog is still shown and nothing changed, either on the
        // backend or in preferences.
        assertTrue(dialog.isAdded());
        assertFalse(backend.account().has("close_account"));
        assertEquals(0, new PrefManager(activity).getCloseAccount());
        // the close button dismisses the dialog
        dialog.requireView().findViewById(R.id.close_button).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isAdded());
    }
}
