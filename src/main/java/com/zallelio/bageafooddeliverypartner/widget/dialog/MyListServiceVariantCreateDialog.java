/*
 * Shows a form for a variant's name, price and optional quantity, and posts it to the partner
 * variant-create endpoint through the shared Volley queue. init() stores the list view uid and two
 * integer flags, and onCreate reads them back. onCreateView builds the view holder, then _init()
 * wires the save button and quantity row, and loadVariant() sets the title texts. A tap on save
 * runs saveVariant(), which checks the name, connectivity and login before saveVariantOnline()
 * sends the request. The response either re-enables the button with an error or closes the dialog,
 * and onDestroyView cancels any request still pending.
 */
package com.zallelio.bageafooddeliverypartner.widget.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.fragment.mylist.MyListServiceUpdateFragment;
import com.zallelio.bageafooddeliverypartner.helper.AppController;
import com.zallelio.bageafooddeliverypartner.helper.Log;
import com.zallelio.bageafooddeliverypartner.helper.PrefManager;
import com.zallelio.bageafooddeliverypartner.helper.utility.CustomColor;
import com.zallelio.bageafooddeliverypartner.helper.utility.FunctionsGlobal;
import com.zallelio.bageafooddeliverypartner.widget.customfont.CustomFontEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import static com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsTag.TAG_APPUID;
import static com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsTag.TAG_ERROR;
import static com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsTag.TAG_ERROR_MESSAGE;
import static com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsTag.TAG_HL;
import static com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsTag.TAG_LOG_ERROR;
import static com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsTag.TAG_LOG_RESPONSE;
import static com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsTag.TAG_TOKEN;
import static com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsUrl.URL_PARTNER_PRODUCT_VARIANT_CREATE;

/**
 * Bottom-anchored, full-width form that creates one variant for the list view given to init().
 * init() must be called before the dialog is shown. It keeps its plain values in the arguments, so
 * they come back when the system recreates the dialog.
 */
public class MyListServiceVariantCreateDialog extends DialogFragment {

    // constants
    private static final String TAG = MyListServiceVariantCreateDialog.class.getSimpleName();

    /**
     * Used both as the log prefix and as the queue tag for the create request.
     */
    private static final String TAG_CREATE_MY_LIST_PRODUCT_VARIANT_CREATE = "my_list_product_variant_create";

    /**
     * Keys of the POST body; the last three below also key the arguments bundle, so the list view
     * uid travels under the same name in both.
     */
    private static final String TAG_NAME = "name";
    private static final String TAG_PRICE = "price";
    private static final String TAG_QUANTITY = "quantity";
    private static final String TAG_LIST_VIEW_UID = "list_view_uid";
    private static final String TAG_SERVICE_FLAG = "service_flag";
    private static final String TAG_APP_USE_QUANTITY = "app_use_quantity";

    // object
    private ViewHolder viewHolder;
    /**
     * Created in _init() and read later for the login check, and for the token and language sent
     * with the request.
     */
    private PrefManager prefManager;
    /**
     * Holds only the most recent request, because each save replaces it.
     */
    private StringRequest strReq;

    private String listViewUid;
    /**
     * A value of 1 turns on each option; any other value, including 0 when the key is absent,
     * takes the product wording or hides the quantity row.
     */
    private int serviceFlag, appUseQuantity;

    /**
     * Set only by init() and kept in memory, not in the arguments.
     */
    private MyListServiceUpdateFragment fragment;
    /**
     * Per-instance flag, so loadVariant() runs on the first view creation of each instance.
     */
    private boolean isFirst = true;

    public MyListServiceVariantCreateDialog() {
    }

    /**
     * setArguments replaces any earlier bundle, so a second call keeps only the latest values.
     */
    public void init(String listViewUid, int serviceFlag, int appUseQuantity, MyListServiceUpdateFragment fragment){
        Bundle arguments = new Bundle();
        arguments.putString(TAG_LIST_VIEW_UID, listViewUid);
        arguments.putInt(TAG_SERVICE_FLAG, serviceFlag);
        arguments.putInt(TAG_APP_USE_QUANTITY, appUseQuantity);
        setArguments(arguments);
        this.fragment = fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments() throws IllegalStateException when init() was never called, because no
        // bundle was set.
        listViewUid = requireArguments().getString(TAG_LIST_VIEW_UID);
        serviceFlag = requireArguments().getInt(TAG_SERVICE_FLAG);
        appUseQuantity = requireArguments().getInt(TAG_APP_USE_QUANTITY);
    }

    @Override
    public void onResume() {
        // Applied on each resume, so the window keeps full width with height wrapping the form.
        if(getDialog() != null && getDialog().getWindow() != null)
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_my_list_product_variant_form, container, false);
        viewHolder = new ViewHolder(view);
        view.setTag(viewHolder);

        // generate view
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(true);

        // _init() runs first, so the holder and quantity visibility are ready before loadVariant()
        // changes the texts.
        _init();
        if(isFirst){
            isFirst = false;
            loadVariant();
        }
        return view;
    }

    private void loadVariant() {
        // Example: serviceFlag 1 shows the service title and replaces the quantity label;
        // serviceFlag 0 shows the product title and keeps the label from the layout.
        if (serviceFlag == 1){
            viewHolder.titleView.setText(getString(R.string.my_list_service_variant_create_title));
            viewHolder.quantityLabel.setText(getString(R.string.my_list_product_variant_availability_button_description));
        } else {
            viewHolder.titleView.setText(getString(R.string.my_list_product_variant_create_title));
        }
    }

    private void _init() {
        prefManager = new PrefManager(getActivity());

        // appUseQuantity 1 shows the quantity row; otherwise it is gone from the layout.
        if (appUseQuantity == 1){
            viewHolder.quantityLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.quantityLayout.setVisibility(View.GONE);
        }

        viewHolder.saveButton.setText(getString(R.string.my_list_service_variant_button_save));
        viewHolder.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveVariant();
            }
        });

        CustomColor.changeBackgroundColorCustomCircle(getContext(), viewHolder.saveButton, 10);
    }

    private void saveVariant(){
        // The button stays disabled while a request is in flight, which blocks double submits.
        // Every local failure path below re-enables it, and the Volley callbacks handle the
        // network path.
        viewHolder.saveButton.setEnabled(false);
        if(validateVariantName()){
            if (FunctionsGlobal.isOnline(getActivity())) {
                if(prefManager.isLoggedIn()) {
                    // Only the name is checked. Price and quantity go as raw text, so they can be
                    // empty, and quantity is sent even when its row is hidden.
                    saveVariantOnline(viewHolder.nameText.getText().toString(), viewHolder.priceText.getText().toString(),
                            viewHolder.quantityText.getText().toString());
                }else{
                    Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
                    viewHolder.saveButton.setEnabled(true);
                }
            }else{
                Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
                viewHolder.saveButton.setEnabled(true);

            }
        }else{
            viewHolder.saveButton.setEnabled(true);
        }
    }

    private void saveVariantOnline(final String name, final String price, final String quantity){
        strReq = new StringRequest(Request.Method.POST, URL_PARTNER_PRODUCT_VARIANT_CREATE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_CREATE_MY_LIST_PRODUCT_VARIANT_CREATE, TAG_LOG_RESPONSE, response));

                try {
                    JSONObject jObj = new JSONObject(response);
                    // A missing or non-boolean error field throws JSONException, which the catch
                    // below handles.
                    boolean error = jObj.getBoolean(TAG_ERROR);

                    if (error) {
                        String errorMsg = jObj.getString(TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_CREATE_MY_LIST_PRODUCT_VARIANT_CREATE, TAG_LOG_ERROR, errorMsg));
                        // The server's message is shown as is, and the form stays open for another
                        // try.
                        Toast.makeText(getContext(), errorMsg, Toast.LENGTH_LONG).show();
                        viewHolder.saveButton.setEnabled(true);
                    }else {
                        // Success sets RESULT_OK on the host activity and refreshes the owning
                        // fragment's list before closing. A dialog recreated by the system has no
                        // fragment and skips the refresh.
                        getActivity().setResult(Activity.RESULT_OK);
                        if (fragment != null) fragment.viewList();
                        dismiss();
                    }
                }catch (JSONException e) {
                    // Unparsable responses give the user no message; only the button comes back.
                    e.printStackTrace();
                    viewHolder.saveButton.setEnabled(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures are logged and the button is re-enabled, without a
                // toast.
                Log.e(TAG, String.format("[%s][%s] %s", TAG_CREATE_MY_LIST_PRODUCT_VARIANT_CREATE, TAG_LOG_ERROR, error.getMessage()));
                viewHolder.saveButton.setEnabled(true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(TAG_TOKEN, prefManager.getUserToken());
                params.put(TAG_HL, prefManager.getLanguage());
                params.put(TAG_LIST_VIEW_UID, listViewUid);
                params.put(TAG_NAME, name);
                params.put(TAG_PRICE, price);
                params.put(TAG_QUANTITY, quantity);
                // Sends the app view uid from string resources with each request.
                params.put(TAG_APPUID, getString(R.string.app_view_uid));
                return params;
            }
        };
        // The request is queued under the create tag, and onDestroyView cancels it by reference
        // through strReq.
        AppController.getInstance().addToRequestQueue(strReq, TAG_CREATE_MY_LIST_PRODUCT_VARIANT_CREATE);
    }

    /**
     * Passes when the name has at least one character, so a name of only spaces, such as "  ", is
     * accepted.
     */
    private Boolean validateVariantName(){
        String errorEmpty = getString(R.string.form_error_empty);

        String varianName = getString(R.string.my_list_product_variant_name);

        boolean result = true;
        if(viewHolder.nameText.length() == 0){
            result = false;
            // The empty-field message is a format string that gets the field's display name, shown
            // as the EditText's error.
            viewHolder.nameText.setError(String.format(errorEmpty, varianName));
        }
        return result;
    }

    @Override
    public void onDestroyView() {
        // Cancelling keeps the Volley callbacks from running after the dialog's view is gone.
        // Those callbacks touch the view holder, the activity and dismiss().
        if(strReq != null){
            strReq.cancel();
        }
        super.onDestroyView();
    }

    /**
     * Caches the view lookups once per inflation and is stored as the root view's tag.
     */
    public static class ViewHolder {

        public final TextView titleView, quantityLabel;
        public final CustomFontEditText nameText, priceText, quantityText;
        public final LinearLayout quantityLayout;
        public final Button saveButton;

        /**
         * Public constructor directly accessing the fields
         *
         * @param v The root View of the dialog layout
         */
        public ViewHolder(final View v) {

            // Each id must exist in dialog_my_list_product_variant_form, or the field is null and
            // later calls on it fail.
            titleView = v.findViewById(R.id.title);
            nameText = v.findViewById(R.id.variant_name);
            priceText = v.findViewById(R.id.variant_price);
            quantityLayout = v.findViewById(R.id.variant_quantity_layout);
            quantityLabel = v.findViewById(R.id.variant_quantity_label);
            quantityText = v.findViewById(R.id.variant_quantity);
            saveButton = v.findViewById(R.id.variant_button_save);
        }
    }
}
