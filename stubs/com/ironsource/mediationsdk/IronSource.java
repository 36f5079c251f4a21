// Stand-in for the IronSource mediation SDK (an ad service, not rebuilt here). Once initialised
// for rewarded video, a video is always available, as the SDK loads the next one by itself. A show
// plays through the listener as a video watched to its end: opened, started, ended, rewarded,
// closed, unless playNextShowAs asked for another outcome.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSource {
    public enum AD_UNIT {REWARDED_VIDEO}

    /** Outcomes that only a viewer or a failing SDK makes, for playNextShowAs. */
    public static final String CLICK = "click";
    public static final String CLOSE_BEFORE_REWARD = "close";
    public static final String SHOW_FAILED = "fail";

    private static boolean rewardedVideoInitialized;
    private static RewardedVideoListener rewardedVideoListener;
    private static String nextOutcome = "";

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        for (AD_UNIT adUnit : adUnits) {
            if (adUnit == AD_UNIT.REWARDED_VIDEO) {
                rewardedVideoInitialized = true;
            }
        }
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoInitialized;
    }

    public static boolean setDynamicUserId(String dynamicUserId) {
        Log.i("IronSource", "dynamic user id " + dynamicUserId);
        return true;
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    /** Stand-in only: the next show plays as CLICK, CLOSE_BEFORE_REWARD or SHOW_FAILED. */
    public static void playNextShowAs(String outcome) {
        nextOutcome = outcome;
    }

    public static void showRewardedVideo(String placementName) {
        String outcome = nextOutcome;
        nextOutcome = "";
        Placement placement = new Placement(placementName);
        if (!rewardedVideoInitialized || SHOW_FAILED.equals(outcome)) {
            rewardedVideoListener.onRewardedVideoAdShowFailed(new IronSourceError("no video to show"));
            return;
        }
        rewardedVideoListener.onRewardedVideoAdOpened();
        rewardedVideoListener.onRewardedVideoAdStarted();
        if (CLICK.equals(outcome)) {
            rewardedVideoListener.onRewardedVideoAdClicked(placement);
        }
        if (!CLOSE_BEFORE_REWARD.equals(outcome)) {
            rewardedVideoListener.onRewardedVideoAdEnded();
            rewardedVideoListener.onRewardedVideoAdRewarded(placement);
        }
        rewardedVideoListener.onRewardedVideoAdClosed();
    }
}
