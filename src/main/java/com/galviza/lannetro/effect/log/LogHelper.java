/*
 * Logging entry points with empty bodies: each overload, including the one taking a Throwable,
 * returns at once and writes nothing anywhere.
 */
package com.galviza.lannetro.effect.log;

public final class LogHelper {

    public static void v(String TAG, String msg) {
    }

    public static void d(String TAG, String msg) {
    }

    public static void i(String TAG, String msg) {
    }

    public static void w(String TAG, String msg) {
    }

    public static void e(String TAG, String msg) {
    }

    public static void e(String TAG, String msg, Throwable tr) {
    }

    public static void s(String msg) {
    }
}
