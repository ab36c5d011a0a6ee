/*
 * Tests the form that edits an existing link item in MyListUpdateActivity against a backend seeded
 * with two items of one component. The tests wait for the form fields, edit them, and pick a new
 * URL through the link preview activity. They also use the menu to hide, move up, share-link and
 * duplicate the item, then save and read the items table back through stored. Because pull_up
 * moves the link from row 1 to row 0, the later assertions read row 0. Other tests cover an image
 * the server refuses, a malformed URL and an unknown item.
 */
package com.zallelio.bageafooddeliverypartner.fragment.admin.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.zallelio.bageafooddeliverypartner.BackendTestCase;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.act.HostActivity;
import com.zallelio.bageafooddeliverypartner.act.admin.product.MyComponentLinkPreviewActivity;
import com.zallelio.bageafooddeliverypartner.act.admin.product.MyListUpdateActivity;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsExtras;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;

/** Editing a link item. */
@RunWith(RobolectricTestRunner.class)
public class MyListLinkUpdateFragmentTest extends BackendTestCase {

    /**
     * item-first is row 0 and item-link row 1 at the start. The link has type 6, style 1 and
     * status 1.
     */
    private static final String DATA = "{\"components\": [{\"view_uid\": \"comp-links\", \"category\": 4}],"
            + " \"items\": [{\"view_uid\": \"item-first\", \"component_view_uid\": \"comp-links\", \"title\": \"First\"},"
            + " {\"view_uid\": \"item-link\", \"unique_id\": \"u-link\", \"component_view_uid\": \"comp-links\", \"type\": 6,"
            + " \"title\": \"Our website\", \"content\": \"https://example.com/menu\", \"style\": 1, \"status\": 1}]}";

    /**
     * Unlike the call-to-action helper this does not wait, so each test waits for a form field
     * itself.
     */
    private static MyListUpdateActivity open(String viewUid) {
        Intent intent = HostActivity.open(RuntimeEnvironment.getApplication(), MyListLinkUpdateFragment.class)
                .setClass(RuntimeEnvironment.getApplication(), MyListUpdateActivity.class)
                .putExtra(ConstantsExtras.EXTRA_SELECTED_LIST_VIEW_ID, viewUid);
        return Robolectric.buildActivity(MyListUpdateActivity.class, intent).setup().get();
    }

    private JSONObject stored(int index) {
        // optJSONObject gives null rather than throwing when no object sits at the index.
        return backend.table("items").optJSONObject(index);
    }

    @Test
    public void editsPreviewsAndActsOnTheStoredLink() throws Exception {
        startBackend(DATA);
        MyListUpdateActivity activity = open("item-link");
        // The fields appear only after the item has loaded, so the test waits for them.
        waitFor(() -> activity.findViewById(R.id.list_name) != null);
        EditText name = activity.findViewById(R.id.list_name);
        EditText url = activity.findViewById(R.id.list_description);
        assertEquals("Our website", name.getText().toString());
        assertEquals("https://example.com/menu", url.getText().toString());

        // the preview follows a link on the page and gives that page back
        activity.findViewById(R.id.link_preview).performClick();
        // The preview is started for a result with the field's URL in EXTRA_PREVIEW_URL.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("https://example.com/menu", started.intent.getStringExtra(ConstantsExtras.EXTRA_PREVIEW_URL));
        // The preview activity is built from that same intent. Its web view moves to another page,
        // and the use button sets that page as the result.
        MyComponentLinkPreviewActivity preview = Robolectric.buildActivity(MyComponentLinkPreviewActivity.class, started.intent).setup().get();
        ((WebView) preview.findViewById(R.id.web_view)).loadUrl("https://example.com/menu/today");
        preview.findViewById(R.id.preview_use_button).performClick();
        // The preview's result is fed back to the form, which replaces the URL field with the page
        // the preview ended on.
        shadowOf(activity).receiveResult(started.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        assertEquals("https://example.com/menu/today", url.getText().toString());

        shadowOf(activity).clickMenuItem(R.id.hidden);
        // Hiding sets status 0 on row 1 and is confirmed by a toast.
        waitFor(() -> stored(1).optInt("status") == 0);
        waitFor(() -> "The item is hidden".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(activity).clickMenuItem(R.id.pull_up);
        // pull_up moves item-link to row 0, so from here on stored(0) is the link.
        waitFor(() -> stored(0).optString("view_uid").equals("item-link"));
        shadowOf(activity).clickMenuItem(R.id.link_product);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The share-link item copies the item's link to the clipboard.
        waitFor(() -> clipboard.hasPrimaryClip());
        assertEquals("https://appmaker.example/link/item-link", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        shadowOf(activity).clickMenuItem(R.id.duplicate_product);
        // Duplicating appends a copy as row 3, index 2, keeping the title.
        waitFor(() -> backend.table("items").length() == 3);
        assertEquals("Our website", stored(2).getString("title"));

        name.setText("Our new website");
        shadowOf(activity).clickMenuItem(R.id.check);
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The save writes to row 0, the link's row after pull_up, and keeps type 6 and style 1
        // while taking the new title and the preview's URL.
        JSONObject link = stored(0);
        assertEquals("Our new website", link.getString("title"));
        assertEquals("https://example.com/menu/today", link.getString("content"));
        assertEquals(6, link.getInt("type"));
        assertEquals(1, link.getInt("style"));
    }

    @Test
    public void anImageTheServerRefusesStillClosesTheForm() throws Exception {
        startBackend(DATA);
        MyListUpdateActivity activity = open("item-link");
        waitFor(() -> activity.findViewById(R.id.list_name) != null);
        // Reuses the call-to-action pickImage with an empty stream that the backend refuses. The
        // save still finishes with RESULT_OK.
        MyListCTACreateFragmentTest.pickImage(activity, "empty.png", () -> new ByteArrayInputStream(new byte[0]));
        shadowOf(activity).clickMenuItem(R.id.check);
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void refusesAMalformedUrlAndAnUnknownItem() throws Exception {
        startBackend(DATA);
        MyListUpdateActivity activity = open("item-link");
        waitFor(() -> activity.findViewById(R.id.list_description) != null);
        ((EditText) activity.findViewById(R.id.list_description)).setText("mailto:shop");
        // A mailto URL fails the form's URL check. Idling shows the error, built from
        // form_error_url and the field label.
        shadowOf(activity).clickMenuItem(R.id.check);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.form_error_url, activity.getString(R.string.my_component_link_form_url)),
                ((TextInputLayout) activity.findViewById(R.id.list_description_layout)).getError().toString());
        assertFalse(activity.isFinishing());
        // The stored content keeps its seeded URL, so nothing was sent.
        assertEquals("https://example.com/menu", stored(1).getString("content"));

        MyListUpdateActivity unknown = open("item-gone");
        // For an unknown item only the not-found toast appears, and the form is never built, so
        // list_name is null.
        waitFor(() -> unknown.getString(R.string.my_list_update_not_found).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(unknown.findViewById(R.id.list_name));
    }
}
