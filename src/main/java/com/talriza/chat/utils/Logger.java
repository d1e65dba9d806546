/*
 * Passes each message to android.util.Log at the level its method names, and String.valueOf turns
 * a null message into the text "null". Several methods share a level: d, debug and print log at
 * debug, i and info at info, w and warn at warning, e and error at error. Untagged calls and the
 * Throwable forms use the fixed tag. The Throwable forms also hand the throwable to Log, so its
 * stack trace is printed. The bundle methods all lead to logBundle.
 */
package com.talriza.chat.utils;

import android.os.Bundle;
import android.util.Log;

/**
 * The app's debug log: tagged messages at each level, untagged messages, exceptions and the
 * contents of a saved-state Bundle, all to logcat.
 */
public final class Logger {

    /**
     * Tag for every untagged message and every Throwable form.
     */
    private static final String TAG = "Vshow";

    private Logger() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(Throwable tr) {
        // The message is the throwable's toString, or "null" for a null throwable.
        Log.e(TAG, String.valueOf(tr), tr);
    }

    public static void print(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logError(Throwable tr) {
        Log.e(TAG, String.valueOf(tr), tr);
    }

    public static void logException(Throwable tr) {
        Log.e(TAG, String.valueOf(tr), tr);
    }

    public static void printException(Throwable tr) {
        Log.e(TAG, String.valueOf(tr), tr);
    }

    public static void report(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void report(Throwable tr) {
        // Both report overloads log at warning level, not error.
        Log.w(TAG, String.valueOf(tr), tr);
    }

    /** Logs every key and value of the bundle (a saved instance state). */
    public static void logBundle(Bundle bundle) {
        if (bundle == null) {
            // A null bundle still leaves one line, so the call shows in the log.
            Log.d(TAG, "bundle: null");
            return;
        }
        // Values go through string concatenation, so a null value prints as null and an array
        // prints as its type and hash.
        for (String key : bundle.keySet()) {
            Log.d(TAG, "bundle " + key + " = " + bundle.get(key));
        }
    }

    public static void printBundle(Bundle bundle) {
        logBundle(bundle);
    }

    public static void handleBundle(Bundle bundle) {
        logBundle(bundle);
    }

    /**
     * Nothing is buffered here, so there is nothing to flush.
     */
    public static void flush() {
    }
}
