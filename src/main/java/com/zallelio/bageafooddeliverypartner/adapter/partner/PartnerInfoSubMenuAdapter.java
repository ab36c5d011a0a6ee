/*
 * Lists the sub menu Items in the sheet and marks the one at index selected with a check icon. A
 * tap calls back into PartnerInfoProductFragment in a fixed order: it records the new index,
 * clears the shown products, and loads the tapped item's products by its view_uid and
 * component_view_uid. Only then is the SubMenuDialog dismissed.
 */
package com.zallelio.bageafooddeliverypartner.adapter.partner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.fragment.partner.PartnerInfoProductFragment;
import com.zallelio.bageafooddeliverypartner.model.Item;
import com.zallelio.bageafooddeliverypartner.widget.dialog.SubMenuDialog;

import java.util.ArrayList;

/**
 * The sub menus of the sub menu sheet; the chosen one is marked. Tapping one has the fragment
 * select it and load its products, then closes the sheet.
 */
public class PartnerInfoSubMenuAdapter extends RecyclerView.Adapter<PartnerInfoSubMenuAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<Item> items;
    /**
     * Fixed for this adapter's life. Taps do not update it, so the check mark only moves when a
     * new adapter is built with another index.
     */
    private final int selected;
    private final PartnerInfoProductFragment fragment;
    private final SubMenuDialog dialog;

    public PartnerInfoSubMenuAdapter(Context context, ArrayList<Item> items, int selected, PartnerInfoProductFragment fragment, SubMenuDialog dialog) {
        this.context = context;
        this.items = items;
        this.selected = selected;
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_partner_info_sub_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final Item item = items.get(position);
        holder.titleView.setText(item.title);
        // INVISIBLE rather than GONE keeps the icon's space, so the titles line up in every row.
        holder.checkView.setVisibility(position == selected ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.selectedSubMenu(position);
                // Products are cleared before the new load starts, so the previous sub menu's
                // products are gone before the new ones are requested.
                fragment.clearProduct();
                fragment.viewListProduct(item.view_uid, item.component_view_uid);
                // The sheet closes only after all three fragment calls have run.
                dialog.dismiss();
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, because its size is read directly.
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final ImageView checkView;

        public ViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.title);
            checkView = view.findViewById(R.id.check);
        }
    }
}
