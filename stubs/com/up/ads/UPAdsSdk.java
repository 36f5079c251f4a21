// Stand-in for the UPAds SDK (an ad service, not rebuilt here): initialisation only logs its zone.
package com.up.ads;

import android.content.Context;
import android.util.Log;

public class UPAdsSdk {
    public enum UPAdsGlobalZone {UPAdsGlobalZoneForeign, UPAdsGlobalZoneDomestic}

    public static void init(Context context, UPAdsGlobalZone zone) {
        Log.i("UPAdsSdk", "init " + zone);
    }
}
