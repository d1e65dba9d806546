/*
 * Trims a stack trace in two steps: it drops every frame from the top down through the lowest
 * frame from the tracing package or the optional cutoff prefix, then keeps at most limit of the
 * frames that remain. getTrimmedTrace runs the two steps in that order.
 */
package util.trace;

import tracing.TraceRoot;

public class StackTraces {

    private static final String packagePrefix;

    static {
        String name = TraceRoot.class.getName();
        // The prefix is TraceRoot's package name with its trailing dot, so "tracing.TraceRoot"
        // gives "tracing.". It matches classes in that package and in its subpackages.
        packagePrefix = name.substring(0, name.lastIndexOf('.') + 1);
    }

    private static StackTraceElement[] limitFrames(StackTraceElement[] stackTrace, int limit) {
        int length = stackTrace.length;
        // A limit of zero or less means no limit. Otherwise, limit 3 on a 10-frame trace keeps
        // frames 0 to 2.
        if (limit > 0) {
            length = Math.min(limit, length);
        }
        StackTraceElement[] relevantFrames = new StackTraceElement[length];
        System.arraycopy(stackTrace, 0, relevantFrames, 0, length);
        return relevantFrames;
    }

    private static StackTraceElement[] skipFrames(StackTraceElement[] stackTrace, String cutoff) {
        int cutoffIndex = 0;
        // The scan runs from the bottom of the stack, so the match it finds is the one nearest the
        // bottom, and everything above it is dropped. With no match, cutoffIndex stays 0 and the
        // whole trace is kept.
        for (int i = stackTrace.length - 1; i >= 0; i--) {
            String frame = stackTrace[i].getClassName();
            if (frame.startsWith(packagePrefix) || (cutoff != null && frame.startsWith(cutoff))) {
                cutoffIndex = i + 1;
                break;
            }
        }
        StackTraceElement[] relevantFrames = new StackTraceElement[stackTrace.length - cutoffIndex];
        System.arraycopy(
                stackTrace, cutoffIndex, relevantFrames, 0, stackTrace.length - cutoffIndex);
        return relevantFrames;
    }

    public static StackTraceElement[] getTrimmedTrace(StackTraceElement[] stackTrace, String cutoff, int limit) {
        return limitFrames(skipFrames(stackTrace, cutoff), limit);
    }
}
