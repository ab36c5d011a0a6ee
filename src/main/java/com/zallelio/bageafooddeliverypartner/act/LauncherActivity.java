/*
 * Builds a menu of the app's screens. onCreate collects one title and one ready-made intent per
 * screen through addScreen and shows the titles in a plain ListView; a tap starts the intent at
 * the tapped row's position. Most entries open a fragment in HostActivity, some send the same
 * intent to another host class, and AppViewActivity is opened directly. The extras put here are
 * the ids and quantities the opened screens read when they start.
 */
package com.zallelio.bageafooddeliverypartner.act;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.act.admin.product.MyListActivity;
import com.zallelio.bageafooddeliverypartner.act.admin.product.MyListUpdateActivity;
import com.zallelio.bageafooddeliverypartner.act.app.AppViewActivity;
import com.zallelio.bageafooddeliverypartner.fragment.account.AccountInvoiceCheckoutFragment;
import com.zallelio.bageafooddeliverypartner.fragment.account.AccountInvoiceFragment;
import com.zallelio.bageafooddeliverypartner.fragment.account.AccountProfileFormFragment;
import com.zallelio.bageafooddeliverypartner.fragment.admin.AdminInfoUsersPartnerFragment;
import com.zallelio.bageafooddeliverypartner.fragment.admin.product.MyListCTACreateFragment;
import com.zallelio.bageafooddeliverypartner.fragment.admin.product.MyListCourierPriceRegionUpdateFragment;
import com.zallelio.bageafooddeliverypartner.fragment.admin.product.MyListCourrierServiceCreateFragment;
import com.zallelio.bageafooddeliverypartner.fragment.admin.product.MyListLinkUpdateFragment;
import com.zallelio.bageafooddeliverypartner.fragment.cart.CartServiceVariantFragment;
import com.zallelio.bageafooddeliverypartner.fragment.driver.DriverInfoDashboardFragment;
import com.zallelio.bageafooddeliverypartner.fragment.item.ItemViewCourrierFragment;
import com.zallelio.bageafooddeliverypartner.fragment.mylist.MyListPPOBCreateFragment;
import com.zallelio.bageafooddeliverypartner.fragment.mylist.MyListServiceUpdateFragment;
import com.zallelio.bageafooddeliverypartner.fragment.partner.PartnerInfoProductFragment;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsExtras;

import java.util.ArrayList;

/**
 * The app's start: lists the app's screens and opens each one in the host that its code expects.
 */
public class LauncherActivity extends AppCompatActivity {

    /**
     * Parallel lists: the title at index i belongs to the intent at index i, and the click
     * listener relies on that. Only addScreen adds to them, one item to each, so they stay the
     * same length.
     */
    private final ArrayList<String> titles = new ArrayList<>();
    private final ArrayList<Intent> intents = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);

        // Rows appear in the order of these calls, so moving a call moves its row.
        addScreen(R.string.launcher_account_profile, HostActivity.open(this, AccountProfileFormFragment.class));
        addScreen(R.string.launcher_account_invoice, HostActivity.open(this, AccountInvoiceFragment.class));
        addScreen(R.string.launcher_account_invoice_checkout, HostActivity.open(this, AccountInvoiceCheckoutFragment.class));
        // setClass changes the target to MyListActivity but keeps the extras, so the fragment name
        // put by HostActivity.open is still there for MyListActivity.showForm to read. The
        // component view id is what that activity loads before it shows the form.
        addScreen(R.string.launcher_my_list_cta_create, HostActivity.open(this, MyListCTACreateFragment.class)
                .setClass(this, MyListActivity.class).putExtra(ConstantsExtras.EXTRA_SELECTED_COMPONENT_VIEW_ID, "comp-links"));
        // MyListUpdateActivity is given a list view id instead, and it looks up the stored item by
        // that id before the fragment is created.
        addScreen(R.string.launcher_my_list_link_update, HostActivity.open(this, MyListLinkUpdateFragment.class)
                .setClass(this, MyListUpdateActivity.class).putExtra(ConstantsExtras.EXTRA_SELECTED_LIST_VIEW_ID, "item-link"));
        addScreen(R.string.launcher_my_list_ppob_create, HostActivity.open(this, MyListPPOBCreateFragment.class)
                .setClass(this, MyListActivity.class)
                .putExtra(ConstantsExtras.EXTRA_SELECTED_COMPONENT_VIEW_ID, "comp-menu"));
        addScreen(R.string.launcher_my_list_courrier_service_create, HostActivity.open(this, MyListCourrierServiceCreateFragment.class)
                .putExtra(ConstantsExtras.EXTRA_SELECTED_LIST_VIEW_ID, "item-nasi"));
        // This extra is put as an int, unlike the string ids of the other entries, so it has to be
        // read with an int getter.
        addScreen(R.string.launcher_my_list_courier_price_region_update, HostActivity.open(this, MyListCourierPriceRegionUpdateFragment.class)
                .putExtra(ConstantsExtras.EXTRA_SELECTED_LIST_COURIER_PRICE_REGION_ID, 1));
        // item-nasi keeps its stock (app_use_quantity 1)
        addScreen(R.string.launcher_my_list_service_update, HostActivity.open(this, MyListServiceUpdateFragment.class)
                .putExtra(ConstantsExtras.EXTRA_SELECTED_LIST_VIEW_ID, "item-nasi").putExtra(ConstantsExtras.EXTRA_SELECTED_APP_USE_QUANTITY, 1));
        // The full name is needed because a MyListServiceUpdateFragment from another package is
        // imported above. The two entries open different classes with the same extras.
        addScreen(R.string.launcher_admin_my_list_service_update, HostActivity.open(this,
                        com.zallelio.bageafooddeliverypartner.fragment.admin.product.MyListServiceUpdateFragment.class)
                .putExtra(ConstantsExtras.EXTRA_SELECTED_LIST_VIEW_ID, "item-nasi").putExtra(ConstantsExtras.EXTRA_SELECTED_APP_USE_QUANTITY, 1));
        addScreen(R.string.launcher_driver_info_dashboard, HostActivity.open(this, DriverInfoDashboardFragment.class));
        // the partner of stubs/data/example.json
        addScreen(R.string.launcher_admin_info_users_partner, HostActivity.open(this, AdminInfoUsersPartnerFragment.class)
                .putExtra(ConstantsExtras.EXTRA_SELECTED_USER_ID, "acc-partner-1"));
        // No fragment here: AppViewActivity builds its own page, so a plain intent to it is
        // enough.
        addScreen(R.string.launcher_app_view, new Intent(this, AppViewActivity.class));
        addScreen(R.string.launcher_partner_info_product, HostActivity.open(this, PartnerInfoProductFragment.class));
        // item-nasi: an item of stubs/data/example.json
        addScreen(R.string.launcher_item_view_courrier, HostActivity.open(this, ItemViewCourrierFragment.class)
                .putExtra(ConstantsExtras.EXTRA_SELECTED_LIST_VIEW_ID, "item-nasi"));
        addScreen(R.string.launcher_cart_service_variant, HostActivity.open(this, CartServiceVariantFragment.class)
                .putExtra(ConstantsExtras.EXTRA_SELECTED_LIST_VIEW_ID, "item-nasi"));

        ListView list = findViewById(R.id.launcher_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        // position is the row index in the adapter, which matches the index in intents because
        // both lists were filled together.
        list.setOnItemClickListener((parent, view, position, id) -> startActivity(intents.get(position)));
    }

    /**
     * The title is resolved once, when the list is built, so it is shown in the language in effect
     * at that moment.
     */
    private void addScreen(int titleId, Intent intent) {
        titles.add(getString(titleId));
        intents.add(intent);
    }
}
