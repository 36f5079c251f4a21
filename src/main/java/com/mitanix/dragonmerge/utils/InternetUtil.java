/*
 * Names the kind of the active network in one word. A missing or disconnected network answers
 * "none" and Wi-Fi answers "wifi". Any other type is sorted by its subtype: a mobile network on
 * LTE answers "4g", as the tests check.
 */
package com.mitanix.dragonmerge.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class InternetUtil {
    /**
     * The active network's kind as a word: none, wifi, 2g, 3g, 4g, or mobile for another cellular
     * kind.
     */
    public static String getNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No ConnectivityManager is handled like no active network, and answers "none".
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Wi-Fi is checked before the subtype switch, so its subtype is never read; a Wi-Fi
        // network with subtype 0 still answers "wifi".
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Every non-Wi-Fi type comes through this switch, so an Ethernet network with an unknown
        // subtype lands in the default and answers "mobile".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN is grouped with LTE and answers "4g".
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4g";
            default:
                // Subtypes not listed here, including NETWORK_TYPE_UNKNOWN, answer "mobile".
                return "mobile";
        }
    }
}
