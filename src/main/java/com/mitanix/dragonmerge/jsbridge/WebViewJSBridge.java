/*
 * Connects a WebViewBase page to static Java handlers. The constructor reflects over a handler
 * class, keeps its three-argument public static methods by name, and registers itself as the
 * page's JavaScript interface. sendToNative hops to the UI thread, builds a WebJsResponseCallback
 * when the message asks for a reply, and invokes the handler by name, or callError when the name
 * is unknown. queueMessage turns a reply into a sendToJS call on the UI thread. The show and hide
 * callbacks kept here are answered from onViewResume and onViewStop.
 */
package com.mitanix.dragonmerge.jsbridge;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.mitanix.dragonmerge.utils.LogUtil;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page's counterpart of CscJSBridge: the page sends its JSON messages through the JavaScript
 * interface's sendToNative, and each handler of the class runs on the UI thread. Replies reach the
 * page's sendToJS function.
 */
public class WebViewJSBridge {
    private static final String TAG = "WebViewJSBridge";
    public static final String JS_INTERFACE_NAME = "WebViewJSBridge";

    /**
     * Handler name to method, filled once in the constructor and only read afterwards.
     */
    private final HashMap<String, Method> mMethodsMap = new HashMap<>();
    private final WebViewBase mWebView;
    /**
     * Only changes whether queueMessage logs a warning; messages are sent either way.
     */
    private boolean isInit = false;

    /**
     * Each stays registered, and so answers on every resume or stop, until it is cleared or
     * replaced.
     */
    WebJsResponseCallback onShowcallback;
    WebJsResponseCallback onHidecallback;
    WebJsResponseCallback onShowVideocallback;

    public WebViewJSBridge(WebViewBase webView, Class<?> c) {
        mWebView = webView;
        // Only the public static handlers of the (view, data, callback) form are registered, so a
        // helper overload such as alert(view, msg) does not take the handler's name.
        for (Method method : c.getDeclaredMethods()) {
            // The modifier test is an exact match, so a handler that is also final or synchronized
            // is not registered; getDeclaredMethods also leaves out inherited methods. When two
            // qualifying methods share a name, only one of them stays in the map.
            if (method.getModifiers() == (Modifier.PUBLIC | Modifier.STATIC) && method.getParameterTypes().length == 3) {
                mMethodsMap.put(method.getName(), method);
            }
        }
        // The page reaches this object under the name WebViewJSBridge, as the tests'
        // getJavascriptInterface lookup shows.
        mWebView.addJavascriptInterface(this, JS_INTERFACE_NAME);
    }

    @JavascriptInterface
    public void sendToNative(final String message) {
        // JavaScript interface calls arrive off the UI thread, so the message is handled on it
        // instead.
        mWebView.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    call(new JSONObject(message));
                } catch (Exception e) {
                    // Malformed JSON, a missing "data" or "handlerName", and exceptions thrown by
                    // the handler are only logged here, so the page gets no reply for them.
                    LogUtil.e(TAG, e.toString());
                }
            }
        });
    }

    private void call(JSONObject paramObject) throws Exception {
        WebJsResponseCallback cb = null;
        String callbackId = paramObject.optString("callbackId");
        // A message carrying "responseId" is itself a reply and gets no callback; so does one with
        // an empty or missing callbackId, whose handler then receives null.
        if (!paramObject.has("responseId") && !TextUtils.isEmpty(callbackId)) {
            cb = new WebJsResponseCallback(this, callbackId);
        }
        // Every handler is called as (view, data, callback), which is the shape the constructor's
        // filter keeps.
        Object[] callData = {mWebView, paramObject.getJSONObject("data"), cb};
        Method targetMethod = mMethodsMap.get(paramObject.getString("handlerName"));
        // For an unknown name, callError gets the same callback but {"msg": "failed_function not
        // exist"} in place of the page's data, so the page still receives an answer.
        if (targetMethod == null) {
            JSONObject tipData = new JSONObject();
            tipData.put("msg", "failed_function not exist");
            callData[1] = tipData;
            targetMethod = mMethodsMap.get("callError");
        }
        // The handlers are static, so the receiver is null.
        targetMethod.invoke(null, callData);
    }

    public void queueMessage(JSONObject data) {
        if (!isInit) {
            LogUtil.w(TAG, "Js bridge is not init");
        }
        // JSONObject.quote makes the reply's JSON a JavaScript string literal, so sendToJS
        // receives a string and not an object; for example, {"responseId":"a"} becomes
        // sendToJS("{\"responseId\":\"a\"}").
        final String script = "sendToJS(" + JSONObject.quote(data.toString()) + ")";
        mWebView.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.evaluateJavascript(script, null);
            }
        });
    }

    public void setInit(boolean init) {
        isInit = init;
    }

    public void setOnShowCallback(WebJsResponseCallback callback) {
        onShowcallback = callback;
    }

    public void setOnHideCallback(WebJsResponseCallback callback) {
        onHidecallback = callback;
    }

    public void clearOnShowCallback() {
        onShowcallback = null;
    }

    public void clearOnHideCallback() {
        onHidecallback = null;
    }

    public void setOnShowVideocallback(WebJsResponseCallback callback) {
        onShowVideocallback = callback;
    }

    public void onViewResume() {
        if (onShowcallback != null) {
            // The reply data is the string "confirm " with its trailing space; the tests compare
            // it exactly.
            onShowcallback.apply("confirm ");
        }
    }

    public void onViewStop() {
        if (onHidecallback != null) {
            onHidecallback.apply("confirm ");
        }
    }
}
