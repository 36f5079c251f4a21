/*
 * Shows IronSource rewarded videos through the static IronSource API, which keeps the ad state
 * itself; this class holds only one reusable listener and the JS callback. init sets up the SDK
 * for rewarded video. loadAd only logs current availability and makes no load call of its own.
 * showAd sets the user id, resets and installs the listener, and then either shows the default
 * placement or answers state 0 with isloaded 0. setCallback passes the callback to both this class
 * and the listener, so it must run before showAd.
 */
package com.mitanix.dragonmerge.ads;

import com.mitanix.dragonmerge.GameActivity;
import com.mitanix.dragonmerge.jsbridge.JsResponseCallback;
import com.mitanix.dragonmerge.utils.LogUtil;
import com.mitanix.dragonmerge.utils.UmengUtils;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class IronsManager {
    private final String TAG = "IronsManager";
    private final String AD_SOURCE = "IronSource";

    private GameActivity mActivity;
    private JsResponseCallback callback;
    /**
     * One instance is reused for every show; reset clears its reward flag before each one.
     */
    private TheRewardedVideoListener rewardedVideoListener;

    //ironsource的appKey
    private static String appKey = "YOUR_APP_KEY";
    //ironsource的默认AdunitId
    private final static String AD_UNIT_ID = "DefaultRewardedVideo";

    /**
     * Stays "0" until setUserID is called, and is sent to IronSource on every showAd.
     */
    private String userID = "0";

    public IronsManager(GameActivity activity) {
        mActivity = activity;
        rewardedVideoListener = new TheRewardedVideoListener();
    }

    /**
     * Static, so the SDK can be initialized before any manager exists; only the rewarded video
     * unit is requested.
     */
    public static void init(GameActivity activity) {
        IronSource.init(activity, appKey, IronSource.AD_UNIT.REWARDED_VIDEO);
    }

    /**
     * Only reads and logs availability, so loadAd and the reloads after a close or a not-ready
     * answer start no request here.
     */
    private void createAndLoadRewardedAd() {
        boolean isReady = IronSource.isRewardedVideoAvailable();
        LogUtil.d(TAG, "createAndLoadRewardedAd:" + isReady);
    }

    public void loadAd() {
        LogUtil.d(TAG, "========loadAd======");
        createAndLoadRewardedAd();
    }

    public void showAd() {
        LogUtil.d(TAG, "========showAd======");
        MobclickAgent.onEvent(mActivity, UmengUtils.AD_VIDEO_ASK, AD_SOURCE);
        JSONObject error_jb = new JSONObject();
        try {
            error_jb.putOpt("state", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        IronSource.setDynamicUserId(userID);
        // Resetting before installing keeps a reward from an earlier show from turning this show's
        // close into state 1.
        rewardedVideoListener.reset();
        IronSource.setRewardedVideoListener(rewardedVideoListener);

        if (IronSource.isRewardedVideoAvailable()) {
            // Show the ad
            IronSource.showRewardedVideo(AD_UNIT_ID);
        } else {
            LogUtil.e(TAG, "[showAd] error: mVideoAd is not ready.");
            try {
                error_jb.putOpt("isloaded", 0);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // Answers {"state":0,"isloaded":0} when IronSource reports no video available.
            callback.apply(error_jb);
            createAndLoadRewardedAd();
        }
    }

    public void setUserID(String uuid) {
        this.userID = uuid;
    }

    public JsResponseCallback getCallback() {
        return callback;
    }

    public void setCallback(JsResponseCallback callback) {
        this.callback = callback;
        // The listener keeps its own reference, so setting it here keeps both copies the same.
        rewardedVideoListener.setCallback(this.callback);
    }

    /**
     * 确保监听只有在 setCallback 之后使用
     **/
    class TheRewardedVideoListener implements RewardedVideoListener {
        /**
         * Set only by onRewardedVideoAdRewarded, and cleared by reset and by a show failure.
         */
        private boolean _isRewarded = false;
        private JsResponseCallback callback;

        public void reset() {
            _isRewarded = false;
        }

        public void setCallback(JsResponseCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onRewardedVideoAdOpened() {
            LogUtil.d(TAG, "onRewardedAdOpened");
            //广告开始播放
            JSONObject jb = new JSONObject();
            try {
                jb.putOpt("ad", "is");
            } catch (Exception e) {
                e.printStackTrace();
            }
            mActivity.bridge.onShowVideocallback(jb);
            //打点
            MobclickAgent.onEvent(mActivity, UmengUtils.AD_VIDEO_SHOW, AD_SOURCE);
        }

        @Override
        public void onRewardedVideoAdClosed() {
            LogUtil.i(TAG, "onRewardedVideoAdClosed");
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
            // Example: a reward callback before the close gives {"state":1}; no reward gives
            // {"state":2}.
            callback.apply(result);
            createAndLoadRewardedAd();
        }

        @Override
        public void onRewardedVideoAvailabilityChanged(boolean isAvailable) {
        }

        @Override
        public void onRewardedVideoAdStarted() {
        }

        @Override
        public void onRewardedVideoAdEnded() {
            LogUtil.i(TAG, "onVideoAdReward");
        }

        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {
            _isRewarded = true;
            //打点，观看广告完毕
            MobclickAgent.onEvent(mActivity, UmengUtils.AD_VIDEO_OVER, AD_SOURCE);
        }

        @Override
        public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
            // A failed show clears the flag and notifies only the bridge; the JS callback gets no
            // answer from this path.
            _isRewarded = false;
            //广告显示失败，告诉上游
            JSONObject jb = new JSONObject();
            try {
                jb.putOpt("ad", "is");
            } catch (Exception e) {
                e.printStackTrace();
            }
            mActivity.bridge.onFailedToShowcallback(jb);
        }

        @Override
        public void onRewardedVideoAdClicked(Placement placement) {
            LogUtil.i(TAG, "mVideoAd is clicked");
            //广告点击回调，告诉上游
            JSONObject jb = new JSONObject();
            try {
                jb.putOpt("ad", "is");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Passes the click to the bridge with {"ad":"is"} before counting it.
            mActivity.bridge.onClickVideoAdCallback(jb);
            //打点,广告被点击
            MobclickAgent.onEvent(mActivity, UmengUtils.AD_VIDEO_CLICK, AD_SOURCE);
        }
    }
}
