/*
 * Loads and shows one Google Mobile Ads rewarded ad and reports each outcome to the JS side as a
 * small JSON object through a JsResponseCallback. loadAd creates a new RewardedAd in
 * gmsRewardedAd, and showAd later checks that same object. If it is not loaded, showAd answers at
 * once with state 0 and isloaded 0 and starts a new load. If it is loaded, showAd shows it with a
 * fresh callback that records whether a reward was earned, answers state 1 or 2 on close, and then
 * reloads. setCallback must run before showAd, because every answer goes through the callback
 * field.
 */
package com.mitanix.dragonmerge.ads;

import android.content.Context;

import androidx.annotation.NonNull;

import com.mitanix.dragonmerge.GameActivity;
import com.mitanix.dragonmerge.jsbridge.JsResponseCallback;
import com.mitanix.dragonmerge.utils.LogUtil;
import com.mitanix.dragonmerge.utils.UmengUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class AdmobManager {
    private final String TAG = "AdmobManager";
    private final String AD_SOURCE = "Admob";

    //谷歌测试广告id
    private final static String AD_UNIT_TEST_ID = "ca-app-pub-3940256099942544/5224354917";
    //谷歌真实广告id
    private final static String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    /**
     * Used as the Context for creating and showing ads, and its bridge receives the show and
     * failed-to-show notices.
     */
    private GameActivity mActivity;
    private JsResponseCallback callback;
    /**
     * Replaced on every createAndLoadRewardedAd, so showAd always checks the most recently
     * requested ad.
     */
    private RewardedAd gmsRewardedAd;

    public AdmobManager(GameActivity activity) {
        mActivity = activity;
    }

    /**
     * Static, so it can run before any AdmobManager exists; it initializes the Mobile Ads SDK with
     * the app id.
     */
    public static void initGmsAds(Context context) {
        MobileAds.initialize(context,
                "ca-app-pub-0000000000000000~0000000000");
        AdRequest request = new AdRequest.Builder()
                .addTestDevice("53668C0D9F3360016963E2DE86185A7B")
                .build();
        AdRequest request2 = new AdRequest.Builder()
                .addTestDevice("E3BF45EA74A8881E7837FAE3F8F5CE5F")
                .build();
        AdRequest request3 = new AdRequest.Builder()
                .addTestDevice("AD26DA3C2990FCF1574A065FD267A8A3")
                .build();
        AdRequest request4 = new AdRequest.Builder()
                .addTestDevice("BB27B355EC5501BA7A0B36E495FDD208")
                .build();
    }

    public void loadAd() {
        LogUtil.d(TAG, "========loadAd======");
        createAndLoadRewardedAd();
    }

    private void createAndLoadRewardedAd() {
        // Each call builds a new RewardedAd rather than reusing the old one, so an ad that has
        // already been shown is never shown a second time.
        gmsRewardedAd = new RewardedAd(mActivity, AD_UNIT_ID);
        if (!gmsRewardedAd.isLoaded()) {
            // These callbacks only log, and nothing here reads their result; readiness is checked
            // later through isLoaded in showAd.
            RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
                @Override
                public void onRewardedAdLoaded() {
                    // Ad successfully loaded.
                    LogUtil.d(TAG, "onRewardedAdLoaded");
                }

                @Override
                public void onRewardedAdFailedToLoad(int errorCode) {
                    // Ad failed to load.
                    LogUtil.d(TAG, "onRewardedAdFailedToLoad");
                }
            };
            gmsRewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
        }
    }

    public void showAd() {
        LogUtil.d(TAG, "========showAd======");
        // Starts as state 0 and gains keys along the path taken; it is the payload sent when the
        // ad is not loaded or fails to show.
        JSONObject error_jb = new JSONObject();
        try {
            error_jb.putOpt("state", 0);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // The ask event is counted on every showAd, before it is known whether an ad is ready.
        MobclickAgent.onEvent(mActivity, UmengUtils.AD_VIDEO_ASK, AD_SOURCE);
        // gmsRewardedAd is only assigned in createAndLoadRewardedAd, so a showAd before any loadAd
        // answers not loaded.
        if (gmsRewardedAd != null && gmsRewardedAd.isLoaded()) {
            try {
                error_jb.putOpt("state", 1);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            RewardedAdCallback adCallback = new RewardedAdCallback() {
                // A new callback object is made for each show, so this flag always starts false
                // for that show.
                private boolean _isRewarded = false;

                @Override
                public void onRewardedAdOpened() {
                    // Ad opened.
                    LogUtil.d(TAG, "onRewardedAdOpened");
                    //广告开始播放
                    JSONObject jb = new JSONObject();
                    try {
                        jb.putOpt("ad", "admob");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Tells the bridge that playback started, with the payload {"ad":"admob"}.
                    mActivity.bridge.onShowVideocallback(jb);
                    //打点
                    MobclickAgent.onEvent(mActivity, UmengUtils.AD_VIDEO_SHOW, AD_SOURCE);
                }

                @Override
                public void onRewardedAdClosed() {
                    // Ad closed.
                    LogUtil.d(TAG, "onRewardedAdClosed");
                    // The close result is built fresh from _isRewarded only.
                    JSONObject result = new JSONObject();
                    try {
                        if (_isRewarded) {
                            result.putOpt("state", 1);
                        } else {
                            result.putOpt("state", 2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Example: if the reward is earned and the user then closes the ad, the answer
                    // is {"state":1}; if the user closes early, it is {"state":2}. The reload
                    // right after lets the next showAd find an ad.
                    callback.apply(result);
                    createAndLoadRewardedAd();
                }

                @Override
                public void onUserEarnedReward(@NonNull RewardItem reward) {
                    // User earned reward.
                    LogUtil.d(TAG, "onUserEarnedReward,reward:" + reward.toString());
                    _isRewarded = true;
                    //打点
                    MobclickAgent.onEvent(mActivity, UmengUtils.AD_VIDEO_OVER, AD_SOURCE);
                }

                @Override
                public void onRewardedAdFailedToShow(int errorCode) {
                    // Ad failed to display
                    LogUtil.d(TAG, "onRewardedAdFailedToShow,errorCode=" + errorCode);
                    try {
                        // This writes to the outer error_jb, which holds state 1 from the loaded
                        // branch. The payload becomes state 0 plus the errorCode and isloaded 0.
                        error_jb.putOpt("state", 0);
                        error_jb.putOpt("errorCode", errorCode);
                        error_jb.putOpt("isloaded", 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The JS callback gets the error payload, and the bridge is then told
                    // separately, with the ad name, that showing failed.
                    callback.apply(error_jb);

                    JSONObject jb = new JSONObject();
                    try {
                        jb.putOpt("ad", "admob");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mActivity.bridge.onFailedToShowcallback(jb);
                }
            };
            gmsRewardedAd.show(mActivity, adCallback);
        } else {
            LogUtil.d("TAG", "The rewarded ad wasn't loaded yet.");
            try {
                error_jb.putOpt("isloaded", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Sends {"state":0,"isloaded":0} and requests a fresh ad, so a later showAd may
            // succeed.
            callback.apply(error_jb);
            createAndLoadRewardedAd();
        }
    }

    public JsResponseCallback getCallback() {
        return callback;
    }

    /**
     * Must be set before showAd, because both the not-loaded path and the ad callbacks call apply
     * on this field directly.
     */
    public void setCallback(JsResponseCallback callback) {
        this.callback = callback;
    }
}
