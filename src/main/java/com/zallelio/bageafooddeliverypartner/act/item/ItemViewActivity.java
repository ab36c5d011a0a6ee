/*
 * Shows the list item id it was started with and whether its link view should open, using the
 * item_view_extras string.
 */
package com.zallelio.bageafooddeliverypartner.act.item;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsExtras;

/**
 * The page of one list item; here it shows the item it was opened for.
 */
public class ItemViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The link flag reads false when the intent does not carry it, so a caller that leaves it
        // out gets false.
        setContentView(R.layout.activity_extras_text);
        ((TextView) findViewById(R.id.extras_text)).setText(getString(R.string.item_view_extras,
                getIntent().getStringExtra(ConstantsExtras.EXTRA_SELECTED_LIST_VIEW_ID),
                getIntent().getBooleanExtra(ConstantsExtras.EXTRA_SELECTED_LINK_VIEW_OPEN, false)));
    }
}
