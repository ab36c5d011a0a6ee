/*
 * Shows one voucher in a bottom sheet: its code, a one-line summary built from category, style,
 * type and value, the minimum spend and the end date, plus a button that copies the code to the
 * clipboard. A caller sets the voucher values through init before the sheet is shown. onCreateView
 * then inflates the layout, and _init reads those fields to fill the views, so init must come
 * first.
 */
package com.zallelio.bageafooddeliverypartner.widget.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zallelio.bageafooddeliverypartner.R;

import java.text.NumberFormat;
import java.util.Locale;

public class VoucherDetailDialog extends BottomSheetDialogFragment {
    private static final String TAG = "VoucherDetailDialog";

    /**
     * Holds the views found once in onCreateView; _init and the copy listener read them from here.
     */
    private ViewHolder viewHolder;
    private String code;
    /**
     * type 1 formats value as a percent, and any other value as a fixed amount prefixed with Rp.
     * style 1 picks the cashback label, and any other value picks the discount label.
     */
    private int type;
    private int style;
    private int value;
    private int min_price;
    private String end_date;
    private int category;

    /**
     * Set in _init from category. Values outside 0 to 5 leave it as it was, which is null on the
     * first show.
     */
    private String categoryString;

    public static class ViewHolder {
        public final TextView codeView;
        public final ImageButton copyButton;
        public final TextView contentView;
        public final TextView minPriceView;
        public final TextView endDateView;

        public ViewHolder(View view) {
            this.codeView = view.findViewById(R.id.code);
            this.copyButton = view.findViewById(R.id.copy);
            this.contentView = view.findViewById(R.id.content);
            this.minPriceView = view.findViewById(R.id.min_price);
            this.endDateView = view.findViewById(R.id.end_date);
        }
    }

    /**
     * Only stores the values; nothing is drawn until onCreateView runs _init.
     */
    public void init(String code, int type, int style, int value, int min_price, String end_date, int category) {
        this.code = code;
        this.type = type;
        this.style = style;
        this.value = value;
        this.min_price = min_price;
        this.end_date = end_date;
        this.category = category;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_voucher_detail, container, false);
        this.viewHolder = new ViewHolder(rootView);
        rootView.setTag(viewHolder);

        _init();
        return rootView;
    }

    private void _init() {
        // The title string is a format pattern whose placeholder receives the code.
        viewHolder.codeView.setText(String.format(Locale.getDefault(), getContext().getString(R.string.list_partner_info_voucher_title), code));

        String labelDiscountString;

        if (style == 1) {
            labelDiscountString = getContext().getString(R.string.partner_info_discount_label_cashback);
        } else {
            labelDiscountString = getContext().getString(R.string.partner_info_discount_label_discount);
        }
        if (category == 0){
            categoryString = getContext().getString(R.string.category_discount_product);
        }
        else if (category == 1){
            categoryString = getContext().getString(R.string.category_discount_freight_charge);
        }
        else if (category == 2){
            categoryString = getContext().getString(R.string.category_discount_product_freight);
        }
        else if (category == 3){
            categoryString = getContext().getString(R.string.category_discount_service);
        }
        else if (category == 4){
            categoryString = getContext().getString(R.string.category_discount_courrier);
        }
        else if (category == 5){
            categoryString = getContext().getString(R.string.category_discount_digital);
        }

        // Example: category 0, style 1, type 1 and value 15 give "[product label] cashback label
        // 15%". With type 0 and value 25000 the line ends "Rp25,000" in an English locale, as
        // NumberFormat adds the locale's grouping separator. The %1s only sets a minimum width of
        // one, and %% prints a literal percent sign.
        if (type == 1) { // Percent
            viewHolder.contentView.setText(String.format(Locale.getDefault(), "[%s] %s %1s%%", categoryString, labelDiscountString, NumberFormat.getNumberInstance(Locale.getDefault()).format(value)));
        } else { // Fixed
            viewHolder.contentView.setText(String.format(Locale.getDefault(), "[%s] %s Rp%s", categoryString, labelDiscountString, NumberFormat.getNumberInstance(Locale.getDefault()).format(value)));
        }

        // min_price is grouped by the same default-locale NumberFormat before it fills the
        // string's placeholder; end_date is inserted as given.
        viewHolder.minPriceView.setText(String.format(Locale.getDefault(), getContext().getString(R.string.voucher_detail_dialog_min_price), NumberFormat.getNumberInstance(Locale.getDefault()).format(min_price)));
        viewHolder.endDateView.setText(String.format(Locale.getDefault(), getContext().getString(R.string.voucher_detail_dialog_end_date), end_date));

        viewHolder.copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //set clipboard
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip holds the raw code, not the formatted title, so the pasted text is the
                // code alone.
                ClipData clip = ClipData.newPlainText("Copied Text", code);
                clipboard.setPrimaryClip(clip);

                Toast.makeText(getContext(), getString(R.string.voucher_detail_dialog_copy), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
