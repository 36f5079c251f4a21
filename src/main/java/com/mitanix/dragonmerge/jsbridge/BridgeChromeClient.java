/*
 * A WebChromeClient that adds nothing to the platform's default behaviour.
 */
package com.mitanix.dragonmerge.jsbridge;

import android.app.Activity;
import android.webkit.WebChromeClient;

public class BridgeChromeClient extends WebChromeClient {
    public BridgeChromeClient(WebViewBase webView, Activity activity) {
    }
}
