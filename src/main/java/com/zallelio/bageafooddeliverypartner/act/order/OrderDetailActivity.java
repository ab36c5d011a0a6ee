package com.zallelio.bageafooddeliverypartner.act.order;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsExtras;

import java.util.Locale;

/**
 * An order's detail screen. Here it only opens with the order it is given: EXTRA_SELECTED_ORDER_ID,
 * and EXTRA_DRIVER_FLAG 1 for the driver's view.
 */
public class OrderDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extras_text);
        TextView orderText = findViewById(R.id.extras_text);
        orderText.setText(String.format(Locale.getDefault(), getString(R.string.order_detail_text),
                getIntent().getStringExtra(ConstantsExtras.EXTRA_SELECTED_ORDER_ID),
                getIntent().getIntExtra(ConstantsExtras.EXTRA_DRIVER_FLAG, 0)));
    }
}
