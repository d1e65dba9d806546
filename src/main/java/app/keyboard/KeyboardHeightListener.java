/*
 * Callback that receives a measured soft keyboard height together with the current screen
 * orientation.
 */
package app.keyboard;

public interface KeyboardHeightListener {
    void onKeyboardHeightChanged(int keyboardHeight, int orientation);
}
