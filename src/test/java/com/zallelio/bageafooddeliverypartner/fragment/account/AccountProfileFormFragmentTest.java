/*
 * Opens the account profile form through its launcher entry against one backend account, then
 * checks how fields are filled, edited, validated and saved. data(changeUsername,
 * changeEmailVerify) sets two flags: whether the username field is locked, and whether a new email
 * is held as pending with a verify screen opened or saved at once. Saving is triggered from the
 * check menu item and ends with the activity finishing with RESULT_OK. After that, the tests read
 * the account and stored files back from the backend. Other tests cover a response that arrives
 * while stopped, field errors, and a missing sign-in.
 */
package com.zallelio.bageafooddeliverypartner.fragment.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Window;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.zallelio.bageafooddeliverypartner.Screens;
import com.zallelio.bageafooddeliverypartner.BackendTestCase;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.act.HostActivity;
import com.zallelio.bageafooddeliverypartner.act.auth.VerifyChangeEmailActivity;
import com.zallelio.bageafooddeliverypartner.helper.PrefManager;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsUrl;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountProfileFormFragmentTest extends BackendTestCase {

    /**
     * The files entry serves the current photo's bytes under user/rina.png, so the form's photo
     * load finds a file.
     */
    private static String data(int changeUsername, int changeEmailVerify) {
        return "{\"account\": {\"view_uid\": \"acc-1\", \"name\": \"Rina\", \"email\": \"rina@example.com\","
                + " \"username\": \"rina\", \"phone\": \"0812\", \"photo\": \"rina.png\", \"change_username\": "
                + changeUsername + ", \"change_email_verify\": " + changeEmailVerify + "},"
                + " \"files\": {\"user/rina.png\": \"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGM4ERAAAANMAWmFQTGjAAAAAElFTkSuQmCC\"}}";
    }

    private static EditText field(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** Opens the profile from its launcher entry and waits until the form is filled. */
    private static HostActivity openProfile() throws InterruptedException {
        HostActivity activity = Screens.openEntry(R.string.launcher_account_profile).get();
        // A non-empty name field means the profile answer has been applied.
        waitFor(() -> field(activity, R.id.account_name).length() > 0);
        return activity;
    }

    @Test
    public void profileIsShownAndSavedWithNewEmailAndPhoto() throws Exception {
        // change_username 0 leaves the username editable, and change_email_verify 1 routes a new
        // email through verification.
        startBackend(data(0, 1));
        HostActivity activity = openProfile();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(activity.getString(R.string.account_profile_update_toolbar_title),
                ((android.widget.TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("Rina", field(activity, R.id.account_name).getText().toString());
        assertEquals("rina@example.com", field(activity, R.id.account_email).getText().toString());
        assertEquals("rina", field(activity, R.id.account_username).getText().toString());
        assertEquals("0812", field(activity, R.id.account_phone).getText().toString());
        assertTrue(field(activity, R.id.account_username).isEnabled());

        // a photo picked through the cropper stand-in
        activity.findViewById(R.id.account_photo).performClick();
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // Returning an image URI as the picker's result feeds the new photo into the form.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Screens.image(activity, "new.png", Screens.PNG)));

        field(activity, R.id.account_name).setText("Rina Sari");
        field(activity, R.id.account_email).setText("rina.sari@example.com");
        shadow.clickMenuItem(R.id.check);
        waitFor(activity::isFinishing);

        JSONObject account = backend.account();
        assertEquals("Rina Sari", account.getString("name"));
        // With verification required, the new email is stored as email_pending and the email field
        // keeps its old value.
        assertEquals("rina.sari@example.com", account.getString("email_pending"));
        String photo = account.getString("photo");
        // The upload replaces the photo name. Its stored bytes must be non-empty and match what
        // the photo URL downloads.
        assertNotEquals("rina.png", photo);
        assertTrue(backend.file("user", photo).length > 0);
        assertArrayEquals(backend.file("user", photo), Screens.download(ConstantsUrl.URL_USER_PHOTO + photo));
        Intent started = shadow.getNextStartedActivity();
        // The picker intent has no component, so it is skipped until the explicit start of the
        // verify screen is found.
        while (started.getComponent() == null) {
            started = shadow.getNextStartedActivity(); // past the picker
        }
        assertEquals(VerifyChangeEmailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
    }

    @Test
    public void aProfileAnsweredWhileStoppedIsShownOnReturn() throws Exception {
        startBackend(data(0, 1));
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class,
                Screens.entry(R.string.launcher_account_profile)).create().start();
        // stop() runs before the answer arrives, and the fields are still filled when the activity
        // comes back.
        controller.stop(); // the user leaves while the profile loads
        waitFor(() -> field(controller.get(), R.id.account_name).length() > 0);
        controller.restart().resume();
        assertEquals("rina@example.com", field(controller.get(), R.id.account_email).getText().toString());
    }

    @Test
    public void verifiedAccountSavesEmailDirectlyAndKeepsUsernameLocked() throws Exception {
        // change_username 1 locks the username, and change_email_verify 0 saves a new email
        // straight into email.
        startBackend(data(1, 0));
        HostActivity activity = openProfile();
        assertFalse(field(activity, R.id.account_username).isEnabled());

        field(activity, R.id.account_email).setText("rina.sari@example.com");
        shadowOf(activity).clickMenuItem(R.id.check);
        waitFor(activity::isFinishing);

        assertEquals("rina.sari@example.com", backend.account().getString("email"));
        // No photo was picked, so the photo name stays unchanged and no verify screen starts.
        assertEquals("rina.png", backend.account().getString("photo"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void wrongFieldsShowTheirErrorsAndSendNothing() throws Exception {
        startBackend(data(0, 1));
        HostActivity activity = openProfile();
        field(activity, R.id.account_name).setText("");
        field(activity, R.id.account_email).setText("a@b");
        // A RoboMenuItem is passed in directly so that its enabled state can be read after the
        // click is handled.
        RoboMenuItem check = new RoboMenuItem(R.id.check);
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, check);

        // no request is under way: the item is enabled again at once
        assertTrue(check.isEnabled());
        assertEquals("Name must not be empty", error(activity, R.id.account_name_layout));
        // "a@b" has 3 characters, which is under the minimum of 5.
        assertEquals("Email must have at least 5 characters", error(activity, R.id.account_email_layout));
        assertNull(error(activity, R.id.account_username_layout));
        // an edit clears the field's error
        field(activity, R.id.account_name).setText("R");
        assertNull(error(activity, R.id.account_name_layout));
        // The backend still holds the old name, so validation stopped the save before any request.
        assertEquals("Rina", backend.account().getString("name"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void notSignedInShowsTheMessagesAndSendsNothing() throws Exception {
        startBackend(data(0, 1));
        // An empty user token means the profile is not fetched, so the name field stays empty
        // after the toast.
        new PrefManager(org.robolectric.RuntimeEnvironment.getApplication()).setUserToken("");
        HostActivity activity = Screens.openEntry(R.string.launcher_account_profile).get();
        waitFor(() -> "Not signed in".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", field(activity, R.id.account_name).getText().toString());

        field(activity, R.id.account_name).setText("Rina Sari");
        field(activity, R.id.account_email).setText("rina@example.com");
        field(activity, R.id.account_username).setText("rina");
        shadowOf(activity).clickMenuItem(R.id.check);
        // Saving while not signed in shows the not-signed-in message and leaves the backend
        // account unchanged.
        assertEquals(activity.getString(R.string.not_login_error), ShadowToast.getTextOfLatestToast());
        assertEquals("Rina", backend.account().getString("name"));
    }

    /**
     * Returns null when the layout shows no error, so callers can assertNull.
     */
    private static String error(Activity activity, int layoutId) {
        CharSequence error = ((TextInputLayout) activity.findViewById(layoutId)).getError();
        return error == null ? null : error.toString();
    }
}
