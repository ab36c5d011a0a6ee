/*
 * Shows a searchable list of items in a dialog, filtered by title, and gives each adapter a
 * caller-supplied TextView and the dialog itself. The caller must call init before showing, and
 * valueText must be set or onCreateView dismisses the dialog. On first view creation the dialog
 * checks connectivity and login, then fetches all items once with an authenticated Volley GET and
 * caches them in items. That success and every query change go through loadReportDetail, which
 * builds a new SelectMyListAdapter from the whole list or a filtered copy. strReq keeps the fetch
 * so that onDestroyView can cancel it.
 */
package com.zallelio.bageafooddeliverypartner.widget.dialog;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.adapter.admin.product.SelectMyListAdapter;
import com.zallelio.bageafooddeliverypartner.helper.AppController;
import com.zallelio.bageafooddeliverypartner.helper.Log;
import com.zallelio.bageafooddeliverypartner.helper.PrefManager;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsTag;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsUrl;
import com.zallelio.bageafooddeliverypartner.helper.utility.FunctionsGlobal;
import com.zallelio.bageafooddeliverypartner.model.Item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectMyListDialog extends DialogFragment {

    private static final String TAG = SelectMyListDialog.class.getSimpleName();
    private static final String TAG_LOAD_MY_LIST_ALL = "load_my_list_all";

    /**
     * Set in onCreateView and read by each redraw.
     */
    private ListView productList;
    private PrefManager prefManager;
    /**
     * Latest search text, null until the user types.
     */
    private String query;
    /**
     * Cache of every item; null until a successful fetch with non-null data, after which view
     * creation no longer fetches.
     */
    private ArrayList<Item> items;
    /**
     * Supplied only by init and passed unchanged to each adapter; its null check at the top of
     * onCreateView gates the whole dialog.
     */
    private TextView valueText;
    private StringRequest strReq;

    /**
     * Values set here live only in fields, so they must be set on this instance before show.
     */
    public void init(PrefManager prefManager, TextView valueText){
        this.prefManager = prefManager;
        this.valueText = valueText;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A dialog that the system recreates has lost the field it writes to, so it closes.
        if (valueText == null) {
            dismiss();
            // onCreateView may return null, so nothing is inflated or wired up for a dialog that
            // is already closing.
            return null;
        }
        View rootView = inflater.inflate(R.layout.dialog_select_my_list, container);

        // requestFeature must run before the dialog's content is set, which has not happened yet
        // here.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        SearchView inputSearch = rootView.findViewById(R.id.search_view);
        productList = rootView.findViewById(R.id.product_list);

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        // Uses the host activity's component name to find its searchable configuration.
        inputSearch.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        inputSearch.setFocusable(false);
        // The field stays expanded but takes no focus when the dialog opens.
        inputSearch.setIconifiedByDefault(false);
        inputSearch.clearFocus();

        inputSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView; filtering already runs on each
                // change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every change, including an empty string, redraws from the cache.
                query = newText;
                loadReportDetail();
                return false;
            }
        });

        // Fetches only while the cache is empty; after that, typing redraws from the cache.
        if (items == null) loadReportItemAll();

        return rootView;
    }

    private void loadReportItemAll(){
        // Offline or logged out, the dialog shows a toast and sends no request, and items stays
        // null.
        if(FunctionsGlobal.isOnline(getActivity())){
            if(prefManager.isLoggedIn()){
                loadReportItemAllOnline();
            }else{
                Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void loadReportItemAllOnline(){
        // onDestroyView cancels this request, so its callbacks never run after the view is gone.
        strReq = new StringRequest(Request.Method.GET,
                ConstantsUrl.URL_MY_APP_LIST,
                new com.android.volley.Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, String.format("[%s][%s] %s",
                                TAG_LOAD_MY_LIST_ALL, ConstantsTag.TAG_LOG_RESPONSE, response));

                        try {
                            JSONObject jObj = new JSONObject(response);
                            // A missing or null success key counts as failure rather than
                            // throwing.
                            boolean success = !jObj.isNull(ConstantsTag.TAG_SUCCESS) && jObj.getBoolean(ConstantsTag.TAG_SUCCESS);

                            if(success) {
                                if (!jObj.isNull(ConstantsTag.TAG_DATA)) {
                                    // Replaces the cache as a whole and redraws it with whatever
                                    // query has been typed meanwhile.
                                    items = Item.fromJsonMyAppList(jObj.getJSONArray(ConstantsTag.TAG_DATA));

                                    loadReportDetail();
                                }
                            }else{
                                // The error text is only logged. If the error-message key is
                                // missing, getString throws and the catch swallows it.
                                String errorMsg = jObj.getString(ConstantsTag.TAG_ERROR_MESSAGE);
                                Log.e(TAG, String.format("[%s][%s] %s",
                                        TAG_LOAD_MY_LIST_ALL, ConstantsTag.TAG_LOG_ERROR, errorMsg));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // networkResponse is null when there was no HTTP reply, and then nothing is
                // logged.
                NetworkResponse response = error.networkResponse;
                if (response != null && response.data != null) {
                    String json = new String(response.data);
                    Log.i(TAG, json);
                }
            }
        }){

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                // Built each time Volley asks for headers, so the token and language are current
                // at send time.
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Authorization", String.format("Bearer %s", prefManager.getBearerToken()));
                params.put("Accept-Language", prefManager.getLanguage());
                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, TAG_LOAD_MY_LIST_ALL);
    }

    /**
     * Does nothing while items is null; otherwise it sets a new adapter each time.
     */
    private void loadReportDetail() {
        ArrayList<Item> filterItem;
        filterItem = items;
        // A null or empty query hands the cache itself to the adapter.
        if (items != null && query != null && query.length() > 0){
            filterItem = searchItem(items);
        }

        if (filterItem != null){
            // set adapter
            SelectMyListAdapter adapter = new SelectMyListAdapter(getActivity(),
                    R.layout.list_select_my_app_list, filterItem, valueText, this);
            productList.setAdapter(adapter);
        }
    }

    /**
     * Filters items by title against the current query.
     * @param items Items data
     */
    private ArrayList<Item> searchItem(ArrayList<Item> items){
        // A new list, so filtering leaves the cache unchanged.
        ArrayList<Item> filterItems = new ArrayList<>();

        for(Item item: items){
            // A case-insensitive substring match on title, lowercased with the default locale.
            // Query "TEA" keeps an item titled "Green tea".
            if (item.title != null && item.title.toLowerCase().contains(query.toLowerCase())){
                filterItems.add(item);
            }
        }

        return filterItems;
    }

    @Override
    public void onDestroyView() {
        // A request that has already finished is cancelled here too, which has no effect once its
        // callbacks have run.
        if (strReq != null) strReq.cancel();
        super.onDestroyView();
    }
}
