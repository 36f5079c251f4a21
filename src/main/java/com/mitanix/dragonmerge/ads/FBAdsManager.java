/*
 * Manages one Audience Network rewarded video. The constructor initializes the SDK. loadAd
 * destroys any previous RewardedVideoAd and loads a new one. showAd attaches a fresh listener and
 * then either shows the ad or answers at once. Not-ready cases and load errors answer state 0 with
 * isloaded 0 and then reload. A close answers state 1 if the video completed and state 2
 * otherwise.
 */
package com.mitanix.dragonmerge.ads;

import android.app.Activity;

import com.mitanix.dragonmerge.GameActivity;
import com.mitanix.dragonmerge.jsbridge.JsResponseCallback;
import com.mitanix.dragonmerge.utils.LogUtil;
import com.mitanix.dragonmerge.utils.UmengUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * Wraps one Audience Network rewarded video and reports to the JS side in the same JSON shape as
 * the other ad managers. mActivity must be a GameActivity, because the listener casts it.
 */
public class FBAdsManager {
    private final String TAG = "FBAdsManager";
    private final String AD_SOURCE = "fb";
    //Facebook真实id
    private static final String AD_PLACEMENT_ID = "YOUR_PLACEMENT_ID";

    private Activity mActivity;
    /**
     * Null until the first loadAd; each reload destroys the current ad before it is replaced.
     */
    private RewardedVideoAd mVideoAd;
    private JsResponseCallback callback;

    public FBAdsManager(Activity activity) {
        mActivity = activity;
        // The SDK is initialized before any RewardedVideoAd is built in createAndLoadRewardedAd.
        AudienceNetworkAds.initialize(mActivity);
        AudienceNetworkAds.isInAdsProcess(mActivity);
    }

    public void loadAd() {
        LogUtil.d(TAG, "========loadAd======");
        createAndLoadRewardedAd();
    }

    private void createAndLoadRewardedAd() {
        // The previous ad is destroyed first so that only the newest ad is kept.
        if (mVideoAd != null) {
            mVideoAd.destroy();
            mVideoAd = null;
        }
        mVideoAd = new RewardedVideoAd(mActivity, AD_PLACEMENT_ID);
        // The listener is attached only in showAd, so load results for this ad reach this class
        // only after a showAd has set its listener.
        mVideoAd.loadAd();
    }

    public void showAd() {
        LogUtil.d(TAG, "========showAd======");
        // Filled with state 0 and isloaded 0 up front and sent unchanged on every failure path
        // below.
        JSONObject error_jb = new JSONObject();
        try {
            error_jb.putOpt("state", 0);
            error_jb.putOpt("isloaded", 0);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        MobclickAgent.onEvent(mActivity, UmengUtils.AD_VIDEO_ASK, AD_SOURCE);
        if (mVideoAd != null) {
            // Replaces any earlier listener on this ad, so the reward flag starts false for each
            // show.
            mVideoAd.setAdListener(new RewardedVideoAdListener() {
                private boolean _isRewarded = false;

                @Override
                public void onError(Ad ad, AdError error) {
                    // Rewarded video ad failed to load
                    LogUtil.i(TAG, "onError");
                    // The error message is logged only for the current ad, but the bridge notice,
                    // the answer and the reload happen for any error.
                    if (ad == mVideoAd) {
                        LogUtil.e(TAG, "Rewarded video ad failed to load: " + error.getErrorMessage());
                    }
                    JSONObject jb = new JSONObject();
                    try {
                        jb.putOpt("ad", "fb");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ((GameActivity) mActivity).bridge.onFailedToShowcallback(jb);
                    // Answers {"state":0,"isloaded":0} and then replaces the ad with a freshly
                    // loaded one.
                    callback.apply(error_jb);
                    createAndLoadRewardedAd();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Rewarded video ad is loaded and ready to be displayed
                    LogUtil.i(TAG, "onAdLoaded");
                    if (ad == mVideoAd) {
                        LogUtil.i(TAG, "Ad loaded. Click show to present!");
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    LogUtil.i(TAG, "onAdClicked");
                    //广告点击回调，告诉上游
                    JSONObject jb = new JSONObject();
                    try {
                        jb.putOpt("ad", "fb");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ((GameActivity) mActivity).bridge.onClickVideoAdCallback(jb);
                    //打点,广告被点击
                    MobclickAgent.onEvent(mActivity, UmengUtils.AD_VIDEO_CLICK, AD_SOURCE);
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Rewarded Video View is opened
                    LogUtil.i(TAG, "onLoggingImpression");

                    JSONObject jb = new JSONObject();
                    try {
                        jb.putOpt("ad", "fb");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ((GameActivity) mActivity).bridge.onShowVideocallback(jb);
                    //打点,开始播放广告
                    MobclickAgent.onEvent(mActivity, UmengUtils.AD_VIDEO_SHOW, AD_SOURCE);
                }

                @Override
                public void onRewardedVideoCompleted() {
                    LogUtil.i(TAG, "onRewardedVideoCompleted");
                    // Completion is what counts as the reward here, and it decides the close
                    // answer.
                    _isRewarded = true;
                    //打点，观看广告完毕
                    MobclickAgent.onEvent(mActivity, UmengUtils.AD_VIDEO_OVER, AD_SOURCE);
                }

                @Override
                public void onRewardedVideoClosed() {
                    // The Rewarded Video ad was closed - this can occur during the video
                    // by closing the app, or closing the end card.
                    LogUtil.i(TAG, "onRewardedVideoClosed");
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
                    // Example: completed and then closed gives {"state":1}; closed before
                    // completion gives {"state":2}. A new ad is then loaded.
                    callback.apply(result);
                    createAndLoadRewardedAd();
                }
            });
        }

        // Checks run in this order: no ad, ad not loaded, ad invalidated. Each of these sends the
        // same state 0 payload and reloads. Only an ad that is loaded and still valid is shown;
        // for example, a loaded but invalidated ad takes the third branch.
        if (mVideoAd == null) {
            LogUtil.d(TAG, "showAd: mVideoAd is null");
            callback.apply(error_jb);
            createAndLoadRewardedAd();
        } else if (!mVideoAd.isAdLoaded()) {

            LogUtil.d(TAG, "showAd: isAdLoaded() false");
            callback.apply(error_jb);
            createAndLoadRewardedAd();
        } else if (mVideoAd.isAdInvalidated()) {
            LogUtil.d(TAG, "showAd: isAdInvalidated()");
            callback.apply(error_jb);
            createAndLoadRewardedAd();
        } else {
            mVideoAd.show();
        }
    }

    public JsResponseCallback getCallback() {
        return callback;
    }

    /**
     * Must be set before showAd, since the listener and the not-ready branches call apply on it
     * without a check.
     */
    public void setCallback(JsResponseCallback callback) {
        this.callback = callback;
    }
}
