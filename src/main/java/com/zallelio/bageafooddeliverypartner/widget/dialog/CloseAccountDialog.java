/*
 * Bottom sheet that asks for a reason and posts it to close the account. A reason that is empty or
 * shorter than five characters is rejected locally with a toast. On a success response the closed
 * state is stored in PrefManager, the owning form fragment is refreshed if one was set, and the
 * sheet is dismissed. The context kept from onAttach is used for styling and for the toasts raised
 * in the request callbacks. onDestroyView cancels the pending request.
 */
package com.zallelio.bageafooddeliverypartner.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.fragment.account.AccountProfileFormFragment;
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

public class CloseAccountDialog extends BottomSheetDialogFragment {
    private static final String TAG = CloseAccountDialog.class.getSimpleName();

    private PrefManager prefManager;
    private ViewHolder viewHolder;
    /**
     * Only the latest close request is kept; this is the one onDestroyView cancels.
     */
    private StringRequest strReq;

    private static final String TAG_CLOSE_ACCOUNT = "close_account";
    private static final String TAG_REASON = "reason";

    private AccountProfileFormFragment fragment;

    /**
     * Set in onAttach, which runs before onCreate and onCreateView, so it is non-null by the time
     * init styles the button.
     */
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, so it exists before any click can reach closeAccount.
        prefManager = new PrefManager(getContext());
    }

    /**
     * Set before showing, so a successful close can call fragment.refreshButton. A dialog recreated
     * by the system has no fragment and skips that call.
     */
    public void setFragment(AccountProfileFormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_close_account, container, false);
        // The holder is also stored as the root view's tag, but no code here reads it back.
        view.setTag(viewHolder = new ViewHolder(view));
        init();
        return view;
    }

    private void init() {
        CustomColor.changeBackgroundColorCustomCircle(mContext, viewHolder.continueButton, 15);

        viewHolder.closeButton.setOnClickListener(view -> dismiss());

        viewHolder.continueButton.setOnClickListener(view -> {
            // Length counts raw characters with no trimming, so "abcd" gets the minimum-length
            // toast while "abcde", or five spaces, goes on to send the request.
            if (viewHolder.reasonText.length() == 0) {
                Toast.makeText(mContext, R.string.dialog_close_account_reason_empty, Toast.LENGTH_SHORT).show();
            } else if (viewHolder.reasonText.length() < 5) {
                Toast.makeText(mContext, R.string.dialog_close_account_reason_min, Toast.LENGTH_SHORT).show();
            } else {
                closeAccount();
            }
        });
    }

    private void closeAccount() {
        // Checks connectivity and then login; if either fails it only shows a toast and sends
        // nothing.
        if (FunctionsGlobal.isOnline(getActivity())) {
            if (prefManager.isLoggedIn()) closeAccountOnline();
            else Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void closeAccountOnline() {
        strReq = new StringRequest(Request.Method.POST, ConstantsUrl.URL_CLOSE_ACCOUNT, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_CLOSE_ACCOUNT, ConstantsTag.TAG_LOG_RESPONSE, response));
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.getBoolean(ConstantsTag.TAG_SUCCESS);

                    // Only a success response is acted on; a false success value produces no
                    // message here.
                    if (success) {
                        String successMessage = jsonObject.getString(ConstantsTag.TAG_MESSAGE);

                        // The closed flag is stored first, then the fragment is refreshed, the
                        // message is shown and the dialog is dismissed.
                        prefManager.setCloseAccount(1);

                        if (fragment != null) fragment.refreshButton();
                        Toast.makeText(mContext, successMessage, Toast.LENGTH_SHORT).show();
                        dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },
        new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only an error response with a JSON body containing a message is shown to the
                // user; other failures leave the dialog open with no feedback.
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    if (networkResponse.data != null) {
                        String errorResponse = new String(networkResponse.data);
                        Log.i(TAG, errorResponse);
                        try {
                            JSONObject jsonError = new JSONObject(errorResponse);
                            if (!jsonError.isNull(ConstantsTag.TAG_MESSAGE)) {
                                String errorMessage = jsonError.getString(ConstantsTag.TAG_MESSAGE);
                                Log.e(TAG, String.format("[%s][%s] %s", TAG_CLOSE_ACCOUNT, ConstantsTag.TAG_LOG_ERROR, errorMessage));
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

            // The reason is read from the field when Volley builds the body, not at the moment of
            // the tap, and is sent form-encoded under the key reason.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(TAG_REASON, viewHolder.reasonText.getText().toString());
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, TAG_CLOSE_ACCOUNT);
    }

    @Override
    public void onDestroyView() {
        // Cancelling prevents a late success from calling dismiss or refreshButton on a dialog
        // whose view is gone.
        if (strReq != null) strReq.cancel();
        super.onDestroyView();
    }

    /**
     * Keeps the host context for toasts and styling.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    /**
     * Holds the reason field and the two buttons from dialog_close_account.
     */
    public static class ViewHolder {
        public final CustomFontEditText reasonText;
        public final Button continueButton;
        public final ImageView closeButton;

        public ViewHolder(View view) {
            reasonText = view.findViewById(R.id.reason_text);
            continueButton = view.findViewById(R.id.continue_button);
            closeButton = view.findViewById(R.id.close_button);
        }
    }
}
