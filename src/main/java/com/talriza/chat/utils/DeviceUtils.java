package com.talriza.chat.utils;

import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Facts about the device for reports and for choosing effect quality.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    public static String getBrand() {
        return Build.BRAND == null ? "" : Build.BRAND;
    }

    public static String getMainBoard() {
        return Build.BOARD == null ? "" : Build.BOARD;
    }

    public static String getCpuType() {
        return Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : Build.HARDWARE;
    }

    public static int getCpuNum() {
        return Runtime.getRuntime().availableProcessors();
    }

    /** The highest clock of cpu0 in MHz; 0 when the system does not tell. */
    public static int getCpuSpeed() {
        try (BufferedReader reader = new BufferedReader(
                new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"))) {
            String line = reader.readLine();
            return line == null ? 0 : Integer.parseInt(line.trim()) / 1000;
        } catch (Exception e) {
            return 0;
        }
    }

    /** The model grade used until the server sends one: 2 for 8 or more cores, 1 for 4 to 7, else 0. */
    public static int getDefaultModelGrade() {
        int cores = getCpuNum();
        if (cores >= 8) {
            return 2;
        }
        return cores >= 4 ? 1 : 0;
    }

    /** The measured device level stored at start (-1 while none is known). */
    public static int getDeviceLevel(Context context) {
        return AppPreferences.getInstance().getAppPhoneLevel();
    }
}
