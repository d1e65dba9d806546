/*
 * Snapshots the main thread's stack from whatever thread calls it, formats it with the capture
 * time and the given dropLevel, and passes it inside a TestException to LogUtils.reportThrowable.
 */
package com.talriza.chat.utils;

import android.os.Looper;
import android.view.Choreographer;

import com.talriza.chat.base.log.LogUtils;

import java.util.Date;

public class FrameStackDumper implements Choreographer.FrameCallback {
    public static void dumpMainThreadStack(int dropLevel){
        long endTime = System.currentTimeMillis();
        Looper mainLooper = Looper.getMainLooper();
        Thread thread = mainLooper.getThread();
        StackTraceElement[] traceElements = thread.getStackTrace();
        StringBuilder traceBuilder = new StringBuilder();
        // The header is the capture date, a line separator, then "::" and dropLevel; each stack
        // frame is then appended, followed by its own line separator.
        traceBuilder.append(new Date(endTime).toString() + System.getProperty("line.separator")+"::"+dropLevel);
        for (StackTraceElement element : traceElements) {
            String traceLog = element.toString();
            traceBuilder.append(traceLog + System.getProperty("line.separator"));
        }
        String log = traceBuilder.toString();
        new StringBuilder().append("endTime: ").append(log);
        TestException testException =  new TestException(log);
        LogUtils.reportThrowable(testException);
    }

    @Override
    public void doFrame(long frameTimeNanos) {
    }
}
