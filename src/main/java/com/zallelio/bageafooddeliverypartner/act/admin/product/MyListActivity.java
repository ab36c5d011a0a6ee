/*
 * Loads a list component's settings from the backend and only then shows the item form. onCreate
 * prepares PrefManager and calls loadItem. The reply fills the shared Item and calls showForm,
 * which builds the fragment named in the intent. Subclasses override loadItem to fill the item
 * another way and call showForm themselves, and getItem exposes the item to code that holds the
 * activity.
 */
package com.zallelio.bageafooddeliverypartner.act.admin.product;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.act.HostActivity;
import com.zallelio.bageafooddeliverypartner.helper.AppController;
import com.zallelio.bageafooddeliverypartner.helper.Log;
import com.zallelio.bageafooddeliverypartner.helper.PrefManager;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsExtras;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsTag;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsUrl;
import com.zallelio.bageafooddeliverypartner.model.Item;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts a list item form (the fragment named by HostActivity.EXTRA_FRAGMENT) and owns the Item it
 * edits. Here the item is a new item of the component named by EXTRA_SELECTED_COMPONENT_VIEW_ID:
 * the component is loaded from the backend first, so the item carries the component's label mode
 * and premium status as the backend has them, and only then the form is shown.
 */
public class MyListActivity extends AppCompatActivity {

    private static final String TAG = MyListActivity.class.getSimpleName();
    private static final String TAG_VIEW_MY_LIST_COMPONENT = "view_my_list_component";
    private static final String TAG_COMPONENT = "component";
    private static final String TAG_COMPONENT_VIEW_UID = "component_view_uid";
    private static final String TAG_USE_LABEL_FLAG = "use_label_flag";
    private static final String TAG_PREMIUM_FLAG = "premium_flag";

    /**
     * Starts as an empty Item that is filled in place here. A subclass may replace it with another
     * object, so code should fetch it through getItem after showForm rather than keep an earlier
     * reference.
     */
    protected Item item = new Item();
    protected PrefManager prefManager;

    public Item getItem() {
        return item;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host);
        // Must come before loadItem, because the request params here and the subclass's headers
        // both read prefManager.
        prefManager = new PrefManager(this);
        loadItem();
    }

    protected void loadItem() {
        // Set before the request is queued, since getParams reads item.component_view_uid when
        // Volley builds the body.
        item.component_view_uid = getIntent().getStringExtra(ConstantsExtras.EXTRA_SELECTED_COMPONENT_VIEW_ID);
        StringRequest strReq = new StringRequest(Request.Method.POST, ConstantsUrl.URL_APP_VIEW, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_MY_LIST_COMPONENT, ConstantsTag.TAG_LOG_RESPONSE, response));
                try {
                    JSONObject json = new JSONObject(response);
                    // The form is shown only when error is false and a component object is
                    // present. Otherwise the backend's message is toasted and the screen stays
                    // without a form.
                    if (!json.getBoolean(ConstantsTag.TAG_ERROR) && !json.isNull(TAG_COMPONENT)) {
                        JSONObject component = json.getJSONObject(TAG_COMPONENT);
                        // optInt and optBoolean fall back to 0 and false when the keys are
                        // missing, so a component without these values still opens the form.
                        item.use_label_flag = component.optInt(TAG_USE_LABEL_FLAG);
                        item.premium_flag = component.optBoolean(TAG_PREMIUM_FLAG);
                        showForm();
                    } else {
                        Toast.makeText(MyListActivity.this, json.optString(ConstantsTag.TAG_ERROR_MESSAGE), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_MY_LIST_COMPONENT, ConstantsTag.TAG_LOG_ERROR, error.getMessage()));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(ConstantsTag.TAG_TOKEN, prefManager.getUserToken());
                params.put(ConstantsTag.TAG_HL, prefManager.getLanguage());
                params.put(TAG_COMPONENT_VIEW_UID, String.valueOf(item.component_view_uid));
                params.put(ConstantsTag.TAG_APPUID, getString(R.string.app_view_uid));
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_MY_LIST_COMPONENT);
    }

    /**
     * Shows the form once the item is ready.
     */
    protected void showForm() {
        Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                .instantiate(getClassLoader(), getIntent().getStringExtra(HostActivity.EXTRA_FRAGMENT));
        // Every intent extra, including the fragment name and the selected ids, becomes part of
        // the fragment's arguments.
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
    }
}
