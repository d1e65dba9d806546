/*
 * Receives a dialog's outside touches; its return value becomes the touch-event result.
 */
package app.dialog;

import android.app.Dialog;

public interface TouchOutsideListener {
    boolean onTouchOutside(Dialog dialog, int x, int y);
}
