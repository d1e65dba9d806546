package tracing;

/**
 * Marks the tracing package: StackTraces drops the frames of classes under this package, so the
 * reported trace starts at the caller.
 */
public final class TraceRoot {
    private TraceRoot() {
    }
}
