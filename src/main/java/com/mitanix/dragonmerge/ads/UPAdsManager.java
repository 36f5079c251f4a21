/*
 * Wraps the UPAds rewarded video. The constructor initializes the SDK for the zone chosen by the
 * static ZoneForeign flag. loadAd fetches the UPRewardVideoAd instance and starts a load. showAd
 * installs a fresh listener and shows the "video" placement if the ad is ready. Results reach JS
 * through the callback: state 0 with isloaded 0 when not ready, or state 1 or 2 on close depending
 * on whether a reward arrived. loadAd must run before showAd, since mVideoAd is assigned only
 * there.
 */
package com.mitanix.dragonmerge.ads;

import android.content.Context;
import android.provider.Settings;

import com.mitanix.dragonmerge.GameActivity;
import com.mitanix.dragonmerge.jsbridge.JsResponseCallback;
import com.mitanix.dragonmerge.utils.LogUtil;
import com.mitanix.dragonmerge.utils.UmengUtils;
import com.umeng.analytics.MobclickAgent;
import com.up.ads.UPAdsSdk;
import com.up.ads.UPRewardVideoAd;
import com.up.ads.wrapper.video.UPRewardVideoAdListener;
import com.up.ads.wrapper.video.UPRewardVideoLoadCallback;

import org.json.JSONObject;

public class UPAdsManager {
    private final String TAG = "UPAdsManager";
    private final String AD_SOURCE = "UPAds";
    private JsResponseCallback callback;
    private GameActivity mActivity;
    /**
     * Only read in this code, so initSDK takes the foreign-zone branch.
     */
    private static boolean ZoneForeign = true;//默认是国外
    UPRewardVideoAd mVideoAd;

    public UPAdsManager(GameActivity activity) {
        mActivity = activity;
        init(mActivity);
    }

    public void init(Context activity) {
        initSDK(activity);
    }

    /**
     * Reads the device's ANDROID_ID through the content resolver of the given Context.
     */
    public String getAndroid(Context activity) {
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public void initSDK(Context activity) {
        if (ZoneForeign) {
            LogUtil.i(TAG, "========initSDK======");
            UPAdsSdk.init(activity, UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneForeign);
        } else {
            UPAdsSdk.init(activity, UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneDomestic);
        }
    }

    public void loadAd() {
        createAndLoadRewardedAd();
    }

    private void createAndLoadRewardedAd() {
        // The instance is fetched again on every reload, and the load result is only logged.
        mVideoAd = UPRewardVideoAd.getInstance(mActivity);
        mVideoAd.load(new UPRewardVideoLoadCallback() {
            @Override
            public void onLoadSuccessed() {
                LogUtil.i(TAG, "onLoadSuccessed");
            }

            @Override
            public void onLoadFailed() {
                LogUtil.i(TAG, "onLoadFailed");
            }
        });
    }

    public void showDebugVideo() {
        //展示视频广告调试窗口
        UPRewardVideoAd.showVideoDebugActivity(mActivity);
    }

    public void showAd() {
        LogUtil.d(TAG, "========showAd======");
        JSONObject error_jb = new JSONObject();
        try {
            error_jb.putOpt("state", 0);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        //打点
        MobclickAgent.onEvent(mActivity, UmengUtils.AD_VIDEO_ASK, AD_SOURCE);
        // A new listener is set for each show, so the reward flag starts false every time.
        mVideoAd.setUpVideoAdListener(new UPRewardVideoAdListener() {
            private boolean _isRewarded = false;

            @Override
            public void onVideoAdClicked() {
                LogUtil.i(TAG, "mVideoAd is clicked");
                //打点,广告被点击
                MobclickAgent.onEvent(mActivity, UmengUtils.AD_VIDEO_CLICK, AD_SOURCE);
            }

            @Override
            public void onVideoAdClosed() {
                LogUtil.i(TAG, "mVideoAd is closed");
                JSONObject jobj = new JSONObject();
                try {
                    if(_isRewarded){
                        jobj.putOpt("state", 1);
                    }else{
                        jobj.putOpt("state", 2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Example: a reward and then a close gives {"state":1}; a close without a reward
                // gives {"state":2}. A reload follows.
                callback.apply(jobj);
                createAndLoadRewardedAd();
            }

            @Override
            public void onVideoAdDisplayed() {
                LogUtil.i(TAG, "mVideoAd is displayed");
                //广告开始播放
                JSONObject jobj = new JSONObject();
                try {
                    jobj.putOpt("ad", "upltv");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mActivity.bridge.onShowVideocallback(jobj);
                //打点
                MobclickAgent.onEvent(mActivity, UmengUtils.AD_VIDEO_SHOW, AD_SOURCE);
            }

            @Override
            public void onVideoAdDontReward(String msg) {
                LogUtil.i(TAG, "mVideoAd is not rewarded: "+msg);
            }

            @Override
            public void onVideoAdReward() {
                LogUtil.i(TAG, "mVideoAd onVideoAdReward");
                _isRewarded = true;
                //打点，观看广告完毕
                MobclickAgent.onEvent(mActivity, UmengUtils.AD_VIDEO_OVER, AD_SOURCE);
            }
        });

        //判断广告是否回来
        if (mVideoAd.isReady()) {
            mVideoAd.show("video");
        } else {
            LogUtil.e(TAG, "[showAd] error: mVideoAd is not ready.");
            try {
                error_jb.putOpt("isloaded", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Answers {"state":0,"isloaded":0} and then starts a new load for the next attempt.
            callback.apply(error_jb);
            createAndLoadRewardedAd();
        }
    }

    public JsResponseCallback getCallback() {
        return callback;
    }

    public void setCallback(JsResponseCallback callback) {
        this.callback = callback;
    }
}
