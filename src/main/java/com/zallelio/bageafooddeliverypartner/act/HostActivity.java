/*
 * Shows a single fragment chosen at run time. open() builds an intent that carries the fragment's
 * class name. onCreate turns that name back into an instance inside R.id.frame_container and hands
 * it every extra of the intent as its arguments.
 */
package com.zallelio.bageafooddeliverypartner.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zallelio.bageafooddeliverypartner.R;

/**
 * Hosts one screen (fragment), named by the intent, under the R.id.toolbar_title TextView that
 * the screens look up.
 */
public class HostActivity extends AppCompatActivity {

    public static final String EXTRA_FRAGMENT = "com.zallelio.bageafooddeliverypartner.fragment";

    public static Intent open(Context context, Class<? extends Fragment> fragment) {
        return new Intent(context, HostActivity.class).putExtra(EXTRA_FRAGMENT, fragment.getName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host);
        // Only on a first start: after recreation the fragment manager restores the fragment
        // itself, and replacing it again would build a second instance.
        if (savedInstanceState == null) {
            Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), getIntent().getStringExtra(EXTRA_FRAGMENT));
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
        }
    }
}
