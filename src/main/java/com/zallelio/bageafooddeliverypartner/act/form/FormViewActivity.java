/*
 * Shows the form id it was started with, placed into the form_view_extras string.
 */
package com.zallelio.bageafooddeliverypartner.act.form;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsExtras;

/**
 * A form of the app; here it shows the form it was opened for.
 */
public class FormViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same extras_text layout as the cart and item screens; only its text view is
        // filled, from EXTRA_SELECTED_FORM_ID.
        setContentView(R.layout.activity_extras_text);
        ((TextView) findViewById(R.id.extras_text)).setText(getString(R.string.form_view_extras,
                getIntent().getStringExtra(ConstantsExtras.EXTRA_SELECTED_FORM_ID)));
    }
}
