/*
 * Loads and shows one partner's name and suspension state for an admin. The data comes from a GET
 * to the partner detail endpoint, with the partner id taken from the fragment arguments.
 * onCreateView wires the suspend button and starts the load at once. A successful response fills
 * the suspension fields and sets isLoaded, which the button checks before it opens
 * PartnerSuspendDialog with those fields. clearData and loadAdminPartnerDetail are public, so the
 * dialog, which is handed this fragment, can wipe and reload the screen; a load only starts when
 * the device is online and a user is logged in.
 */
package com.zallelio.bageafooddeliverypartner.fragment.admin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.NetworkResponse;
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
import com.zallelio.bageafooddeliverypartner.widget.dialog.PartnerSuspendDialog;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An admin's view of one partner (the extra EXTRA_SELECTED_USER_ID): name and suspension, which
 * PartnerSuspendDialog sets or lifts.
 */
public class AdminInfoUsersPartnerFragment extends Fragment {

    private static final String TAG = AdminInfoUsersPartnerFragment.class.getSimpleName();
    private static final String TAG_LOAD_PARTNER = "load_admin_partner";
    /**
     * These keys serve both as the query parameter name and as the field names of the partner
     * object inside the response's data.
     */
    private static final String TAG_USER_VUID = "user_vuid", TAG_NAME = "name",
            TAG_PARTNER_SUSPEND_DATE = "partner_suspend_date",
            TAG_PARTNER_SUSPEND_REASON = "partner_suspend_reason";

    /**
     * True once the partner's detail is shown.
     */
    public boolean isLoaded = false;

    private ViewHolder viewHolder;
    private PrefManager prefManager;
    private StringRequest strReq;
    /**
     * Raw suspension values from the last successful response; null means the field was JSON null,
     * which the screen shows as not suspended. They are handed to the suspend dialog as they
     * stand.
     */
    private String user_vuid, partner_suspend_date, partner_suspend_reason;

    public static class ViewHolder {
        public final TextView nameText, suspendDateText, suspendReasonText;
        public final Button suspendButton;

        public ViewHolder(View view) {
            nameText = view.findViewById(R.id.partner_name);
            suspendDateText = view.findViewById(R.id.partner_suspend_date);
            suspendReasonText = view.findViewById(R.id.partner_suspend_reason);
            suspendButton = view.findViewById(R.id.partner_suspend_button);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_admin_info_users_partner, container, false);
        viewHolder = new ViewHolder(view);
        prefManager = new PrefManager(getContext());
        // Without arguments, user_vuid stays null.
        if (getArguments() != null) {
            user_vuid = getArguments().getString(ConstantsExtras.EXTRA_SELECTED_USER_ID);
        }
        viewHolder.suspendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until a detail response has succeeded, so the dialog gets the
                // loaded suspension values and not the nulls left by clearData.
                if (isLoaded) {
                    PartnerSuspendDialog dialog = new PartnerSuspendDialog();
                    // The dialog receives the partner id, the shared PrefManager, the last request
                    // object and the current suspension values, plus this fragment to report back
                    // to.
                    dialog.init(R.layout.dialog_partner_suspend, user_vuid, prefManager, strReq,
                            partner_suspend_date, partner_suspend_reason, AdminInfoUsersPartnerFragment.this);
                    dialog.show(getParentFragmentManager(), ConstantsTag.TAG_PARTNER_SUSPEND);
                }
            }
        });
        // This is the first load; until its response arrives, the suspend button stays inert.
        loadAdminPartnerDetail();
        return view;
    }

    /**
     * Resets the screen to its unloaded state. The button is disabled again until the next
     * successful load, and the cached suspension values are dropped so that a stale date cannot
     * reach a new dialog.
     */
    public void clearData() {
        isLoaded = false;
        partner_suspend_date = null;
        partner_suspend_reason = null;
        viewHolder.nameText.setText("");
        viewHolder.suspendDateText.setText("");
        viewHolder.suspendReasonText.setText("");
    }

    public void loadAdminPartnerDetail() {
        // Connectivity is checked before login. Each failure shows its own toast, and no request
        // is made.
        if (FunctionsGlobal.isOnline(getActivity())) {
            if (prefManager.isLoggedIn()) {
                loadAdminPartnerDetailOnline();
            } else {
                Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void loadAdminPartnerDetailOnline() {
        // A GET to the detail URL with user_vuid as the only query parameter, for example
        // URL?user_vuid=abc.
        strReq = new StringRequest(Request.Method.GET,
                String.format("%s?%s=%s", ConstantsUrl.URL_ADMIN_PARTNER_DETAIL, TAG_USER_VUID, user_vuid),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, String.format("[%s][%s] %s", TAG_LOAD_PARTNER, ConstantsTag.TAG_LOG_RESPONSE, response));
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // The getActivity check skips every view update once the fragment is
                            // detached, because getString needs an attached context. If the
                            // success flag is false, the screen stays unchanged and isLoaded stays
                            // false.
                            if (jObj.getBoolean(ConstantsTag.TAG_SUCCESS) && getActivity() != null) {
                                JSONObject partner = jObj.getJSONObject(ConstantsTag.TAG_DATA);
                                // isNull is tested first because getString would return a JSON
                                // null as text; this way it becomes a Java null instead.
                                partner_suspend_date = partner.isNull(TAG_PARTNER_SUSPEND_DATE) ? null : partner.getString(TAG_PARTNER_SUSPEND_DATE);
                                partner_suspend_reason = partner.isNull(TAG_PARTNER_SUSPEND_REASON) ? null : partner.getString(TAG_PARTNER_SUSPEND_REASON);
                                viewHolder.nameText.setText(partner.optString(TAG_NAME));
                                // A null date shows the not-suspended text. Otherwise the date
                                // fills the placeholder of the suspended format string.
                                viewHolder.suspendDateText.setText(partner_suspend_date == null ? getString(R.string.admin_partner_not_suspended)
                                        : String.format(Locale.getDefault(), getString(R.string.admin_partner_suspended), partner_suspend_date));
                                viewHolder.suspendReasonText.setText(partner_suspend_reason);
                                // Set last, after every field is filled, so the button never opens
                                // the dialog with half-loaded values.
                                isLoaded = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                // Only error responses whose body is JSON with a message are reported to the user.
                // Other failures, such as a missing body or no message key, show nothing.
                if (networkResponse != null && networkResponse.data != null) {
                    try {
                        JSONObject jObj = new JSONObject(new String(networkResponse.data));
                        if (!jObj.isNull(ConstantsTag.TAG_MESSAGE)) {
                            String error_msg = jObj.getString(ConstantsTag.TAG_MESSAGE);
                            Log.e(TAG, String.format("[%s][%s] %s", TAG_LOAD_PARTNER, ConstantsTag.TAG_LOG_ERROR, error_msg));
                            Toast.makeText(getContext(), error_msg, Toast.LENGTH_LONG).show();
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
                // read at that moment.
                headers.put("Authorization", String.format("Bearer %s", prefManager.getBearerToken()));
                headers.put("Accept-Language", prefManager.getLanguage());
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, TAG_LOAD_PARTNER);
    }
}
