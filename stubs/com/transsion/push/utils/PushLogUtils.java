// Stand-in for the Transsion push SDK (vendor module, not in the tree, not served): the push SDK's logger (logcat, tag "TPush").
package com.transsion.push.utils;

import android.util.Log;

public final class PushLogUtils {
    public static final Logger LOG = new Logger("TPush");

    private PushLogUtils() {
    }

    public static final class Logger {
        private final String tag;

        Logger(String tag) {
            this.tag = tag;
        }

        public void d(String msg) {
            Log.d(tag, String.valueOf(msg));
        }

        public void i(String msg) {
            Log.i(tag, String.valueOf(msg));
        }

        public void w(String msg) {
            Log.w(tag, String.valueOf(msg));
        }

        public void e(String msg) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
