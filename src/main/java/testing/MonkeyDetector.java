package testing;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.os.SystemClock;

/**
 * Detect Monkey Tests is Run.
 */
public class MonkeyDetector {
    /**
     * Null until the first check, which forces a query.
     */
    private static Boolean monkeyCached;
    private static long lastCheckTime;

    /**
     * Check if a Monkey Test is running. This check is cached to reduce the number of calls to Android Activity Manager (AM).<br>
     * You may also want to call this before performing any execution with possibility of a delay.
     *
     * @return true if a Monkey Test is running. false otherwise or if no Activity Manager was found. Exceptions will also be
     * returned as false to simplify the check.
     */
    public static boolean isUserMonkey() {
        // Requeries at most once per 5 minutes of uptime (5 * 60 * 1000 = 300000 ms). Uptime does
        // not advance in deep sleep.
        if (monkeyCached == null || SystemClock.uptimeMillis() - lastCheckTime >= 5 * 60 * 1000) {
            try {
                monkeyCached = ActivityManager.isUserAMonkey();
            } catch (Exception ignored) {
                // A failed query is cached as false for the same interval.
                monkeyCached = false;
            }
            lastCheckTime = SystemClock.uptimeMillis();
        }
        return monkeyCached;
    }

    /**
     * Check if a Monkey Test is not running. This check is cached to reduce the number of calls to Android Activity Manager (AM).<br>
     * You may also want to call this before performing any execution with possibility of a delay.
     *
     * @return true if no Monkey Test is running. false otherwise or if no Activity Manager was found. Exceptions will also be
     * returned as true to simplify the check.
     */
    public static boolean isNotMonkey() {
        // Shares the cached value, so it flips only when isUserMonkey refreshes.
        return !isUserMonkey();
    }

    /**
     * Does nothing.
     *
     * @param ms milliseconds to pause
     */
    @SuppressLint("DefaultLocale")
    public static void pause(long ms) {
    }

    /**
     * @return always true
     */
    public static boolean isSupported() {
        // Always true.
        return true;
    }
}
