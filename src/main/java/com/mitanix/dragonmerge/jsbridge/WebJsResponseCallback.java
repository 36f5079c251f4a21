package com.mitanix.dragonmerge.jsbridge;

import org.json.JSONObject;

/**
 * Answers one page call through the page's bridge, in the same shape as JsResponseCallback.
 */
public class WebJsResponseCallback extends JsResponseCallback {
    private final WebViewJSBridge bridge;

    public WebJsResponseCallback(WebViewJSBridge bridge, String callbackId) {
        super(null, callbackId);
        this.bridge = bridge;
    }

    @Override
    protected void queueMessage(JSONObject message) {
        bridge.queueMessage(message);
    }
}
