package com.mitanix.dragonmerge.jsbridge;

import com.mitanix.dragonmerge.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers one game call: apply sends {"responseId": callbackId, "responseData": data} to the game.
 */
public class JsResponseCallback {
    private final CscJSBridge bridge;
    private final String callbackId;

    public JsResponseCallback(CscJSBridge bridge, String callbackId) {
        this.bridge = bridge;
        this.callbackId = callbackId;
    }

    public String getCallbackId() {
        return callbackId;
    }

    /** data may be a JSONObject, a String or null. */
    public void apply(Object data) {
        JSONObject message = new JSONObject();
        try {
            message.put("responseId", callbackId);
            message.put("responseData", data == null ? JSONObject.NULL : data);
        } catch (JSONException e) {
            LogUtil.e("JsResponseCallback", e.toString());
        }
        queueMessage(message);
    }

    protected void queueMessage(JSONObject message) {
        bridge.queueMessage(message);
    }
}
