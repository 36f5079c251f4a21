/*
 * Gathers device and build facts as plain values. The debug check, language, ANDROID_ID,
 * manufacturer and network kind each come from one platform call. GetIMSI tries the subscriber id
 * first.
 */
package com.mitanix.dragonmerge.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class SysInfoUtils {
    public static boolean isInDebug(Context context) {
        // True when the FLAG_DEBUGGABLE bit is set in the application flags, which is the case for
        // a debuggable build.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static String GetSysLanguage(Context context) {
        // The context is not read; the answer is the default locale's language code, such as "en".
        return Locale.getDefault().getLanguage();
    }

    public static String GetAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String GetMFR() {
        return Build.MANUFACTURER;
    }

    public static String GetNetInfo(Context context) {
        return InternetUtil.getNetworkState(context);
    }

    /** The subscriber id, or ANDROID_ID where there is none or the permission is refused. */
    public static String GetIMSI(Context context) {
        String imsi = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The call needs phone-state permission; without it a SecurityException is thrown,
            // which is logged and then handled like a null id.
            imsi = telephonyManager.getSubscriberId();
        } catch (SecurityException e) {
            LogUtil.w("SysInfoUtils", "GetIMSI: " + e.getMessage());
        }
        return imsi == null ? GetAndroidID(context) : imsi;
    }
}
