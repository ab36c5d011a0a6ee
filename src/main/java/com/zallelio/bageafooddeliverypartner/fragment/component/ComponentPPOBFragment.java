/*
 * Fetches the products of one PPOB component by POST, page by page, and shows them in a vertical
 * list. onCreateView gives the adapter the items list and starts at page 0. Each successful
 * response adds its products to items and refreshes the adapter. While the server reports more
 * pages, it sends another request with the page number from the response. An error flag or a
 * network error stops the chain, and the failure is only logged.
 */
package com.zallelio.bageafooddeliverypartner.fragment.component;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.adapter.app.AppListListAdapter;
import com.zallelio.bageafooddeliverypartner.helper.AppController;
import com.zallelio.bageafooddeliverypartner.helper.Log;
import com.zallelio.bageafooddeliverypartner.helper.PrefManager;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsTag;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsUrl;
import com.zallelio.bageafooddeliverypartner.model.Item;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The products of a PPOB component (argument "component_view_uid"), loaded from the backend and
 * listed as a list component lists its items.
 */
public class ComponentPPOBFragment extends Fragment {
    private static final String TAG = ComponentPPOBFragment.class.getSimpleName();

    private static final String TAG_LOAD_PPOB = "load_ppob";
    private static final String TAG_COMPONENT_VIEW_UID = "component_view_uid";
    private static final String TAG_CURRENT_PAGE = "currentPage";
    private static final String TAG_NUM_PAGE = "numPage";
    private static final String TAG_LISTS = "lists";
    private static final String TAG_LIST = "list";

    /**
     * This list is final and filled in place; it is the one given to the adapter in onCreateView.
     */
    private final ArrayList<Item> items = new ArrayList<>();
    private RecyclerView listView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_list_style_list, container, false);
        listView = view.findViewById(R.id.list);
        listView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The adapter is set before any data exists, so the list is present while pages load.
        listView.setAdapter(new AppListListAdapter(getActivity(), items, 0, null, null, false));
        // Page 0 is sent with the first request.
        loadPPOB(0);
        return view;
    }

    private void loadPPOB(final int currentPage) {
        final PrefManager prefManager = new PrefManager(getActivity());
        // The arguments must carry component_view_uid; it is read again for each page request.
        final String componentViewUid = getArguments().getString(TAG_COMPONENT_VIEW_UID);
        StringRequest strReq = new StringRequest(Request.Method.POST, ConstantsUrl.URL_APP_VIEW_LIST, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_LOAD_PPOB, ConstantsTag.TAG_LOG_RESPONSE, response));
                try {
                    JSONObject jObj = new JSONObject(response);
                    // If the error flag is true, both the list update and the next page request
                    // are skipped.
                    if (!jObj.getBoolean(ConstantsTag.TAG_ERROR)) {
                        JSONObject lists = jObj.getJSONObject(TAG_LISTS);
                        // This page's items go into the shared list before the adapter is told its
                        // data changed.
                        Item.fromJsonAppListView(items, lists.getJSONArray(TAG_LIST));
                        listView.getAdapter().notifyDataSetChanged();
                        // Paging continues while currentPage is below numPage, and the next
                        // request carries the currentPage value the server just reported. For
                        // example, with numPage 3, a reply reporting currentPage 1 sends
                        // currentPage=1 again.
                        if (lists.getInt(TAG_CURRENT_PAGE) < lists.getInt(TAG_NUM_PAGE)) {
                            loadPPOB(lists.getInt(TAG_CURRENT_PAGE));
                        }
                    } else {
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_LOAD_PPOB, ConstantsTag.TAG_LOG_ERROR, jObj.getString(ConstantsTag.TAG_ERROR_MESSAGE)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error ends the paging chain with only a log line.
                Log.e(TAG, String.format("[%s][%s] %s", TAG_LOAD_PPOB, ConstantsTag.TAG_LOG_ERROR, error.getMessage()));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The form parameters are language, component id and page number, built again for
                // each request.
                Map<String, String> params = new HashMap<>();
                params.put(ConstantsTag.TAG_HL, prefManager.getLanguage());
                params.put(TAG_COMPONENT_VIEW_UID, componentViewUid);
                params.put(TAG_CURRENT_PAGE, String.valueOf(currentPage));
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, TAG_LOAD_PPOB);
    }
}
