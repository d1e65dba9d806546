/*
 * Base for full-width, undimmed, transparent dialogs pinned to the bottom of the screen. They let
 * touches reach the windows behind them while still receiving outside-touch events. The
 * constructor runs setupWindow, which calls initContent, so a subclass's initContent runs before
 * that subclass's field initializers and constructor body. Outside touches pass from onTouchEvent
 * to dismissIfOutside, and the back key also dismisses.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;


import app.util2.AndroidUtils;

public abstract class BaseBottomDialog extends Dialog {
    protected Context context;

    public BaseBottomDialog(Context context) {
        super(context, 2131952507);
        this.context = context;
        setupWindow();
    }


    /**
     * Measures the whole display and keeps the dialog open only when x is at least wPixels minus
     * left and viewBottom + y is at most navHeight; any other touch dismisses. Example: with
     * wPixels 1080, left 168, viewBottom 1520 and navHeight 240, a touch stays open only if x is
     * at least 912 and y is -1280 or less.
     */
    private void dismissIfOutside(int x, int y) {
        Rect rect = new Rect();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRectSize(rect);
        int wPixels = rect.width();
        int hPixels = rect.height();

        int viewHeight = AndroidUtils.dpToPx(context, 160f);
        int viewBottom = hPixels - viewHeight;
        int navHeight =  AndroidUtils.dpToPx(context, 56) + AndroidUtils.getStatusBarHeight(context);

        int left = AndroidUtils.dpToPx(context, 56);
        // Only a touch in the right-hand strip above the computed height limit keeps the dialog open
        if(viewBottom + y > navHeight || x < wPixels - left){
            dismiss();
        }
    }

    protected  void  setupWindow(){
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        params.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        // Must come before initContent, because Android throws if a window feature is requested
        // after content has been added, and initContent may add it.
        window.requestFeature(Window.FEATURE_NO_TITLE);

        initContent();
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
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            dismissIfOutside(x,y);
            return true;
        }
        return super.onTouchEvent(event);
    }

    protected abstract void initContent();
}
