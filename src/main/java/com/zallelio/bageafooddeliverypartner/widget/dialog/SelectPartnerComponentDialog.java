/*
 * Shows the partner's components by name in a bottom sheet and, when one is tapped in mode 0,
 * posts its view_uid with the typed sub menu title to the partner sub menu endpoint through the
 * shared Volley queue. init has to run before the sheet is shown, since onCreateView reads the
 * list it stores. The server's message is shown as a toast either way; on success the sheet closes
 * and the fragment that opened it reloads its sub menus. In other modes the sheet only lists the
 * components.
 */
package com.zallelio.bageafooddeliverypartner.widget.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.fragment.partner.PartnerInfoProductFragment;
import com.zallelio.bageafooddeliverypartner.helper.AppController;
import com.zallelio.bageafooddeliverypartner.helper.Log;
import com.zallelio.bageafooddeliverypartner.helper.PrefManager;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsTag;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsUrl;
import com.zallelio.bageafooddeliverypartner.model.Component;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Bottom sheet listing the partner's components. In create mode (0), choosing one creates a sub
 * menu with the typed title in that component, and the fragment loads its sub menus again.
 */
public class SelectPartnerComponentDialog extends BottomSheetDialogFragment {
    private static final String TAG = SelectPartnerComponentDialog.class.getSimpleName();

    /**
     * Names this request both in the log line and as its tag in the app's request queue.
     */
    private static final String TAG_CREATE_SUB_MENU = "create_sub_menu";

    private PartnerInfoProductFragment fragment;
    private ArrayList<Component> components;
    private int mode;
    /**
     * Kept so getParams can read the title when the request is built, not when the sheet opens.
     */
    private EditText titleView;

    /**
     * Package-private and has to be called before the sheet is shown; without it components is
     * null when onCreateView builds the list.
     */
    void init(PartnerInfoProductFragment fragment, ArrayList<Component> components, int mode) {
        this.fragment = fragment;
        this.components = components;
        this.mode = mode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_select_partner_component, container, false);
        titleView = view.findViewById(R.id.sub_menu_title);
        ListView listComponent = view.findViewById(R.id.list_component);

        // List positions match indexes in components, which the click handler relies on to find
        // the tapped component's view_uid.
        ArrayList<String> names = new ArrayList<>();
        for (Component component : components) names.add(component.name);
        listComponent.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
        listComponent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (mode == 0) createSubMenu(components.get(position).view_uid);
            }
        });
        return view;
    }

    private void createSubMenu(final String component_view_uid) {
        final PrefManager prefManager = new PrefManager(getContext());
        StringRequest strReq = new StringRequest(Request.Method.POST, ConstantsUrl.URL_PARTNER_SUB_MENU, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_CREATE_SUB_MENU, ConstantsTag.TAG_LOG_RESPONSE, response));
                try {
                    // A reply without message or success makes getString or getBoolean throw, so
                    // it is only printed and the sheet stays open; the toast comes before the
                    // success check, so a refusal shows the server's text too.
                    JSONObject jsonObject = new JSONObject(response);
                    Toast.makeText(getContext(), jsonObject.getString(ConstantsTag.TAG_MESSAGE), Toast.LENGTH_SHORT).show();
                    if (jsonObject.getBoolean(ConstantsTag.TAG_SUCCESS)) {
                        // On success the sheet closes and the fragment fetches its sub menus
                        // again, so the new one shows in its list.
                        dismiss();
                        fragment.viewListSubMenu();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse extractError = error.networkResponse;
                // Only errors with a response body get a toast, and only if that body is JSON with
                // a message; timeouts and connection failures have no networkResponse and stay
                // silent.
                if (extractError != null && extractError.data != null) {
                    try {
                        Toast.makeText(getContext(), new JSONObject(new String(extractError.data)).getString(ConstantsTag.TAG_MESSAGE), Toast.LENGTH_LONG).show();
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
                // The request carries the stored bearer token and the language from PrefManager.
                headers.put("Authorization", String.format("Bearer %s", prefManager.getBearerToken()));
                headers.put("Accept-Language", prefManager.getLanguage());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("component_view_uid", component_view_uid);
                // Read here, when Volley builds the body, so the title typed before tapping a
                // component is sent; an empty field sends an empty title.
                params.put("title", titleView.getText().toString());
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, TAG_CREATE_SUB_MENU);
    }
}
