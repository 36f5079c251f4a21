/*
 * A WebView that hosts the game page, set up with JavaScript, DOM and database storage, app cache
 * and file access. It is wired to a WebViewJSBridge that sends calls to WebViewJsCallHandlers,
 * with view and chrome clients built from this view and its activity. init must be given a
 * WebViewInterface before loadUrlIntoView or postMessage are used, because the loader gets its UI
 * thread and thread pool from that interface. Loading runs on the UI thread while a pooled task
 * waits 20 seconds and then reports a connection error, unless loadUrlTimeout has changed in the
 * meantime. onActivityResult passes a JSON result once to the callback stored by
 * setOnActivityResultCallback.
 */
package com.mitanix.dragonmerge.jsbridge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewBase extends WebView {
    private final String TAG = "PinkWebView";
    public static final String APP_CACHE_DIRNAME = "/webcache";

    WebViewInterface pinkweb;
    Activity mContext;
    /**
     * Counter compared against the value taken when a load starts; changing it before the
     * 20-second wait ends stops that load's timeout error.
     */
    int loadUrlTimeout = 0;
    BridgeWebViewClient viewClient;
    BridgeChromeClient chromeClient;

    public WebViewJSBridge bridge;
    JsResponseCallback mActivityResultCallback;


    @SuppressLint("SetJavaScriptEnabled")
    public WebViewBase(Activity ctx) {
        super(ctx);
        mContext = ctx;
        WebSettings settings = getSettings();
        addWebJavascriptInterface();

        settings.setDomStorageEnabled(true);

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);


        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, an HTTPS page may not load HTTP subresources.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }


        // 开启DomStorage缓存
        settings.setDomStorageEnabled(true);
        // 开启database storage API功能
        settings.setDatabaseEnabled(true);

        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);

        // 开启 AppCache 缓存方式
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // The app cache is stored in the app's internal cache directory.
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(getContext().getCacheDir().getAbsolutePath());

        settings.setAllowFileAccess(true);
        settings.setNeedInitialFocus(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            settings.setLoadsImagesAutomatically(true);
        else
            settings.setLoadsImagesAutomatically(false);


        settings.setNeedInitialFocus(true);
        settings.setDefaultTextEncodingName("UTF-8");
        // The bridge has to be set after the settings, because setBridge also installs the clients
        // that take part in page loading.
        setBridge(new WebViewJSBridge(this, WebViewJsCallHandlers.class));

    }


    public void setBridge(WebViewJSBridge bridge) {
        this.bridge = bridge;
        // The clients are rebuilt on every call so that they refer to this view and the current
        // activity.
        viewClient = new BridgeWebViewClient(this ,mContext);
        chromeClient = new BridgeChromeClient(this ,mContext);
        this.setWebChromeClient(chromeClient);
        this.setWebViewClient(viewClient);
    }


    public Activity getActivity() {
        return mContext;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void addWebJavascriptInterface() {
        getSettings().setJavaScriptEnabled(true);
    }

    public void init(WebViewInterface webInf) {
        pinkweb = webInf;
    }

    public void setAppVersion(String app, String version) {
        if (!"".equals(app) && !"".equals(version)) {
            String ua = getSettings().getUserAgentString();
            // Adds "; app/version" to the user agent, for example "...; Game/1.2"; an empty app or
            // version leaves it unchanged.
            getSettings().setUserAgentString(ua + "; " + app + "/" + version);
        }
    }

    //回调接口
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d(TAG, "onActivityResult:" + requestCode);
        // Only result code 100 with an Intent is handled. The "result" extra becomes a JSONObject,
        // and malformed JSON gives an empty object.
        if (resultCode == 100 && data != null) {

            String js = data.getStringExtra("result");
            JSONObject jo = new JSONObject();
            try {
                jo = new JSONObject(js);
            } catch (JSONException e) {
            }
            if (mActivityResultCallback != null) {
                mActivityResultCallback.apply(jo);
                // The callback is used only once: it is cleared right after being called, so a
                // later result is dropped until a new one is set.
                setOnActivityResultCallback(null);
            }
        }

    }

    public void setOnActivityResultCallback(JsResponseCallback callback) {
        if (null != callback) {
            Log.d(TAG, "setOnActivityResultCallback:" + callback.toString());
        }

        mActivityResultCallback = callback;
    }

    /**
     * Load the url into the webview.
     *
     * @param url the url to load
     */
    public void loadUrlIntoView(final String url) {
        final WebViewBase me = this;
        // Snapshot of the counter that the watcher compares against after its wait.
        final int currentLoadUrlTimeout = loadUrlTimeout;

        final Runnable loadError =
                new Runnable() {
                    public void run() {
                        me.stopLoading();
                        Log.e(TAG, "CordovaWebView: TIMEOUT ERROR!");

                        if (viewClient != null) {
                            viewClient.onReceivedError(me, WebViewClient.ERROR_CONNECT, "The connection to the server was unsuccessful.", url);
                        }

                    }
                };

        final Runnable timeoutCheck = new Runnable() {
            public void run() {
                try {
                    synchronized (this) {
                        // Waits on this runnable's own monitor; the wait ends after 20 000 ms or
                        // when the thread is interrupted.
                        wait(20000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // If timeout, then stop loading and handle error
                if (me.loadUrlTimeout == currentLoadUrlTimeout) {
                    // An unchanged counter means nothing marked the load as handled, so loading
                    // stops and the client gets ERROR_CONNECT for this URL.
                    me.pinkweb.getActivity().runOnUiThread(loadError);
                }
            }
        };


        final Runnable loadUrl =
                new Runnable() {
                    // The watcher is started on the pool before loading, so the 20 seconds count
                    // from this point.
                    public void run() {
                        // Start the timer.
                        pinkweb.getThreadPool().execute(timeoutCheck);

                        me.loadUrlNow(url);
                    }
                };

        // Load URL on UI thread.
        pinkweb.getActivity().runOnUiThread(loadUrl);
    }

    /**
     * Loads the url only for the file, javascript, http and https schemes.
     *
     * @param url to load
     */
    void loadUrlNow(String url) {
        if (url.startsWith("file://") || url.startsWith("javascript:")
                || url.startsWith("http://") || url.startsWith("https://")) {
            super.loadUrl(url);
        }
    }


    public void postMessage(String id, Object data) {
        if(pinkweb != null){
            // Messages are dropped if init has not been called yet.
            pinkweb.onMessage(id,data);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // pauseTimers is process-wide, so it also pauses JavaScript timers in every other WebView
        // of the app until resumeTimers is called.
        this.pauseTimers();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume()");
        this.resumeTimers();

    }

    public void onStop() {
        Log.i(TAG, "onStop()");
    }
    public void hideLoadingView(){

    }

}
