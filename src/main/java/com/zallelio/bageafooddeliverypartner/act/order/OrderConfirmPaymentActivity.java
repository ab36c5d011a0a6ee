/*
 * Shows the confirmation text for an order whose payment proof was sent, filling the order id from
 * the intent into a string resource on the shared single-text layout.
 */
package com.zallelio.bageafooddeliverypartner.act.order;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsExtras;

/**
 * Opened once the payment proof of an order was sent, with the order's unique id.
 */
public class OrderConfirmPaymentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extras_text);
        TextView text = findViewById(R.id.extras_text);
        // If the order id extra is missing, it is passed to the format as null.
        text.setText(getString(R.string.order_confirm_payment_info,
                getIntent().getStringExtra(ConstantsExtras.EXTRA_SELECTED_ORDER_ID)));
    }
}
