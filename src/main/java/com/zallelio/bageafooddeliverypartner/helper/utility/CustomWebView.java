package com.zallelio.bageafooddeliverypartner.helper.utility;

import android.content.Context;
import android.webkit.WebView;

import com.android.volley.toolbox.StringRequest;
import com.zallelio.bageafooddeliverypartner.helper.PrefManager;

/**
 * Shows a component's own HTML in a web view.
 */
public class CustomWebView {

    /**
     * Renders html in webView with JavaScript on. Links in it go through the web view's client.
     */
    public static void showWebViewHTML(String appViewUid, Context context, PrefManager prefManager, StringRequest strReq, String html, WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }
}
