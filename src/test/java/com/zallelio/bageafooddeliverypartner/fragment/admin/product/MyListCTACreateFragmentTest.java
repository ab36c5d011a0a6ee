/*
 * Robolectric tests drive the call-to-action create form inside MyListActivity against the backend
 * that BackendTestCase starts, then read the stored rows and files back through `backend`. open
 * builds the launch intent and waits for the form. pickImage clicks the first image slot and
 * answers the resulting content request with a URI whose bytes come from a supplier. create chains
 * both with a save. Each test calls startBackend with DATA before opening any screen, and the
 * tests cover the stored fields, whole image uploads, and what happens when the app is not premium
 * or the fields are empty.
 */
package com.zallelio.bageafooddeliverypartner.fragment.admin.product;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.textfield.TextInputLayout;
import com.zallelio.bageafooddeliverypartner.BackendTestCase;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.act.HostActivity;
import com.zallelio.bageafooddeliverypartner.act.admin.product.MyListActivity;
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
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Base64;
import java.util.function.Supplier;

/** Creating a call-to-action item. */
@RunWith(RobolectricTestRunner.class)
public class MyListCTACreateFragmentTest extends BackendTestCase {

    /**
     * The bytes served for a picked image and the bytes the stored file must equal, compared with
     * assertArrayEquals. Only their exact content matters to the assertions.
     */
    public static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGN4tkADAAQeAa/e8uLKAAAAAElFTkSuQmCC");

    /**
     * Seeds one premium app, two components (comp-paid and comp-free) and two items under
     * comp-paid. The first item a test creates therefore lands at index 2 of the items table. The
     * unpaid test toggles the app's premium_flag.
     */
    public static final String DATA = "{\"apps\": [{\"view_uid\": \"app-partner\", \"premium_flag\": true}], \"components\": ["
            + "{\"view_uid\": \"comp-paid\", \"category\": 4, \"name\": \"Links\"},"
            + "{\"view_uid\": \"comp-free\", \"category\": 4, \"name\": \"Links\"}],"
            + " \"items\": [{\"view_uid\": \"item-nasi\", \"component_view_uid\": \"comp-paid\", \"title\": \"Nasi Goreng\"},"
            + " {\"view_uid\": \"item-teh\", \"component_view_uid\": \"comp-paid\", \"title\": \"Es Teh\"}],"
            + " \"forms\": [{\"view_uid\": \"form-feedback\", \"name\": \"Feedback\"}, {\"view_uid\": \"form-order\", \"name\": \"Order form\"}]}";

    /** Opens the form as the launcher does, for the component, once the host has shown it. */
    public static MyListActivity open(String componentViewUid) throws InterruptedException {
        // The intent is built as for the host, naming the fragment, then setClass retargets it to
        // MyListActivity while keeping its extras. The component id decides which component the
        // new item joins.
        Intent intent = HostActivity.open(RuntimeEnvironment.getApplication(), MyListCTACreateFragment.class)
                .setClass(RuntimeEnvironment.getApplication(), MyListActivity.class)
                .putExtra(ConstantsExtras.EXTRA_SELECTED_COMPONENT_VIEW_ID, componentViewUid);
        MyListActivity activity = Robolectric.buildActivity(MyListActivity.class, intent).setup().get();
        // premium_only is the view the tests read first, together with scroll_view. waitFor polls
        // until it exists, so the caller never inspects a form that is not built yet.
        waitFor(() -> activity.findViewById(R.id.premium_only) != null);
        return activity;
    }

    /** Picks an image for the first slot through the pager and the cropper stand-in. */
    public static void pickImage(Activity activity, String name) throws InterruptedException {
        pickImage(activity, name, () -> new ByteArrayInputStream(PNG));
    }

    /** Picks an image for the first slot, whose content stream the supplier gives. */
    public static void pickImage(Activity activity, String name, Supplier<InputStream> stream) throws InterruptedException {
        ViewPager pager = activity.findViewById(R.id.image_pager);
        // The first slot must exist before it can be clicked, so this polls until the pager has at
        // least one child.
        waitFor(() -> pager.getChildCount() > 0);
        pager.getChildAt(0).performClick();
        // The click must start an activity for a result. The assertion checks that it is a
        // GET_CONTENT pick, whose request is then answered below.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Uri uri = Uri.parse("content://com.zallelio.test/images/" + name);
        // The URI is registered before the result is delivered, so when the form opens the picked
        // URI it reads a fresh stream from the supplier.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, stream);
        // A RESULT_OK answer carrying the URI as data is what the form handles as the user's
        // chosen image.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void createsTheItemAndUploadsItsImage() throws Exception {
        startBackend(DATA);
        MyListActivity activity = open("comp-paid");
        // With premium_flag true the form body is visible and the premium notice is gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scroll_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.premium_only).getVisibility());

        ((EditText) activity.findViewById(R.id.list_name)).setText("Call us");
        ((Spinner) activity.findViewById(R.id.style)).setSelection(1);
        ((EditText) activity.findViewById(R.id.list_description)).setText("0812000000");
        // A picked image clears the image error. INVISIBLE, unlike GONE, keeps the error's space
        // in the layout.
        pickImage(activity, "cta.png");
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.image_error).getVisibility());
        // The check item starts the save, and the form finishes once the backend has answered.
        shadowOf(activity).clickMenuItem(R.id.check);
        waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Index 2 follows the two seeded items.
        JSONObject item = backend.table("items").getJSONObject(2);
        assertEquals("Call us", item.getString("title"));
        assertEquals(8, item.getInt("type"));
        // The stored style equals the spinner position chosen above, 1.
        assertEquals(1, item.getInt("style"));
        assertEquals("0812000000", item.getString("content"));
        assertEquals("comp-paid", item.getString("component_view_uid"));
        // The item's first image name is looked up among the "item" files, and its bytes must
        // match PNG exactly.
        assertArrayEquals(PNG, backend.file("item", item.getJSONArray("images").getString(0)));
    }

    /** Creates an item named "Call us" with the image, and waits until the form closes. */
    private static void create(String name, Supplier<InputStream> image) throws InterruptedException {
        // Only the name and the image are set. Style and description keep whatever the form starts
        // with.
        MyListActivity activity = open("comp-paid");
        ((EditText) activity.findViewById(R.id.list_name)).setText("Call us");
        pickImage(activity, name, image);
        shadowOf(activity).clickMenuItem(R.id.check);
        waitFor(activity::isFinishing);
    }

    @Test
    public void imagesAreSentWholeAndEveryUploadOutcomeClosesTheForm() throws Exception {
        startBackend(DATA);
        // a stream whose available() counts only its first part
        create("parts.png", () -> new SequenceInputStream(new ByteArrayInputStream(PNG, 0, 20),
                new ByteArrayInputStream(PNG, 20, PNG.length - 20)));
        // The split stream gives 20 bytes and then the rest. A read that stopped at available()
        // would store only the first 20 bytes, so the whole-PNG comparison proves both parts were
        // sent.
        JSONObject item = backend.table("items").getJSONObject(2);
        assertArrayEquals(PNG, backend.file("item", item.getJSONArray("images").getString(0)));

        // A 3 * 1024 * 1024 byte stream trips the size check. The test expects the max-size
        // message formatted with 2, while the form itself still closes.
        create("large.png", () -> new ByteArrayInputStream(new byte[3 * 1024 * 1024]));
        String tooLarge = RuntimeEnvironment.getApplication().getString(R.string.message_conversation_attach_error_max_size, 2);
        waitFor(() -> tooLarge.equals(ShadowToast.getTextOfLatestToast()));

        create("empty.png", () -> new ByteArrayInputStream(new byte[0])); // the stand-in refuses it
        waitFor(() -> "The image cannot be uploaded.".equals(ShadowToast.getTextOfLatestToast()));
        // Five rows are the 2 seeded items plus one for each of the three create calls. The item
        // is stored even when its image is too large or refused.
        assertEquals(5, backend.table("items").length());
    }

    @Test
    public void unpaidShowsOnlyThePremiumNoticeAndEmptyFieldsSendNothing() throws Exception {
        startBackend(DATA);
        // The flag is cleared before opening, so the free component's screen shows only the
        // premium notice.
        backend.table("apps").getJSONObject(0).put("premium_flag", false);
        MyListActivity unpaid = open("comp-free");
        assertEquals(View.GONE, unpaid.findViewById(R.id.scroll_view).getVisibility());
        assertEquals(View.VISIBLE, unpaid.findViewById(R.id.premium_only).getVisibility());

        // The flag is restored before the paid form opens, so the second screen shows its fields.
        backend.table("apps").getJSONObject(0).put("premium_flag", true);
        MyListActivity paid = open("comp-paid");
        shadowOf(paid).clickMenuItem(R.id.check);
        // Idling the main looper runs the validation work queued by the click, so the errors can
        // be read.
        shadowOf(Looper.getMainLooper()).idle();
        // The name error text must contain the field's label string.
        assertTrue(((TextInputLayout) paid.findViewById(R.id.list_name_layout)).getError().toString().contains(paid.getString(R.string.my_list_form_cta_name)));
        assertEquals(View.VISIBLE, paid.findViewById(R.id.image_error).getVisibility());
        assertFalse(paid.isFinishing());
        // Still the two seeded items, so a failed validation stores nothing.
        assertEquals(2, backend.table("items").length());
    }
}
