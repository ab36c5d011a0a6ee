/*
 * Shows one courier item and works out its price from the destinations the user types in.
 * onCreateView prepares both lists, then viewItem fetches the item asynchronously; only its
 * callback stores item and calls showItem. showItem wires the add-destination and offer buttons
 * and runs the first calculation. Each change goes through setDistanceMulti, which sets
 * deliveryPrice and then calculateTotalService; setNegotiable also ends in calculateTotalService.
 * The price methods read item, so they can run only after the item has loaded.
 */
package com.zallelio.bageafooddeliverypartner.fragment.item;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.adapter.item.ItemCourrierMultiDestinationAdapter;
import com.zallelio.bageafooddeliverypartner.adapter.item.ItemCourrierServiceAdapter;
import com.zallelio.bageafooddeliverypartner.helper.AppController;
import com.zallelio.bageafooddeliverypartner.helper.Log;
import com.zallelio.bageafooddeliverypartner.helper.PrefManager;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsExtras;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsTag;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsUrl;
import com.zallelio.bageafooddeliverypartner.helper.utility.FunctionsGlobal;
import com.zallelio.bageafooddeliverypartner.model.Destination;
import com.zallelio.bageafooddeliverypartner.model.Item;
import com.zallelio.bageafooddeliverypartner.model.ListCourrierService;
import com.zallelio.bageafooddeliverypartner.widget.dialog.NegotiableDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A courier item (argument EXTRA_SELECTED_LIST_VIEW_ID): its destinations, each charged the item's
 * price (there is no map here to measure a distance), its extra services and the total. An offer
 * made in NegotiableDialog replaces the destinations' price.
 */
public class ItemViewCourrierFragment extends Fragment {
    /**
     * Log lines from the static viewItem carry this class's tag, whichever fragment calls it.
     */
    private static final String TAG = ItemViewCourrierFragment.class.getSimpleName();

    /**
     * Used both as the request's queue tag and as the label in the response log line.
     */
    private static final String TAG_ITEM_VIEW = "item_view";
    /**
     * Fragment tag under which the offer dialog is shown in the child fragment manager.
     */
    private static final String TAG_NEGOTIABLE = "negotiable";

    private PrefManager prefManager;
    private ViewHolder viewHolder;
    /**
     * Null until the viewItem callback runs; showItem and the price methods dereference it.
     */
    private Item item;
    /**
     * The same list is handed to destinationAdapter, and the add button calls notifyDataSetChanged
     * after changing it.
     */
    private final ArrayList<Destination> destinations = new ArrayList<>();
    private ItemCourrierMultiDestinationAdapter destinationAdapter;
    /**
     * item.price times the destination count, set by setDistanceMulti; it is also the starting
     * price handed to NegotiableDialog.
     */
    private long deliveryPrice;
    /**
     * 0 means no offer; only a value above 0 replaces deliveryPrice in the total.
     */
    private long negotiable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_view_courrier, container, false);
        viewHolder = new ViewHolder(view);
        prefManager = new PrefManager(getContext());

        // Converts 8 dp to pixels: density 2.0 gives 16 px, and density 1.5 gives 12 px after the
        // int cast.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        destinationAdapter = new ItemCourrierMultiDestinationAdapter(getContext(), R.layout.list_item_courrier_destination, prefManager, destinations, padding, padding, this);
        viewHolder.listDestination.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        viewHolder.listDestination.setAdapter(destinationAdapter);
        // listService gets its adapter only in showItem, since the service adapter is built from
        // the loaded item.
        viewHolder.listService.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        // The request is asynchronous, so the view is returned with empty title and totals, and
        // they are filled when the item arrives.
        viewItem(this, prefManager, loaded -> {
            item = loaded;
            showItem();
        });
        return view;
    }

    /**
     * Loads the fragment's item (argument EXTRA_SELECTED_LIST_VIEW_ID) and hands it to the listener;
     * a refusal shows the server's message. CartServiceVariantFragment loads its item here too.
     */
    public static void viewItem(final Fragment fragment, final PrefManager prefManager, final Response.Listener<Item> listener) {
        // The view uid from the arguments goes into the query as it stands; the fragment must have
        // been given arguments.
        String url = String.format("%s?view_uid=%s", ConstantsUrl.URL_ITEM_VIEW, fragment.getArguments().getString(ConstantsExtras.EXTRA_SELECTED_LIST_VIEW_ID));
        StringRequest strReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_ITEM_VIEW, ConstantsTag.TAG_LOG_RESPONSE, response));
                try {
                    // Only the object under TAG_DATA becomes the Item; if it is missing or
                    // malformed, the catch runs and the listener is never called.
                    listener.onResponse(new Item(new JSONObject(response).getJSONObject(ConstantsTag.TAG_DATA)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley leaves networkResponse null when no HTTP reply came, for example on a
                // timeout; then nothing is shown.
                NetworkResponse extractError = error.networkResponse;
                if (extractError != null && extractError.data != null) {
                    try {
                        // The error body is parsed as JSON and only its message field is shown;
                        // bytes are decoded with the platform default charset.
                        Toast.makeText(fragment.getContext(), new JSONObject(new String(extractError.data)).getString(ConstantsTag.TAG_MESSAGE), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", String.format("Bearer %s", prefManager.getBearerToken()));
                headers.put("Accept-Language", prefManager.getLanguage());
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, TAG_ITEM_VIEW);
    }

    private void showItem() {
        viewHolder.titleView.setText(item.title);
        viewHolder.listService.setAdapter(new ItemCourrierServiceAdapter(item, this));

        // The listeners are set only after the item loads, because the add handler leads to
        // setDistanceMulti, which reads item.price.
        viewHolder.addDestinationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String address = viewHolder.destinationInput.getText().toString().trim();
                // Blank or whitespace-only input is ignored; the same address entered twice is
                // added and charged twice.
                if (address.isEmpty()) return;
                Destination destination = new Destination();
                destination.address = address;
                destinations.add(destination);
                destinationAdapter.notifyDataSetChanged();
                viewHolder.destinationInput.setText("");
                // Recomputed after each add: with item.price 5000, a third destination raises
                // deliveryPrice from 10000 to 15000.
                setDistanceMulti();
            }
        });
        viewHolder.negotiableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NegotiableDialog negotiableDialog = new NegotiableDialog();
                negotiableDialog.setFragment(ItemViewCourrierFragment.this);
                // The dialog starts from the destinations' price, not from an offer made earlier.
                negotiableDialog.setPrice(deliveryPrice);
                negotiableDialog.show(getChildFragmentManager(), TAG_NEGOTIABLE);
            }
        });
        // First calculation, with no destinations: deliveryPrice is 0, so the total is just the
        // services.
        setDistanceMulti();
    }

    /** Recounts the destinations' price after one was added or removed. */
    public void setDistanceMulti() {
        // Zero destinations give 0; item.price 5000 with 3 destinations gives 15000.
        deliveryPrice = item.price * destinations.size();
        viewHolder.distanceView.setText(getString(R.string.item_view_courrier_destination, destinations.size(), FunctionsGlobal.formatPrice(item.currency, deliveryPrice)));
        calculateTotalService();
    }

    /** Recounts the services and the total: the offer, if one was made, else the destinations' price, plus the services. */
    public void calculateTotalService() {
        long totalService = 0;
        // Sums qty times price for each service: qty 2 at 1000 plus qty 1 at 500 gives 2500.
        for (ListCourrierService service : item.listCourrierServices) totalService += service.qty * service.price;
        viewHolder.totalServiceView.setText(getString(R.string.item_view_courrier_service_total, FunctionsGlobal.formatPrice(item.currency, totalService)));
        // With an offer of 12000, deliveryPrice 15000 and services 2500, the total is 14500; with
        // no offer it is 17500.
        viewHolder.totalView.setText(getString(R.string.item_view_courrier_total, FunctionsGlobal.formatPrice(item.currency, (negotiable > 0 ? negotiable : deliveryPrice) + totalService)));
    }

    /**
     * Stores the offer and shows it; an offer of 0 or less is displayed, but the total falls back
     * to deliveryPrice.
     */
    public void setNegotiable(long negotiable) {
        this.negotiable = negotiable;
        viewHolder.negotiableView.setText(getString(R.string.item_view_courrier_negotiable, FunctionsGlobal.formatPrice(item.currency, negotiable)));
        calculateTotalService();
    }

    /**
     * Looks up each view once per inflated layout, so the handlers and price methods reuse the
     * same references.
     */
    public static class ViewHolder {
        public final TextView titleView, distanceView, totalServiceView, totalView, negotiableView;
        public final RecyclerView listDestination, listService;
        public final EditText destinationInput;
        public final Button addDestinationButton, negotiableButton;

        public ViewHolder(View view) {
            titleView = view.findViewById(R.id.title);
            distanceView = view.findViewById(R.id.distance);
            totalServiceView = view.findViewById(R.id.total_service);
            totalView = view.findViewById(R.id.total);
            negotiableView = view.findViewById(R.id.negotiable_value);
            listDestination = view.findViewById(R.id.list_destination);
            listService = view.findViewById(R.id.list_service);
            destinationInput = view.findViewById(R.id.destination_input);
            addDestinationButton = view.findViewById(R.id.add_destination);
            negotiableButton = view.findViewById(R.id.negotiable_button);
        }
    }
}
