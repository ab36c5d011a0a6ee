/*
 * Robolectric tests of dialogs that only display the data passed to their init methods. Each test
 * shows a dialog on a fresh launcher activity, idles the main looper so its view exists, and reads
 * texts, list rows, the clipboard or toasts. Dialogs shown one after another are dismissed first
 * because they share one tag. The QR dialog's image is decoded back with ZXing to check its
 * content, and the last test recreates the activity to check that two dialogs rebuild their views
 * from the data they were given.
 */
package com.zallelio.bageafooddeliverypartner.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zallelio.bageafooddeliverypartner.BackendTestCase;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.act.LauncherActivity;
import com.zallelio.bageafooddeliverypartner.model.Form;
import com.zallelio.bageafooddeliverypartner.model.FormReport;
import com.zallelio.bageafooddeliverypartner.model.Partner;
import com.zallelio.bageafooddeliverypartner.model.WorkingHour;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/** The item dialogs that show what they are given: vouchers, working hours and the show-only ones. */
@RunWith(RobolectricTestRunner.class)
public class ItemDialogsTest extends BackendTestCase {

    /**
     * Rebuilt before every test; the recreation test replaces it with its controller's activity.
     */
    private LauncherActivity activity;

    @Before
    public void startActivity() {
        activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
    }

    /**
     * Every dialog goes under the tag "dialog", which the recreation test uses to find the terms
     * dialog again.
     */
    private View show(DialogFragment dialog) {
        dialog.show(activity.getSupportFragmentManager(), "dialog");
        ShadowLooper.shadowMainLooper().idle();
        return dialog.getView();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Reads the first item of the primary clip, where the copy buttons put the code.
     */
    private String clipboard() {
        return ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Builds a voucher with a fixed minimum price of 50000 and a fixed end date, so only the
     * fields that change its content line vary.
     */
    private static Partner voucher(String code, int type, int style, int value, int category) {
        Partner voucher = new Partner();
        voucher.code = code;
        voucher.type = type;
        voucher.style = style;
        voucher.value = value;
        voucher.min_price = 50000;
        voucher.end_date = "2025-12-31";
        voucher.category = category;
        return voucher;
    }

    @Test
    public void vouchersAreListedShownAndCopied() {
        VoucherDetailListDialog listDialog = new VoucherDetailListDialog();
        // The two vouchers differ in every varied field: the first should read "[Product] Discount
        // 10%" and the second "[Shipping] Cashback Rp15,000", with category 0 giving Product and 1
        // giving Shipping.
        listDialog.init(new ArrayList<>(Arrays.asList(voucher("HEMAT10", 1, 0, 10, 0), voucher("ONGKIR", 0, 1, 15000, 1))));
        RecyclerView list = show(listDialog).findViewById(R.id.voucher_list);
        // Both rows are laid out as children, in the order of the list given to init.
        assertEquals(2, list.getChildCount());
        View second = list.getChildAt(1);
        assertEquals("Code: ONGKIR", text(second, R.id.code));
        assertEquals("[Shipping] Cashback Rp15,000", text(second, R.id.content));
        assertEquals("[Product] Discount 10%", text(list.getChildAt(0), R.id.content));
        // Each row's copy button copies that row's own code, not the first row's.
        second.findViewById(R.id.copy).performClick();
        assertEquals("ONGKIR", clipboard());
        // Dismissed before the next dialog is shown under the same tag.
        listDialog.dismiss();

        VoucherDetailDialog dialog = new VoucherDetailDialog();
        // The single-voucher dialog takes the same fields as separate arguments; category 5 gives
        // "[Digital]".
        dialog.init("DIGI5", 1, 0, 5, 50000, "2025-12-31", 5);
        View view = show(dialog);
        assertEquals("Code: DIGI5", text(view, R.id.code));
        assertEquals("[Digital] Discount 5%", text(view, R.id.content));
        // Amounts get the Rp prefix and digit grouping: 50000 becomes "Rp50,000".
        assertEquals("Minimum purchase Rp50,000", text(view, R.id.min_price));
        assertEquals("Valid until 2025-12-31", text(view, R.id.end_date));
        view.findViewById(R.id.copy).performClick();
        assertEquals("DIGI5", clipboard());
        // Copying also shows a toast.
        assertEquals("Code copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void workingHoursAreListed() {
        WorkingHour monday = new WorkingHour();
        // The day is a Calendar constant, so MONDAY shows as "Monday", and the hours are joined as
        // "open - close".
        monday.day = Calendar.MONDAY;
        monday.open = "08:00";
        monday.close = "17:00";
        WorkingHourDialog dialog = new WorkingHourDialog();
        dialog.init(R.layout.dialog_working_hour, new ArrayList<>(Arrays.asList(monday)));
        RecyclerView list = show(dialog).findViewById(R.id.place_info_working_hour);
        assertEquals(1, list.getChildCount());
        assertEquals("Monday", text(list.getChildAt(0), R.id.day));
        assertEquals("08:00 - 17:00", text(list.getChildAt(0), R.id.hour));
    }

    @Test
    public void showOnlyDialogs() throws Exception {
        DescriptionDialog description = new DescriptionDialog();
        description.init(R.layout.dialog_description, "Open every day");
        assertEquals("Open every day", text(show(description), R.id.description_message));
        description.dismiss();

        DetailDataPlanDialog dataPlan = new DetailDataPlanDialog();
        dataPlan.init(R.layout.dialog_detail_data_plan, "10 GB", "30 days", 55000);
        View view = show(dataPlan);
        assertEquals("10 GB", text(view, R.id.title));
        assertEquals("30 days", text(view, R.id.description));
        // The data plan price has a space after Rp, unlike the voucher amounts: 55000 becomes "Rp
        // 55,000".
        assertEquals("Rp 55,000", text(view, R.id.price));
        view.findViewById(R.id.close).performClick();
        ShadowLooper.shadowMainLooper().idle();
        // The close button dismisses the dialog, so after idling it is no longer added.
        assertFalse(dataPlan.isAdded());

        ReferralTermAndConditionDialog terms = new ReferralTermAndConditionDialog();
        // Title and message are HTML; the tags are rendered and only the text remains, so
        // "<b>Terms</b>" reads "Terms".
        terms.init("<b>Terms</b>", "Invite <i>3</i> friends");
        view = show(terms);
        assertEquals("Terms", text(view, R.id.term_and_condition_title));
        assertEquals("Invite 3 friends", text(view, R.id.term_and_condition_message));
        terms.dismiss();

        Form form = new Form();
        form.name = "Delivery notes";
        FormReport report = new FormReport();
        report.unique_id = "rep-1";
        report.creation_date = "2024-05-02 12:00:00";
        OrderDetailFormDialog orderForm = new OrderDetailFormDialog();
        orderForm.init(R.layout.dialog_order_detail_form, form, report);
        view = show(orderForm);
        assertEquals("Delivery notes", text(view, R.id.form_name));
        // The report line joins the report's unique_id and creation_date.
        assertEquals("Report rep-1, sent 2024-05-02 12:00:00", text(view, R.id.report));
        orderForm.dismiss();

        QrCodeDialog qr = new QrCodeDialog();
        qr.init(R.layout.dialog_qr_code, "ORD-001");
        view = show(qr);
        assertEquals(View.VISIBLE, view.findViewById(R.id.layout_qr).getVisibility());
        // The image is read back as a bitmap and its ARGB pixels are fed to ZXing's QR reader, so
        // the check is on the encoded content rather than on exact pixels.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) view.findViewById(R.id.qr_image)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        assertEquals("ORD-001", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText());
        // The back button dismisses the QR dialog.
        view.findViewById(R.id.back_button).performClick();
        ShadowLooper.shadowMainLooper().idle();
        assertFalse(qr.isAdded());

        // Both null and empty content hide the QR layout.
        for (String nothing : new String[] {null, ""}) {
            QrCodeDialog empty = new QrCodeDialog();
            empty.init(R.layout.dialog_qr_code, nothing);
            assertEquals(View.GONE, show(empty).findViewById(R.id.layout_qr).getVisibility());
        }
    }

    @Test
    public void termsAndOrderFormComeBackRecreated() {
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        // The activity comes from a controller so that this same activity can be recreated below.
        activity = controller.get();
        ReferralTermAndConditionDialog terms = new ReferralTermAndConditionDialog();
        terms.init("<b>Terms</b>", "Invite <i>3</i> friends");
        show(terms);
        Form form = new Form();
        form.name = "Delivery notes";
        FormReport report = new FormReport();
        report.unique_id = "rep-1";
        OrderDetailFormDialog orderForm = new OrderDetailFormDialog();
        orderForm.init(R.layout.dialog_order_detail_form, form, report);
        // Shown under its own tag "form" so both dialogs can be looked up after recreation.
        orderForm.show(activity.getSupportFragmentManager(), "form");
        ShadowLooper.shadowMainLooper().idle();

        // Recreation destroys the activity and lets its fragment manager restore both dialogs;
        // idling runs the restore, and their views must come back with the data that was given to
        // init.
        FragmentManager manager = controller.recreate().get().getSupportFragmentManager();
        ShadowLooper.shadowMainLooper().idle();
        assertEquals("Invite 3 friends", text(manager.findFragmentByTag("dialog").getView(), R.id.term_and_condition_message));
        assertEquals("Delivery notes", text(manager.findFragmentByTag("form").getView(), R.id.form_name));
    }
}
