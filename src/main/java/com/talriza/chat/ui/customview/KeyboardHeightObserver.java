/*
 * Watches the window's visible display frame on every global layout pass and reports large height
 * changes to a listener as keyboard shown or hidden events. The constructor attaches the layout
 * callback to the activity's decor view, and register builds an observer and sets its listener in
 * one call.
 */
package com.talriza.chat.ui.customview;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardHeightObserver {

    /**
     * Last recorded visible-frame height; zero means no baseline yet, so the first layout pass
     * only stores it and reports nothing.
     */
    int previousHeight;
    private View decorView;
    private KeyboardListener listener;

    public KeyboardHeightObserver(Activity activity) {
        decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);
                int currentHeight = r.height();
                int screenHeight = decorView.getRootView().getHeight();

                if (previousHeight == 0) {
                    previousHeight = currentHeight;
                    return;
                }
                if (previousHeight == currentHeight)
                    return;

                // A change counts only when it is larger than a quarter of the root view height.
                // For example, with a root of 2000 the threshold is 500, and a frame shrinking
                // from 1900 to 1100 reports shown with 800. Smaller changes leave previousHeight
                // as it was, so they are measured against the old baseline.
                if (previousHeight - currentHeight > (screenHeight / 4)) {
                    if (listener != null)
                        listener.onKeyboardShown(previousHeight - currentHeight);
                    previousHeight = currentHeight;
                } else if (currentHeight - previousHeight > (screenHeight / 4)) {
                    if (listener != null)
                        listener.onKeyboardHidden(currentHeight - previousHeight);
                    previousHeight = currentHeight;
                }
            }
        });
    }

    /**
     * The new observer is kept alive by the anonymous layout callback that references it, so no
     * field needs to hold it.
     */
    public static void register(Activity activity, KeyboardListener keyboardListener) {
        new KeyboardHeightObserver(activity).setKeyboardListener(keyboardListener);
    }

    private void setKeyboardListener(KeyboardListener listener) {
        this.listener = listener;
    }

    public interface KeyboardListener {
        void onKeyboardHidden(int height);

        void onKeyboardShown(int height);
    }
}
