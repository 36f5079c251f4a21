/*
 * Builds the game screen and then forwards its lifecycle to two parties. The Egret runtime is
 * paused on pause and resumed on resume. The bridge hears resume and stop, so that the game's
 * registered show and hide callbacks can fire. In onCreate, the game URL is given to the runtime
 * before the loading view is laid over the runtime's root layout. hideLoadingView later takes that
 * view off, from whatever thread calls it.
 */
package com.mitanix.dragonmerge;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mitanix.dragonmerge.ads.AdmobManager;
import com.mitanix.dragonmerge.ads.IronsManager;
import com.mitanix.dragonmerge.jsbridge.CscJSBridge;
import com.mitanix.dragonmerge.jsbridge.JsCallHandlers;

import org.egret.egretnativeandroid.EgretNativeAndroid;

/**
 * The launcher screen: the Egret runtime runs the game, joined to Java through CscJSBridge, under a
 * loading view that stays until the game reports load_finish.
 */
public class GameActivity extends Activity {
    public CscJSBridge bridge;
    private EgretNativeAndroid nativeAndroid;
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nativeAndroid = new EgretNativeAndroid(this);
        // The bridge is built on this activity with JsCallHandlers as its handler class; the field
        // is public, and the tests read it as game.activity.bridge.
        bridge = new CscJSBridge(this, JsCallHandlers.class);
        AdmobManager.initGmsAds(this);
        IronsManager.init(this);
        nativeAndroid.initialize(AppConfigure.getGameUrl());

        FrameLayout root = nativeAndroid.getRootFrameLayout();
        loadingView = new View(this);
        loadingView.setBackgroundColor(Color.rgb(0x1E, 0x2A, 0x44));
        // Added after initialize and filling the whole root layout, the loading view covers the
        // game; in the tests it is the root's only child until load_finish removes it.
        root.addView(loadingView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
    }

    public EgretNativeAndroid getNativeAndroid() {
        return nativeAndroid;
    }

    public void hideLoadingView() {
        // The removal is posted with runOnUiThread because views may only change on the UI thread,
        // and the call can come from another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                nativeAndroid.getRootFrameLayout().removeView(loadingView);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        nativeAndroid.resume();
        // The runtime resumes first, then the bridge may answer a registered show callback.
        bridge.onViewResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        nativeAndroid.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hide callbacks fire on stop rather than on pause, so the tests pause and then stop
        // before they expect the hide reply.
        bridge.onViewStop();
    }
}
