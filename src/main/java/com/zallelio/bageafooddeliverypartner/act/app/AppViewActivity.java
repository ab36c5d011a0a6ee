/*
 * Builds a tabbed page from the backend. viewApp checks the connection and viewAppOnline posts the
 * app id. The reply fills app and adds one Component and one tab for each entry in the components
 * array. Selecting a tab, whether by the user, by selectComponent or by the first tab being added,
 * makes showComponent replace the container's content with the view componentgenerator builds.
 * Pulling to refresh marks the selected component as not loaded and draws it again.
 */
package com.zallelio.bageafooddeliverypartner.act.app;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.tabs.TabLayout;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.helper.AppController;
import com.zallelio.bageafooddeliverypartner.helper.Log;
import com.zallelio.bageafooddeliverypartner.helper.PrefManager;
import com.zallelio.bageafooddeliverypartner.helper.componentgenerator;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsTag;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsUrl;
import com.zallelio.bageafooddeliverypartner.helper.utility.FunctionsGlobal;
import com.zallelio.bageafooddeliverypartner.model.App;
import com.zallelio.bageafooddeliverypartner.model.Component;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The app page: a tab per component of the app, loaded from the backend; the selected one is drawn
 * by componentgenerator (which loads it first when it is not loaded yet). A swipe reloads it.
 */
public class AppViewActivity extends AppCompatActivity {
    private static final String TAG = AppViewActivity.class.getSimpleName();

    private static final String TAG_VIEW_APP = "view_app";
    private static final String TAG_APP = "app";
    private static final String TAG_COMPONENTS = "components";
    private static final String TAG_VIEW_UID = "view_uid";
    private static final String TAG_NAME = "name";
    private static final String TAG_PREMIUM_FLAG = "premium_flag";

    /**
     * Filled in place by the reply and passed to componentgenerator each time a component is
     * shown.
     */
    private final App app = new App();
    /**
     * Index i of this list matches tab i, because each component is added just before its tab;
     * showComponent and selectComponent rely on that.
     */
    private final ArrayList<Component> components = new ArrayList<>();
    private final WebChromeClient webChromeClient = new WebChromeClient();

    private PrefManager prefManager;
    /**
     * Kept after viewAppOnline so the same request object can be handed to componentgenerator.
     * Tabs are only added from this request's reply, so by the time showComponent runs it is set.
     */
    private StringRequest strReq;
    private TabLayout tabLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FrameLayout componentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_view);
        prefManager = new PrefManager(this);
        tabLayout = findViewById(R.id.component_tabs);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        componentLayout = findViewById(R.id.component_container);

        // Registered before viewApp so that it also catches the automatic selection of the first
        // tab added.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showComponent(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // Tapping the tab already shown does nothing; only a swipe redraws it.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                int position = tabLayout.getSelectedTabPosition();
                // getSelectedTabPosition is -1 while no tabs exist, for example when the page
                // failed to load, so a swipe then does nothing.
                if (position >= 0) {
                    // Clearing isLoaded makes componentgenerator load the component again instead
                    // of reusing what it already has.
                    components.get(position).isLoaded = false;
                    showComponent(position);
                }
                // The spinner is stopped at once here, although the refresh layout is also passed
                // on to componentgenerator.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        viewApp();
    }

    private void showComponent(int position) {
        // The previous component's view is dropped first, so the container holds only the selected
        // one.
        componentLayout.removeAllViews();
        componentLayout.addView(componentgenerator.generateView(this, componentLayout, components.get(position), 0, app, strReq, swipeRefreshLayout));
    }

    /**
     * Returns the one client created with the activity, so every caller shares the same instance.
     */
    public WebChromeClient getWebChromeClient() {
        return webChromeClient;
    }

    /**
     * Shows the component with this view uid, when the page has it.
     */
    public void selectComponent(String componentViewUid) {
        // Every index is checked. If several components share the uid, the last one ends up
        // selected, and an unknown uid changes nothing.
        for (int i = 0; i < components.size(); i++) {
            if (components.get(i).view_uid.equals(componentViewUid)) {
                // Selecting fires onTabSelected, which draws the component.
                tabLayout.getTabAt(i).select();
            }
        }
    }

    private void viewApp() {
        if (FunctionsGlobal.isOnline(this)) {
            viewAppOnline();
        } else {
            Toast.makeText(this, R.string.no_connection_error, Toast.LENGTH_LONG).show();
        }
    }

    private void viewAppOnline() {
        strReq = new StringRequest(Request.Method.POST, ConstantsUrl.URL_APP_VIEW_COMPONENTS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_APP, ConstantsTag.TAG_LOG_RESPONSE, response));
                try {
                    JSONObject jObj = new JSONObject(response);
                    // getBoolean throws when the error key is missing, so such a reply ends in the
                    // catch and the page stays empty.
                    if (!jObj.getBoolean(ConstantsTag.TAG_ERROR)) {
                        JSONObject appJson = jObj.getJSONObject(TAG_APP);
                        app.view_uid = appJson.getString(TAG_VIEW_UID);
                        app.premium_flag = appJson.optBoolean(TAG_PREMIUM_FLAG);
                        JSONArray componentArray = jObj.getJSONArray(TAG_COMPONENTS);
                        for (int i = 0; i < componentArray.length(); i++) {
                            Component component = new Component();
                            component.view_uid = componentArray.getJSONObject(i).getString(TAG_VIEW_UID);
                            component.name = componentArray.getJSONObject(i).getString(TAG_NAME);
                            // Adding to components must come before addTab. The first tab added is
                            // selected at once, and onTabSelected reads components at that index.
                            components.add(component);
                            tabLayout.addTab(tabLayout.newTab().setText(component.name));
                        }
                    } else {
                        String errorMsg = jObj.getString(ConstantsTag.TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_APP, ConstantsTag.TAG_LOG_ERROR, errorMsg));
                        Toast.makeText(AppViewActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_APP, ConstantsTag.TAG_LOG_ERROR, error.getMessage()));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(ConstantsTag.TAG_HL, prefManager.getLanguage());
                params.put(ConstantsTag.TAG_TOKEN, prefManager.getUserToken());
                params.put(ConstantsTag.TAG_APPUID, getString(R.string.app_view_uid));
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_APP);
    }
}
