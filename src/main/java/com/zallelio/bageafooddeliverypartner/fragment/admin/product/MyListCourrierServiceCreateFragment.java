/*
 * Provides an admin form that creates a courier service entry and posts it to the server. The
 * ViewHolder binds the toolbar title and the form fields. The check item in the options menu runs
 * validation, a connectivity check and a login check, then sends a POST with the field values and
 * the list id read from the host activity's intent. A success reply sets RESULT_OK and finishes
 * the activity. Every other outcome shows a toast or a field error and enables the save item
 * again.
 */
package com.zallelio.bageafooddeliverypartner.fragment.admin.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputLayout;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.helper.AppController;
import com.zallelio.bageafooddeliverypartner.helper.Log;
import com.zallelio.bageafooddeliverypartner.helper.PrefManager;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsExtras;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsTag;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsUrl;
import com.zallelio.bageafooddeliverypartner.helper.utility.FunctionsGlobal;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyListCourrierServiceCreateFragment extends Fragment {
    private static final String TAG = MyListCourrierServiceCreateFragment.class.getSimpleName();

    /**
     * Used as the prefix in log lines and as the request queue tag for the save request.
     */
    private static final String TAG_CREATE_MY_LIST_COURRIER_SERVICE_CREATE = "my_list_courrier_service_create";
    /**
     * Keys of the POST parameters built in getParams; the two checkbox values are sent as "1" or
     * "0".
     */
    private static final String TAG_LIST_VUID = "list_vuid";
    private static final String TAG_NAME = "name";
    private static final String TAG_PRICE = "price";
    private static final String TAG_REQUIRED = "required";
    private static final String TAG_MAX_QTY = "max_qty";
    private static final String TAG_EXCLUDE_REGION = "exclude_region";

    private ViewHolder viewHolder;
    /**
     * Read from the activity intent in init; it is null when the extra is absent and is passed to
     * the server as it is.
     */
    private String list_vuid;
    private PrefManager prefManager;
    /**
     * Holds the latest save request so that onDestroyView can cancel it; each save replaces it.
     */
    private StringRequest strReq;
    /**
     * Set back to true in onCreate and cleared on the first onCreateView. A view recreated for the
     * same instance therefore skips loadService and does not set the title again.
     */
    private boolean isFirst = true;

    /**
     * toolbarText is looked up in the activity's layout, while every other field comes from the
     * fragment's own layout. The host activity must therefore provide toolbar_title.
     */
    public static class ViewHolder {
        public final TextView toolbarText;
        public final AppCompatEditText nameText;
        public final TextInputLayout nameLayout;
        public final AppCompatEditText priceText;
        public final TextInputLayout priceLayout;
        public final AppCompatEditText maxQtyText;
        public final TextInputLayout maxQtyLayout;
        public final CheckBox requiredCheck;
        public final CheckBox excludeRegionCheck;

        public ViewHolder(View view, Activity activity) {
            this.toolbarText = activity.findViewById(R.id.toolbar_title);
            this.nameText = view.findViewById(R.id.button_name);
            this.nameLayout = view.findViewById(R.id.button_name_layout);
            this.priceText = view.findViewById(R.id.button_price);
            this.priceLayout = view.findViewById(R.id.button_price_layout);
            this.maxQtyText = view.findViewById(R.id.button_max_qty);
            this.maxQtyLayout = view.findViewById(R.id.button_max_qty_layout);
            this.requiredCheck = view.findViewById(R.id.required);
            this.excludeRegionCheck = view.findViewById(R.id.exclude_region);
        }
    }

    public MyListCourrierServiceCreateFragment() {
        // Without this the fragment never receives onCreateOptionsMenu, and the check item that
        // triggers saving would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isFirst = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_list_courrier_service_form_admin, container, false);
        viewHolder = new ViewHolder(view, getActivity());
        view.setTag(viewHolder);

        // Runs after the ViewHolder is built, because init attaches watchers to its fields. It
        // runs on every view creation, so the list id and PrefManager are refreshed each time.
        init();

        if(isFirst) {
            isFirst = false;

            loadService();
        }

        return view;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Supplies the item with id R.id.check that onOptionsItemSelected handles.
        inflater.inflate(R.menu.check, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // handle item selection
        switch (item.getItemId()) {
            case R.id.check:
                FunctionsGlobal.HideSoftKeyboard(getActivity());
                saveService(item);
                break;
            default:
                break;
        }

        // The super call's result is returned even after the check item has been handled here.
        return super.onOptionsItemSelected(item);
    }

    private void init() {
        Intent intent = getActivity().getIntent();
        list_vuid = intent.getStringExtra(ConstantsExtras.EXTRA_SELECTED_LIST_VIEW_ID);

        // Supplies the login state, bearer token and language that saveService and the request
        // headers read.
        prefManager = new PrefManager(getActivity());

        //region SECTION PRODUCT NAME
        viewHolder.nameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Clears the error that validateServiceCustom set as soon as the user edits the
                // field. The price field below does the same.
                viewHolder.nameLayout.setErrorEnabled(false);
            }
        });
        //endregion SECTION PRODUCT NAME

        //region SECTION PRODUCT PRICE
        viewHolder.priceText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                viewHolder.priceLayout.setErrorEnabled(false);
            }
        });
        //endregion SECTION PRODUCT PRICE
    }

    private void loadService() {
        // Sets only the toolbar title; this form loads no existing data.
        viewHolder.toolbarText.setText(getString(R.string.my_list_courrier_service_create_title));
    }

    private void saveService(@NonNull MenuItem item) {
        // Disabled before any check so that repeated taps cannot send duplicate requests. Each
        // branch below that does not start a request enables it again. After a request starts, the
        // response handlers do this.
        item.setEnabled(false);

        // Checks run in this order: field validation, then connectivity, then the login and
        // non-null text checks.
        if(validateServiceCustom()) {
            if(FunctionsGlobal.isOnline(getActivity())) {
                if(prefManager.isLoggedIn() && viewHolder.nameText.getText() != null && viewHolder.priceText.getText() != null && viewHolder.maxQtyText.getText() != null) {
                    // Max quantity is not validated and may be sent as an empty string. For
                    // example, with required ticked and exclude region not ticked, required is "1"
                    // and exclude_region is "0".
                    saveListOnline(item, viewHolder.nameText.getText().toString(),
                            viewHolder.priceText.getText().toString(),
                            viewHolder.requiredCheck.isChecked() ? "1" : "0", viewHolder.maxQtyText.getText().toString(),
                            viewHolder.excludeRegionCheck.isChecked() ? "1" : "0");
                } else {
                    Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
                    item.setEnabled(true);
                }
            } else {
                Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
                item.setEnabled(true);
            }
        } else {
            item.setEnabled(true);
        }
    }

    private void saveListOnline(@NonNull final MenuItem item, @NonNull final String name, @NonNull final String price, @NonNull final String required, @NonNull final String maxQty, @NonNull final String excludeRegion) {
        // getParams sends the values as form parameters and getHeaders adds authentication. One
        // listener below handles a parsed reply and the other handles a failed one.
        strReq = new StringRequest(
                Request.Method.POST,
                ConstantsUrl.URL_MY_LIST_COURRIER_SERVICE_ADMIN,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG,  String.format("[%s][%s] %s", TAG_CREATE_MY_LIST_COURRIER_SERVICE_CREATE, ConstantsTag.TAG_LOG_RESPONSE, response));

                        try {
                            final JSONObject jsonObject = new JSONObject(response);

                            // getBoolean throws a JSONException when the success key is missing.
                            // That case is caught below and only enables the item again.
                            if(jsonObject.getBoolean(ConstantsTag.TAG_SUCCESS)) {
                                // RESULT_OK tells the calling activity that a service was created
                                // before this screen closes.
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                            } else {
                                // The server's error text is shown to the user as it is.
                                final String errorString = jsonObject.getString(ConstantsTag.TAG_ERROR_MESSAGE);
                                Log.e(TAG, String.format("[%s][%s] %s", TAG_CREATE_MY_LIST_COURRIER_SERVICE_CREATE, ConstantsTag.TAG_LOG_ERROR, errorString));
                                Toast.makeText(getContext(), errorString, Toast.LENGTH_LONG).show();
                                item.setEnabled(true);
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            item.setEnabled(true);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley leaves networkResponse null when no HTTP response arrived, for
                        // example on a timeout. In that case no toast is shown and only the item
                        // is enabled again.
                        NetworkResponse networkResponse = error.networkResponse;
                        if(networkResponse != null && networkResponse.data != null) {
                            // The body bytes are decoded with the platform default charset.
                            String parseResponse = new String(networkResponse.data);
                            Log.i(TAG, parseResponse);

                            try {
                                final JSONObject jsonObject = new JSONObject(parseResponse);

                                // A toast appears only when the error body has a non-null message
                                // key. A body without one, or one that is not JSON, ends silently.
                                if(!jsonObject.isNull(ConstantsTag.TAG_MESSAGE)) {
                                    final String errorString = jsonObject.getString(ConstantsTag.TAG_MESSAGE);
                                    Log.e(TAG, String.format("[%s][%s] %s", TAG_CREATE_MY_LIST_COURRIER_SERVICE_CREATE, ConstantsTag.TAG_LOG_ERROR, errorString));
                                    Toast.makeText(getContext(), errorString, Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }

                        // Reached on every error path, so the user can retry the save.
                        item.setEnabled(true);
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                // The token is read from preferences each time Volley builds the headers.
                headers.put("Authorization", String.format("Bearer %s", prefManager.getBearerToken()));
                // Asks the server to answer in the language stored in preferences.
                headers.put("Accept-Language", prefManager.getLanguage());

                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<>();
                // Values are captured from the arguments of saveListOnline. list_vuid is read from
                // the field at the time Volley builds the body.
                params.put(TAG_LIST_VUID, list_vuid);
                params.put(TAG_NAME, name);
                params.put(TAG_PRICE, price);
                params.put(TAG_REQUIRED, required);
                params.put(TAG_MAX_QTY, maxQty);
                params.put(TAG_EXCLUDE_REGION, excludeRegion);

                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, TAG_CREATE_MY_LIST_COURRIER_SERVICE_CREATE);
    }

    /**
     * Both checks always run with no early return, so empty name and price fields show their
     * errors together. For example, an empty name with price "5" returns false and marks only the
     * name field.
     */
    private Boolean validateServiceCustom() {
        boolean result = true;
        final String errorEmptyMessage = getString(R.string.form_error_empty);

        //region SECTION NAME
        String fieldName = getString(R.string.my_list_courrier_service_name);
        if(viewHolder.nameText.length() == 0) {
            result = false;
            // The empty-field template receives the field's display name through String.format.
            viewHolder.nameLayout.setError(String.format(errorEmptyMessage, fieldName));
        }
        //endregion SECTION NAME

        //region SECTION PRICE
        String fieldPrice = getString(R.string.my_list_courrier_service_price_name);
        if(viewHolder.priceText.length() == 0) {
            result = false;
            viewHolder.priceLayout.setError(String.format(errorEmptyMessage, fieldPrice));
        }
        //endregion SECTION PRICE

        return result;
    }

    @Override
    public void onDestroyView() {
        // Cancelling when the view is destroyed keeps a late response from calling getActivity()
        // after the fragment has detached. A cancelled request delivers no callback, so it is not
        // cancelled at stop: its answer then closes the screen or enables the save item again.
        if(strReq != null) {
            strReq.cancel();
        }

        // The request is cancelled before the view is torn down, so no callback reaches a view
        // that has been destroyed.
        super.onDestroyView();
    }

}
