/*
 * Loads the stock variants for one view_uid with a GET request, shows them in a vertical list, and
 * on save posts every variant's view_uid and quantity back as one JSON array. Both requests send
 * the same headers: JSON accept, a bearer token and a language taken from PrefManager. The variant
 * list is shared: the response fills it, the adapter shows it, and getParams reads it when the
 * save request is built. The order is fixed: onCreate reads the arguments, onCreateView wires the
 * buttons and starts the load, save is ignored until the load succeeds, and onDestroyView cancels
 * whatever request is pending.
 */
package com.zallelio.bageafooddeliverypartner.widget.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.adapter.partner.PartnerInfoStockVariantAdapter;
import com.zallelio.bageafooddeliverypartner.fragment.partner.PartnerInfoProductFragment;
import com.zallelio.bageafooddeliverypartner.helper.AppController;
import com.zallelio.bageafooddeliverypartner.helper.Log;
import com.zallelio.bageafooddeliverypartner.helper.PrefManager;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsTag;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsUrl;
import com.zallelio.bageafooddeliverypartner.helper.utility.CustomColor;
import com.zallelio.bageafooddeliverypartner.helper.utility.FunctionsGlobal;
import com.zallelio.bageafooddeliverypartner.model.StockVariant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bottom sheet that loads the stock variants for one view_uid and posts their quantities back in
 * one request. Call init before showing it, because onCreateView inflates the layout id given
 * there. The layout id and view_uid are kept in the arguments, so they come back when the system
 * recreates the sheet.
 */
public class ChangeStockVariantDialog extends BottomSheetDialogFragment {
    private static final String TAG = ChangeStockVariantDialog.class.getSimpleName();

    private PrefManager prefManager;
    private ViewHolder viewHolder;
    /**
     * Holds the most recent request, either the list load or a save, so that a new save or
     * onDestroyView can cancel it.
     */
    private StringRequest strReq;

    /**
     * Target of refreshProduct after a successful save; the reference is held past dismiss, so the
     * call still reaches it.
     */
    private PartnerInfoProductFragment fragment;

    private int layout;
    private String view_uid;

    /**
     * Stays null until a successful list response carries non-null data; the same list object is
     * handed to the adapter and later serialised by getParams.
     */
    private ArrayList<StockVariant> stockVariant;
    private PartnerInfoStockVariantAdapter adapter;

    private String unique_id;

    /**
     * The update and view-list tags serve both as log prefixes and as request-queue tags; the
     * other keys name request fields, JSON fields or arguments.
     */
    private static final String TAG_UPDATE_VARIANT = "update_variant";
    private static final String TAG_LIST_VIEW_UID = "list_view_uid";
    private static final String TAG_VIEW_LIST_VARIANT = "view_list_variant";
    /**
     * Used both as the argument key and as the per-variant JSON key in the save body.
     */
    private static final String TAG_VIEW_UID = "view_uid";
    private static final String TAG_VARIANTS = "variants";
    private static final String TAG_QUANTITY = "quantity";
    private static final String TAG_LAYOUT = "layout";

    /**
     * The fragment is kept so a successful save can call refreshProduct on it. A sheet recreated by
     * the system takes its parent fragment, which showed it, instead.
     */
    public void init(int layout, String view_uid, PartnerInfoProductFragment fragment) {
        // Arguments must be set before the sheet is shown; onCreate reads them back with
        // requireArguments.
        Bundle arguments = new Bundle();
        arguments.putInt(TAG_LAYOUT, layout);
        arguments.putString(TAG_VIEW_UID, view_uid);
        setArguments(arguments);
        this.fragment = fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = requireArguments().getInt(TAG_LAYOUT);
        view_uid = requireArguments().getString(TAG_VIEW_UID);
        if (fragment == null) fragment = (PartnerInfoProductFragment) getParentFragment();
    }

    public void setUnique_id(String unique_id) {
        this.unique_id = unique_id;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If init was never called, onCreate finds no arguments and throws.
        View view = inflater.inflate(layout, container, false);
        // The layout passed to init must contain list_stock_variant, save_button and close_button,
        // because the holder looks them up by these ids.
        viewHolder = new ViewHolder(view);

        // _init must run first because it creates prefManager, which viewListVariant reads for the
        // login check and the headers.
        _init();
        viewListVariant();

        return view;
    }

    private void _init() {
        prefManager = new PrefManager(getContext());

        viewHolder.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save sends the loaded variants, so it waits for the list.
                if (stockVariant != null) updateVariant();
            }
        });

        viewHolder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        CustomColor.changeBackgroundColorSemiCircle(getContext(), viewHolder.saveButton);
    }

    /**
     * Checks connectivity and then login; if either fails it only shows a toast, so the list stays
     * empty and save stays inert until the sheet is reopened.
     */
    private void viewListVariant() {
        if (FunctionsGlobal.isOnline(getActivity())) {
            if (prefManager.isLoggedIn()) viewListVariantOnline();
            else Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void viewListVariantOnline() {
        // For view_uid "abc" this builds URL_LIST_VARIANT followed by "?list_view_uid=abc".
        String url = String.format("%s?%s=%s", ConstantsUrl.URL_LIST_VARIANT, TAG_LIST_VIEW_UID, view_uid);

        strReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_LIST_VARIANT, ConstantsTag.TAG_LOG_RESPONSE, response));
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getBoolean throws if the success key is missing; the catch below only prints
                    // the trace, so the user sees nothing.
                    boolean success = jsonObject.getBoolean(ConstantsTag.TAG_SUCCESS);

                    if (success) {
                        // A success with null data leaves the list empty and stockVariant null.
                        if (!jsonObject.isNull(ConstantsTag.TAG_DATA)) {
                            JSONArray data = jsonObject.getJSONArray(ConstantsTag.TAG_DATA);
                            // stockVariant stays null until a successful response with non-null
                            // data arrives. Pressing save before then does nothing.
                            stockVariant = StockVariant.fromJsonStockVariant(data);

                            // The adapter writes edited quantities into stockVariant, which save sends.
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
                            viewHolder.listVariant.setLayoutManager(linearLayoutManager);
                            viewHolder.listVariant.setAdapter(adapter = new PartnerInfoStockVariantAdapter(getContext(), stockVariant));
                        }
                    } else {
                        // A failed response must still carry a message; it is shown as a long
                        // toast.
                        String errorMessage = jsonObject.getString(ConstantsTag.TAG_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_LIST_VARIANT, ConstantsTag.TAG_LOG_ERROR, errorMessage));
                        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },
        new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors on the load are only logged; no toast is shown and the list stays
                // empty.
                Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_LIST_VARIANT, ConstantsTag.TAG_LOG_ERROR, error.getMessage()));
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

        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_LIST_VARIANT);
    }

    private void updateVariant() {
        if (FunctionsGlobal.isOnline(getActivity())) {
            if (prefManager.isLoggedIn()) updateVariantOnline();
            else Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void updateVariantOnline() {
        // Cancelling the previous request means two quick taps on save cannot both dismiss the
        // sheet and refresh the product.
        if (strReq != null) strReq.cancel();
        strReq = new StringRequest(Request.Method.POST, ConstantsUrl.URL_UPDATE_VARIANTS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_UPDATE_VARIANT, ConstantsTag.TAG_LOG_RESPONSE, response));
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.getBoolean(ConstantsTag.TAG_SUCCESS);

                    if (success) {
                        String successMessage = jsonObject.getString(ConstantsTag.TAG_MESSAGE);
                        Toast.makeText(getContext(), successMessage, Toast.LENGTH_SHORT).show();

                        // Dismiss runs first and the refresh follows, using the fragment reference
                        // held in the field.
                        dismiss();
                        fragment.refreshProduct();
                    } else {
                        String errorMessage = jsonObject.getString(ConstantsTag.TAG_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_UPDATE_VARIANT, ConstantsTag.TAG_LOG_ERROR, errorMessage));
                        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },
        new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only errors that carry a response body with a message reach the user; timeouts
                // or lost connections with no body end silently.
                NetworkResponse extractError = error.networkResponse;
                if (extractError != null) {
                    if (extractError.data != null) {
                        String errorResponse = new String(extractError.data);
                        Log.i(TAG, errorResponse);
                        try {
                            JSONObject jsonError = new JSONObject(errorResponse);
                            if (!jsonError.isNull(ConstantsTag.TAG_MESSAGE)) {
                                String errorMessage = jsonError.getString(ConstantsTag.TAG_MESSAGE);
                                Log.e(TAG, String.format("[%s][%s] %s", TAG_UPDATE_VARIANT, ConstantsTag.TAG_LOG_ERROR, errorMessage));
                                Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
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

            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map into the POST body, so the whole variant list
                // travels as one string field named variants.
                Map<String, String> params = new HashMap<>();

                JSONArray json = new JSONArray();

                try {
                    // The loop reads the live list at send time, so it picks up the quantities the
                    // adapter edited. For one variant with view_uid a and quantity 2, the value is
                    // a one-element JSON array holding that pair. If a put throws, the variants
                    // added before it are still sent.
                    for (int i = 0; i < stockVariant.size(); i++) {
                        JSONObject objVariant = new JSONObject();
                        objVariant.put(TAG_VIEW_UID, stockVariant.get(i).view_uid);
                        objVariant.put(TAG_QUANTITY, stockVariant.get(i).quantity);
                        json.put(objVariant);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                params.put(TAG_VARIANTS, json.toString());

                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, TAG_UPDATE_VARIANT);
    }

    @Override
    public void onDestroyView() {
        // Cancelling when the view goes prevents callbacks from touching views or calling dismiss
        // after the sheet is gone. strReq is the only request that can still be pending, because
        // save waits for the list and a new save cancels the one before.
        if (strReq != null) strReq.cancel();
        super.onDestroyView();
    }

    /**
     * Caches the three views that the layout given to init must provide.
     */
    public static class ViewHolder {
        public final RecyclerView listVariant;
        public final Button saveButton;
        public final ImageView closeButton;

        public ViewHolder(View view) {
            listVariant = view.findViewById(R.id.list_stock_variant);
            saveButton = view.findViewById(R.id.save_button);
            closeButton = view.findViewById(R.id.close_button);
        }
    }
}
