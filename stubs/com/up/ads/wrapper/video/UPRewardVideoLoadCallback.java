// Stand-in for the UPAds SDK's load callback (an ad service, not rebuilt here).
package com.up.ads.wrapper.video;

public interface UPRewardVideoLoadCallback {
    void onLoadSuccessed();

    void onLoadFailed();
}
