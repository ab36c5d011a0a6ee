package com.zallelio.bageafooddeliverypartner.fragment.cart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.zallelio.bageafooddeliverypartner.adapter.item.ItemCourrierServiceAdapter;
import com.zallelio.bageafooddeliverypartner.helper.AppController;
import com.zallelio.bageafooddeliverypartner.helper.Log;
import com.zallelio.bageafooddeliverypartner.helper.PrefManager;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsExtras;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsTag;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsUrl;
import com.zallelio.bageafooddeliverypartner.helper.utility.FunctionsGlobal;
import com.zallelio.bageafooddeliverypartner.model.Item;
import com.zallelio.bageafooddeliverypartner.model.ListCourrierService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The services of a cart item (argument EXTRA_SELECTED_LIST_VIEW_ID) with their quantities, and
 * the total: the item's price plus the services taken.
 */
public class CartServiceVariantFragment extends Fragment {
    private static final String TAG = CartServiceVariantFragment.class.getSimpleName();

    private static final String TAG_ITEM_VIEW = "item_view";

    private PrefManager prefManager;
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
        prefManager = new PrefManager(getContext());

        viewItem();
        return view;
    }

    private void viewItem() {
        String url = String.format("%s?view_uid=%s", ConstantsUrl.URL_ITEM_VIEW, getArguments().getString(ConstantsExtras.EXTRA_SELECTED_LIST_VIEW_ID));
        StringRequest strReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_ITEM_VIEW, ConstantsTag.TAG_LOG_RESPONSE, response));
                try {
                    item = new Item(new JSONObject(response).getJSONObject(ConstantsTag.TAG_DATA));
                    titleView.setText(item.title);
                    listService.setAdapter(new ItemCourrierServiceAdapter(item, CartServiceVariantFragment.this));
                    setTotalPrice();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse extractError = error.networkResponse;
                if (extractError != null && extractError.data != null) {
                    try {
                        Toast.makeText(getContext(), new JSONObject(new String(extractError.data)).getString(ConstantsTag.TAG_MESSAGE), Toast.LENGTH_LONG).show();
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

    /** Recounts the total after a service's quantity changed. */
    public void setTotalPrice() {
        long total = item.price;
        for (ListCourrierService service : item.listCourrierServices) total += service.qty * service.price;
        totalView.setText(getString(R.string.item_view_courrier_total, FunctionsGlobal.formatPrice(item.currency, total)));
    }
}
