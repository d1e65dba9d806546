/*
 * Measures the soft keyboard height with an invisible popup window laid over the activity's
 * content view. The popup is zero pixels wide and as tall as its parent. Its resize input mode
 * makes its window shrink when the keyboard opens. A global layout listener on the popup's root
 * view recomputes the height on every layout pass and passes it, with the current orientation, to
 * the listener. Call show() once the content view has a window token, and call release() to drop
 * the listener and dismiss the popup.
 */
package app.keyboard;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class KeyboardHeightPopup extends PopupWindow {
    private Activity activity;
    private View anchorView;
    private View rootView;
    /**
     * Last non-zero height measured in each orientation; a height of zero leaves both values
     * unchanged.
     */
    private int portraitHeight = 0;
    private int landscapeHeight = 0;
    private KeyboardHeightListener listener;

    public KeyboardHeightPopup(Activity activity) {

        super(activity);
        this.activity = activity;
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The layout is inflated with a null parent, so any layout params on its root are not
        // applied; the popup sets its own width and height below.
        rootView = layoutInflater.inflate(2131558521, null, false);
        setContentView(rootView);
        // ADJUST_RESIZE is what makes the popup's visible frame shrink above the keyboard, which
        // the height calculation below depends on.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        anchorView = activity.findViewById(android.R.id.content);
        // Zero width keeps the popup from covering the activity content, while the full height
        // lets its visible frame reach the keyboard's top edge.
        setWidth(0);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The rootView check keeps the height from being measured if the view reference is
                // ever cleared.
                if (rootView != null) {
                    updateKeyboardHeight();
                }
            }
        });
    }

    // The keyboard height is the part of the screen below the visible window frame
    private void updateKeyboardHeight() {
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);
        int orientation = getOrientation();
        // Example: a display 2000 px tall with a visible frame ending at 1200 gives 800; with the
        // keyboard hidden the frame reaches the display bottom and the result is 0.
        int keyboardHeight = point.y - rect.bottom;
        // A zero height is reported but not stored, so the per-orientation values keep the last
        // open-keyboard height.
        if (keyboardHeight == 0) {
            notifyListener(0, orientation);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            portraitHeight = keyboardHeight;
            notifyListener(keyboardHeight, orientation);
        } else {
            landscapeHeight = keyboardHeight;
            notifyListener(keyboardHeight, orientation);
        }
    }

    private void notifyListener(int height, int orientation) {
        if (listener != null) {
            listener.onKeyboardHeightChanged(height, orientation);
        }
    }

    /**
     * The listener is cleared before dismissing, so a layout pass during dismissal reports
     * nothing.
     */
    public void release() {
        listener = null;
        dismiss();
    }

    public void show() {
        // showAtLocation needs the anchor attached to a window, so a call made before the content
        // view is attached does nothing; the isShowing check stops a second show.
        if (!isShowing() && anchorView.getWindowToken() != null) {
            setBackgroundDrawable(new ColorDrawable(0));
            showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    private int getOrientation() {
        return activity.getResources().getConfiguration().orientation;
    }

    public void setListener(KeyboardHeightListener listener) {
        this.listener = listener;
    }
}
