package com.zallelio.bageafooddeliverypartner.act.auth;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zallelio.bageafooddeliverypartner.R;

/**
 * Opened after an email change that waits for verification: tells the user to open the link sent
 * to the new address.
 */
public class VerifyChangeEmailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extras_text);
        TextView text = findViewById(R.id.extras_text);
        text.setText(R.string.verify_change_email_message);
    }
}
