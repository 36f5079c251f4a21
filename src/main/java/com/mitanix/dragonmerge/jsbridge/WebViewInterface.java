package com.mitanix.dragonmerge.jsbridge;

import android.app.Activity;

import java.util.concurrent.Executor;

/**
 * What a WebViewBase needs from the screen that hosts it.
 */
public interface WebViewInterface {
    Activity getActivity();

    Executor getThreadPool();

    void onMessage(String id, Object data);
}
