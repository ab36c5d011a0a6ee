/*
 * Robolectric tests for the payment-proof picture dialog, run against a fake backend with one
 * invoice. `show` hosts the dialog over the invoice screen and picks one of two modes: invoice
 * mode, with an invoice id, stores the picture on that invoice; order mode, with an order, sends
 * it as a message and then opens the payment confirmation screen. `send` gives the dialog a
 * picture URI, taps save and waits for the progress dialog to close. The tests also cover wrong
 * types, the 2 MB limit even when a stream reports no available bytes, recreation, and an invoice
 * the server refuses.
 */
package com.zallelio.bageafooddeliverypartner.widget.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zallelio.bageafooddeliverypartner.Screens;
import com.zallelio.bageafooddeliverypartner.BackendTestCase;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.act.HostActivity;
import com.zallelio.bageafooddeliverypartner.act.order.OrderConfirmPaymentActivity;
import com.zallelio.bageafooddeliverypartner.fragment.account.AccountInvoiceFragment;
import com.zallelio.bageafooddeliverypartner.helper.PrefManager;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsExtras;
import com.zallelio.bageafooddeliverypartner.model.Order;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;

@RunWith(RobolectricTestRunner.class)
public class ConfirmPaymentPictureDialogTest extends BackendTestCase {

    /**
     * One invoice, "inv-1", with no "payment_image" yet, so its presence after a send shows the
     * picture was stored.
     */
    private static final String DATA = "{\"invoices\": [{\"unique_id\": \"inv-1\", \"invoice_no\": \"INV/001\","
            + " \"currency\": \"IDR\", \"total\": 150000, \"status\": 0}]}";

    private ActivityController<HostActivity> controller;
    private HostActivity activity;

    /** Shows the dialog over the invoice screen, which receives the crop result. */
    private ConfirmPaymentPictureDialog show(Order order, String invoiceId) {
        controller = Robolectric.buildActivity(HostActivity.class,
                HostActivity.open(RuntimeEnvironment.getApplication(), AccountInvoiceFragment.class)).setup();
        activity = controller.get();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        ConfirmPaymentPictureDialog dialog = new ConfirmPaymentPictureDialog();
        dialog.init(fragment, new PrefManager(activity), null);
        dialog.setOrder(order);
        if (invoiceId != null) {
            dialog.setCheckInvoice(true);
            dialog.setUnique_id(invoiceId);
        }
        dialog.show(activity.getSupportFragmentManager(), "confirm_payment_picture");
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    /** Hands the picture over as the caller does with the crop result, and taps save. */
    private void send(ConfirmPaymentPictureDialog dialog, String name, byte[] bytes) throws InterruptedException {
        send(dialog, Screens.image(activity, name, bytes));
    }

    /**
     * Save must be enabled once a picture is set; it starts disabled. The latest dialog right
     * after the tap is taken as the progress dialog, and waiting for it to hide means the upload
     * has ended.
     */
    private void send(ConfirmPaymentPictureDialog dialog, Uri picture) throws InterruptedException {
        dialog.setPhotoUri(picture);
        assertTrue(dialog.requireView().findViewById(R.id.save_button).isEnabled());
        dialog.requireView().findViewById(R.id.save_button).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
    }

    @Test
    public void invoicePaymentPictureIsStoredAgainstTheInvoice() throws Exception {
        startBackend(DATA);
        ConfirmPaymentPictureDialog dialog = show(null, "inv-1");
        // With no picture yet, save is disabled.
        assertFalse(dialog.requireView().findViewById(R.id.save_button).isEnabled());
        // tapping the picture starts the cropper for the invoice screen
        dialog.requireView().findViewById(R.id.picture).performClick();
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        send(dialog, "proof.png", Screens.PNG);
        waitFor(() -> !dialog.isAdded());
        String image = backend.table("invoices").getJSONObject(0).getString("payment_image");
        assertArrayEquals(Screens.PNG, backend.file("invoice", image));
        // Invoice mode closes only the dialog and leaves the activity open, unlike order mode.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pictureIsReadToItsEndWhenItsStreamReportsNothingAvailable() throws Exception {
        startBackend(DATA);
        ConfirmPaymentPictureDialog dialog = show(null, "inv-1");
        // 2 * 1024 * 1024 + 1 = 2,097,153 bytes is one byte over 2 MB. Because available() returns
        // 0, the size can only be found by reading the stream to its end, and the picture must
        // still be rejected.
        send(dialog, unknownLength("big.png", new byte[2 * 1024 * 1024 + 1]));
        waitFor(() -> "The image must not be larger than 2 MB".equals(ShadowToast.getTextOfLatestToast()));
        // A small picture behind the same zero-available stream must still be read and stored in
        // full.
        send(dialog, unknownLength("proof.png", Screens.PNG));
        waitFor(() -> !dialog.isAdded());
        String image = backend.table("invoices").getJSONObject(0).getString("payment_image");
        assertArrayEquals(Screens.PNG, backend.file("invoice", image));
    }

    /** A picked image whose stream, like some content streams, reports no bytes available. */
    private Uri unknownLength(String name, byte[] bytes) {
        // A content URI unique to each name, served by the shadow content resolver; each open gets
        // a fresh stream over the same bytes.
        Uri uri = Uri.parse("content://com.zallelio.test/unknown/" + name);
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes) {
            @Override
            public synchronized int available() {
                return 0;
            }
        });
        return uri;
    }

    @Test
    public void recreatedDialogIgnoresATapOnThePicture() throws Exception {
        startBackend(DATA);
        ConfirmPaymentPictureDialog dialog = show(null, "inv-1");
        // After recreation the dialog is restored by the fragment manager, and a tap on its
        // picture starts no activity.
        activity = controller.recreate().get();
        ShadowLooper.idleMainLooper();
        dialog = (ConfirmPaymentPictureDialog) activity.getSupportFragmentManager().findFragmentByTag("confirm_payment_picture");
        dialog.requireView().findViewById(R.id.picture).performClick();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void orderPaymentPictureIsSentAsMessageAndOpensConfirmation() throws Exception {
        startBackend(DATA);
        // The signed-in user id becomes the message's "from_view_uid".
        new PrefManager(RuntimeEnvironment.getApplication()).setUserLogin("acc-1");
        Order order = new Order();
        order.unique_id = "ord-1";
        ConfirmPaymentPictureDialog dialog = show(order, null);
        send(dialog, "proof.png", Screens.PNG);
        // Order mode finishes the hosting activity after sending.
        waitFor(activity::isFinishing);

        JSONObject message = backend.table("messages").getJSONObject(0);
        // The message goes to the app's own view uid with to_type 1, from the signed-in account
        // with from_type 2, and carries the picture as a stored file.
        assertEquals(1, message.getInt("to_type"));
        assertEquals(activity.getString(R.string.app_view_uid), message.getString("to_view_uid"));
        assertEquals(2, message.getInt("from_type"));
        assertEquals("acc-1", message.getString("from_view_uid"));
        assertArrayEquals(Screens.PNG, backend.file("message", message.getString("image")));
        Intent confirm = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderConfirmPaymentActivity.class.getName(), confirm.getComponent().getClassName());
        // The confirmation screen receives the order id as an extra and shows it in its text.
        assertEquals("ord-1", confirm.getStringExtra(ConstantsExtras.EXTRA_SELECTED_ORDER_ID));
        OrderConfirmPaymentActivity confirmation = Robolectric.buildActivity(OrderConfirmPaymentActivity.class, confirm).setup().get();
        assertEquals("Payment proof sent for order ord-1",
                ((TextView) confirmation.findViewById(R.id.extras_text)).getText().toString());
    }

    @Test
    public void wrongPictureOrUnknownInvoiceIsNotStored() throws Exception {
        startBackend(DATA);
        ConfirmPaymentPictureDialog dialog = show(null, "inv-1");
        // PNG bytes under a ".gif" name are still refused as unsupported, so the check follows the
        // picked name rather than the content.
        send(dialog, "proof.gif", Screens.PNG);
        waitFor(() -> activity.getString(R.string.message_conversation_attach_error_not_supported).equals(ShadowToast.getTextOfLatestToast()));
        send(dialog, "big.png", new byte[2 * 1024 * 1024 + 1]);
        waitFor(() -> "The image must not be larger than 2 MB".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(backend.table("invoices").getJSONObject(0).has("payment_image"));

        // the server refuses an unknown invoice: nothing is shown and the dialog stays
        ShadowToast.reset();
        // "inv-x" is not in the invoice table, so the server refuses it. The dialog stays open, no
        // toast is shown and "inv-1" remains without an image.
        dialog = show(null, "inv-x");
        send(dialog, "proof.png", Screens.PNG);
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isAdded());
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(backend.table("invoices").getJSONObject(0).has("payment_image"));
    }
}
