/*
 * Shows one line of text describing a conversation, built from three extras of the launching
 * intent: the addressee's view id and type and the sender's type, all formatted into a string
 * resource.
 */
package com.zallelio.bageafooddeliverypartner.act.message;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsExtras;

/**
 * A conversation, opened with the addressee (view id and type) and the sender's type.
 */
public class MessageConversationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extras_text);
        // If the string extra is missing, it reaches the format as null. Each missing int extra
        // falls back to 0.
        Intent intent = getIntent();
        TextView text = findViewById(R.id.extras_text);
        text.setText(getString(R.string.message_conversation_info,
                intent.getStringExtra(ConstantsExtras.EXTRA_SELECTED_MESSAGE_TO_VIEW_ID),
                intent.getIntExtra(ConstantsExtras.EXTRA_SELECTED_MESSAGE_TO_TYPE, 0),
                intent.getIntExtra(ConstantsExtras.EXTRA_SELECTED_MESSAGE_FROM_TYPE, 0)));
    }
}
