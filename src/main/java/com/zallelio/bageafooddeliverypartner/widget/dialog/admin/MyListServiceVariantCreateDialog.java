/*
 * Shows a bottom-aligned form for adding a variant (a name, a price and an optional quantity) to
 * the list item identified by view_uid, and posts it to the admin variant endpoint. init stores
 * the plain settings in the arguments, and onCreate reads them back. onCreateView then inflates
 * the form, sets up the window, wires the save button and sets the titles. A save click validates
 * the name and checks connection and login, then sends a Volley POST with bearer-token headers. On
 * a success reply the activity result is set, the fragment refreshes and the dialog closes; every
 * failure path re-enables the button.
 */
package com.zallelio.bageafooddeliverypartner.widget.dialog.admin;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.fragment.admin.product.MyListServiceUpdateFragment;
import com.zallelio.bageafooddeliverypartner.helper.AppController;
import com.zallelio.bageafooddeliverypartner.helper.Log;
import com.zallelio.bageafooddeliverypartner.helper.PrefManager;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsTag;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsUrl;
import com.zallelio.bageafooddeliverypartner.helper.utility.CustomColor;
import com.zallelio.bageafooddeliverypartner.helper.utility.FunctionsGlobal;
import com.zallelio.bageafooddeliverypartner.widget.customfont.CustomFontEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyListServiceVariantCreateDialog extends DialogFragment {
    private static final String TAG = "MyListServiceVariantCreateDialog";
    /**
     * Used both as the request's queue tag and as the prefix in log lines.
     */
    private static final String TAG_CREATE_MY_LIST_PRODUCT_VARIANT_CREATE = "my_list_product_variant_create";
    /**
     * Argument key and also the POST parameter name for view_uid.
     */
    private static final String TAG_LIST_VUID = "list_vuid";
    private static final String TAG_NAME = "name";
    private static final String TAG_PRICE = "price";
    private static final String TAG_QUANTITY = "quantity";
    /**
     * These two keys exist only for the arguments Bundle; they are never sent.
     */
    private static final String TAG_SERVICE_FLAG = "service_flag";
    private static final String TAG_APP_USE_QUANTITY = "app_use_quantity";

    private ViewHolder viewHolder;
    private String view_uid;
    private int serviceFlag;
    private int appUseQuantity;
    /**
     * Only a non-null fragment gets viewList, as the success handler checks.
     */
    private MyListServiceUpdateFragment fragment;

    /**
     * Created in _init and read later for the login check and, when the request is sent, for the
     * token and language headers.
     */
    private PrefManager prefManager;

    /**
     * An instance field, so it starts true only for a new dialog object; it limits loadVariant to
     * the first onCreateView of that object.
     */
    private boolean isFirst = true;

    /**
     * Kept so onDestroyView can cancel a request still in flight.
     */
    private StringRequest strReq;

    public static class ViewHolder {
        public final TextView titleView;
        public final CustomFontEditText nameText;
        public final CustomFontEditText priceText;

        public final LinearLayout quantityLayout;
        public final TextView quantityLabel;
        public final CustomFontEditText quantityText;

        public final Button saveButton;

        public ViewHolder(View view) {
            this.titleView = view.findViewById(R.id.title);
            this.nameText = view.findViewById(R.id.variant_name);
            this.priceText = view.findViewById(R.id.variant_price);

            this.quantityLayout = view.findViewById(R.id.variant_quantity_layout);
            this.quantityLabel = view.findViewById(R.id.variant_quantity_label);
            this.quantityText = view.findViewById(R.id.variant_quantity);

            this.saveButton = view.findViewById(R.id.variant_button_save);
        }
    }

    /**
     * Must be called before showing. serviceFlag 1 switches the text to service wording.
     * appUseQuantity 1 shows the quantity field. The fragment receives a viewList() call after a
     * successful save. The plain values are kept in the arguments, so they come back when the
     * system recreates the dialog; a recreated dialog has no fragment and skips that call.
     */
    public void init(String view_uid, int serviceFlag, int appUseQuantity, MyListServiceUpdateFragment fragment) {
        Bundle arguments = new Bundle();
        arguments.putString(TAG_LIST_VUID, view_uid);
        arguments.putInt(TAG_SERVICE_FLAG, serviceFlag);
        arguments.putInt(TAG_APP_USE_QUANTITY, appUseQuantity);
        setArguments(arguments);
        this.fragment = fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws IllegalStateException when init was never called, since only
        // init sets the arguments.
        view_uid = requireArguments().getString(TAG_LIST_VUID);
        serviceFlag = requireArguments().getInt(TAG_SERVICE_FLAG);
        appUseQuantity = requireArguments().getInt(TAG_APP_USE_QUANTITY);
    }

    @Override
    public void onResume() {
        // The window size is set to full width and content height here, each time the dialog
        // resumes; the null checks cover a missing dialog or window.
        if(getDialog() != null) {
            if(getDialog().getWindow() != null) {
                getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }

        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_my_list_product_variant_form_admin, container, false);
        this.viewHolder = new ViewHolder(rootView);
        rootView.setTag(viewHolder);

        // getDialog() is used without a null check, so this fragment must be shown as a dialog.
        // Bottom gravity plus a transparent window background let the layout's own shape show at
        // the screen's bottom edge.
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(true);

        _init();

        if (isFirst) {
            isFirst = false;
            loadVariant();
        }

        return rootView;
    }

    /**
     * serviceFlag 1 also relabels the quantity field with availability wording; any other value
     * keeps the layout's quantity label.
     */
    private void loadVariant() {
        if (this.serviceFlag == 1) {
            viewHolder.titleView.setText(getString(R.string.my_list_service_variant_create_title));
            viewHolder.quantityLabel.setText(getString(R.string.my_list_product_variant_availability_button_description));
        } else {
            viewHolder.titleView.setText(getString(R.string.my_list_product_variant_create_title));
        }
    }

    private void _init() {
        prefManager = new PrefManager(getActivity());

        // Only appUseQuantity 1 shows the quantity row; any other value removes it from the layout
        // with GONE.
        if (appUseQuantity == 1) {
            viewHolder.quantityLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.quantityLayout.setVisibility(View.GONE);
        }

        viewHolder.saveButton.setText(getString(R.string.my_list_service_variant_button_save));
        viewHolder.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveVariant();
            }
        });

        CustomColor.changeBackgroundColorCustomCircle(getContext(), viewHolder.saveButton, 10);
    }

    private void saveVariant() {
        // The button is disabled first so a second tap cannot send a duplicate request. Each path
        // that ends without a request re-enables it, and the network callbacks do so for failed
        // requests.
        viewHolder.saveButton.setEnabled(false);
        // Validation covers the name field alone; price and quantity text is sent as entered.
        if (!validateVariantName()) {
            viewHolder.saveButton.setEnabled(true);
            return;
        }

        if (FunctionsGlobal.isOnline(getActivity())) {
            // A null text in any field takes the same branch as being logged out and shows the
            // login message.
            if (prefManager.isLoggedIn() && viewHolder.nameText.getText() != null && viewHolder.priceText.getText() != null
                    && viewHolder.quantityText.getText() != null) {
                // The quantity text is read even when its row is GONE, so a hidden field sends
                // whatever it holds, usually an empty string.
                saveVariantOnline(viewHolder.nameText.getText().toString(), viewHolder.priceText.getText().toString(), viewHolder.quantityText.getText().toString());
            } else {
                Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
                viewHolder.saveButton.setEnabled(true);
            }
        } else {
            // Handler Internet Offline
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
            viewHolder.saveButton.setEnabled(true);
        }
    }

    private void saveVariantOnline(final String name, final String price, final String quantity) {
        strReq = new StringRequest(Request.Method.POST, ConstantsUrl.URL_MY_LIST_PRODUCT_VARIANT_ADMIN, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_CREATE_MY_LIST_PRODUCT_VARIANT_CREATE, ConstantsTag.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject jObj = new JSONObject(response);
                    // getBoolean throws JSONException when the success key is missing or not a
                    // boolean, which lands in the catch below.
                    boolean success = jObj.getBoolean(ConstantsTag.TAG_SUCCESS); // Parsing Error Server
                    if (success) { // Check Error Server
                        // On success the host activity's result is set to RESULT_OK, the fragment
                        // reloads its list, and only then does the dialog close.
                        getActivity().setResult(Activity.RESULT_OK);
                        if (fragment != null) fragment.viewList();

                        dismiss();
                    } else {
                        // A false success carries the server's message, which is shown as a long
                        // toast; the button is re-enabled so the user can retry.
                        String errorMsg = jObj.getString(ConstantsTag.TAG_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_CREATE_MY_LIST_PRODUCT_VARIANT_CREATE, ConstantsTag.TAG_LOG_ERROR, errorMsg));
                        Toast.makeText(getContext(), errorMsg, Toast.LENGTH_LONG).show();

                        viewHolder.saveButton.setEnabled(true);
                    }
                } catch (JSONException e) { // Parsing Error Data
                    // A reply that is not valid JSON is only logged; the user sees no message, but
                    // the button comes back.
                    e.printStackTrace();
                    viewHolder.saveButton.setEnabled(true);
                }
            }
        }, new Response.ErrorListener() {
            // Handler error dari Internet
            @Override
            public void onErrorResponse(VolleyError error) {
                // networkResponse is null when no HTTP reply arrived, such as on a timeout or lost
                // connection; then only the button is re-enabled.
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    // The body bytes are decoded with the platform default charset before JSON
                    // parsing.
                    String responseBody = new String(networkResponse.data);
                    Log.i(TAG, responseBody);

                    try {
                        JSONObject jObj = new JSONObject(responseBody);
                        // A null or absent message shows no toast.
                        if (!jObj.isNull(ConstantsTag.TAG_MESSAGE)) {
                            String errorMsg = jObj.getString(ConstantsTag.TAG_MESSAGE);
                            Log.e(TAG, String.format("[%s][%s] %s", TAG_CREATE_MY_LIST_PRODUCT_VARIANT_CREATE, ConstantsTag.TAG_LOG_ERROR, errorMsg));
                            Toast.makeText(getContext(), errorMsg, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Runs for every error, parsed or not, so the form is usable again.
                viewHolder.saveButton.setEnabled(true);
            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                // The token is read from PrefManager when Volley builds the request, not when the
                // dialog opens.
                headers.put("Authorization", String.format("Bearer %s", prefManager.getBearerToken()));
                headers.put("Accept-Language", prefManager.getLanguage());

                return headers;
            }

            /**
             * Passing some request parameters
             * */
            @Override
            protected Map<String, String> getParams() {
                // StringRequest sends these as a form-encoded POST body: list_vuid, name, price
                // and quantity, all as strings.
                Map<String, String> params = new HashMap<>();
                params.put(TAG_LIST_VUID, view_uid);
                params.put(TAG_NAME, name);
                params.put(TAG_PRICE, price);
                params.put(TAG_QUANTITY, quantity);

                return params;
            }
        };
        // Queued under the create tag, the same tag used in the log lines.
        AppController.getInstance().addToRequestQueue(strReq, TAG_CREATE_MY_LIST_PRODUCT_VARIANT_CREATE);
    }

    private Boolean validateVariantName() {
        String errorMsg = getString(R.string.form_error_empty);
        String errorMsgTitle = getString(R.string.my_list_product_variant_name);

        // length() counts characters, so a name made only of spaces passes.
        if (viewHolder.nameText.length() == 0) {
            // form_error_empty is a format string whose placeholder gets the field label, and the
            // error appears on the name field.
            viewHolder.nameText.setError(String.format(errorMsg, errorMsgTitle));
            return false;
        }

        return true;
    }

    @Override
    public void onDestroyView() {
        // Cancelling in onDestroyView stops the callbacks from touching views or calling
        // getActivity() after the dialog's view is gone. That would otherwise risk a
        // NullPointerException.
        if (strReq != null) {
            strReq.cancel();
        }

        super.onDestroyView();
    }
}
