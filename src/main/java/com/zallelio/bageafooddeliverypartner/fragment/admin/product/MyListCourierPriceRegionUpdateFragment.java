/*
 * Shows one courier price region, lets the user edit its adjustment, and can save or delete it.
 * The region id comes from the hosting activity's intent, and the load (GET), save (PUT) and
 * delete (DELETE) all go to the same URL built from that id. onCreateView reads the id and starts
 * the load once per onCreate. The load's response fills the shared city field, which both fills
 * the form and supplies the city id sent with each save. The toolbar check item validates and
 * saves, the delete item asks for confirmation first, and each successful save or delete sets
 * RESULT_OK and finishes the activity.
 */
package com.zallelio.bageafooddeliverypartner.fragment.admin.product;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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
import com.zallelio.bageafooddeliverypartner.model.City;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The options menu drives the actions. Every request is sent with headers built from PrefManager,
 * and the most recent request is kept so that onDestroyView can cancel it.
 */
public class MyListCourierPriceRegionUpdateFragment extends Fragment {

    private static final String TAG = "MyListCourierPriceRegionUpdateFragment";

    private PrefManager prefManager;

    private ViewHolder viewHolder;

    /**
     * Read from the intent extra, or -1 when the extra is absent. It is put straight into each
     * request URL, so id 7 gives URL_PRICE_REGION + "/7" and a missing extra gives
     * URL_PRICE_REGION + "/-1".
     */
    private int listId;

    /**
     * Stays null until a load response succeeds with non-null data. Both loadPriceRegion and the
     * update parameters read it, and validatePriceRegion refuses every save while it is null.
     */
    private City city;

    /**
     * Reset in onCreate and cleared on the first onCreateView, so a view recreated without a new
     * onCreate does not send the load request again.
     */
    private boolean isFirst = true;

    /**
     * Overwritten by each new request, so it only ever refers to the latest of the view, update or
     * delete requests.
     */
    private StringRequest strReq;

    /**
     * These tags are used both as request queue tags and as prefixes in log lines, so each log
     * entry can be traced to the request that produced it.
     */
    private static final String TAG_VIEW_PRICE_REGION = "view_price_region";
    private static final String TAG_DELETE_PRICE_REGION = "delete_price_region";
    private static final String TAG_UPDATE_PRICE_REGION = "update_price_region";
    /**
     * These are the form parameter names in the PUT body.
     */
    private static final String TAG_ADJUSTMENT = "adjustment";
    private static final String TAG_CITY_ID = "city_id";

    public MyListCourierPriceRegionUpdateFragment() {
        // Called in the constructor so the fragment takes part in the options menu and
        // onCreateOptionsMenu inflates the check and delete items.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFirst = true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.check_del, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.check) {
            // Both actions hide the soft keyboard first. The selected MenuItem is passed down so
            // the action can disable it while its request is running.
            FunctionsGlobal.HideSoftKeyboard(getActivity());
            updatePriceRegion(item);
        } else if (id == R.id.delete) {
            FunctionsGlobal.HideSoftKeyboard(getActivity());
            deletePriceRegion(item);
        }
        // The superclass result is returned even when one of the items was handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.fragment_my_list_courier_price_region_form, container, false);
        viewHolder = new ViewHolder(viewRoot, getActivity());
        viewRoot.setTag(viewHolder);

        Intent intent = getActivity().getIntent();
        // Must run before init and the load, because the load URL is built from listId.
        listId = intent.getIntExtra(ConstantsExtras.EXTRA_SELECTED_LIST_COURIER_PRICE_REGION_ID, -1);

        // init creates prefManager. That has to happen before viewPriceRegion, which calls
        // prefManager.isLoggedIn.
        init();

        if (isFirst) {
            isFirst = false;
            viewPriceRegion();
        }

        return viewRoot;
    }

    private void init() {
        prefManager = new PrefManager(getContext());

        // The title is set on a TextView that the ViewHolder finds in the activity layout, not in
        // this fragment's own view.
        viewHolder.toolbarText.setText(getString(R.string.my_list_courier_price_region_update_title));
    }

    /**
     * view a price region
     */
    private void viewPriceRegion() {
        // Connectivity is checked before login. Either failure only shows a short toast, and the
        // load is not tried again later.
        if (FunctionsGlobal.isOnline(getActivity())) {
            if (prefManager.isLoggedIn()) {
                viewPriceRegionOnline();
            } else
                Toast.makeText(getContext(),
                        R.string.not_login_error,
                        Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(getContext(),
                    R.string.no_connection_error,
                    Toast.LENGTH_SHORT).show();
    }

    /**
     * view a price region with http request
     */
    private void viewPriceRegionOnline() {
        // The load is a GET to URL_PRICE_REGION plus "/" plus listId, with no body.
        strReq = new StringRequest(Request.Method.GET,
                String.format("%s/%s", ConstantsUrl.URL_PRICE_REGION, listId), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_PRICE_REGION, ConstantsTag.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject jObject = new JSONObject(response);
                    // getBoolean throws JSONException when the success key is missing or not a
                    // boolean. The catch below only prints it, so the form stays empty.
                    boolean success = jObject.getBoolean(ConstantsTag.TAG_SUCCESS);
                    if (success) {

                        // A success with null data leaves city null. The form then stays empty,
                        // and validatePriceRegion keeps blocking saves.
                        if (!jObject.isNull(ConstantsTag.TAG_DATA)) {
                            JSONObject jsonObject = jObject.getJSONObject(ConstantsTag.TAG_DATA);
                            city = new City(jsonObject, 3);

                            loadPriceRegion();
                        }
                    } else {
                        String errorMessage = jObject.getString(ConstantsTag.TAG_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_PRICE_REGION, ConstantsTag.TAG_LOG_ERROR, errorMessage));
                        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // networkResponse is null for errors such as timeouts, and those errors produce no
                // log output here. When a body is present, its message is only logged.
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {

                    // The bytes are decoded with the platform default charset before being parsed
                    // as JSON.
                    String body = new String(networkResponse.data);
                    Log.i(TAG, body);

                    try {
                        JSONObject jObject = new JSONObject(body);

                        if (!jObject.isNull(ConstantsTag.TAG_MESSAGE)) {
                            String errorMessage = jObject.getString(ConstantsTag.TAG_MESSAGE);
                            Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_PRICE_REGION, ConstantsTag.TAG_LOG_ERROR, errorMessage));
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
                // Volley calls getHeaders when it builds the request, so the token and language
                // are read from PrefManager at that moment.
                headers.put("Authorization", String.format("Bearer %s", prefManager.getBearerToken()));
                headers.put("Accept-Language", prefManager.getLanguage());
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_PRICE_REGION);
    }

    /**
     * delete a price region
     *
     * @param menuItem the selected menu item
     */
    private void deletePriceRegion(MenuItem menuItem) {
        if (FunctionsGlobal.isOnline(getActivity())) {
            if (prefManager.isLoggedIn()) {

                // The DELETE is only sent from the positive button. The negative button has a null
                // listener, so it just dismisses the dialog.
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.my_list_courier_price_region_confirmation_title))
                        .setMessage(getString(R.string.my_list_courier_price_region_confirmation_message))
                        .setPositiveButton(getString(R.string.yes),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        deletePriceRegionOnline(menuItem);
                                    }
                                }).setNegativeButton(getString(R.string.cancel), null
                        ).create();

                // The show listener comes from FunctionsGlobal and is attached before show() so
                // that it runs when the dialog appears.
                alertDialog.setOnShowListener(FunctionsGlobal.getDefaultOnShowListener(getContext(), alertDialog));

                alertDialog.show();
            } else
                Toast.makeText(getContext(),
                        R.string.not_login_error,
                        Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(getContext(),
                    R.string.no_connection_error,
                    Toast.LENGTH_SHORT).show();
    }

    /**
     * delete a price region with http request
     *
     * @param menuItem the selected menu item
     */
    private void deletePriceRegionOnline(final MenuItem menuItem) {
        // disable menu item, so a second confirmation cannot send the delete again
        menuItem.setEnabled(false);
        // The DELETE uses the same URL as the load, with no parameters.
        strReq = new StringRequest(Request.Method.DELETE,
                String.format("%s/%s", ConstantsUrl.URL_PRICE_REGION, listId), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_DELETE_PRICE_REGION, ConstantsTag.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject jObject = new JSONObject(response);
                    boolean success = jObject.getBoolean(ConstantsTag.TAG_SUCCESS);
                    if (success) {
                        // On success this fragment's activity reports RESULT_OK to its caller and
                        // closes, so the item stays disabled.
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    } else {
                        String errorMessage = jObject.getString(ConstantsTag.TAG_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_DELETE_PRICE_REGION, ConstantsTag.TAG_LOG_ERROR, errorMessage));
                        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();

                        // A failure reported by the server re-enables the item so the delete can
                        // be tried again.
                        menuItem.setEnabled(true);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A response that cannot be parsed also re-enables the item. Otherwise it
                    // would stay disabled.
                    menuItem.setEnabled(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {

                    String body = new String(networkResponse.data);
                    Log.i(TAG, body);

                    try {
                        JSONObject jObject = new JSONObject(body);

                        if (!jObject.isNull(ConstantsTag.TAG_MESSAGE)) {
                            String errorMessage = jObject.getString(ConstantsTag.TAG_MESSAGE);
                            Log.e(TAG, String.format("[%s][%s] %s", TAG_DELETE_PRICE_REGION, ConstantsTag.TAG_LOG_ERROR, errorMessage));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                // This runs after the body handling, so the item is re-enabled on every network
                // error, whether or not it had a body.
                menuItem.setEnabled(true);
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
        AppController.getInstance().addToRequestQueue(strReq, TAG_DELETE_PRICE_REGION);
    }

    /**
     * update a price region
     *
     * @param menuItem the selected menu item
     */
    private void updatePriceRegion(MenuItem menuItem) {
        // disable menu item
        menuItem.setEnabled(false);

        // The item is disabled before any check. Each branch that does not reach
        // updatePriceRegionOnline turns it back on, and the online path leaves it disabled until a
        // response or error callback runs.
        if (validatePriceRegion()) {
            if (FunctionsGlobal.isOnline(getActivity())) {
                if (prefManager.isLoggedIn()) {
                    updatePriceRegionOnline(menuItem);
                } else {
                    Toast.makeText(getContext(),
                            R.string.not_login_error,
                            Toast.LENGTH_SHORT).show();

                    // enable back menu item
                    menuItem.setEnabled(true);
                }
            } else {
                Toast.makeText(getContext(),
                        R.string.no_connection_error,
                        Toast.LENGTH_SHORT).show();

                // enable back menu item
                menuItem.setEnabled(true);
            }
        } else {
            // enable back menu item
            menuItem.setEnabled(true);
        }
    }

    /**
     * update a price region with http request
     *
     * @param menuItem the selected menu item
     */
    private void updatePriceRegionOnline(final MenuItem menuItem) {

        // The PUT goes to the same URL as the load. Volley builds its body from getParams.
        strReq = new StringRequest(Request.Method.PUT,
                String.format("%s/%s", ConstantsUrl.URL_PRICE_REGION, listId), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_UPDATE_PRICE_REGION, ConstantsTag.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject jObject = new JSONObject(response);
                    boolean success = jObject.getBoolean(ConstantsTag.TAG_SUCCESS);
                    if (success) {
                        // On success the activity is finished with RESULT_OK, and the menu item is
                        // left disabled.
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    } else {
                        String errorMessage = jObject.getString(ConstantsTag.TAG_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_UPDATE_PRICE_REGION, ConstantsTag.TAG_LOG_ERROR, errorMessage));
                        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();

                        // enable back menu item, so the user can try again
                        menuItem.setEnabled(true);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    menuItem.setEnabled(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {

                    String body = new String(networkResponse.data);
                    Log.i(TAG, body);

                    try {
                        JSONObject jObject = new JSONObject(body);

                        if (!jObject.isNull(ConstantsTag.TAG_MESSAGE)) {
                            String errorMessage = jObject.getString(ConstantsTag.TAG_MESSAGE);
                            Log.e(TAG, String.format("[%s][%s] %s", TAG_UPDATE_PRICE_REGION, ConstantsTag.TAG_LOG_ERROR, errorMessage));
                            // Unlike the load and delete error handlers, this one also shows the
                            // server message to the user.
                            Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                // enable back menu item, also when the error has no response body
                menuItem.setEnabled(true);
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
                // Put params into map
                Map<String, String> params = new HashMap<>();
                // The adjustment is sent exactly as typed, without parsing. The only check on it
                // is that it is not empty, so a value such as "abc" would be sent as is.
                params.put(TAG_ADJUSTMENT, viewHolder.adjustmentText.getText().toString());
                // city is only set once the view request has succeeded with non-null data;
                // validatePriceRegion lets no update start before that.
                params.put(TAG_CITY_ID, String.valueOf(city.city_id));
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, TAG_UPDATE_PRICE_REGION);
    }

    private void loadPriceRegion() {
        // String.valueOf turns the loaded adjustment into the edit text's starting value. Saving
        // without changes therefore sends that same text back.
        viewHolder.adjustmentText.setText(String.valueOf(city.adjustment));
        viewHolder.cityName.setText(city.city_name);
    }

    /**
     * Both checks always run, so an empty adjustment shows its field error even when the region
     * has not loaded yet.
     */
    private Boolean validatePriceRegion() {
        Boolean valid = true;

        String format = getString(R.string.form_error_empty);
        String name = getString(R.string.my_list_courier_adjustment_name);
        // length() counts characters, so a field that holds only spaces passes this check.
        if (viewHolder.adjustmentText.length() == 0) {
            // The message is made by putting the field name into the shared "empty" format string.
            viewHolder.adjustmentLayout.setError(String.format(format, name));
            valid = false;
        }

        // The update sends the city of the loaded region, so none starts before the region loaded.
        if (city == null) {
            valid = false;
        }

        return valid;
    }

    @Override
    public void onDestroyView() {
        // Cancelling here drops any pending view, update or delete request when the view is
        // destroyed, so none of their callbacks run against a view that is gone. A stop cancels
        // nothing, because nothing sends them again on resume. Only the most recently created
        // request is held in strReq.
        if (strReq != null)
            strReq.cancel();
        super.onDestroyView();
    }

    /**
     * Holds the views the fragment needs, looked up once when the view is created. The toolbar
     * title is looked up in the activity, and the other fields in the fragment's root view.
     */
    public static class ViewHolder {
        public final TextView cityName;
        public final AppCompatEditText adjustmentText;
        public final TextInputLayout adjustmentLayout;

        public final TextView toolbarText;

        public ViewHolder(View root, Activity activity) {
            // The toolbar title belongs to the hosting activity's layout, which is why the
            // Activity is passed in.
            toolbarText = activity.findViewById(R.id.toolbar_title);

            // These views come from fragment_my_list_courier_price_region_form, which is inflated
            // in onCreateView.
            cityName = root.findViewById(R.id.city_name);
            adjustmentText = root.findViewById(R.id.adjustment);
            adjustmentLayout = root.findViewById(R.id.adjustment_layout);
        }
    }
}
