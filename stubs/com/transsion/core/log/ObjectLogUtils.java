// Stand-in for the vendor core module (com.transsion.core, not in the tree, not served): a logger built
// with switches (logging on/off, console output on/off, file output on/off) that writes to logcat.
// File output is not kept here: with the file switch on, lines still go only to logcat.
package com.transsion.core.log;

import android.util.Log;

public class ObjectLogUtils {
    private final boolean logSwitch;
    private final boolean consoleSwitch;
    private final boolean fileSwitch;

    private ObjectLogUtils(Builder builder) {
        this.logSwitch = builder.logSwitch;
        this.consoleSwitch = builder.consoleSwitch;
        this.fileSwitch = builder.fileSwitch;
    }

    public boolean isFileSwitch() {
        return fileSwitch;
    }

    public void v(String tag, String msg, Throwable tr) {
        write(Log.VERBOSE, tag, msg, tr);
    }

    public void d(String tag, String msg, Throwable tr) {
        write(Log.DEBUG, tag, msg, tr);
    }

    public void i(String tag, String msg, Throwable tr) {
        write(Log.INFO, tag, msg, tr);
    }

    public void w(String tag, String msg, Throwable tr) {
        write(Log.WARN, tag, msg, tr);
    }

    public void e(String tag, String msg, Throwable tr) {
        write(Log.ERROR, tag, msg, tr);
    }

    private void write(int priority, String tag, String msg, Throwable tr) {
        if (!logSwitch || !consoleSwitch) {
            return;
        }
        String text = msg == null ? "null" : msg;
        if (tr != null) {
            text = text + '\n' + Log.getStackTraceString(tr);
        }
        Log.println(priority, tag == null ? "ObjectLog" : tag, text);
    }

    public static class Builder {
        private boolean logSwitch = true;
        private boolean consoleSwitch = true;
        private boolean fileSwitch;

        public Builder setLogSwitch(boolean on) {
            this.logSwitch = on;
            return this;
        }

        public Builder setConsoleSwitch(boolean on) {
            this.consoleSwitch = on;
            return this;
        }

        public Builder setFileSwitch(boolean on) {
            this.fileSwitch = on;
            return this;
        }

        public ObjectLogUtils build() {
            return new ObjectLogUtils(this);
        }
    }
}
