// Stand-in for the Google Mobile Ads SDK's rewarded ad (an ad service, not rebuilt here). A load
// succeeds at once; a loaded ad shows once, as a video watched to its end: opened, reward, closed,
// unless failNextShow asked for a failed show.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {
    private static boolean failNextShow;
    private boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        loaded = true;
        callback.onRewardedAdLoaded();
    }

    /** Stand-in only: the next show of a loaded ad fails to display. */
    public static void failNextShow() {
        failNextShow = true;
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        if (!loaded || failNextShow) {
            failNextShow = false;
            callback.onRewardedAdFailedToShow(1); // an ad that is not loaded, already shown, or failing
            return;
        }
        loaded = false;
        callback.onRewardedAdOpened();
        callback.onUserEarnedReward(new RewardItem("reward", 1));
        callback.onRewardedAdClosed();
    }
}
