package com.zallelio.bageafooddeliverypartner.act;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.fragment.account.AccountInvoiceFragment;
import com.zallelio.bageafooddeliverypartner.fragment.account.AccountProfileFormFragment;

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

        addScreen(R.string.launcher_account_profile, HostActivity.open(this, AccountProfileFormFragment.class));
        addScreen(R.string.launcher_account_invoice, HostActivity.open(this, AccountInvoiceFragment.class));

        ListView list = findViewById(R.id.launcher_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener((parent, view, position, id) -> startActivity(intents.get(position)));
    }

    private void addScreen(int titleId, Intent intent) {
        titles.add(getString(titleId));
        intents.add(intent);
    }
}
