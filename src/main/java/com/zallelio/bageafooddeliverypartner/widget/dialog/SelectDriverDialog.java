/*
 * Shows a searchable list of driver accounts for one order inside a dialog. On first view creation
 * it checks connectivity and login, then fetches the drivers with a Volley GET that carries the
 * order id as a query parameter and bearer-token headers. It caches the parsed accounts in
 * accountsDriverAccepted. A successful fetch and every query change both go through
 * loadReportDetail, which filters the cache with searchUser and builds a fresh
 * SelectDriverAdapter. The strReq field is shared by the fetch, each adapter and onDestroyView,
 * which cancels whatever request the field holds.
 */
package com.zallelio.bageafooddeliverypartner.widget.dialog;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.adapter.ordersell.SelectDriverAdapter;
import com.zallelio.bageafooddeliverypartner.helper.AppController;
import com.zallelio.bageafooddeliverypartner.helper.Log;
import com.zallelio.bageafooddeliverypartner.helper.PrefManager;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsTag;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsUrl;
import com.zallelio.bageafooddeliverypartner.helper.utility.FunctionsGlobal;
import com.zallelio.bageafooddeliverypartner.model.Account;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog that lists drivers for one order and filters them as the user types. init must be called
 * before the dialog is shown. It keeps the ids and the driver term in the arguments, so a dialog
 * that the system recreates has them again, with a prefManager of its own.
 */
public class SelectDriverDialog extends DialogFragment {

    private static final String TAG = SelectDriverDialog.class.getSimpleName();
    /**
     * Used both as the Volley queue tag for the driver fetch and as the prefix of its log lines.
     */
    private static final String TAG_LOAD_DRIVER = "load_driver";
    /**
     * Serves twice: as the argument key for the order id and as the query parameter name in the
     * driver URL.
     */
    private static final String TAG_ORDER_HEADER_UID = "order_header_uid";
    /**
     * Argument keys that keep the supplier id and the driver term across recreation.
     */
    private static final String TAG_SUPPLIER_VIEW_UID = "supplier_view_uid", TAG_DRIVER_OPERATOR = "driver_operator";

    /**
     * Created in onCreateView before _init runs; loadReportDetail reads accountList from it, so a
     * redraw needs the view to exist.
     */
    private ViewHolder viewHolder;
    private StringRequest strReq;
    /**
     * Supplies login state, bearer token and language to the fetch, and is passed on to each
     * adapter.
     */
    private PrefManager prefManager;
    /**
     * query is the latest search text and is null until the user types; the three ids are read
     * back from the arguments in onCreate.
     */
    private String query, supplier_view_uid, order_unique_id, driver_operator;
    /**
     * Full driver list from the last successful fetch; null means nothing has been fetched, and it
     * stays null after an error or a null data field.
     */
    private ArrayList<Account> accountsDriverAccepted;

    /**
     * The caller's strReq is kept only until a driver load replaces it. The field is also handed
     * to each adapter and cancelled in onDestroyView.
     */
    public void init(StringRequest strReq, PrefManager prefManager,
                     String supplier_view_uid, String order_unique_id, String driver_operator){
        this.strReq = strReq;
        this.prefManager = prefManager;
        Bundle arguments = new Bundle();
        arguments.putString(TAG_SUPPLIER_VIEW_UID, supplier_view_uid);
        arguments.putString(TAG_ORDER_HEADER_UID, order_unique_id);
        arguments.putString(TAG_DRIVER_OPERATOR, driver_operator);
        setArguments(arguments);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws IllegalStateException when init was never called, because the
        // fragment then has no arguments.
        supplier_view_uid = requireArguments().getString(TAG_SUPPLIER_VIEW_UID);
        order_unique_id = requireArguments().getString(TAG_ORDER_HEADER_UID);
        driver_operator = requireArguments().getString(TAG_DRIVER_OPERATOR);
        if (prefManager == null) prefManager = new PrefManager(requireContext());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false, so the view is only returned here and the DialogFragment installs
        // it in the dialog.
        View rootView = inflater.inflate(R.layout.dialog_select_driver, container, false);

        viewHolder = new ViewHolder(rootView);
        rootView.setTag(viewHolder);

        // requestFeature has to run before the dialog's content is set, and the content is not set
        // yet while onCreateView runs.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // _init reads viewHolder, so it must come after the holder is created.
        _init();

        return rootView;
    }

    private void _init(){
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        // Looks up the searchable configuration of the host activity through its component name.
        viewHolder.searchList.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        viewHolder.searchList.setFocusable(false);
        // Keeps the field expanded but unfocused when the dialog first appears.
        viewHolder.searchList.setIconifiedByDefault(false);
        viewHolder.searchList.clearFocus();

        // The hint's format argument is the driver term when one was passed, otherwise the generic
        // driver string.
        if (driver_operator != null) {
            viewHolder.searchList.setQueryHint(String.format(Locale.getDefault(),
                    getString(R.string.order_sell_detail_button_driver_find), driver_operator));
        }else{
            viewHolder.searchList.setQueryHint(String.format(Locale.getDefault(),
                    getString(R.string.order_sell_detail_button_driver_find), getString(R.string.driver)));
        }

        viewHolder.searchList.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // already happens on every change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every change, including clearing the field, rebuilds the adapter; an empty query
                // shows the whole cached list.
                query = newText;
                loadReportDetail();
                return false;
            }
        });

        // The list is fetched only once per fragment instance. If the view is recreated, the
        // cached accounts are shown again.
        if (accountsDriverAccepted == null){
            loadReportDriverDetail();
        } else {
            loadReportDetail();
        }

        // A cached redraw sets the adapter just above, but the list is laid out only once this
        // layout manager is attached, which happens within the same call.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        viewHolder.accountList.setLayoutManager(layoutManager);
    }

    private void loadReportDriverDetail() {
        // When offline or logged out no request is made. A toast says which case applies, and the
        // cache stays null, so the next view creation tries the fetch again.
        if (FunctionsGlobal.isOnline(getActivity())){
            if(prefManager.isLoggedIn()){
                loadReportDriverDetailOnline();
            }else{
                Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void loadReportDriverDetailOnline() {
        // The order id is appended as is. For id 42 the URL becomes the driver endpoint followed
        // by ?order_header_uid=42.
        strReq = new StringRequest(Request.Method.GET,
                String.format("%s?%s=%s", ConstantsUrl.URL_ORDER_SELL_GET_DRIVER,
                        TAG_ORDER_HEADER_UID, order_unique_id) ,
                new com.android.volley.Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, String.format("[%s][%s] %s",
                                TAG_LOAD_DRIVER, ConstantsTag.TAG_LOG_RESPONSE, response));

                        try {
                            JSONObject jObj = new JSONObject(response);
                            // getBoolean throws when the success key is missing; the catch below
                            // then swallows it and leaves the cache unchanged.
                            if (jObj.getBoolean(ConstantsTag.TAG_SUCCESS)) {
                                // success
                                if (!jObj.isNull(ConstantsTag.TAG_DATA)){
                                    // get detail
                                    accountsDriverAccepted = Account.fromJsonSelectDriver(
                                            jObj.getJSONArray(ConstantsTag.TAG_DATA));

                                    // The cache is replaced as a whole and redrawn with the
                                    // current query, so text typed before the response arrived is
                                    // already applied.
                                    loadReportDetail();
                                }
                            } else {
                                // A missing message key makes getString throw, and the catch
                                // swallows it before any toast.
                                String errorMsg = jObj.getString(ConstantsTag.TAG_MESSAGE);
                                Log.e(TAG, String.format("[%s][%s] %s",
                                        TAG_LOAD_DRIVER, ConstantsTag.TAG_LOG_ERROR, errorMsg));
                                Toast.makeText(getContext(), errorMsg, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // JSON error
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // networkResponse is null for failures without an HTTP reply, such as a timeout,
                // and then nothing is logged or shown.
                NetworkResponse response = error.networkResponse;
                if (response != null && response.data != null) {
                    String json = new String(response.data);
                    Log.i(TAG, json);
                    try {
                        // Parsing json object response
                        // response will be a json object
                        JSONObject jsonObj = new JSONObject(json);
                        // Only an error body with a non-null message field gives a toast; other
                        // bodies are only logged.
                        if (!jsonObj.isNull(ConstantsTag.TAG_MESSAGE)) {
                            String errorMsg = jsonObj.getString(ConstantsTag.TAG_MESSAGE);
                            Log.e(TAG, String.format("[%s][%s] %s",
                                    TAG_LOAD_DRIVER, ConstantsTag.TAG_LOG_ERROR, errorMsg));
                            Toast.makeText(getContext(), errorMsg, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }){

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                // Headers are built each time Volley asks for them, so the token and language come
                // from prefManager at send time.
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Authorization", String.format("Bearer %s", prefManager.getBearerToken()));
                params.put("Accept-Language", prefManager.getLanguage());
                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, TAG_LOAD_DRIVER);
    }

    /**
     * Builds a new adapter on each call instead of updating the existing one; the result is either
     * the cached list itself or a filtered copy of it.
     */
    private void loadReportDetail() {
        ArrayList<Account> filterAccount;
        filterAccount = accountsDriverAccepted;
        // A null or empty query skips filtering, and the cached list itself goes to the adapter.
        if (filterAccount != null && query != null && query.length() > 0){
            filterAccount = searchUser(filterAccount);
        }

        // With a null cache the list is left as it is; the getActivity check skips the redraw once
        // the fragment is detached.
        if (filterAccount != null && getActivity() != null){
            // set adapter
            SelectDriverAdapter adapter = new SelectDriverAdapter(getActivity(),
                    supplier_view_uid, order_unique_id, filterAccount, prefManager, strReq);
            viewHolder.accountList.setAdapter(adapter);
        }
    }

    /**
     * Filters accounts by name, username or phone against the current query.
     * @param accounts Accounts data
     */
    private ArrayList<Account> searchUser(ArrayList<Account> accounts){
        // Collects matches in a new list, so filtering never changes the cache.
        ArrayList<Account> filterAccounts = new ArrayList<>();

        for(Account account: accounts){
            // A case-insensitive substring match on name, username or phone, lowercased with the
            // default locale; null fields are skipped. With query "081", an account whose phone
            // starts with 0812 is kept whatever its name.
            if ((account.name != null && account.name.toLowerCase().contains(query.toLowerCase()))
                    || (account.username != null && account.username.toLowerCase().contains(query.toLowerCase()))
                    || (account.phone != null && account.phone.toLowerCase().contains(query.toLowerCase()))
            ){

                filterAccounts.add(account);
            }
        }

        return filterAccounts;
    }

    @Override
    public void onDestroyView() {
        // Cancelling in onDestroyView drops a pending load so its callbacks never touch a view that
        // is gone. strReq may still be the instance passed to init.
        if (strReq != null) strReq.cancel();

        super.onDestroyView();
    }

    /**
     * Holds the two views the dialog uses, looked up once in the inflated layout.
     */
    public static class ViewHolder{
        public final SearchView searchList;
        public final RecyclerView accountList;

        public ViewHolder(View view){
            searchList = view.findViewById(R.id.search_view);
            accountList = view.findViewById(R.id.account_list);
        }
    }
}
