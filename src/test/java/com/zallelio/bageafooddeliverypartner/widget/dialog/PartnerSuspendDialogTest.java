/*
 * Robolectric tests for the partner-suspension sheet that an admin opens from the partner detail
 * screen, against a fake backend holding one partner row. openDetail seeds that row, opens the
 * detail entry, waits for the name to load, and taps the suspend button. pickDate then drives the
 * date and time pickers in turn. Saving or lifting a suspension goes to the backend, which updates
 * the shared row, and the detail shows the new state after it reloads. The tests cover refusals, a
 * failed lift followed by a save, a reply that comes back after the sheet was closed, and a picked
 * date surviving recreation of the activity.
 */
package com.zallelio.bageafooddeliverypartner.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.zallelio.bageafooddeliverypartner.Screens;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.act.HostActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** An admin suspends the launcher's partner (acc-partner-1) or lifts it; the detail reloads. */
@RunWith(RobolectricTestRunner.class)
public class PartnerSuspendDialogTest extends DialogTestCase {

    /**
     * Kept so a test can recreate the activity.
     */
    private ActivityController<HostActivity> controller;
    private HostActivity activity;
    /**
     * The frame holding the partner detail; the sheet's results are read from it.
     */
    private View screen;

    /**
     * Both arguments are spliced raw into the JSON, so callers pass "null" or a single-quoted
     * value such as "'Late deliveries'". Waiting for the name makes sure the detail has loaded
     * before the suspend button is tapped.
     */
    private View openDetail(String suspendDate, String reason) throws Exception {
        startBackend("{'partners': [{'view_uid': 'acc-partner-1', 'name': 'Warung Sari',"
                + " 'partner_suspend_date': " + suspendDate + ", 'partner_suspend_reason': " + reason + "}]}");
        controller = Screens.openEntry(R.string.launcher_admin_info_users_partner);
        activity = controller.get();
        screen = activity.findViewById(R.id.frame_container);
        waitFor(() -> text(screen, R.id.partner_name).equals("Warung Sari"));
        return openSheet();
    }

    private View openSheet() {
        screen.findViewById(R.id.partner_suspend_button).performClick();
        // Idling commits the fragment transaction, so the sheet can be found by its tag.
        ShadowLooper.shadowMainLooper().idle();
        return ((PartnerSuspendDialog) activity.getSupportFragmentManager().findFragmentByTag("partner_suspend")).getView();
    }

    /**
     * month is zero-based, as in DatePickerDialog.updateDate, so 2030, 0, 15, 8, 30 is 15 January
     * 2030 at 08:30. The sheet shows it as "15 Jan 2030, 08:30" and the backend stores "2030-01-15
     * 08:30:00".
     */
    private static void pickDate(View sheet, int year, int month, int day, int hour, int minute) {
        sheet.findViewById(R.id.suspend_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the date opens the time picker, which becomes the latest dialog once the
        // looper idles.
        ShadowLooper.shadowMainLooper().idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.shadowMainLooper().idle();
    }

    @Test
    public void suspendsThenLiftsThePartner() throws Exception {
        View sheet = openDetail("null", "null");
        JSONObject partner = backend.table("partners").getJSONObject(0);
        assertEquals("Not suspended", text(screen, R.id.partner_suspend_date));
        // With no suspension, the lift button is hidden.
        assertEquals(View.GONE, sheet.findViewById(R.id.cancel_suspend_button).getVisibility());

        pickDate(sheet, 2030, 0, 15, 8, 30);
        assertEquals("15 Jan 2030, 08:30", text(sheet, R.id.suspend_date));
        ((EditText) sheet.findViewById(R.id.suspend_reason)).setText("Late deliveries");
        sheet.findViewById(R.id.save_suspend_button).performClick();
        waitFor(() -> text(screen, R.id.partner_suspend_date).equals("Suspended until 2030-01-15 08:30:00"));
        assertEquals("Late deliveries", partner.getString("partner_suspend_reason"));
        assertEquals("Late deliveries", text(screen, R.id.partner_suspend_reason));

        // Reopened, the sheet shows the stored date in the backend's format rather than the
        // picker's.
        sheet = openSheet();
        assertEquals("2030-01-15 08:30:00", text(sheet, R.id.suspend_date));
        // Lifting asks for confirmation. Confirming clears both the date and the reason on the
        // row.
        sheet.findViewById(R.id.cancel_suspend_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(screen, R.id.partner_suspend_date).equals("Not suspended"));
        assertTrue(partner.isNull("partner_suspend_date"));
        assertTrue(partner.isNull("partner_suspend_reason"));
    }

    @Test
    public void saveNeedsADateAndTheBackendsConsent() throws Exception {
        View sheet = openDetail("null", "null");
        JSONObject partner = backend.table("partners").getJSONObject(0);
        // With no date picked, the sheet warns at once and sends nothing.
        sheet.findViewById(R.id.save_suspend_button).performClick();
        assertEquals(activity.getString(R.string.dialog_suspend_partner_save_warning), ShadowToast.getTextOfLatestToast());

        pickDate(sheet, 2030, 0, 15, 8, 30);
        // A date without a reason is sent, but the backend refuses it, so the row keeps a null
        // date.
        sheet.findViewById(R.id.save_suspend_button).performClick(); // no reason
        waitFor(() -> "The reason is required".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(partner.isNull("partner_suspend_date"));
    }

    @Test
    public void aNewDateReplacesTheSuspensionDate() throws Exception {
        View sheet = openDetail("'2030-01-15 08:30:00'", "'Late deliveries'");
        // An existing suspension shows the lift button and prefills the reason.
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.cancel_suspend_button).getVisibility());
        assertEquals("Late deliveries", text(sheet, R.id.suspend_reason));
        // Month 5 is June, so the stored date becomes 2031-06-01 09:00:00 while the reason stays.
        pickDate(sheet, 2031, 5, 1, 9, 0);
        sheet.findViewById(R.id.save_suspend_button).performClick();
        waitFor(() -> text(screen, R.id.partner_suspend_date).equals("Suspended until 2031-06-01 09:00:00"));
        assertFalse(backend.table("partners").getJSONObject(0).isNull("partner_suspend_reason"));
    }

    @Test
    public void saveAfterAFailedCancelKeepsTheSuspension() throws Exception {
        View sheet = openDetail("'2030-01-15 08:30:00'", "'Late deliveries'");
        // Taking the row away makes the lift fail with "Partner not found".
        JSONObject partner = (JSONObject) backend.table("partners").remove(0); // the cancel is refused
        sheet.findViewById(R.id.cancel_suspend_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Partner not found".equals(ShadowToast.getTextOfLatestToast()));
        // With the row back, saving closes the sheet and leaves the earlier date and reason on the
        // row, so the failed lift did not clear the sheet's date.
        backend.table("partners").put(partner);
        sheet.findViewById(R.id.save_suspend_button).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("partner_suspend") == null);
        assertEquals("2030-01-15 08:30:00", partner.getString("partner_suspend_date"));
        assertEquals("Late deliveries", partner.getString("partner_suspend_reason"));
    }

    @Test
    public void aReplyAfterClosingIsDropped() throws Exception {
        View sheet = openDetail("null", "null");
        pickDate(sheet, 2030, 0, 15, 8, 30);
        sheet.findViewById(R.id.save_suspend_button).performClick(); // no reason: refused
        // The refused save is still in flight when the sheet is closed.
        sheet.findViewById(R.id.close_dialog).performClick();
        // Lets the refusal arrive after closing; the sheet must not come back.
        for (int i = 0; i < 30; i++) { // the refusal comes back, to a closed dialog
            ShadowLooper.shadowMainLooper().idle();
            Thread.sleep(10);
        }
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("partner_suspend"));
    }

    @Test
    public void aRecreatedSheetSendsThePickedDate() throws Exception {
        pickDate(openDetail("'2030-01-15 08:30:00'", "'Late deliveries'"), 2031, 5, 1, 9, 0);
        // The picked date and the prefilled reason must survive recreation, and the restored sheet
        // must send the picked date, not the stored one.
        activity = controller.recreate().get();
        View sheet = ((PartnerSuspendDialog) activity.getSupportFragmentManager().findFragmentByTag("partner_suspend")).getView();
        assertEquals("01 Jun 2031, 09:00", text(sheet, R.id.suspend_date));
        assertEquals("Late deliveries", text(sheet, R.id.suspend_reason));
        sheet.findViewById(R.id.save_suspend_button).performClick();
        JSONObject partner = backend.table("partners").getJSONObject(0);
        waitFor(() -> "2031-06-01 09:00:00".equals(partner.optString("partner_suspend_date")));
    }
}
