/*
 * Hosts a web page for the game's openWebPage call. onCreate builds the WebViewBase, passes this
 * screen as its WebViewInterface, appends the app's short name and version to the view, and loads
 * the "url" extra; in the tests the user agent then ends in "; MergeGame/1.0". Lifecycle calls go
 * to both the view and its bridge, so a registered show callback answers on every resume and a
 * hide callback on every stop.
 */
package com.mitanix.dragonmerge;

import android.app.Activity;
import android.os.Bundle;

import com.mitanix.dragonmerge.jsbridge.WebViewBase;
import com.mitanix.dragonmerge.jsbridge.WebViewInterface;
import com.mitanix.dragonmerge.utils.LogUtil;
import com.mitanix.dragonmerge.utils.PackageUtils;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The in-app browser that openWebPage starts: a WebViewBase on the "url" extra, whose page reaches
 * Java through the view's WebViewJSBridge.
 */
public class GameBoxActivity extends Activity implements WebViewInterface {
    private static final String TAG = "GameBoxActivity";
    /**
     * One cached pool per screen, handed to the view through getThreadPool; the tests cut the
     * view's load timeout short by shutting this pool down.
     */
    private final ExecutorService threadPool = Executors.newCachedThreadPool();
    public WebViewBase mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebViewBase(this);
        mWebView.init(this);
        mWebView.setAppVersion(getString(R.string.app_short_name), PackageUtils.getVersionName(this));
        setContentView(mWebView);
        mWebView.loadUrlIntoView(getIntent().getStringExtra("url"));
    }

    /**
     * The page's closePage call finishes this screen; data is not read.
     */
    public void closePage(JSONObject data) {
        finish();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public ExecutorService getThreadPool() {
        return threadPool;
    }

    @Override
    public void onMessage(String id, Object data) {
        // Messages from the view are only logged.
        LogUtil.d(TAG, "onMessage:" + id + " " + data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
        // After the view resumes, the bridge answers any registered show callback with "confirm ".
        mWebView.bridge.onViewResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mWebView.onStop();
        // The view is stopped before the bridge answers any registered hide callback.
        mWebView.bridge.onViewStop();
    }
}
