// Stand-in for the Audience Network SDK (an ad service, not rebuilt here).
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
        Log.i("AudienceNetworkAds", "initialize " + context.getPackageName());
    }

    /** This stand-in runs no separate ads process, so the app's process is never it. */
    public static boolean isInAdsProcess(Context context) {
        return false;
    }
}
