/*
 * Shows as text the extras it was started with: the list item, app and product variant ids, the
 * start and end dates, and the hour and minute.
 */
package com.zallelio.bageafooddeliverypartner.act.cart;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsExtras;

/**
 * The cart of a booked service; here it shows the item, variant, dates and time it was opened with.
 */
public class CartServiceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The values go into the cart_service_extras string in this order, so its placeholders
        // must follow it. The hour and minute show -1 when the intent lacks them.
        setContentView(R.layout.activity_extras_text);
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.extras_text)).setText(getString(R.string.cart_service_extras,
                intent.getStringExtra(ConstantsExtras.EXTRA_SELECTED_LIST_VIEW_ID),
                intent.getStringExtra(ConstantsExtras.EXTRA_SELECTED_APP_VIEW_ID),
                intent.getStringExtra(ConstantsExtras.EXTRA_SELECTED_LIST_PRODUCT_VARIANT_ID),
                intent.getStringExtra(ConstantsExtras.EXTRA_SELECTED_START_DATE),
                intent.getStringExtra(ConstantsExtras.EXTRA_SELECTED_END_DATE),
                intent.getIntExtra(ConstantsExtras.EXTRA_SELECTED_HOUR, -1),
                intent.getIntExtra(ConstantsExtras.EXTRA_SELECTED_MINUTE, -1)));
    }
}
