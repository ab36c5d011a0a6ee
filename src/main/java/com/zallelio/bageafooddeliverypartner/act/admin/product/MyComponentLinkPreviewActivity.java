package com.zallelio.bageafooddeliverypartner.act.admin.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.helper.utility.Constants;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsExtras;

/**
 * Shows the page of a link (EXTRA_PREVIEW_URL). The user may follow links on it; the button
 * gives back the address of the page shown (RESULT_MY_COMPONENT_PREVIEW_URL) as the link.
 */
public class MyComponentLinkPreviewActivity extends AppCompatActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_component_link_preview);
        webView = findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(ConstantsExtras.EXTRA_PREVIEW_URL));
        findViewById(R.id.preview_use_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // before the page has started loading the web view has no address yet
                String url = webView.getUrl() != null ? webView.getUrl() : getIntent().getStringExtra(ConstantsExtras.EXTRA_PREVIEW_URL);
                setResult(RESULT_OK, new Intent().putExtra(Constants.RESULT_MY_COMPONENT_PREVIEW_URL, url));
                finish();
            }
        });
    }
}
