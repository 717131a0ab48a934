/*
 * Shows the web page whose address arrives as the url intent extra, inside this activity's
 * WebView.
 */
package com.product.shop;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.product.shop.common.ui.BackActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/** Shows a page of the shop's site. */
@EActivity(R.layout.activity_web)
public class WebActivity extends BackActivity {

    @Extra
    String url;

    @ViewById
    WebView webView;

    @AfterViews
    protected void initView() {
        // With a WebViewClient set, tapped links load inside this WebView instead of going to a
        // browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}
