package share;

import retry.RetryPolicy;

/**
 * Whether a request type goes through the retry path of HttpUtils (the same rule as RetryPolicy).
 */
public final class StringRes {

    private StringRes() {
    }

    public static boolean isEnabledFor(int type) {
        return RetryPolicy.needsRetry(type);
    }
}
