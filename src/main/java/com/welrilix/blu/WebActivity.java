/*
 * Shows the page named by the "payment link" extra in an in-app web view, with the "page title"
 * extra on the toolbar; Dialog.showPaymentDialog sets both.
 */
package com.welrilix.blu;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Loads the "payment link" extra, titled with the "page title" extra; links open in place.
 */
public class WebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        setUpToolbar();
        getSupportActionBar().setTitle(getIntent().getStringExtra("page title"));

        WebView webView = (WebView) findViewById(R.id.web_view);
        // Without a client, the web view would hand clicked links to the default browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("payment link"));
    }
}
