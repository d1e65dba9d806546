package com.galviza.utils;

import com.galviza.lannetro.effect.log.LogHelper;

/**
 * The editor and transcoder log: messages with or without a tag, handed to LogHelper.
 */
public final class Logger {

    private static final String TAG = "Lannetro";

    private Logger() {
    }

    public static void d(String msg) {
        LogHelper.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        LogHelper.d(tag, msg);
    }

    public static void i(String msg) {
        LogHelper.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        LogHelper.i(tag, msg);
    }

    public static void w(String msg) {
        LogHelper.w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        LogHelper.w(tag, msg);
    }

    public static void e(String msg) {
        LogHelper.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        LogHelper.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        LogHelper.e(tag, msg, tr);
    }
}
