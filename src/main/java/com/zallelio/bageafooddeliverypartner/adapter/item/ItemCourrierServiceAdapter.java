/*
 * Lists an item's courier services as rows with name, price and a quantity stepper, and writes
 * each stepper change straight into the item's service objects. It can be built for the courier
 * item view or for the cart service-variant view, and whichever one is supplied is told to
 * recompute its total after every tap. The quantity shown in the row text is the working value:
 * each tap parses it, steps it within the service's bounds, then copies it back into service.qty.
 */
package com.zallelio.bageafooddeliverypartner.adapter.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.fragment.cart.CartServiceVariantFragment;
import com.zallelio.bageafooddeliverypartner.fragment.item.ItemViewCourrierFragment;
import com.zallelio.bageafooddeliverypartner.helper.utility.CustomColor;
import com.zallelio.bageafooddeliverypartner.model.Item;
import com.zallelio.bageafooddeliverypartner.model.ListCourrierService;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class ItemCourrierServiceAdapter extends RecyclerView.Adapter<ItemCourrierServiceAdapter.MyViewHolder> {

    private final List<ListCourrierService> servicesList;
    private final Item item;
    private final ItemViewCourrierFragment itemViewCourrierFragment;

    /**
     * Exactly one of the two fragment fields is non-null, set by whichever constructor was used,
     * and the click handlers choose the recalculation call from that.
     */
    private final CartServiceVariantFragment cartServiceVariantFragment;

    public ItemCourrierServiceAdapter(Item item, ItemViewCourrierFragment itemViewCourrierFragment) {
        // Holds the item's own list reference, so quantity changes made here are what the
        // fragments read when totalling.
        this.servicesList = item.listCourrierServices;
        this.item = item;
        this.itemViewCourrierFragment = itemViewCourrierFragment;
        this.cartServiceVariantFragment = null;
    }

    public ItemCourrierServiceAdapter(Item item, CartServiceVariantFragment cartServiceVariantFragment) {
        this.servicesList = item.listCourrierServices;
        this.item = item;
        this.itemViewCourrierFragment = null;
        this.cartServiceVariantFragment = cartServiceVariantFragment;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_courrier_service, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        final ListCourrierService service = servicesList.get(position);

        holder.nameView.setText(service.name);
        // The price is the item's currency text, a space, and the price grouped for the device
        // locale, so 15000 shows with a thousands separator such as 15,000 or 15.000.
        holder.priceView.setText(String.format(Locale.getDefault(), "%s %s", item.currency,
                NumberFormat.getNumberInstance(Locale.getDefault()).format(service.price)));
        holder.qtyText.setText(String.valueOf(service.qty));

//        Custom Button Color
        CustomColor.changeBackgroundColorCustomCircle(holder.nameView.getContext(), holder.minusButton, 5);
        CustomColor.changeBackgroundColorCustomCircle(holder.nameView.getContext(), holder.plusButton, 5);

        holder.minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int mQty = Integer.parseInt(holder.qtyText.getText().toString());
                    // The floor is 1 for a required service and 0 otherwise. With required 1 and
                    // qty 1, nothing changes and a toast says the service is required. With
                    // required 0 and qty 0, the tap is ignored without a message.
                    if (mQty > (service.required == 1 ? 1 : 0)) {
                        holder.qtyText.setText(String.valueOf(mQty - 1));
                    } else if (service.required == 1) {
                        Toast.makeText(v.getContext(), v.getContext().getString(R.string.item_view_courrier_service_required), Toast.LENGTH_SHORT).show();
                    }
                    // Reads the count back from the text whether or not it changed, so after a
                    // successful parse service.qty matches what is shown.
                    service.qty = Integer.parseInt(holder.qtyText.getText().toString());
                } catch (NumberFormatException e) {
                    // If the text is not a number, the row is reset to 0 but service.qty keeps its
                    // old value, and the total is still recomputed below.
                    holder.qtyText.setText("0");
                }
                if (itemViewCourrierFragment != null) {
                    itemViewCourrierFragment.calculateTotalService();
                } else if (cartServiceVariantFragment != null) {
                    cartServiceVariantFragment.setTotalPrice();
                }
            }
        });

        holder.plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int mQty = Integer.parseInt(holder.qtyText.getText().toString());
                    // Caps at max_qty. With max_qty 3 and qty 3, the text stays at 3 and a toast
                    // reports the limit. This path has no lower bound.
                    if (mQty < service.max_qty) {
                        holder.qtyText.setText(String.valueOf(mQty + 1));
                    } else {
                        Toast.makeText(v.getContext(), v.getContext().getString(R.string.item_view_courrier_service_reached_max), Toast.LENGTH_SHORT).show();
                    }
                    service.qty = Integer.parseInt(holder.qtyText.getText().toString());
                } catch (NumberFormatException e) {
                    holder.qtyText.setText("0");
                }
                if (itemViewCourrierFragment != null) {
                    itemViewCourrierFragment.calculateTotalService();
                } else if (cartServiceVariantFragment != null) {
                    cartServiceVariantFragment.setTotalPrice();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return servicesList.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView, priceView;
        public final TextView qtyText;
        public final Button minusButton, plusButton;

        public MyViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.name);
            priceView = view.findViewById(R.id.price);
            qtyText = view.findViewById(R.id.quantity);
            minusButton = view.findViewById(R.id.minus);
            plusButton = view.findViewById(R.id.plus);
        }
    }
}
