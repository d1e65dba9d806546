/*
 * Sends verbose and error messages to logcat under one fixed tag; d and i drop their message.
 */
package com.galviza.lannetro.effect.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "bef_effect_ai";

    public static void d(String message) {
    }

    public static void v(String message) {
        Log.v(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void i(String message) {
    }
}
