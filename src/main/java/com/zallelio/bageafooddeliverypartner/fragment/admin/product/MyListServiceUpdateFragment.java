/*
 * Lists the variants of one list item and lets the user add another through
 * MyListServiceVariantCreateDialog. onCreateView reads the item id, service flag and quantity
 * setting from the host activity's intent and fetches the list by GET right away. The add button
 * passes those three values, plus this fragment, to the dialog. viewList is public and rebuilds
 * the whole list from the server on each call. onStop cancels the latest request so that no reply
 * reaches a stopped screen.
 */
package com.zallelio.bageafooddeliverypartner.fragment.admin.product;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.helper.AppController;
import com.zallelio.bageafooddeliverypartner.helper.Log;
import com.zallelio.bageafooddeliverypartner.helper.PrefManager;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsExtras;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsTag;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsUrl;
import com.zallelio.bageafooddeliverypartner.helper.utility.FunctionsGlobal;
import com.zallelio.bageafooddeliverypartner.model.ListProductVariant;
import com.zallelio.bageafooddeliverypartner.widget.dialog.admin.MyListServiceVariantCreateDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The variants of a list item (EXTRA_SELECTED_LIST_VIEW_ID of the host's intent), with a button
 * that creates one in a dialog. EXTRA_SELECTED_SERVICE_FLAG and EXTRA_SELECTED_APP_USE_QUANTITY
 * are handed to the dialog.
 */
public class MyListServiceUpdateFragment extends Fragment {

    private static final String TAG = MyListServiceUpdateFragment.class.getSimpleName();
    private static final String TAG_VIEW_LIST_VARIANT = "view_list_variant";
    /**
     * This tag is protected, along with the three intent values and showCreateDialog, so a
     * subclass can open its own create dialog with the same data.
     */
    protected static final String TAG_CREATE_VARIANT = "create_variant";

    /**
     * Read from the host activity's intent, not from fragment arguments. Both ints default to 0
     * when their extra is absent.
     */
    protected String listViewUid;
    protected int serviceFlag;
    protected int appUseQuantity;

    private PrefManager prefManager;
    private StringRequest strReq;
    private ListView variantList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_list_service_update, container, false);
        variantList = view.findViewById(R.id.variant_list);
        // The intent must carry the item id, because it is the only thing that names the item in
        // the request.
        listViewUid = getActivity().getIntent().getStringExtra(ConstantsExtras.EXTRA_SELECTED_LIST_VIEW_ID);
        serviceFlag = getActivity().getIntent().getIntExtra(ConstantsExtras.EXTRA_SELECTED_SERVICE_FLAG, 0);
        appUseQuantity = getActivity().getIntent().getIntExtra(ConstantsExtras.EXTRA_SELECTED_APP_USE_QUANTITY, 0);
        prefManager = new PrefManager(getActivity());
        view.findViewById(R.id.add_variant_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCreateDialog();
            }
        });
        // Loads on every view creation, so the list is fetched again whenever the view is rebuilt.
        viewList();
        return view;
    }

    /**
     * Shows the dialog on the activity's fragment manager, not the parent fragment manager.
     */
    protected void showCreateDialog() {
        MyListServiceVariantCreateDialog dialog = new MyListServiceVariantCreateDialog();
        dialog.init(listViewUid, serviceFlag, appUseQuantity, this);
        dialog.show(getActivity().getSupportFragmentManager(), TAG_CREATE_VARIANT);
    }

    /**
     * Loads the item's variants and shows them.
     */
    public void viewList() {
        // When offline, a toast is shown, no request is made, and any list already on screen
        // stays.
        if (!FunctionsGlobal.isOnline(getActivity())) {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // The item id is sent as the list_view_uid query parameter of a GET.
        strReq = new StringRequest(Request.Method.GET, String.format("%s?list_view_uid=%s", ConstantsUrl.URL_LIST_VARIANT, listViewUid),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_LIST_VARIANT, ConstantsTag.TAG_LOG_RESPONSE, response));
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.getBoolean(ConstantsTag.TAG_SUCCESS)) {
                                // Each variant becomes one text row from the
                                // my_list_product_variant_row format, filled with name, price and
                                // quantity in that order.
                                ArrayList<String> rows = new ArrayList<>();
                                for (ListProductVariant variant : ListProductVariant.fromJsonItemView(json.optJSONArray(ConstantsTag.TAG_DATA))) {
                                    rows.add(String.format(Locale.getDefault(), getString(R.string.my_list_product_variant_row), variant.name, variant.price, variant.quantity));
                                }
                                // A new ArrayAdapter replaces the old one, so the list shows
                                // exactly the latest response; an empty data array gives an empty
                                // list.
                                variantList.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows));
                            } else {
                                // When success is false, the server's message is shown; a reply
                                // without a message throws and is only printed.
                                Toast.makeText(getContext(), json.getString(ConstantsTag.TAG_MESSAGE), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only logged, and the user sees no message.
                Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_LIST_VARIANT, ConstantsTag.TAG_LOG_ERROR, error.getMessage()));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Headers are built for each request from the current bearer token and language.
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", String.format("Bearer %s", prefManager.getBearerToken()));
                headers.put("Accept-Language", prefManager.getLanguage());
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_LIST_VARIANT);
    }

    @Override
    public void onStop() {
        // strReq holds only the most recent request, so only that one is cancelled.
        if (strReq != null) {
            strReq.cancel();
        }
        super.onStop();
    }
}
