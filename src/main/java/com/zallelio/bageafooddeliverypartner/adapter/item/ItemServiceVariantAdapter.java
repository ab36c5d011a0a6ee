/*
 * Shows the variants of one Item as radio rows with exactly one checked, tracked by
 * selectedPosition rather than by the buttons themselves. A tap on the row or on its RadioButton
 * stores the new position and rebinds every row, which unchecks the old one. Callers read the
 * choice through getSelectedPosition.
 */
package com.zallelio.bageafooddeliverypartner.adapter.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.helper.utility.FunctionsGlobal;
import com.zallelio.bageafooddeliverypartner.model.Item;
import com.zallelio.bageafooddeliverypartner.model.ListProductVariant;

/**
 * The variants of a service, one of which is chosen (the first at the start); the stock is shown
 * when the item uses quantities.
 */
public class ItemServiceVariantAdapter extends RecyclerView.Adapter<ItemServiceVariantAdapter.ViewHolder> {

    private final Context context;
    private final Item item;
    /**
     * Index into item.listProductVariants. It starts at 0, so the first variant counts as chosen
     * before any tap.
     */
    private int selectedPosition = 0;

    public ItemServiceVariantAdapter(Context context, Item item) {
        this.context = context;
        this.item = item;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_service_variant, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        ListProductVariant variant = item.listProductVariants.get(position);
        holder.selected.setText(variant.name);
        // The checked state comes only from selectedPosition, so a recycled row never keeps a
        // stale check.
        holder.selected.setChecked(position == selectedPosition);
        holder.price.setText(FunctionsGlobal.formatPrice(item.currency, variant.price));
        if (item.app_use_quantity == 1) {
            holder.quantity.setVisibility(View.VISIBLE);
            // Stock is shown only when app_use_quantity is 1. The else branch hides it again,
            // which a recycled row that showed stock needs.
            holder.quantity.setText(context.getString(R.string.item_view_service_variant_quantity, variant.quantity));
        } else {
            holder.quantity.setVisibility(View.GONE);
        }
        View.OnClickListener select = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at click time, so the stored index matches the row's
                // current place.
                selectedPosition = holder.getAdapterPosition();
                // Every row is rebound because the previously checked row could be anywhere in the
                // list. Notifying only the tapped row would leave two rows checked.
                notifyDataSetChanged();
            }
        };
        holder.itemView.setOnClickListener(select);
        // Also set on the RadioButton, which takes its own clicks. The rebind then resets its
        // checked state from selectedPosition.
        holder.selected.setOnClickListener(select);
    }

    @Override
    public int getItemCount() {
        return item.listProductVariants == null ? 0 : item.listProductVariants.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final RadioButton selected;
        public final TextView price;
        public final TextView quantity;

        public ViewHolder(View view) {
            super(view);
            selected = view.findViewById(R.id.variant_selected);
            price = view.findViewById(R.id.variant_price);
            quantity = view.findViewById(R.id.variant_quantity);
        }
    }
}
