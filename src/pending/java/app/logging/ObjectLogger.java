/*
 * Implements Logger2 by passing messages to an ObjectLogUtils instance built once in the
 * constructor, through a singleton created by double-checked locking. A message is forwarded only
 * while logging is enabled and its Android level is at or above minLevel. Each of the five
 * standard levels from VERBOSE to ERROR maps to its own call; any other level is dropped.
 */
package app.logging;

import android.util.Log;

import com.transsion.core.log.ObjectLogUtils;

public class ObjectLogger implements Logger2 {
    private static volatile ObjectLogger instance;
    private ObjectLogUtils logUtils;
    /**
     * False by default, so nothing is logged until setEnabled(true) is called.
     */
    boolean enabled = false;
    /**
     * VERBOSE is the lowest Android level, so every level passes isLoggable until this is raised.
     */
    int minLevel = Log.VERBOSE;

    private ObjectLogger() {
        logUtils = new ObjectLogUtils
                .a_2()
                .o(true)
                .r(true)
                .q(false)
                .m();
    }

    public static ObjectLogger getInstance() {
        if (instance == null) {
            synchronized (ObjectLogger.class) {
                if (instance == null) {
                    instance = new ObjectLogger();
                }
            }
        }
        return instance;
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (enabled != this.enabled) {
            this.enabled = enabled;
        }
    }

    /**
     * A throwable may be null, as the three-argument overload passes. A level outside the five
     * cases, such as ASSERT, falls through the switch and is not logged.
     */
    public void log(int level, String tag, String msg, Throwable throwable) {
        if (isEnabled() && isLoggable(level)) {
            switch (level) {
                case Log.WARN:
                    logUtils.A(tag, msg, throwable);
                    break;
                case Log.DEBUG:
                    logUtils.h(tag, msg, throwable);
                    break;
                case Log.INFO:
                    logUtils.o(tag, msg, throwable);
                    break;
                case Log.VERBOSE:
                    logUtils.y(tag, msg, throwable);
                    break;
                case Log.ERROR:
                    logUtils.j(tag, msg, throwable);
                    break;
            }
        }

    }

    @Override
    public void error(String tag, String msg) {
        this.log(Log.ERROR, tag, msg);
    }

    @Override
    public void verbose(String tag, String msg) {
        this.log(Log.VERBOSE, tag, msg);
    }

    @Override
    public void trace(String tag, String msg) {
        // Logged at VERBOSE, the same level as verbose.
        this.log(Log.VERBOSE, tag, msg);
    }

    @Override
    public void error(String tag, String msg, Throwable throwable) {
        this.log(Log.ERROR, tag, msg, throwable);
    }


    public boolean isEnabled() {
        return this.enabled;
    }

    public void log(int level, String tag, String msg) {
        this.log(level, tag, msg, null);
    }

    public boolean isLoggable(int level) {
        return level >= this.minLevel;
    }

}
