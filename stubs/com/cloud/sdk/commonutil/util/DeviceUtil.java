// Stand-in for the hisavana SDK's common utils (com.cloud.sdk.commonutil, vendor, not served): device identifiers for ad requests: the advertising id (when Play
// services answer; read off the main thread), the first non-loopback IPv4 address, a random install id kept
// in SharedPreferences, and a fresh id per request. Cell (base station) data is not read: empty.
package com.cloud.sdk.commonutil.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.blankj.utilcode.util.Utils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

public final class DeviceUtil {
    private static volatile String gaid;

    private DeviceUtil() {
    }

    public static String getGaid() {
        if (gaid != null) {
            return gaid;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return "";
        }
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(Utils.getApp());
            gaid = info == null || info.getId() == null ? "" : info.getId();
        } catch (Exception e) {
            gaid = "";
        }
        return gaid;
    }

    public static String getIpAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
            // no interfaces readable
        }
        return "";
    }

    public static String getOneId() {
        SharedPreferences sp = Utils.getApp().getSharedPreferences("commonutil_device", Context.MODE_PRIVATE);
        String id = sp.getString("one_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("one_id", id).apply();
        }
        return id;
    }

    public static String getRequestId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String getBaseStation() {
        return "";
    }
}
