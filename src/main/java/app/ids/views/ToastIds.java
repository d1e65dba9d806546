/*
 * Holds one int constant set in a static initializer, so uses read it at run time.
 */
package app.ids.views;

public final class ToastIds {
    public static final int utils_toast_view;

    static {
        utils_toast_view = 2131559234;
    }
}
