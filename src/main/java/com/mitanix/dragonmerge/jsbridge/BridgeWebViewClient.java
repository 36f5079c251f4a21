/*
 * Watches page loads for a WebViewBase: a finished page moves the view's load timeout counter on,
 * and a load error shows the error's description in an alert on that view.
 */
package com.mitanix.dragonmerge.jsbridge;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {
    private final WebViewBase webView;

    public BridgeWebViewClient(WebViewBase webView, Activity activity) {
        this.webView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // A finished page ends the load timeout started by loadUrlIntoView.
        webView.loadUrlTimeout++;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The description the platform gives for the failed load is shown as it is, with no retry.
        WebViewJsCallHandlers.alert(webView, description);
    }
}
