// Stand-in for the UPAds SDK's rewarded video (an ad service, not rebuilt here). A load succeeds
// at once; a ready video shows once, as a video watched to its end: displayed, reward, closed.
package com.up.ads;

import android.content.Context;
import android.util.Log;

import com.up.ads.wrapper.video.UPRewardVideoAdListener;
import com.up.ads.wrapper.video.UPRewardVideoLoadCallback;

public class UPRewardVideoAd {
    private static UPRewardVideoAd instance;
    private UPRewardVideoAdListener listener;
    private boolean ready;

    public static synchronized UPRewardVideoAd getInstance(Context context) {
        if (instance == null) {
            instance = new UPRewardVideoAd();
        }
        return instance;
    }

    public static void showVideoDebugActivity(Context context) {
        Log.i("UPRewardVideoAd", "this stand-in has no debug activity");
    }

    public void load(UPRewardVideoLoadCallback callback) {
        ready = true;
        callback.onLoadSuccessed();
    }

    public void setUpVideoAdListener(UPRewardVideoAdListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void show(String placement) {
        if (!ready) {
            return;
        }
        ready = false;
        listener.onVideoAdDisplayed();
        listener.onVideoAdReward();
        listener.onVideoAdClosed();
    }
}
