package retry;

/**
 * Whether a GET goes through the retry client (HttpUtils.getRetryClient). Callers pass the request's type id; any
 * positive id is retried, 0 or less is not.
 */
public final class RetryPolicy {

    private RetryPolicy() {
    }

    public static boolean needsRetry(int cacheHours) {
        return cacheHours > 0;
    }
}
