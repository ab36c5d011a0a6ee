/*
 * Shows a bottom sheet listing the payment methods fetched from the server, for a checkout
 * fragment given through setFragment before the sheet is shown. onAttach stores the context,
 * onCreateView inflates the layout, and init builds a PrefManager from that context.
 * listPaymentMethod then checks connectivity and login before listPaymentMethodOnline sends an
 * authorized GET through the shared Volley queue. A successful reply becomes a PaymentMethod list
 * handed to a PaymentMethodAdapter together with the checkout fragment and this dialog, and a
 * failed one shows the server's message as a toast.
 */
package com.zallelio.bageafooddeliverypartner.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.adapter.account.PaymentMethodAdapter;
import com.zallelio.bageafooddeliverypartner.fragment.account.AccountInvoiceCheckoutFragment;
import com.zallelio.bageafooddeliverypartner.helper.AppController;
import com.zallelio.bageafooddeliverypartner.helper.Log;
import com.zallelio.bageafooddeliverypartner.helper.PrefManager;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsTag;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsUrl;
import com.zallelio.bageafooddeliverypartner.helper.utility.FunctionsGlobal;
import com.zallelio.bageafooddeliverypartner.model.PaymentMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentMethodDialog extends BottomSheetDialogFragment {
    private static final String TAG = PaymentMethodDialog.class.getSimpleName();

    private ViewHolder viewHolder;

    private PrefManager prefManager;

    private AccountInvoiceCheckoutFragment fragment;

    private Context mContext;

    /**
     * Kept as a field so onDestroyView can cancel the request if the sheet closes before the reply
     * arrives; it stays null when the online or login check fails and no request is made.
     */
    private StringRequest strReq;

    /**
     * Stays null until a successful reply fills it from the data array; the adapter is built from
     * this list.
     */
    private ArrayList<PaymentMethod> paymentMethods;

    private static final String TAG_LIST_PAYMENT_METHOD = "list_payment_method";

    private static final String TAG_CART_TYPE = "cart_type";
    private static final String TAG_INVOICE_FLAG = "invoice_flag";

    /**
     * Sent as the cart_type query parameter on every list request.
     */
    public static final int DEFAULT_CART_TYPE = 0;

    /**
     * Must be called before the dialog is shown; the fragment is passed to the adapter once the
     * list loads. A dialog that the system recreates has no fragment, and closes.
     */
    public void setFragment(AccountInvoiceCheckoutFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Returns null after dismissing when no fragment was set, so no layout is built and no request
     * goes out. Otherwise a request starts on each view creation, and init must run before
     * listPaymentMethod because the login check reads the PrefManager that init creates.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A dialog that the system recreates has no checkout to hand a method to, so it closes.
        if (fragment == null) {
            dismiss();
            return null;
        }
        View rootView = inflater.inflate(R.layout.dialog_payment_method, container, false);
        viewHolder = new ViewHolder(rootView);
        rootView.setTag(viewHolder);
        init();
        listPaymentMethod();
        return rootView;
    }

    private void init() {
        // mContext is set in onAttach, which the fragment lifecycle runs before onCreateView.
        prefManager = new PrefManager(mContext);
    }

    private void listPaymentMethod() {
        // Each failure path only shows a short toast; the sheet stays open with an empty list.
        if (FunctionsGlobal.isOnline(getActivity())) {
            if (prefManager.isLoggedIn()) {
                listPaymentMethodOnline();
            } else {
                Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void listPaymentMethodOnline() {
        // With a stored invoice flag of 1 the query reads ?cart_type=0&invoice_flag=1 after the
        // base URL. The flag goes through %s, so its string form is sent as it is.
        strReq = new StringRequest(Request.Method.GET, String.format("%s?%s=%s&%s=%s", ConstantsUrl.URL_PAYMENT_TYPE, TAG_CART_TYPE, DEFAULT_CART_TYPE, TAG_INVOICE_FLAG, prefManager.getInvoiceFlag()),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, String.format("[%s][%s] %s", TAG_LIST_PAYMENT_METHOD, ConstantsTag.TAG_LOG_RESPONSE, response));
                        // The list is filled only when success is true and data is present. A
                        // missing success field, or a data value that is not an array, ends in the
                        // catch below, where it is only printed.
                        try {
                            //konversi data response ke object json
                            JSONObject responseObject = new JSONObject(response);
                            //Membaca data object json dari field success
                            if (responseObject.getBoolean(ConstantsTag.TAG_SUCCESS) && !responseObject.isNull(ConstantsTag.TAG_DATA)) {
                                //Membaca data array json dari field data
                                JSONArray responseArray = responseObject.getJSONArray(ConstantsTag.TAG_DATA);
                                //Inisialisasi data
                                paymentMethods = PaymentMethod.fromJsonPaymentMethod(responseArray);

                                //inisialisasi adapter metode pembayaran
                                PaymentMethodAdapter paymentMethodAdapter = new PaymentMethodAdapter(mContext, paymentMethods, fragment, PaymentMethodDialog.this);
                                // The adapter gets the same fragment that setFragment stored,
                                // which is why onCreateView will not build the sheet without one.
                                viewHolder.listPayment.setAdapter(paymentMethodAdapter);
                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
                                viewHolder.listPayment.setLayoutManager(linearLayoutManager);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only errors that carry a response body are reported; timeouts and
                        // connection failures have no networkResponse and end silently. The body
                        // must be JSON with a message field for a toast to appear, and anything
                        // else is only logged.
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null && networkResponse.data != null) {
                            String errorMessage = new String(networkResponse.data);
                            Log.i(TAG, errorMessage);
                            try {
                                //konversi data response ke object json
                                JSONObject jsonObject = new JSONObject(errorMessage);
                                //Membaca data dari field message
                                if (!jsonObject.isNull(ConstantsTag.TAG_MESSAGE)) {
                                    String message = jsonObject.getString(ConstantsTag.TAG_MESSAGE);
                                    Log.e(TAG, String.format("[%s][%s] %s", TAG_LIST_PAYMENT_METHOD, ConstantsTag.TAG_LOG_ERROR, message));
                                    Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                // The token and language are read from PrefManager each time Volley asks for the
                // headers, not when the request is built.
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", String.format("Bearer %s", prefManager.getBearerToken()));
                headers.put("Accept-Language", prefManager.getLanguage());
                return headers;
            }

        };
        // The callbacks run later on the main thread, after onCreateView has already returned the
        // view.
        AppController.getInstance().addToRequestQueue(strReq, TAG_LIST_PAYMENT_METHOD);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * Holds the sheet's single list view; it is kept as the root view's tag.
     */
    public static class ViewHolder {
        public final RecyclerView listPayment;

        public ViewHolder(View itemView){
            this.listPayment = itemView.findViewById(R.id.list_payment);
        }
    }

    /**
     * Cancelling the request in onDestroyView keeps the callback from reaching views that have been
     * torn down after the sheet closes.
     */
    @Override
    public void onDestroyView(){
        if(strReq != null){
            strReq.cancel();
        }
        super.onDestroyView();
    }
}
