/*
 * Renders a list of voucher records, held as Partner objects, as rows with the voucher code, a
 * one-line summary of what it discounts, the minimum purchase and the end date, plus a button that
 * copies the code. Each row's text is built from string resources formatted with the device
 * locale. No state is kept beyond the list and context given at construction.
 */
package com.zallelio.bageafooddeliverypartner.adapter.item;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.model.Partner;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ItemDiscountsAdapter extends RecyclerView.Adapter<ItemDiscountsAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<Partner> discounts;

    public ItemDiscountsAdapter(Context context, ArrayList<Partner> discounts) {
        this.context = context;
        this.discounts = discounts;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflates with the constructor's context rather than the parent's, so the row takes that
        // context's theme.
        View view = LayoutInflater.from(context).inflate(R.layout.list_voucher_detail, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int i) {
        final Partner discount = discounts.get(i);

        final String code = discount.code;
        final int type = discount.type;
        final int style = discount.style;
        final int value = discount.value;
        final int min_price = discount.min_price;
        final String end_date = discount.end_date;
        final int category = discount.category;

        holder.codeView.setText(String.format(Locale.getDefault(), context.getString(R.string.list_partner_info_voucher_title), code));

        // A style of 1 selects the cashback label; any other value uses the discount label.
        String labelDiscount = style == 1 ? context.getString(R.string.partner_info_discount_label_cashback) : context.getString(R.string.partner_info_discount_label_discount);
        String categoryDiscount = "";

        // Categories 0 to 5 each map to a label resource; any other value leaves the label empty,
        // so the summary starts with [].
        if (category == 0) {
            categoryDiscount = context.getString(R.string.category_discount_product);
        } else if (category == 1) {
            categoryDiscount = context.getString(R.string.category_discount_freight_charge);
        } else if (category == 2) {
            categoryDiscount = context.getString(R.string.category_discount_product_freight);
        } else if (category == 3) {
            categoryDiscount = context.getString(R.string.category_discount_service);
        } else if (category == 4) {
            categoryDiscount = context.getString(R.string.category_discount_courrier);
        } else if (category == 5) {
            categoryDiscount = context.getString(R.string.category_discount_digital);
        }

        // A type of 1 formats value as a percentage and anything else as an amount after a fixed
        // Rp prefix. For example, type 1 with value 10 gives [category] label 10%, while type 0
        // with value 25000 gives the locale-grouped amount after Rp, such as Rp25,000.
        String sValue = type == 1 ? String.format(Locale.getDefault(), "[%s] %s %1s%%", categoryDiscount, labelDiscount,
                NumberFormat.getNumberInstance(Locale.getDefault()).format(value))
                :
                String.format(Locale.getDefault(), "[%s] %s Rp%s", categoryDiscount, labelDiscount,
                        NumberFormat.getNumberInstance(Locale.getDefault()).format(value));

        holder.contentView.setText(sValue);
        // The minimum price is grouped for the locale, and the end date is inserted as the raw
        // string from the record.
        holder.minPriceView.setText(String.format(Locale.getDefault(), context.getString(R.string.voucher_detail_dialog_min_price),
                NumberFormat.getNumberInstance(Locale.getDefault()).format(min_price)));
        holder.endDateView.setText(String.format(Locale.getDefault(), context.getString(R.string.voucher_detail_dialog_end_date),
                end_date));

        holder.copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Puts only the code on the system clipboard as plain text, then confirms with a
                // short toast; the code used is the one captured for this row at bind time.
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Copied Text", code);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(context, context.getString(R.string.voucher_detail_dialog_copy), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return discounts.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView codeView, contentView, minPriceView, endDateView;
        public final ImageButton copyButton;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.codeView = itemView.findViewById(R.id.code);
            this.copyButton = itemView.findViewById(R.id.copy);
            this.contentView = itemView.findViewById(R.id.content);
            this.minPriceView = itemView.findViewById(R.id.min_price);
            this.endDateView = itemView.findViewById(R.id.end_date);
        }
    }
}
