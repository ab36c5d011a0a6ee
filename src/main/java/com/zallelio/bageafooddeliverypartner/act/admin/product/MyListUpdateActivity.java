/*
 * Loads a stored list item instead of a new one and sends item actions to the backend. The
 * inherited onCreate calls the overridden loadItem. It fetches the user's whole list, picks the
 * entry whose view_uid matches the intent, replaces the inherited item with it and shows the form.
 * The four public menu methods each post one action name through sendAction, which updates the
 * item or the clipboard from the reply. Every request here sends the headers built by headers(),
 * and failures go through showError.
 */
package com.zallelio.bageafooddeliverypartner.act.admin.product;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.helper.AppController;
import com.zallelio.bageafooddeliverypartner.helper.Log;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsExtras;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsTag;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsUrl;
import com.zallelio.bageafooddeliverypartner.helper.utility.FunctionsGlobal;
import com.zallelio.bageafooddeliverypartner.model.Item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts a list item form on a stored item: the one named by EXTRA_SELECTED_LIST_VIEW_ID, loaded
 * from the backend before the form is shown. Its menu actions (hide or show, pull up, link,
 * duplicate) are done on the item by the backend.
 */
public class MyListUpdateActivity extends MyListActivity {

    private static final String TAG = MyListUpdateActivity.class.getSimpleName();
    private static final String TAG_VIEW_MY_LIST = "view_my_list";
    private static final String TAG_MY_LIST_ACTION = "my_list_action";
    private static final String TAG_STATUS = "status";
    private static final String TAG_LINK = "link";

    /**
     * Each value is used as the last part of the action URL and is compared in sendAction to
     * decide how to handle the reply.
     */
    private static final String ACTION_VISIBILITY = "visibility";
    private static final String ACTION_PULL_UP = "pull-up";
    private static final String ACTION_LINK = "link";
    private static final String ACTION_DUPLICATE = "duplicate";

    @Override
    protected void loadItem() {
        // Final so that the response listener, which runs later, can compare each stored item
        // against it.
        final String viewUid = getIntent().getStringExtra(ConstantsExtras.EXTRA_SELECTED_LIST_VIEW_ID);
        StringRequest strReq = new StringRequest(Request.Method.GET, ConstantsUrl.URL_MY_APP_LIST, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_MY_LIST, ConstantsTag.TAG_LOG_RESPONSE, response));
                try {
                    JSONObject json = new JSONObject(response);
                    // The reply needs both success and a non-null data array before the search
                    // runs. Any other reply falls through to the not-found toast below.
                    if (json.optBoolean(ConstantsTag.TAG_SUCCESS) && !json.isNull(ConstantsTag.TAG_DATA)) {
                        ArrayList<Item> items = Item.fromJsonMyAppList(json.getJSONArray(ConstantsTag.TAG_DATA));
                        for (Item stored : items) {
                            // The first item with an equal view_uid wins. It replaces the
                            // inherited empty item, and the return skips the not-found toast.
                            if (stored.view_uid.equals(viewUid)) {
                                item = stored;
                                showForm();
                                return;
                            }
                        }
                    }
                    Toast.makeText(MyListUpdateActivity.this, R.string.my_list_update_not_found, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return headers();
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_MY_LIST);
    }

    /**
     * Hides a shown item or shows a hidden one; the menu then offers the other way.
     */
    public void getVisibility() {
        sendAction(ACTION_VISIBILITY);
    }

    /**
     * Moves the item to the top of its list.
     */
    public void getPullUp() {
        sendAction(ACTION_PULL_UP);
    }

    /**
     * Copies the item's link to the clipboard.
     */
    public void getLinkView() {
        sendAction(ACTION_LINK);
    }

    /**
     * Stores a copy of the item.
     */
    public void duplicateProduct() {
        sendAction(ACTION_DUPLICATE);
    }

    private void sendAction(final String action) {
        // Checked before any request is built, so when offline the user only gets a toast and the
        // item is unchanged.
        if (!FunctionsGlobal.isOnline(this)) {
            Toast.makeText(this, R.string.no_connection_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // Example: with item.view_uid item-nasi and the pull-up action, the request goes to
        // URL_MY_LIST followed by /item-nasi/pull-up.
        StringRequest strReq = new StringRequest(Request.Method.POST, String.format("%s/%s/%s", ConstantsUrl.URL_MY_LIST, item.view_uid, action),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, String.format("[%s][%s] %s", TAG_MY_LIST_ACTION, ConstantsTag.TAG_LOG_RESPONSE, response));
                        try {
                            JSONObject json = new JSONObject(response);
                            // Only a successful reply changes the item or the clipboard and sets
                            // the result. Either way, the message below is toasted.
                            if (json.optBoolean(ConstantsTag.TAG_SUCCESS)) {
                                JSONObject data = json.getJSONObject(ConstantsTag.TAG_DATA);
                                if (action.equals(ACTION_VISIBILITY)) {
                                    // The status from the reply replaces the local one.
                                    // invalidateOptionsMenu then makes the activity rebuild its
                                    // options menu so it can offer the other visibility choice.
                                    item.status = data.getInt(TAG_STATUS);
                                    invalidateOptionsMenu();
                                } else if (action.equals(ACTION_LINK)) {
                                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                    // The item title becomes the clip's label and the link from
                                    // the reply becomes its text.
                                    clipboard.setPrimaryClip(ClipData.newPlainText(item.title, data.getString(TAG_LINK)));
                                }
                                // the list has changed for the screen that opened this one
                                setResult(RESULT_OK);
                            }
                            // getString throws when the message key is missing, which skips the
                            // toast and ends in the catch below.
                            Toast.makeText(MyListUpdateActivity.this, json.getString(ConstantsTag.TAG_MESSAGE), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return headers();
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, TAG_MY_LIST_ACTION);
    }

    /**
     * Built anew for each request, so a token or language changed in PrefManager is picked up. For
     * example, a token abc gives the Authorization value Bearer abc.
     */
    private Map<String, String> headers() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Authorization", String.format("Bearer %s", prefManager.getBearerToken()));
        headers.put("Accept-Language", prefManager.getLanguage());
        return headers;
    }

    private void showError(VolleyError error) {
        // Volley sets networkResponse only when the server answered; in that case its body is read
        // as JSON for a message to toast.
        NetworkResponse response = error.networkResponse;
        if (response != null && response.data != null) {
            try {
                JSONObject json = new JSONObject(new String(response.data));
                Toast.makeText(this, json.getString(ConstantsTag.TAG_MESSAGE), Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // When there is no server answer, such as on a timeout or with no connection, only the
            // log gets the error.
            Log.e(TAG, String.format("[%s][%s] %s", TAG_MY_LIST_ACTION, ConstantsTag.TAG_LOG_ERROR, error.getMessage()));
        }
    }
}
