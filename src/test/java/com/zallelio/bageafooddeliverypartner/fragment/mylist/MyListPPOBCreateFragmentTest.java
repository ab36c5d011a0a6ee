/*
 * Robolectric tests for the digital-item creation form hosted in MyListActivity, run against a
 * fake backend seeded from DATA. `start` launches the activity for one component and returns its
 * controller, and `open` unwraps the activity from it. Each test fills the form, submits it
 * through the check menu item and reads the created row at index 0 of the backend's "items" table.
 * The three tests cover a full item with a label and an image, an upload that must finish after
 * the screen is paused and stopped, and the required-field checks that depend on the purchasable
 * switch.
 */
package com.zallelio.bageafooddeliverypartner.fragment.mylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.zallelio.bageafooddeliverypartner.BackendTestCase;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.act.HostActivity;
import com.zallelio.bageafooddeliverypartner.act.admin.product.MyListActivity;
import com.zallelio.bageafooddeliverypartner.fragment.admin.product.MyListCTACreateFragmentTest;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsExtras;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Creating a digital product (PPOB) item. */
@RunWith(RobolectricTestRunner.class)
public class MyListPPOBCreateFragmentTest extends BackendTestCase {

    /**
     * Two components with opposite settings: "comp-menu" turns labels on with the default "Food,
     * Drink " and carries currency IDR, while "comp-plain" turns labels off and has no currency.
     * The first test expects two label rows, the second reading "drink", so the default string
     * yields one label per comma-separated part. "items" starts empty, which is why every test can
     * read its new item at index 0.
     */
    private static final String DATA = "{\"components\": ["
            + "{\"view_uid\": \"comp-menu\", \"use_label_flag\": 1, \"label_default\": \"Food, Drink \", \"currency\": \"IDR\"},"
            + "{\"view_uid\": \"comp-plain\", \"use_label_flag\": 0, \"label_default\": \"\"}], \"items\": []}";

    private static MyListActivity open(String componentViewUid) throws InterruptedException {
        return start(componentViewUid).get();
    }

    /**
     * HostActivity.open builds an intent naming the fragment, and setClass then redirects that
     * intent to MyListActivity; the extra chooses which component from DATA the form belongs to.
     * setup() drives the activity to resumed. The wait ends only when the price layout exists and
     * has a hint, which the first test expects to contain the component's currency, so callers
     * type into a loaded form. The controller is returned so a test can drive further lifecycle
     * steps itself.
     */
    private static ActivityController<MyListActivity> start(String componentViewUid) throws InterruptedException {
        Intent intent = HostActivity.open(RuntimeEnvironment.getApplication(), MyListPPOBCreateFragment.class)
                .setClass(RuntimeEnvironment.getApplication(), MyListActivity.class)
                .putExtra(ConstantsExtras.EXTRA_SELECTED_COMPONENT_VIEW_ID, componentViewUid);
        ActivityController<MyListActivity> controller = Robolectric.buildActivity(MyListActivity.class, intent).setup();
        MyListActivity activity = controller.get();
        waitFor(() -> activity.findViewById(R.id.list_price_layout) != null
                && ((TextInputLayout) activity.findViewById(R.id.list_price_layout)).getHint() != null);
        return controller;
    }

    /**
     * The cast means the id must name an EditText.
     */
    private static void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void createsTheItemWithItsLabelAndImage() throws Exception {
        startBackend(DATA);
        MyListActivity activity = open("comp-menu");
        // The hint takes its currency from the chosen component, so "comp-menu" gives "Price
        // (IDR)".
        assertEquals("Price (IDR)", ((TextInputLayout) activity.findViewById(R.id.list_price_layout)).getHint().toString());
        RecyclerView labels = activity.findViewById(R.id.label_list);
        // Label rows appear after setup rather than immediately, so the test waits for both rows.
        waitFor(() -> labels.getChildCount() == 2);
        assertEquals("drink", ((CheckBox) labels.getChildAt(1)).getText().toString());
        // Clicking the second checkbox selects "drink", which the assertions below expect as the
        // item's label.
        labels.getChildAt(1).performClick();

        fill(activity, R.id.list_name, "Pulsa 10k");
        fill(activity, R.id.list_description, "Phone credit of 10k");
        fill(activity, R.id.list_price, "11000");
        fill(activity, R.id.list_price_before_discount, "12000");
        fill(activity, R.id.list_text_order, "Buy now");
        // Borrows the image-picking helper from the CTA form test, so the form gets its required
        // image.
        MyListCTACreateFragmentTest.pickImage(activity, "ppob.png");
        // The check menu item submits the form; on success the activity finishes with RESULT_OK.
        shadowOf(activity).clickMenuItem(R.id.check);
        waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JSONObject item = backend.table("items").getJSONObject(0);
        assertEquals("Pulsa 10k", item.getString("title"));
        assertEquals("Phone credit of 10k", item.getString("content"));
        assertEquals(11000, item.getLong("price"));
        assertEquals(12000, item.getInt("price_before_discount"));
        // The purchasable switch is never touched here, yet the item is stored purchasable, so the
        // switch starts checked.
        assertTrue(item.getBoolean("purchasable"));
        assertEquals("drink", item.getString("label"));
        // Currency is not typed anywhere on the form; it comes from the component.
        assertEquals("IDR", item.getString("currency"));
        // The item keeps only a stored file name in "images", and backend.file resolves that name
        // to the uploaded bytes.
        assertNotNull(backend.file("item", item.getJSONArray("images").getString(0)));
    }

    @Test
    public void uploadsGoOnWhileTheScreenIsStoppedAndThenCloseIt() throws Exception {
        startBackend(DATA);
        // Uses the controller, not just the activity, so the test can pause and stop the screen
        // later.
        ActivityController<MyListActivity> controller = start("comp-plain");
        MyListActivity activity = controller.get();
        ((CompoundButton) activity.findViewById(R.id.list_purchasable)).setChecked(false);
        fill(activity, R.id.list_name, "Token listrik");
        fill(activity, R.id.list_description, "Electricity token");
        MyListCTACreateFragmentTest.pickImage(activity, "token.png");
        shadowOf(activity).clickMenuItem(R.id.check);
        // one task at a time, so the user leaves as soon as the upload starts
        long end = System.currentTimeMillis() + 10000;
        // Runs main-looper tasks one at a time until a dialog is showing or ten seconds pass.
        // Draining the looper all at once could run the upload's completion before the screen is
        // stopped.
        while ((ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            // A short sleep gives background work time between looper tasks.
            Thread.sleep(1);
        }
        // The screen is paused and stopped while the upload is running. The item and its image
        // must still be stored, and the activity must still finish.
        controller.pause().stop();
        waitFor(activity::isFinishing);
        assertNotNull(backend.file("item", backend.table("items").getJSONObject(0).getJSONArray("images").getString(0)));
    }

    @Test
    public void requiresItsFieldsAndThePriceOnlyWhenPurchasable() throws Exception {
        startBackend(DATA);
        MyListActivity activity = open("comp-plain");
        // "comp-plain" has use_label_flag 0, so the label section is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.label_list_layout).getVisibility());
        // Submits the empty form; idling the looper lets the validation results reach the views.
        shadowOf(activity).clickMenuItem(R.id.check);
        shadowOf(Looper.getMainLooper()).idle();
        // Price is required here because purchasable is checked by default.
        for (int id : new int[]{R.id.list_name_layout, R.id.list_description_layout, R.id.list_price_layout}) {
            assertNotNull(((TextInputLayout) activity.findViewById(id)).getError());
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_error).getVisibility());
        assertFalse(activity.isFinishing());
        // A failed validation keeps the screen open and sends nothing.
        assertEquals(0, backend.table("items").length());

        ((CompoundButton) activity.findViewById(R.id.list_purchasable)).setChecked(false);
        fill(activity, R.id.list_name, "Token listrik");
        fill(activity, R.id.list_description, "Electricity token");
        MyListCTACreateFragmentTest.pickImage(activity, "token.png");
        shadowOf(activity).clickMenuItem(R.id.check);
        waitFor(activity::isFinishing);
        JSONObject item = backend.table("items").getJSONObject(0);
        assertEquals(0, item.getLong("price"));
        assertFalse(item.getBoolean("purchasable"));
        assertFalse(item.has("label"));
    }
}
