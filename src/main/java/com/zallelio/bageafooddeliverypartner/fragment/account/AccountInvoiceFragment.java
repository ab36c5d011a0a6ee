/*
 * Shows the signed-in partner's invoices in two lists, pending and all, both loaded from one
 * authenticated GET request whose URL carries the current search text. The view is built first,
 * then init creates the PrefManager that every later step reads, and then the first load runs.
 * Later loads come from a submitted or cleared search query and from an invoice detail screen that
 * returns RESULT_OK. Each load checks connectivity and login first, replaces any request still in
 * flight, and rebuilds both adapters from the response. The toolbar menu, with or without a chat
 * entry, is chosen from two stored preferences.
 */
package com.zallelio.bageafooddeliverypartner.fragment.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.act.message.MessageConversationActivity;
import com.zallelio.bageafooddeliverypartner.adapter.account.AccountInvoiceAllAdapter;
import com.zallelio.bageafooddeliverypartner.adapter.account.AccountInvoicePendingAdapter;
import com.zallelio.bageafooddeliverypartner.helper.AppController;
import com.zallelio.bageafooddeliverypartner.helper.Log;
import com.zallelio.bageafooddeliverypartner.helper.PrefManager;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantRequests;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsExtras;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsTag;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsUrl;
import com.zallelio.bageafooddeliverypartner.helper.utility.FunctionsGlobal;
import com.zallelio.bageafooddeliverypartner.model.Invoice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view references in viewHolder and the prefManager are set in onCreateView, so every method
 * that runs later depends on that call having happened first.
 */
public class AccountInvoiceFragment extends Fragment {

    private static final String TAG_SEARCH = "search";
    private static final String TAG_PENDING_INVOICES = "pending_invoices";
    private static final String TAG_INVOICES = "invoices";
    private static final String TAG_GET_ALL_INVOICE = "get_all_invoice";
    private static final String TAG = AccountInvoiceFragment.class.getSimpleName();
    private Context mContext;
    private ViewHolder viewHolder;
    private PrefManager prefManager;
    private StringRequest strReq;
    /**
     * Starts empty, so the first load sends "search=" with no value. It is replaced on each submit
     * and kept across reloads that come from the detail screen.
     */
    private String searchInvoice = "";

    private ArrayList<Invoice> invoices;
    private ArrayList<Invoice> pending_invoices;

    /**
     * setHasOptionsMenu(true) is required for the host to call onCreateOptionsMenu and
     * onOptionsItemSelected on this fragment.
     */
    public AccountInvoiceFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_account_invoice, container, false);
        viewHolder = new ViewHolder(v, getActivity());
        v.setTag(viewHolder);
        // init must run before getAllInvoice, because getAllInvoice reads prefManager, and init in
        // turn uses mContext, which onAttach set earlier.
        init();
        getAllInvoice();
        return v;
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the invoice detail screen triggers a reload, and that reload keeps
        // the current search text. Any other request code or result changes nothing.
        if (requestCode == ConstantRequests.REQUEST_INVOICE_DETAIL) {
            if (resultCode == Activity.RESULT_OK) {
                getAllInvoice();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Two flags pick one of four menus. For example, getHideMessage() 0 with
        // getLayoutColorIcon() true gives invoice_chat_black, while any nonzero value with false
        // gives invoice_white. Each of the four menus needs an item with id search for the code
        // below to work.
        if (prefManager.getHideMessage() == 0) {
            if (prefManager.getLayoutColorIcon()) {
                inflater.inflate(R.menu.invoice_chat_black, menu);
            } else {
                inflater.inflate(R.menu.invoice_chat_white, menu);
            }
        } else {
            if (prefManager.getLayoutColorIcon()) {
                inflater.inflate(R.menu.invoice_black, menu);
            } else {
                inflater.inflate(R.menu.invoice_white, menu);
            }
        }

        // Both callbacks return true, so the search action view is allowed to expand and to
        // collapse. Collapsing on its own does not reset searchInvoice.
        MenuItem.OnActionExpandListener onActionExpandListener = new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return true;
            }
        };

        menu.findItem(R.id.search).setOnActionExpandListener(onActionExpandListener);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setQueryHint(getString(R.string.fragment_invoice_search_hint));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchInvoice = query;
                getAllInvoice();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing does not send a request. Only clearing the field to "" does, by
                // submitting an empty query, which reloads the lists without a filter.
                if (newText.equals("")) {
                    onQueryTextSubmit("");
                }
                return true;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // The constants 2 and 1 and the app_view_uid string describe the conversation that the
        // message screen opens. Every item, chat included, is still passed on to super.
        if (i == R.id.chat) {
            Intent intent = new Intent(mContext, MessageConversationActivity.class);
            intent.putExtra(ConstantsExtras.EXTRA_SELECTED_MESSAGE_FROM_TYPE, 2);
            intent.putExtra(ConstantsExtras.EXTRA_SELECTED_MESSAGE_TO_VIEW_ID, getString(R.string.app_view_uid));
            intent.putExtra(ConstantsExtras.EXTRA_SELECTED_MESSAGE_TO_TYPE, 1);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    private void init() {
        prefManager = new PrefManager(mContext);
        viewHolder.toolbarTitle.setText(getString(R.string.fragment_invoice_toolbar));
    }

    private void getAllInvoice() {
        // When the device is offline or the user is not logged in, only a short toast is shown. No
        // request is made, and the lists keep whatever they showed before.
        if (FunctionsGlobal.isOnline(getActivity())) {
            if (prefManager.isLoggedIn()) {
                getAllInvoiceOnline();
            } else {
                Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void getAllInvoiceOnline() {
        // The search text is URL-encoded before it goes into the query. For example, "ab c" gives
        // URL_CUSTOMER_INVOICE?search=ab%20c.
        String uri = String.format("%s?%s=%s", ConstantsUrl.URL_CUSTOMER_INVOICE, TAG_SEARCH, Uri.encode(searchInvoice));
        // The request of an earlier query, if still in flight, is dropped so that its late answer
        // cannot replace the lists of this one.
        if (strReq != null)
            strReq.cancel();
        strReq = new StringRequest(Request.Method.GET, uri,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, String.format("[%s][%s] %s", TAG_GET_ALL_INVOICE, ConstantsTag.TAG_LOG_RESPONSE, response));
                        try {
                            JSONObject object = new JSONObject(response);
                            // A missing success key raises a JSONException, which is caught below.
                            // When success is false or data is null, the response is ignored and
                            // both lists stay as they were.
                            if (object.getBoolean(ConstantsTag.TAG_SUCCESS) && !object.isNull(ConstantsTag.TAG_DATA)) {
                                JSONObject objectData = object.getJSONObject(ConstantsTag.TAG_DATA);
                                // The pending section is filled before the all section. If the
                                // invoices array is missing, getJSONArray throws after the pending
                                // list has already been replaced, so only that half is updated.
                                pending_invoices = Invoice.fromJsonInvoice(objectData.getJSONArray(TAG_PENDING_INVOICES));
                                // A section is hidden when its array is empty. For example, 0
                                // pending and 3 invoices leaves only the all section visible.
                                if (pending_invoices.size() != 0)
                                    viewHolder.invoicePendingLayout.setVisibility(View.VISIBLE);
                                else viewHolder.invoicePendingLayout.setVisibility(View.GONE);
                                // A new adapter and layout manager are created on every load
                                // instead of updating the old ones. The adapters also receive this
                                // fragment, which points to their callbacks coming back to it.
                                AccountInvoicePendingAdapter adapter = new AccountInvoicePendingAdapter(getActivity(), pending_invoices, AccountInvoiceFragment.this);
                                viewHolder.invoicePendingList.setAdapter(adapter);
                                LinearLayoutManager layoutManagerOfRecyclerView = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
                                viewHolder.invoicePendingList.setLayoutManager(layoutManagerOfRecyclerView);
                                invoices = Invoice.fromJsonInvoice(objectData.getJSONArray(TAG_INVOICES));
                                if (invoices.size() != 0)
                                    viewHolder.invoiceAllLayout.setVisibility(View.VISIBLE);
                                else viewHolder.invoiceAllLayout.setVisibility(View.GONE);
                                AccountInvoiceAllAdapter allAdapter = new AccountInvoiceAllAdapter(getActivity(), invoices, AccountInvoiceFragment.this);
                                viewHolder.invoiceAllList.setAdapter(allAdapter);
                                LinearLayoutManager layoutAllInvoiceManagerOfRecyclerView = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
                                viewHolder.invoiceAllList.setLayoutManager(layoutAllInvoiceManagerOfRecyclerView);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A body is parsed only when the server sent one. Errors with no
                        // networkResponse, such as a connection failure, are dropped without a
                        // toast.
                        NetworkResponse response = error.networkResponse;
                        if (response != null && response.data != null) {
                            // The bytes are decoded with the platform default charset.
                            String json = new String(response.data);
                            Log.i(TAG, json);
                            try {
                                JSONObject object = new JSONObject(json);
                                // The server's message is shown as a long toast only when the body
                                // has a non-null message field. A body that is not JSON is only
                                // printed.
                                if (!object.isNull(ConstantsTag.TAG_MESSAGE)) {
                                    String message = object.getString(ConstantsTag.TAG_MESSAGE);
                                    Log.e(TAG, String.format("[%s][%s] %s", TAG_GET_ALL_INVOICE, ConstantsTag.TAG_LOG_ERROR, message));
                                    Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                // These headers are rebuilt each time Volley asks for them, so the token and
                // language are read from prefManager at send time, not when the request was
                // created.
                Map<String, String> map = new HashMap<>();
                map.put("Accept", "application/json");
                map.put("Authorization", String.format("Bearer %s", prefManager.getBearerToken()));
                map.put("Accept-Language", prefManager.getLanguage());
                return map;
            }
        };
        // Requests are queued under TAG_GET_ALL_INVOICE; only the latest one is kept in strReq,
        // which is cancelled before a new one is made and in onDestroyView. A stop cancels
        // nothing, because nothing loads the lists again on resume.
        AppController.getInstance().addToRequestQueue(strReq, TAG_GET_ALL_INVOICE);
    }

    @Override
    public void onDestroyView() {
        // Cancelling the pending request keeps its listeners from writing into the views of this
        // destroyed layout.
        if (strReq != null)
            strReq.cancel();
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The stored context is used later for the PrefManager, the chat intent and the pending
        // list's layout manager.
        this.mContext = context;
    }

    /**
     * Holds the five views that a load writes into, looked up once per created view.
     */
    public static class ViewHolder {
        public final TextView toolbarTitle;
        public final LinearLayout invoicePendingLayout;
        public final RecyclerView invoicePendingList;
        public final RecyclerView invoiceAllList;
        public final LinearLayout invoiceAllLayout;

        public ViewHolder(View v, Activity activity) {
            // The toolbar title is looked up in the host activity, not in the fragment layout, so
            // the activity layout must contain toolbar_title. The other four views come from the
            // inflated fragment layout.
            toolbarTitle = activity.findViewById(R.id.toolbar_title);
            invoicePendingLayout = v.findViewById(R.id.invoice_pending_layout);
            invoicePendingList = v.findViewById(R.id.invoice_pending_list);
            invoiceAllList = v.findViewById(R.id.invoice_all_list);
            invoiceAllLayout = v.findViewById(R.id.invoice_all_layout);
        }
    }
}
