/*
 * Default page flags are not dark status bar, not launcher, not main, and translucent;
 * implementers may override each one.
 */
package app.base.page;

public interface PageParamsHolder {
    default boolean isDarkStatusBar() {
        return false;
    }

    default boolean isLauncher() {
        return false;
    }

    default boolean isMain() {
        return false;
    }

    default boolean isTranslucent() {
        return true;
    }
}
