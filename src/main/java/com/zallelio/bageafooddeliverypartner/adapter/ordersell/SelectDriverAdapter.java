/*
 * Lists the driver accounts that can take one order, and on a tap posts that driver's id together
 * with the order id to the assign-driver endpoint. Before sending, the tap checks that the device
 * is online and the user is logged in, and shows a short toast for whichever check fails first.
 * assignDriver builds the request and queues it through AppController under the assign_driver tag.
 * Both success and error bodies are parsed as JSON and their message is shown as a long toast.
 * Nothing in the list changes after a request.
 */
package com.zallelio.bageafooddeliverypartner.adapter.ordersell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.helper.AppController;
import com.zallelio.bageafooddeliverypartner.helper.Log;
import com.zallelio.bageafooddeliverypartner.helper.PrefManager;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsTag;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsUrl;
import com.zallelio.bageafooddeliverypartner.helper.utility.FunctionsGlobal;
import com.zallelio.bageafooddeliverypartner.model.Account;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The drivers that can take an order; tapping one assigns that driver to the order.
 */
public class SelectDriverAdapter extends RecyclerView.Adapter<SelectDriverAdapter.ViewHolder> {

    private static final String TAG = SelectDriverAdapter.class.getSimpleName();
    /**
     * Used both as the queue tag and as the log label for the assign request.
     */
    private static final String TAG_ASSIGN_DRIVER = "assign_driver";
    /**
     * Form field names the endpoint reads for the order id and the driver id.
     */
    private static final String TAG_ORDER_HEADER_UID = "order_header_uid", TAG_DRIVER_VIEW_UID = "driver_view_uid";

    private final Context context;
    /**
     * Sent as order_header_uid with every assign request from this adapter.
     */
    private final String order_unique_id;
    private final ArrayList<Account> accounts;
    private final PrefManager prefManager;
    /**
     * Replaced on each assignDriver call, so it holds the most recently built request.
     */
    private StringRequest strReq;

    public SelectDriverAdapter(Context context, String supplier_view_uid, String order_unique_id,
                               ArrayList<Account> accounts, PrefManager prefManager, StringRequest strReq) {
        this.context = context;
        this.order_unique_id = order_unique_id;
        this.accounts = accounts;
        this.prefManager = prefManager;
        this.strReq = strReq;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_select_driver, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int i) {
        final Account account = accounts.get(i);
        holder.nameView.setText(account.name);
        holder.phoneView.setText(account.phone);
        // Shows the model followed by the plate in brackets; a model X with plate Y reads "X (Y)".
        holder.vehicleView.setText(String.format(Locale.getDefault(), "%s (%s)", account.driver_model, account.driver_license_plate));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in this order, so being offline is reported before being logged
                // out, and neither case sends a request.
                if (!FunctionsGlobal.isOnline(context)) {
                    Toast.makeText(context, R.string.no_connection_error, Toast.LENGTH_SHORT).show();
                } else if (!prefManager.isLoggedIn()) {
                    Toast.makeText(context, R.string.not_login_error, Toast.LENGTH_SHORT).show();
                } else {
                    // Only the driver's view_uid is passed; the order id comes from the field.
                    assignDriver(account.view_uid);
                }
            }
        });
    }

    private void assignDriver(final String driver_view_uid) {
        strReq = new StringRequest(Request.Method.POST, ConstantsUrl.URL_ORDER_ASSIGN_DRIVER, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The raw body is logged before parsing, so a body that is not JSON still appears
                // in the log.
                Log.d(TAG, String.format("[%s][%s] %s", TAG_ASSIGN_DRIVER, ConstantsTag.TAG_LOG_RESPONSE, response));
                try {
                    JSONObject jObj = new JSONObject(response);
                    // A success body must carry the message key. Without it, getString throws
                    // JSONException and the user sees nothing.
                    Toast.makeText(context, jObj.getString(ConstantsTag.TAG_MESSAGE), Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // networkResponse is null when no reply arrived, for example on a timeout, so such
                // failures show nothing to the user.
                NetworkResponse response = error.networkResponse;
                if (response != null && response.data != null) {
                    try {
                        // The error body is decoded with the platform's default charset.
                        JSONObject jObj = new JSONObject(new String(response.data));
                        // An error body with no message, or with message set to null, is dropped
                        // without a toast.
                        if (!jObj.isNull(ConstantsTag.TAG_MESSAGE)) {
                            String errorMsg = jObj.getString(ConstantsTag.TAG_MESSAGE);
                            Log.e(TAG, String.format("[%s][%s] %s", TAG_ASSIGN_DRIVER, ConstantsTag.TAG_LOG_ERROR, errorMsg));
                            Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
                        }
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
                // Volley calls getHeaders when it sends the request, so the token and language are
                // whatever PrefManager holds at that moment.
                headers.put("Authorization", String.format("Bearer %s", prefManager.getBearerToken()));
                headers.put("Accept-Language", prefManager.getLanguage());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Posted as form fields: the order id from the constructor and the tapped driver's
                // id.
                params.put(TAG_ORDER_HEADER_UID, order_unique_id);
                params.put(TAG_DRIVER_VIEW_UID, driver_view_uid);
                return params;
            }
        };
        // The call returns at once, and the listeners above handle the reply when it arrives on
        // the main thread.
        AppController.getInstance().addToRequestQueue(strReq, TAG_ASSIGN_DRIVER);
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, because its size is read directly.
        return accounts.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView, phoneView, vehicleView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.nameView = itemView.findViewById(R.id.select_driver_name);
            this.phoneView = itemView.findViewById(R.id.select_driver_phone);
            this.vehicleView = itemView.findViewById(R.id.select_driver_vehicle);
        }
    }
}
