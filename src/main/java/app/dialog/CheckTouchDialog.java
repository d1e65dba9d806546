/*
 * Bottom-anchored, full-width, undimmed dialog whose window styling is applied on demand and whose
 * outside touches go to a TouchOutsideListener. applyWindowStyle styles the window at most once.
 * onTouchEvent passes the raw screen coordinates of an outside touch to the listener and returns
 * its answer. Detaching from the window drops the listener, so setTouchListener must be called
 * again before outside touches are heard after a reattach.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.exoplayer2.util.Log;

public class CheckTouchDialog extends Dialog {

    private boolean applied = false;
    private TouchOutsideListener listener;

    public CheckTouchDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void applyWindowStyle() {
        if (applied) {
            return;
        }

        Window window = getWindow();
        // applied is set only after this check, so a call made while getWindow returns null can be
        // repeated later with effect.
        if (window == null) {
            return;
        }
        applied = true;
        WindowManager.LayoutParams params = window.getAttributes();

        params.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        View decorView = window.getDecorView();
        decorView.setPadding(0, 0, 0, 0);

        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        params.windowAnimations = 2131951870;
        params.gravity = Gravity.BOTTOM;

        window.setAttributes(params);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setDimAmount(0f);
        setCanceledOnTouchOutside(false);
        setCancelable(true);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d("CheckTouchDialog","check dialog onDetachedFromWindow");
        listener = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            if (listener != null) {
                // The listener's result becomes this method's result, so a false answer leaves the
                // touch unconsumed. Without a listener the event falls through to super.
                return listener.onTouchOutside(this, x, y);
            }
        }
        return super.onTouchEvent(event);
    }

    public void setTouchListener(TouchOutsideListener listener) {
        this.listener = listener;
    }
}
