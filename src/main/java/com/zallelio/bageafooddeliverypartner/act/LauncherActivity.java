package com.zallelio.bageafooddeliverypartner.act;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.act.admin.product.MyListActivity;
import com.zallelio.bageafooddeliverypartner.act.admin.product.MyListUpdateActivity;
import com.zallelio.bageafooddeliverypartner.fragment.admin.product.MyListCTACreateFragment;
import com.zallelio.bageafooddeliverypartner.fragment.admin.product.MyListCourierPriceRegionUpdateFragment;
import com.zallelio.bageafooddeliverypartner.fragment.admin.product.MyListCourrierServiceCreateFragment;
import com.zallelio.bageafooddeliverypartner.fragment.admin.product.MyListLinkUpdateFragment;
import com.zallelio.bageafooddeliverypartner.fragment.mylist.MyListPPOBCreateFragment;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsExtras;

import java.util.ArrayList;

/**
 * The app's start: lists the app's screens and opens each one in the host that its code expects.
 */
public class LauncherActivity extends AppCompatActivity {

    private final ArrayList<String> titles = new ArrayList<>();
    private final ArrayList<Intent> intents = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);

        addScreen(R.string.launcher_my_list_cta_create, HostActivity.open(this, MyListCTACreateFragment.class)
                .setClass(this, MyListActivity.class).putExtra(ConstantsExtras.EXTRA_SELECTED_COMPONENT_VIEW_ID, "comp-links"));
        addScreen(R.string.launcher_my_list_link_update, HostActivity.open(this, MyListLinkUpdateFragment.class)
                .setClass(this, MyListUpdateActivity.class).putExtra(ConstantsExtras.EXTRA_SELECTED_LIST_VIEW_ID, "item-link"));
        addScreen(R.string.launcher_my_list_ppob_create, HostActivity.open(this, MyListPPOBCreateFragment.class)
                .setClass(this, com.zallelio.bageafooddeliverypartner.act.mylist.MyListActivity.class)
                .putExtra(ConstantsExtras.EXTRA_SELECTED_COMPONENT_VIEW_ID, "comp-menu"));
        addScreen(R.string.launcher_my_list_courrier_service_create, HostActivity.open(this, MyListCourrierServiceCreateFragment.class)
                .putExtra(ConstantsExtras.EXTRA_SELECTED_LIST_VIEW_ID, "item-nasi"));
        addScreen(R.string.launcher_my_list_courier_price_region_update, HostActivity.open(this, MyListCourierPriceRegionUpdateFragment.class)
                .putExtra(ConstantsExtras.EXTRA_SELECTED_LIST_COURIER_PRICE_REGION_ID, 1));

        ListView list = findViewById(R.id.launcher_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener((parent, view, position, id) -> startActivity(intents.get(position)));
    }

    private void addScreen(int titleId, Intent intent) {
        titles.add(getString(titleId));
        intents.add(intent);
    }
}
