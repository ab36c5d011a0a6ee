/*
 * Shows each StockVariant with its name and an editable quantity, and writes every edit back into
 * the variant at once. One TextWatcher is attached to each ViewHolder when it is created. It
 * follows whichever variant the holder currently points at, so recycled rows do not pile up
 * watchers. The holder's variant field is the only link between the watcher and the data.
 */
package com.zallelio.bageafooddeliverypartner.adapter.partner;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.model.StockVariant;

import java.util.ArrayList;

/**
 * The variants of a product with their stock. An edited quantity is written to the variant at
 * once (empty or not a number = 0), so the list holds what save sends.
 */
public class PartnerInfoStockVariantAdapter extends RecyclerView.Adapter<PartnerInfoStockVariantAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<StockVariant> stockVariants;

    public PartnerInfoStockVariantAdapter(Context context, ArrayList<StockVariant> stockVariants) {
        this.context = context;
        this.stockVariants = stockVariants;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final ViewHolder holder = new ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_partner_info_stock_variant, parent, false));
        // Added once here rather than in onBindViewHolder, because an EditText keeps every watcher
        // it is given. A watcher added on each bind would write into several variants.
        holder.quantityView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The variant is null while a row is being bound, so the watcher writes nothing
                // then.
                if (holder.variant == null) return;
                try {
                    // Parsed as a decimal int; for example, the text "12" stores 12.
                    holder.variant.quantity = Integer.parseInt(s.toString());
                } catch (NumberFormatException e) {
                    // Empty text, a lone minus sign, or a number beyond int range all store 0.
                    holder.variant.quantity = 0;
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The variant is set after the text, so binding a recycled row changes no quantity.
        holder.variant = null;
        holder.nameView.setText(stockVariants.get(position).name);
        // setText fires afterTextChanged synchronously, and the watcher returns at once because
        // variant is null at this point.
        holder.quantityView.setText(String.valueOf(stockVariants.get(position).quantity));
        holder.variant = stockVariants.get(position);
    }

    @Override
    public int getItemCount() {
        return stockVariants.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final EditText quantityView;
        /**
         * The variant the watcher writes into; it is reassigned on each bind.
         */
        public StockVariant variant;

        public ViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.name);
            quantityView = view.findViewById(R.id.quantity);
        }
    }
}
