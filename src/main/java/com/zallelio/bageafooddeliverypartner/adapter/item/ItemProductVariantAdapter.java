/*
 * Binds each variant in item.listProductVariants to a row with its name, price, chosen count, and
 * minus and plus buttons. The buttons only change variant.qty in place. The adapter then redraws
 * that row, which re-evaluates which buttons are enabled, and asks the dialog given through
 * setDialog to recount. The limits therefore live in the enabled state set at bind time, not in
 * changeQty.
 */
package com.zallelio.bageafooddeliverypartner.adapter.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.helper.utility.FunctionsGlobal;
import com.zallelio.bageafooddeliverypartner.model.Item;
import com.zallelio.bageafooddeliverypartner.model.ListProductVariant;
import com.zallelio.bageafooddeliverypartner.widget.dialog.ProductVariantDialog;

/**
 * The variants of a product with the chosen quantity of each, changed with minus and plus. When
 * the item uses quantities (app_use_quantity 1) a variant can't be chosen more than its stock.
 * Each change is counted again by the dialog.
 */
public class ItemProductVariantAdapter extends RecyclerView.Adapter<ItemProductVariantAdapter.ViewHolder> {

    private final Context context;
    private final Item item;
    /**
     * Optional and set after construction; changeQty skips the recount while it is null.
     */
    private ProductVariantDialog dialog;

    public ItemProductVariantAdapter(Context context, Item item) {
        this.context = context;
        this.item = item;
    }

    public void setDialog(ProductVariantDialog dialog) {
        this.dialog = dialog;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_product_variant, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final ListProductVariant variant = item.listProductVariants.get(position);
        holder.name.setText(variant.name);
        holder.price.setText(FunctionsGlobal.formatPrice(item.currency, variant.price));
        holder.qty.setText(String.valueOf(variant.qty));
        // Minus is disabled at zero, so the count cannot go below zero through the buttons.
        holder.minus.setEnabled(variant.qty > 0);
        // With app_use_quantity 1, plus is disabled once qty reaches the variant's stock. For
        // stock 3 and qty 2, plus stays enabled; one tap makes qty 3 and the rebind disables it.
        // Any other app_use_quantity value leaves plus enabled with no cap.
        holder.plus.setEnabled(item.app_use_quantity != 1 || variant.qty < variant.quantity);
        holder.minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time instead of being captured, so a row that has
                // moved still redraws in its current place.
                changeQty(variant, -1, holder.getAdapterPosition());
            }
        });
        holder.plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeQty(variant, 1, holder.getAdapterPosition());
            }
        });
    }

    private void changeQty(ListProductVariant variant, int change, int position) {
        // Adds the change to the stored count; the bounds come from the enabled buttons, not from
        // here.
        variant.qty += change;
        // Redrawing the row runs onBindViewHolder again, which refreshes the number and both
        // buttons' enabled state.
        notifyItemChanged(position);
        if (dialog != null) {
            // The recount runs after the variant holds the new count, so the dialog reads the
            // updated value.
            dialog.countData();
        }
    }

    @Override
    public int getItemCount() {
        return item.listProductVariants == null ? 0 : item.listProductVariants.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView price;
        public final TextView qty;
        public final Button minus;
        public final Button plus;

        public ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.variant_name);
            price = view.findViewById(R.id.variant_price);
            qty = view.findViewById(R.id.variant_qty);
            minus = view.findViewById(R.id.variant_minus);
            plus = view.findViewById(R.id.variant_plus);
        }
    }
}
