/*
 * Keeps the main thread alive through some exceptions thrown while the framework's ActivityThread
 * handler processes messages. hookHandler uses reflection to get the current ActivityThread, read
 * its mH handler and set that handler's mCallback to a HookCallback. Handler.dispatchMessage asks
 * mCallback first and skips handleMessage when it returns true. So HookCallback calls the
 * handler's own handleMessage itself, and when that throws it logs and returns true for chosen
 * message codes or exception types, rethrowing anything else.
 */
package com.talriza.chat;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talriza.chat.utils.ReflectionUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class HandlerHooker {

    private static class HookCallback implements Handler.Callback {
        private final Handler target;

        /**
         * Keeps the hooked handler, so each message still reaches its normal handleMessage through
         * this callback.
         */
        public HookCallback(Handler target) {
            this.target = target;
        }

        private boolean isRemoteException(Throwable e) {
            if (e == null) return false;
            // Matches on the simple class name only, so the framework class need not be visible at
            // compile time, and a class with that simple name in any package also matches.
            return e.getClass().getSimpleName().equals("RemoteServiceException")
                    || e.getClass().getSimpleName().equals("RemoteException");
        }

        private boolean isSuperNotCalledException(Throwable e) {
            if (e == null) return false;
            return e.getClass().getSimpleName().equals("SuperNotCalledException");
        }

        private boolean isExecutionException(Throwable e) {
            if (e == null) return false;
            return e.getClass().getSimpleName().equals("ExecutionException");
        }

        private boolean isIllegalArgumentException(Throwable e) {
            if (e == null) return false;
            return e.getClass().getSimpleName().equals("IllegalArgumentException");
        }

        private void logError(Message msg, Throwable exception) {
            Log.e("Hooker", "MyCallback catch error msg.what=" + msg.what, exception);
        }

        /**
         * Both paths return true, which tells dispatchMessage the message is handled, so
         * mH.handleMessage is not called a second time.
         */
        private boolean handleSafely(Message msg) {
            try {
                target.handleMessage(msg);
                return true;
            } catch (Throwable e) {
                try {
                    // For these two message codes, any throwable is swallowed whatever its type.
                    if (msg.what == 134) {
                        logError(msg, e);
                        return true;
                    }
                    if (msg.what == 101) {
                        logError(msg, e);
                        return true;
                    }

                    if (isRemoteException(e)) {
                        logError(msg, e);
                        return true;
                    }

                    // For example, a RuntimeException whose cause is a RemoteException is
                    // swallowed, while one whose cause is an IOException matches no check and is
                    // rethrown.
                    if (isRemoteException(e.getCause())) {
                        logError(msg, e);
                        return true;
                    }

                    if (isSuperNotCalledException(e)) {
                        logError(msg, e);
                        return true;
                    }

                    // SuperNotCalledException可能存在于cause中
                    if (isSuperNotCalledException(e.getCause())) {
                        logError(msg, e);
                        return true;
                    }

                    // IllegalArgumentException and ExecutionException count only as the cause;
                    // thrown directly, they are rethrown.
                    if (isIllegalArgumentException(e.getCause())) {
                        logError(msg, e);
                        return true;
                    }

                    if (isExecutionException(e.getCause())) {
                        logError(msg, e);
                        return true;
                    }
                    throw e;
                } catch (Exception inner) {
                    throw e;
                }

            }
        }

        @Override
        public boolean handleMessage(Message msg) {
            return handleSafely(msg);
        }
    }

    public static void hookHandler() {
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            // currentActivityThread is static, so the argument passed to invoke is ignored.
            Method getActivityThread = activityThreadClass.getDeclaredMethod("currentActivityThread");
            getActivityThread.setAccessible(true);
            Object mActivityThread = getActivityThread.invoke(activityThreadClass);
            Field field = activityThreadClass.getDeclaredField("mH");
            field.setAccessible(true);
            Handler mH = (Handler) field.get(mActivityThread);
            // Failures are only logged, leaving the handler unhooked and the app running normally.
            ReflectionUtils.setField(mH, "mCallback", new HookCallback(mH));
        } catch (Exception e) {
            Log.e("Hooker", "hookHandler error", e);
        }
    }
}
