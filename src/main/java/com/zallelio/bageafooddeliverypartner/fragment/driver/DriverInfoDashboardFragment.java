/*
 * Shows the logged-in driver's vehicle, budget range, auto-accept setting and active order count,
 * and sends changes made in DriverActiveDialog. Both the load and each update go through request,
 * which POSTs the given values plus the user token and language. A successful load stores the
 * account and the raw driver type array, then fills the views. A successful update starts a fresh
 * load, so the screen reflects the server after each change. Settings arrive through driverTypes,
 * setBudgetMin and setBudgetMax and are sent together by updateDriver, while getAutoBid sends its
 * single value at once.
 */
package com.zallelio.bageafooddeliverypartner.fragment.driver;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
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
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsTag;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsUrl;
import com.zallelio.bageafooddeliverypartner.helper.utility.FunctionsGlobal;
import com.zallelio.bageafooddeliverypartner.model.Account;
import com.zallelio.bageafooddeliverypartner.model.DriverType;
import com.zallelio.bageafooddeliverypartner.widget.dialog.DriverActiveDialog;
import com.zallelio.bageafooddeliverypartner.widget.dialog.DriverOrderActiveDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in driver's dashboard: vehicle, budget, auto-accept and active orders. The settings
 * sheet (DriverActiveDialog) hands its choices back here, and this screen sends them.
 */
public class DriverInfoDashboardFragment extends Fragment {

    private static final String TAG = DriverInfoDashboardFragment.class.getSimpleName();
    /**
     * These tags also tell request whether a successful answer is parsed as the dashboard or only
     * triggers a reload.
     */
    private static final String TAG_LOAD_DRIVER = "load_driver", TAG_UPDATE_DRIVER = "update_driver";
    private static final String TAG_ACCOUNT = "account", TAG_DRIVER_TYPES = "driver_types",
            TAG_DRIVER_AUTO_ACCEPT = "driver_auto_accept",
            TAG_DRIVER_BUDGET_MIN = "driver_budget_min",
            TAG_DRIVER_BUDGET_MAX = "driver_budget_max";

    private ViewHolder viewHolder;
    private PrefManager prefManager;
    private StringRequest strReq;
    /**
     * Null until the first load succeeds; both buttons ignore taps until then.
     */
    private Account account;
    /**
     * The raw driver type array from the last load, turned into fresh DriverType objects each time
     * the settings sheet opens.
     */
    private JSONArray types;
    /**
     * Null until driverTypes is called; while it is null, updateDriver leaves driver_types out of
     * the request.
     */
    private ArrayList<DriverType> activeTypes;
    /**
     * Sent as they stand by updateDriver, and 0 if the setters were never called.
     */
    private int budgetMin, budgetMax;

    public static class ViewHolder {
        public final TextView nameText, modelText, budgetText, autoAcceptText;
        public final Button settingButton, orderButton;

        public ViewHolder(View view) {
            nameText = view.findViewById(R.id.driver_name);
            modelText = view.findViewById(R.id.driver_info_model);
            budgetText = view.findViewById(R.id.driver_info_budget);
            autoAcceptText = view.findViewById(R.id.driver_info_auto_accept);
            settingButton = view.findViewById(R.id.driver_setting_button);
            orderButton = view.findViewById(R.id.driver_order_button);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_driver_info_dashboard, container, false);
        viewHolder = new ViewHolder(view);
        prefManager = new PrefManager(getContext());
        viewHolder.settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings sheet needs the loaded account and types, so taps before the first
                // load do nothing.
                if (account != null) {
                    DriverActiveDialog dialog = new DriverActiveDialog();
                    dialog.init(DriverType.fromJsonDriverType(types), account, DriverInfoDashboardFragment.this);
                    dialog.show(getParentFragmentManager(), TAG_UPDATE_DRIVER);
                }
            }
        });
        viewHolder.orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (account != null) {
                    DriverOrderActiveDialog dialog = new DriverOrderActiveDialog();
                    dialog.init(R.layout.dialog_driver_order_active, account);
                    dialog.show(getParentFragmentManager(), TAG_LOAD_DRIVER);
                }
            }
        });
        // Loads once per view creation.
        loadDriver();
        return view;
    }

    /**
     * Sends the auto-accept choice at once: DriverActiveDialog.TAG_ON or TAG_OFF.
     */
    public void getAutoBid(int autoBid) {
        Map<String, String> values = new HashMap<>();
        // Only the auto-accept value goes out; types and budgets are not included in this call.
        values.put(TAG_DRIVER_AUTO_ACCEPT, String.valueOf(autoBid));
        sendDriver(values);
    }

    /**
     * The types shown in the settings sheet; those still selected are sent by updateDriver. Null
     * leaves the types as they are.
     */
    public void driverTypes(ArrayList<DriverType> driverTypes) {
        this.activeTypes = driverTypes;
    }

    public void setBudgetMin(int budgetMin) {
        this.budgetMin = budgetMin;
    }

    public void setBudgetMax(int budgetMax) {
        this.budgetMax = budgetMax;
    }

    /**
     * Sends the types and budgets handed over by the settings sheet.
     */
    public void updateDriver() {
        Map<String, String> values = new HashMap<>();
        // Only selected types are sent. For example, A selected, B not and C selected gives "A,C".
        // If none are selected, an empty string is sent; a null list instead leaves the key out
        // entirely.
        if (activeTypes != null) {
            StringBuilder uids = new StringBuilder();
            for (DriverType type : activeTypes) {
                if (type.selected) {
                    uids.append(uids.length() > 0 ? "," : "").append(type.view_uid);
                }
            }
            values.put(TAG_DRIVER_TYPES, uids.toString());
        }
        // Both budgets go out on every update, even when only the types changed.
        values.put(TAG_DRIVER_BUDGET_MIN, String.valueOf(budgetMin));
        values.put(TAG_DRIVER_BUDGET_MAX, String.valueOf(budgetMax));
        sendDriver(values);
    }

    /**
     * Checks connectivity before login and shows a toast for the first check that fails. Returns
     * true only when both checks pass.
     */
    private boolean canSend() {
        if (!FunctionsGlobal.isOnline(getActivity())) {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        } else if (!prefManager.isLoggedIn()) {
            Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }
        return false;
    }

    private void loadDriver() {
        if (canSend()) {
            // The load sends no fields of its own; getParams adds the token and language.
            request(ConstantsUrl.URL_DRIVER_INFO, TAG_LOAD_DRIVER, new HashMap<String, String>());
        }
    }

    private void sendDriver(Map<String, String> values) {
        if (canSend()) {
            request(ConstantsUrl.URL_DRIVER_UPDATE, TAG_UPDATE_DRIVER, values);
        }
    }

    /**
     * Both calls answer the driver; after an update the dashboard is loaded again.
     */
    private void request(String url, final String tag, final Map<String, String> values) {
        // strReq keeps only the latest request, so a later call replaces the reference to an
        // earlier one that may still be in flight.
        strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", tag, ConstantsTag.TAG_LOG_RESPONSE, response));
                try {
                    JSONObject jObj = new JSONObject(response);
                    // A true error flag shows the server's message in a toast and changes nothing
                    // on screen.
                    if (jObj.getBoolean(ConstantsTag.TAG_ERROR)) {
                        String error_msg = jObj.getString(ConstantsTag.TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", tag, ConstantsTag.TAG_LOG_ERROR, error_msg));
                        Toast.makeText(getContext(), error_msg, Toast.LENGTH_SHORT).show();
                    } else if (getActivity() != null) {
                        // Runs only while the fragment is attached, because showDriver needs
                        // getString. An update's answer is not parsed; it only triggers a reload.
                        if (tag.equals(TAG_UPDATE_DRIVER)) {
                            loadDriver();
                        } else {
                            // The account is built as the driver variant from the response's
                            // account object, while types keeps the raw array.
                            account = new Account(jObj.getJSONObject(TAG_ACCOUNT), Account.VARIANT_DRIVER);
                            types = jObj.getJSONArray(TAG_DRIVER_TYPES);
                            showDriver();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format("[%s][%s] %s", tag, ConstantsTag.TAG_LOG_ERROR, error.getMessage()));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Copies values so that adding the token and language leaves the caller's map
                // untouched. These two keys overwrite any keys of the same name in values.
                Map<String, String> params = new HashMap<>(values);
                params.put(ConstantsTag.TAG_TOKEN, prefManager.getUserToken());
                params.put(ConstantsTag.TAG_HL, prefManager.getLanguage());
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, tag);
    }

    private void showDriver() {
        viewHolder.nameText.setText(account.name);
        viewHolder.modelText.setText(String.format(Locale.getDefault(), "%s (%s)", account.driver_model, account.driver_license_plate));
        viewHolder.budgetText.setText(String.format(Locale.getDefault(), getString(R.string.driver_info_budget),
                account.driver_budget_min, account.driver_budget_max));
        // The value is compared against DriverActiveDialog.TAG_ON, and any other value shows as
        // off.
        viewHolder.autoAcceptText.setText(account.driver_auto_accept == DriverActiveDialog.TAG_ON
                ? R.string.driver_info_auto_accept_on : R.string.driver_info_auto_accept_off);
        // A null orders list counts as 0 orders.
        viewHolder.orderButton.setText(String.format(Locale.getDefault(), getString(R.string.driver_info_orders),
                account.orders == null ? 0 : account.orders.size()));
    }

    @Override
    public void onStop() {
        // Cancels the latest request so that its reply does not reach a stopped screen.
        if (strReq != null) strReq.cancel();
        super.onStop();
    }
}
