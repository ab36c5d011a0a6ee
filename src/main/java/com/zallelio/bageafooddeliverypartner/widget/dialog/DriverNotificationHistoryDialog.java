/*
 * A dialog that fetches the driver notification log for one order from the server and lists it.
 * Call init with a PrefManager and the order unique id before the view is created. onCreateView
 * checks connectivity and login, then posts the request through the shared Volley queue. The
 * response callback parses the logs and fills the list. Errors reported by the server and network
 * errors are only logged, and the list stays empty.
 */
package com.zallelio.bageafooddeliverypartner.widget.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.adapter.ordersell.DriverNotificationHistoryAdapter;
import com.zallelio.bageafooddeliverypartner.helper.AppController;
import com.zallelio.bageafooddeliverypartner.helper.Log;
import com.zallelio.bageafooddeliverypartner.helper.PrefManager;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsTag;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsUrl;
import com.zallelio.bageafooddeliverypartner.helper.utility.FunctionsGlobal;
import com.zallelio.bageafooddeliverypartner.model.DriverNotificationLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriverNotificationHistoryDialog extends DialogFragment {

    private static final String TAG = "DriverNotificationHistoryDialog";

    /**
     * Tags the request in the app queue and prefixes each log line for this call.
     */
    private static final String TAG_LOAD_DRIVER_NOTIFICATION = "load_driver_notification";

    private static final String TAG_UNIQUE_ID = "unique_id";
    private static final String TAG_LOGS = "logs";

    /**
     * Whatever request init passes in is replaced by a new one when loading starts.
     */
    private StringRequest strReq;
    private PrefManager prefManager;

    private String supplier_view_uid;
    private String order_unique_id;

    private ArrayList<DriverNotificationLog> driverNotificationLogs;

    private ListView notificationList;

    public void init(StringRequest strReq, PrefManager prefManager, String supplier_view_uid, String order_unique_id) {
        this.strReq = strReq;
        this.prefManager = prefManager;
        this.supplier_view_uid = supplier_view_uid;
        this.order_unique_id = order_unique_id;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_driver_notification_history, container);
        // The no-title feature must be requested before the dialog's content is shown, which
        // onCreateView comes before.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        notificationList = view.findViewById(R.id.notification_history_list);

        loadDriverNotificationHistory();
        return view;
    }

    /**
     * When offline or logged out, the toast is the only feedback and no request is sent.
     */
    private void loadDriverNotificationHistory() {
        if (FunctionsGlobal.isOnline(getActivity())) {
            if(prefManager.isLoggedIn()) {
                loadDriverNotificationHistoryOnline();
            } else {
                Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void loadDriverNotificationHistoryOnline() {

        // A POST that sends the token, the language and the order unique id as form parameters.
        strReq = new StringRequest(Request.Method.POST, ConstantsUrl.URL_ORDER_SELL_GET_DRIVER_NOTIFICATION, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_LOAD_DRIVER_NOTIFICATION, ConstantsTag.TAG_LOG_RESPONSE, response));
                try {
                    JSONObject jObj = new JSONObject(response);
                    // If "error" is false and "logs" is non-null, the logs are parsed and shown.
                    // If "error" is true, the message is logged. Missing keys throw JSONException,
                    // which is printed, and the list is left as it is.
                    if (!jObj.getBoolean(ConstantsTag.TAG_ERROR)) {
                        if (!jObj.isNull(TAG_LOGS)) {
                            JSONArray logs = jObj.getJSONArray(TAG_LOGS);
                            driverNotificationLogs = DriverNotificationLog.fromJsonDriverNotificationDialog(logs);
                            loadLogDetail();
                        }
                    } else {
                        String error_msg = jObj.getString(ConstantsTag.TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_LOAD_DRIVER_NOTIFICATION, ConstantsTag.TAG_LOG_ERROR, error_msg));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format("[%s][%s] %s", TAG_LOAD_DRIVER_NOTIFICATION, ConstantsTag.TAG_LOG_ERROR, error.getMessage()));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(ConstantsTag.TAG_TOKEN, prefManager.getUserToken());
                params.put(ConstantsTag.TAG_HL, prefManager.getLanguage());
                params.put(TAG_UNIQUE_ID, order_unique_id);
                return params;
            }
        };
        // Queued under the load tag, so it can be found in the shared queue by that tag.
        AppController.getInstance().addToRequestQueue(strReq, TAG_LOAD_DRIVER_NOTIFICATION);
    }

    /**
     * The callback can arrive after the dialog has closed. The adapter is set only when the list
     * is non-empty and the fragment still has an activity.
     */
    private void loadLogDetail() {
        if (driverNotificationLogs != null) {
            if ((driverNotificationLogs.size() > 0) && getActivity() != null) {
                notificationList.setAdapter(new DriverNotificationHistoryAdapter(getActivity(), R.layout.list_driver_notification_history, driverNotificationLogs));
            }
        }
    }
}
