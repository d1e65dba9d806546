package util;

/**
 * Event filters of the analytics reporter (EventReporter): whether a value is one of the given candidates.
 */
public final class BaseRecordFragment {

    private BaseRecordFragment() {
    }

    public static boolean contains(int value, int... candidates) {
        if (candidates == null) {
            return false;
        }
        for (int candidate : candidates) {
            if (candidate == value) {
                return true;
            }
        }
        return false;
    }
}
