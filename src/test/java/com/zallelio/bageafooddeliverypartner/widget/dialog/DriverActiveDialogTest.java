/*
 * Robolectric test of the driver settings sheet opened from the driver dashboard, run against the
 * test backend. Each test seeds the backend with an account whose flags decide which fields show,
 * opens the dashboard from its launcher entry, waits for it to load and clicks the settings
 * button. Changes made in the sheet are checked in the backend's account and in the dashboard's
 * texts, while the notification sound is checked in the device preferences. A signed-out dashboard
 * never opens the sheet.
 */
package com.zallelio.bageafooddeliverypartner.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.zallelio.bageafooddeliverypartner.Screens;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.act.HostActivity;
import com.zallelio.bageafooddeliverypartner.helper.PrefManager;
import com.zallelio.bageafooddeliverypartner.widget.customfont.CustomFontSwitch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The driver settings sheet of the driver dashboard, and what the dashboard sends. */
@RunWith(RobolectricTestRunner.class)
public class DriverActiveDialogTest extends DialogTestCase {

    /**
     * Three types exist but the account lists only two, so the sheet should leave the truck out.
     */
    private static final String TYPES = "'driver_types': [{'view_uid': 'dt-bike', 'name': 'Motorbike'},"
            + " {'view_uid': 'dt-car', 'name': 'Car'}, {'view_uid': 'dt-truck', 'name': 'Truck'}]";

    /**
     * Builds the backend data with the minimum-budget, maximum-budget and auto-accept flags given
     * as 1 or 0; data(0, 1, 0) shows only the maximum budget and hides auto accept.
     */
    private static String data(int minFlag, int maxFlag, int autoFlag) {
        return "{'account': {'view_uid': 'drv-me', 'name': 'Budi', 'driver_model': 'Honda Beat',"
                + " 'driver_license_plate': 'B 1 XY', 'driver_budget_min': 10000, 'driver_budget_max': 50000,"
                + " 'driver_budget_min_flag': " + minFlag + ", 'driver_budget_max_flag': " + maxFlag + ","
                + " 'driver_auto_accept_flag': " + autoFlag + ", 'driver_auto_accept': 0, 'driver_types': 'dt-bike,dt-car'}, "
                + TYPES + "}";
    }

    /**
     * The dashboard's budget line stays empty until the account has loaded, so waiting for it
     * keeps the click from reaching a dashboard without data; the sheet is then found under the
     * tag "update_driver".
     */
    private DriverActiveDialog openSettings(HostActivity activity) throws Exception {
        waitFor(() -> text(activity.getWindow().getDecorView(), R.id.driver_info_budget).length() > 0);
        activity.findViewById(R.id.driver_setting_button).performClick();
        ShadowLooper.shadowMainLooper().idle();
        return (DriverActiveDialog) activity.getSupportFragmentManager().findFragmentByTag("update_driver");
    }

    @Test
    public void settingsAreSentAndStoredForTheDriver() throws Exception {
        startBackend(data(1, 1, 1));
        HostActivity activity = Screens.openEntry(R.string.launcher_driver_info_dashboard).get();
        DriverActiveDialog dialog = openSettings(activity);
        View sheet = dialog.getView();
        // Fetched once and polled by the waits below, so the backend must update this same object
        // when requests arrive.
        JSONObject account = backend.account();

        assertEquals("Honda Beat (B 1 XY)", text(sheet, R.id.driver_model));
        RecyclerView types = sheet.findViewById(R.id.list_active_driver);
        assertEquals(2, types.getAdapter().getItemCount()); // the truck is not the driver's
        assertEquals("50000", text(sheet, R.id.driver_budget_max));
        // Clicking row 1 unticks Car only in this sheet; cancelling drops the change, so the
        // reopened sheet still lists two types.
        row(types, 1).performClick(); // unticked, then the sheet is closed without save: the next one still has it
        dialog.getDialog().cancel();
        ShadowLooper.shadowMainLooper().idle();
        dialog = openSettings(activity);
        sheet = dialog.getView();
        types = sheet.findViewById(R.id.list_active_driver);
        assertEquals(2, types.getAdapter().getItemCount());

        CustomFontSwitch autoAccept = sheet.findViewById(R.id.driver_auto_accept);
        // Toggling auto accept sends it at once, without Save, and disables the switch for five
        // seconds; idling the looper for that long enables it again.
        autoAccept.setChecked(true);
        waitFor(() -> account.optInt("driver_auto_accept") == 1);
        assertFalse(autoAccept.isEnabled()); // blocked for 5 s against quick re-toggling
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(5));
        assertTrue(autoAccept.isEnabled());

        // Row 1 is the Car checkbox itself; clicking it unticks Car so that only dt-bike is saved.
        CheckBox car = (CheckBox) row(types, 1);
        assertEquals("Car", car.getText().toString());
        car.performClick();
        ((EditText) sheet.findViewById(R.id.driver_budget_min)).setText("");
        ((EditText) sheet.findViewById(R.id.driver_budget_max)).setText("60000");
        dialog.getDialog().findViewById(R.id.active_driver_save).performClick();
        // Save sends every field together: with Car unticked the types become "dt-bike", the
        // cleared minimum is stored as 0, the maximum as 60000, and the dashboard then reads
        // "Budget: 0 - 60000".
        waitFor(() -> account.optInt("driver_budget_max") == 60000);
        assertEquals("dt-bike", account.optString("driver_types"));
        assertEquals(0, account.optInt("driver_budget_min"));
        waitFor(() -> text(activity.findViewById(R.id.frame_container), R.id.driver_info_budget).equals("Budget: 0 - 60000"));
        // The dashboard also shows the auto-accept value switched on earlier.
        assertEquals(activity.getString(R.string.driver_info_auto_accept_on), text(activity.findViewById(R.id.frame_container), R.id.driver_info_auto_accept));

        // the notification sound: the picker's choice is kept on the device
        dialog = openSettings(activity);
        dialog.getView().findViewById(R.id.driver_notification_text).performClick();
        // Tapping the sound text starts the ringtone picker for a result, and its reply is fed
        // back with receiveResult below.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri sound = Uri.parse("content://media/internal/audio/media/7");
        // Registers the picked URI with the media player shadow, which needs media info for a data
        // source before it can use it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, sound), new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound));
        // The picked URI is kept in PrefManager on the device rather than sent to the backend, and
        // a toast confirms it.
        assertEquals(sound.toString(), new PrefManager(activity).getDriverNotificationUri());
        assertEquals(activity.getString(R.string.account_driver_notification_done), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accountFlagsDecideTheFieldsShown() throws Exception {
        // Minimum flag off, maximum flag on, auto-accept flag off.
        startBackend(data(0, 1, 0));
        DriverActiveDialog dialog = openSettings(Screens.openEntry(R.string.launcher_driver_info_dashboard).get());
        View sheet = dialog.getView();
        assertEquals(View.GONE, sheet.findViewById(R.id.driver_budget_min_layout).getVisibility());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.driver_budget_max_layout).getVisibility());
        // With only the maximum flag on, the budget section itself stays visible.
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.driver_budget_layout).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.driver_auto_accept_layout).getVisibility());

        // With both budget flags off the whole budget section is hidden; the backend is restarted
        // so the new dashboard reads the new data.
        startBackendAgain(data(0, 0, 0));
        sheet = openSettings(Screens.openEntry(R.string.launcher_driver_info_dashboard).get()).getView();
        assertEquals(View.GONE, sheet.findViewById(R.id.driver_budget_layout).getVisibility());
    }

    @Test
    public void signedOutDashboardSendsNothing() throws Exception {
        startBackend(data(1, 1, 1));
        // An empty token counts as signed out, so the dashboard shows the not-signed-in toast
        // instead of loading.
        new PrefManager(org.robolectric.RuntimeEnvironment.getApplication()).setUserToken("");
        HostActivity activity = Screens.openEntry(R.string.launcher_driver_info_dashboard).get();
        ShadowLooper.shadowMainLooper().idle();
        assertEquals(activity.getString(R.string.not_login_error), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.driver_setting_button).performClick();
        ShadowLooper.shadowMainLooper().idle();
        // No sheet is added under "update_driver" while signed out.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("update_driver"));
    }

    /**
     * Stops the running backend before starting one with the new data.
     */
    private void startBackendAgain(String data) throws Exception {
        backend.stop();
        startBackend(data);
    }
}
