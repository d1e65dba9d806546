/*
 * Exposes one eagerly created singleton instance and a mutable static text field.
 */
package app.util;

public final class AppState {
    public static final AppState instance = new AppState();
    public static String text = "";
}
