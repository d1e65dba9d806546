/*
 * Sorts the device's active connection into a short network name for statistics. getNetworkType
 * runs through early exits: no context, no ConnectivityManager, a SecurityException or no
 * connected network all give "none". After that it sorts by transport type and, for cellular
 * links, by telephony subtype. getNetType gives the same result, and neither method reads or
 * writes netType.
 */
package com.talriza.chat.base.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The current network as a short name: "none", "wifi", "2g", "3g", "4g", "5g", or "mobile" when
 * the cellular generation is not known. netType holds the last value the statistics read.
 */
public class NetworkTypeUtils {

    public static volatile String netType = "";

    public static String getNetworkType(Context context) {
        if (context == null) {
            return "none";
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return "none";
        }
        NetworkInfo info;
        // getActiveNetworkInfo throws SecurityException when the app lacks the network-state
        // permission, which is reported as "none" rather than crashing.
        try {
            info = cm.getActiveNetworkInfo();
        } catch (SecurityException e) {
            return "none";
        }
        // A network that is present but not yet connected also counts as "none".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Ethernet is reported as "wifi", so both unmetered wired and wireless links share one
        // name.
        if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return "wifi";
        }
        // Any other non-cellular transport, such as Bluetooth or VPN, falls back to "mobile".
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "mobile";
        }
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
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN, cellular carried over Wi-Fi, is grouped with LTE as "4g".
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            // Subtypes not listed here, including unknown and newer ones, give "mobile".
            default:
                return "mobile";
        }
    }

    public static String getNetType(Context context) {
        return getNetworkType(context);
    }
}
