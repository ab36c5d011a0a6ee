/*
 * Lists the signed-in partner's products and can narrow them to one sub menu. onCreateView sends
 * two independent requests, one for sub menus with their components and one for all products. Both
 * go through get, which checks connectivity and login and adds auth headers. Product replies pass
 * through read and are drawn by showProducts as one row each with summed variant stock.
 * SubMenuDialog and ChangeStockVariantDialog receive this fragment, whose public methods change
 * the selection and reload products. parentViewUid and componentViewUid keep the last filter so
 * refreshProduct can repeat it.
 */
package com.zallelio.bageafooddeliverypartner.fragment.partner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.helper.AppController;
import com.zallelio.bageafooddeliverypartner.helper.Log;
import com.zallelio.bageafooddeliverypartner.helper.PrefManager;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsTag;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsUrl;
import com.zallelio.bageafooddeliverypartner.helper.utility.FunctionsGlobal;
import com.zallelio.bageafooddeliverypartner.model.Component;
import com.zallelio.bageafooddeliverypartner.model.Item;
import com.zallelio.bageafooddeliverypartner.model.ListProductVariant;
import com.zallelio.bageafooddeliverypartner.widget.dialog.ChangeStockVariantDialog;
import com.zallelio.bageafooddeliverypartner.widget.dialog.SubMenuDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The partner's products, all of them or those of one sub menu. The sub menu line opens
 * SubMenuDialog; a product row opens ChangeStockVariantDialog for its variants' stock.
 */
public class PartnerInfoProductFragment extends Fragment {
    private static final String TAG = PartnerInfoProductFragment.class.getSimpleName();

    /**
     * Tag of the sub menu dialog in the child fragment manager.
     */
    private static final String TAG_SUB_MENU = "sub_menu";
    /**
     * Request tags that also label the log lines for each call.
     */
    private static final String TAG_VIEW_SUB_MENU = "view_sub_menu";
    private static final String TAG_VIEW_PRODUCT = "view_product";

    private PrefManager prefManager;
    private ViewHolder viewHolder;

    /**
     * Replaced by each sub menu reply; selected indexes into this list.
     */
    private final ArrayList<Item> subMenus = new ArrayList<>();
    /**
     * Components from the same reply, passed to SubMenuDialog together with the sub menus.
     */
    private final ArrayList<Component> components = new ArrayList<>();
    /**
     * Filled from product replies and turned into rows by showProducts.
     */
    private final ArrayList<Item> products = new ArrayList<>();
    /** Index of the chosen sub menu in subMenus, -1 for all products. */
    private int selected = -1;
    /**
     * The last filter passed to viewListProduct; the initial "" matches onCreateView's unfiltered
     * first load.
     */
    private String parentViewUid = "";
    private String componentViewUid = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_partner_info_product, container, false);
        viewHolder = new ViewHolder(view);
        prefManager = new PrefManager(getContext());

        // The dialog gets the lists and selection as they are at click time, so they are empty if
        // the sub menu reply has not come yet.
        viewHolder.subMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubMenuDialog subMenuDialog = new SubMenuDialog();
                subMenuDialog.init(subMenus, selected, components, PartnerInfoProductFragment.this, prefManager);
                subMenuDialog.show(getChildFragmentManager(), TAG_SUB_MENU);
            }
        });

        // The two requests run in parallel, and their replies may arrive in either order.
        viewListSubMenu();
        viewListProduct("", "");
        return view;
    }

    /** Shows the chosen sub menu (-1 = all products) on the sub menu line. */
    public void selectedSubMenu(int position) {
        // position must be -1 or a valid index into subMenus; for example, 2 shows the third sub
        // menu's title, and anything else makes get throw.
        selected = position;
        viewHolder.subMenu.setText(position < 0 ? getString(R.string.partner_info_product_all) : subMenus.get(position).title);
    }

    /**
     * Empties both the data list and the drawn rows, so no stale row stays clickable.
     */
    public void clearProduct() {
        products.clear();
        viewHolder.listProduct.removeAllViews();
    }

    /** Loads the products of the sub menu parent_view_uid in component component_view_uid; "" means no filter. */
    public void viewListProduct(String parent_view_uid, String component_view_uid) {
        // Stored before the request, so refreshProduct repeats this filter even if get sends
        // nothing.
        this.parentViewUid = parent_view_uid;
        this.componentViewUid = component_view_uid;
        // Empty values give "parent_view_uid=&component_view_uid=", which requests all products.
        String url = String.format("%s?parent_view_uid=%s&component_view_uid=%s", ConstantsUrl.URL_PARTNER_PRODUCT, parent_view_uid, component_view_uid);
        get(url, TAG_VIEW_PRODUCT, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // null when success is false or the JSON is bad; then the rows already drawn stay
                // as they are.
                JSONArray data = read(response, TAG_VIEW_PRODUCT);
                if (data != null) {
                    Item.fromJsonAppListView(products, data);
                    showProducts();
                }
            }
        });
    }

    /** Loads the products of the current sub menu again, e.g. after their stock changed. */
    public void refreshProduct() {
        // Empties the list and rows first, so the reply is drawn without the old products.
        clearProduct();
        viewListProduct(parentViewUid, componentViewUid);
    }

    /** Loads the sub menus and the components a new sub menu can go in. */
    public void viewListSubMenu() {
        get(ConstantsUrl.URL_PARTNER_SUB_MENU, TAG_VIEW_SUB_MENU, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Unlike product replies, this reply is not checked for success. If "components"
                // is missing, subMenus already holds the new entries while components stays empty.
                try {
                    JSONObject data = new JSONObject(response).getJSONObject(ConstantsTag.TAG_DATA);
                    subMenus.clear();
                    Item.fromJsonAppListView(subMenus, data.getJSONArray("sub_menus"));
                    components.clear();
                    JSONArray array = data.getJSONArray("components");
                    for (int i = 0; i < array.length(); i++) {
                        Component component = new Component();
                        component.loadComponentFromAppView(array.getJSONObject(i));
                        components.add(component);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showProducts() {
        // Drops the existing rows so repeated calls redraw instead of stacking.
        viewHolder.listProduct.removeAllViews();
        for (final Item product : products) {
            View row = getLayoutInflater().inflate(R.layout.list_partner_info_product, viewHolder.listProduct, false);
            // Sums variant quantities: variants with 3, 0 and 5 show 8, and a product without
            // variants shows 0.
            int stock = 0;
            for (ListProductVariant variant : product.listProductVariants) stock += variant.quantity;
            ((TextView) row.findViewById(R.id.title)).setText(product.title);
            ((TextView) row.findViewById(R.id.stock)).setText(getString(R.string.partner_info_product_stock, stock));
            // product is final, so each row's click opens the dialog for that row's product.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChangeStockVariantDialog changeStockVariantDialog = new ChangeStockVariantDialog();
                    // The dialog gets the product's view uid and this fragment, which has
                    // refreshProduct for reloading the list.
                    changeStockVariantDialog.init(R.layout.dialog_change_stock_variant, product.view_uid, PartnerInfoProductFragment.this);
                    changeStockVariantDialog.show(getChildFragmentManager(), ConstantsTag.TAG_CHANGE_STOCK_VARIANT);
                }
            });
            viewHolder.listProduct.addView(row);
        }
    }

    /** The reply's data array, or null after showing its message when success is false. */
    private JSONArray read(String response, String tag) {
        // The raw reply is logged before parsing, so it shows up even when parsing fails.
        Log.d(TAG, String.format("[%s][%s] %s", tag, ConstantsTag.TAG_LOG_RESPONSE, response));
        try {
            JSONObject jsonObject = new JSONObject(response);
            // data must be an array here; an object or a missing key throws and ends in the catch,
            // returning null.
            if (jsonObject.getBoolean(ConstantsTag.TAG_SUCCESS)) return jsonObject.getJSONArray(ConstantsTag.TAG_DATA);
            Toast.makeText(getContext(), jsonObject.getString(ConstantsTag.TAG_MESSAGE), Toast.LENGTH_LONG).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void get(String url, final String tag, Response.Listener<String> listener) {
        // Both checks run before anything is queued; if either fails, only a toast appears and the
        // listener never runs.
        if (!FunctionsGlobal.isOnline(getActivity())) {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // Login is judged by the user token, while the request authenticates with the bearer
        // token.
        if (!prefManager.isLoggedIn()) {
            Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
            return;
        }
        StringRequest strReq = new StringRequest(Request.Method.GET, url, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged: no toast, and the lists keep their previous contents.
                Log.e(TAG, String.format("[%s][%s] %s", tag, ConstantsTag.TAG_LOG_ERROR, error.getMessage()));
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
        };
        // The shared queue tags the request with the caller's name, for example view_product.
        AppController.getInstance().addToRequestQueue(strReq, tag);
    }

    /**
     * Holds the sub menu line and the container that showProducts fills with one inflated row per
     * product.
     */
    public static class ViewHolder {
        public final TextView subMenu;
        public final LinearLayout listProduct;

        public ViewHolder(View view) {
            subMenu = view.findViewById(R.id.sub_menu);
            listProduct = view.findViewById(R.id.list_product);
        }
    }
}
