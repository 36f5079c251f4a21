// Stand-in for the UPAds SDK's rewarded video listener (an ad service, not rebuilt here).
package com.up.ads.wrapper.video;

public interface UPRewardVideoAdListener {
    void onVideoAdClicked();

    void onVideoAdClosed();

    void onVideoAdDisplayed();

    void onVideoAdDontReward(String msg);

    void onVideoAdReward();
}
