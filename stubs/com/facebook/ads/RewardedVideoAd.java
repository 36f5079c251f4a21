// Stand-in for the Audience Network SDK's rewarded video (an ad service, not rebuilt here). A load
// succeeds at once; a loaded ad shows once, as a video watched to its end: impression, completed,
// closed, unless playNextAs asked for an ad that expires before its show or errs in it. A destroyed
// ad is invalidated.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd implements Ad {
    /** Outcomes that only a failing SDK makes, for playNextAs. */
    public static final String EXPIRED = "expired";
    public static final String SHOW_ERROR = "error";

    private static String nextOutcome = "";
    private RewardedVideoAdListener listener;
    private boolean loaded;
    private boolean invalidated;

    public RewardedVideoAd(Context context, String placementId) {
    }

    /** Stand-in only: the next ad loaded expires before its show (EXPIRED), or errs in it (SHOW_ERROR). */
    public static void playNextAs(String outcome) {
        nextOutcome = outcome;
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loaded = true;
        if (EXPIRED.equals(nextOutcome)) {
            nextOutcome = "";
            invalidated = true;
        }
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return invalidated;
    }

    public boolean show() {
        if (!loaded || invalidated) {
            return false;
        }
        loaded = false;
        if (SHOW_ERROR.equals(nextOutcome)) {
            nextOutcome = "";
            if (listener != null) {
                listener.onError(this, () -> "video playback failed");
            }
            return false;
        }
        if (listener != null) {
            listener.onLoggingImpression(this);
            listener.onRewardedVideoCompleted();
            listener.onRewardedVideoClosed();
        }
        return true;
    }

    public void destroy() {
        loaded = false;
        invalidated = true;
        listener = null;
    }
}
