/*
 * Shows a searchable list of forms in a dialog and gives each list adapter a caller-supplied
 * TextView along with the dialog itself. init must supply the PrefManager and that TextView before
 * the view is created; they are kept only in fields. On first view creation the dialog checks
 * connectivity and login, then fetches all forms once with an authenticated Volley GET and caches
 * them in items. A successful fetch and every query change both go through loadReportDetail, which
 * builds a new SelectMyFormAdapter from the whole list or a copy filtered by name. onStop cancels
 * the pending fetch.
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
import com.zallelio.bageafooddeliverypartner.adapter.admin.product.SelectMyFormAdapter;
import com.zallelio.bageafooddeliverypartner.helper.AppController;
import com.zallelio.bageafooddeliverypartner.helper.Log;
import com.zallelio.bageafooddeliverypartner.helper.PrefManager;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsTag;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsUrl;
import com.zallelio.bageafooddeliverypartner.helper.utility.FunctionsGlobal;
import com.zallelio.bageafooddeliverypartner.model.Form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectMyFormDialog extends DialogFragment {

    private static final String TAG = SelectMyFormDialog.class.getSimpleName();
    private static final String TAG_LOAD_MY_FORM_ALL = "load_my_form_all";

    /**
     * Holds the latest fetch so that onStop can cancel it; it is null when no fetch has started.
     */
    private StringRequest strReq;
    private ListView productForm;
    private PrefManager prefManager;
    /**
     * Latest search text, null until the user types.
     */
    private String query;
    /**
     * Cache of all forms; null until a successful fetch with non-null data. Once it is filled,
     * later view creations skip the network.
     */
    private ArrayList<Form> items;
    /**
     * View supplied by the caller through init and passed unchanged to every adapter.
     */
    private TextView valueText;

    public void init(PrefManager prefManager, TextView valueText){
        this.prefManager = prefManager;
        this.valueText = valueText;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing a container makes inflate attach the view to it. For a DialogFragment shown as a
        // dialog the container is null, so the view is only returned.
        View rootView = inflater.inflate(R.layout.dialog_select_my_form, container);

        // requestFeature must run before the dialog's content is set, which has not happened yet
        // in onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        SearchView inputSearch = rootView.findViewById(R.id.search_view);
        productForm = rootView.findViewById(R.id.product_form);

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        // Uses the host activity's component name to look up its searchable configuration.
        inputSearch.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        inputSearch.setFocusable(false);
        // The field is shown expanded but without focus when the dialog opens.
        inputSearch.setIconifiedByDefault(false);
        inputSearch.clearFocus();

        inputSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView; filtering already follows each
                // keystroke.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each change, including clearing the text, rebuilds the adapter from the cache.
                query = newText;
                loadReportDetail();
                return false;
            }
        });

        // Fetches only while the cache is empty; once filled, a new view relies on the query
        // listener to redraw.
        if (items == null) loadReportItemAll();

        return rootView;
    }

    private void loadReportItemAll(){
        // Offline or logged out, the dialog shows a toast and makes no request, so items stays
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
        // Requests the whole form list with no parameters; all filtering happens locally in
        // searchItem.
        strReq = new StringRequest(Request.Method.GET,
                ConstantsUrl.URL_MY_APP_FORM_ADMIN,
                new com.android.volley.Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, String.format("[%s][%s] %s",
                                TAG_LOAD_MY_FORM_ALL, ConstantsTag.TAG_LOG_RESPONSE, response));

                        try {
                            JSONObject jObj = new JSONObject(response);
                            // A missing or null success key counts as failure instead of throwing.
                            boolean success = !jObj.isNull(ConstantsTag.TAG_SUCCESS) && jObj.getBoolean(ConstantsTag.TAG_SUCCESS);

                            if(success) {
                                if (!jObj.isNull(ConstantsTag.TAG_DATA)) {
                                    items = Form.fromJsonMyAppForm(jObj.getJSONArray(ConstantsTag.TAG_DATA));

                                    loadReportDetail();
                                }
                            }else{
                                // The failure text is read from the error-message key and only
                                // logged. If that key is missing, getString throws and the catch
                                // swallows it.
                                String errorMsg = jObj.getString(ConstantsTag.TAG_ERROR_MESSAGE);
                                Log.e(TAG, String.format("[%s][%s] %s",
                                        TAG_LOAD_MY_FORM_ALL, ConstantsTag.TAG_LOG_ERROR, errorMsg));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Only an HTTP body, if there is one, is logged; the user sees nothing.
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
                // Built each time Volley asks for headers, so the token and language are read at
                // send time.
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Authorization", String.format("Bearer %s", prefManager.getBearerToken()));
                params.put("Accept-Language", prefManager.getLanguage());
                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, TAG_LOAD_MY_FORM_ALL);
    }

    /**
     * While items is null this does nothing; otherwise it replaces the adapter with a new one.
     */
    private void loadReportDetail() {
        ArrayList<Form> filterItem;
        filterItem = items;
        // A null or empty query passes the cache itself to the adapter.
        if (items != null && query != null && query.length() > 0){
            filterItem = searchItem(items);
        }

        if (filterItem != null){
            // set adapter
            SelectMyFormAdapter adapter = new SelectMyFormAdapter(getActivity(),
                    R.layout.list_select_my_app_form, filterItem, valueText, this);
            productForm.setAdapter(adapter);
        }
    }

    /**
     * Filters forms by name against the current query.
     * @param items Forms data
     */
    private ArrayList<Form> searchItem(ArrayList<Form> items){
        // A fresh list, so the cache is never changed by filtering.
        ArrayList<Form> filterItems = new ArrayList<>();

        for(Form item: items){
            // A case-insensitive substring match on name only, using the default locale. Query
            // "Sm" keeps a form named "small" because both sides are lowercased.
            if (item.name != null && item.name.toLowerCase().contains(query.toLowerCase())){
                filterItems.add(item);
            }
        }

        return filterItems;
    }

    @Override
    public void onStop() {
        // Dropping a fetch that is still pending when the dialog stops keeps its callbacks from
        // running. In that case items stays null, so a later view creation fetches again.
        if (strReq != null) strReq.cancel();

        super.onStop();
    }
}
