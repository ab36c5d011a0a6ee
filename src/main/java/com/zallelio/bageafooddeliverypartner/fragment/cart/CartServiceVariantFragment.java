/*
 * Shows a cart item's title, its list of services and a running total, loading the item through
 * ItemViewCourrierFragment.viewItem. Once the item arrives, it is handed to
 * ItemCourrierServiceAdapter together with this fragment. setTotalPrice recomputes the total from
 * the item's fields each time it is called.
 */
package com.zallelio.bageafooddeliverypartner.fragment.cart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.adapter.item.ItemCourrierServiceAdapter;
import com.zallelio.bageafooddeliverypartner.fragment.item.ItemViewCourrierFragment;
import com.zallelio.bageafooddeliverypartner.helper.PrefManager;
import com.zallelio.bageafooddeliverypartner.helper.utility.FunctionsGlobal;
import com.zallelio.bageafooddeliverypartner.model.Item;
import com.zallelio.bageafooddeliverypartner.model.ListCourrierService;

/**
 * The services of a cart item (argument EXTRA_SELECTED_LIST_VIEW_ID) with their quantities, and
 * the total: the item's price plus the services taken.
 */
public class CartServiceVariantFragment extends Fragment {
    private TextView titleView, totalView;
    private RecyclerView listService;
    private Item item;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cart_service_variant, container, false);
        titleView = view.findViewById(R.id.title);
        totalView = view.findViewById(R.id.total);
        listService = view.findViewById(R.id.list_service);
        listService.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        // The title, adapter and total are set only in this callback, so the screen stays blank
        // until the item arrives.
        ItemViewCourrierFragment.viewItem(this, new PrefManager(getContext()), loaded -> {
            item = loaded;
            titleView.setText(item.title);
            listService.setAdapter(new ItemCourrierServiceAdapter(item, this));
            setTotalPrice();
        });
        return view;
    }

    /** Recounts the total after a service's quantity changed. */
    public void setTotalPrice() {
        // Requires item to be loaded. Example: a price of 10000 with services (qty 2, price 1500)
        // and (qty 0, price 3000) gives 10000 + 3000 + 0 = 13000.
        long total = item.price;
        for (ListCourrierService service : item.listCourrierServices) total += service.qty * service.price;
        totalView.setText(getString(R.string.item_view_courrier_total, FunctionsGlobal.formatPrice(item.currency, total)));
    }
}
