// Stand-in for Fragmentation-SwipeBack (me.yokeyword, not served): an activity that closes when the user
// drags from the left edge across more than a third of the screen. setSwipeBackEnable(false) turns it off, and so
// does a subclass whose isSwipeBackAllowed() answers false. Back goes through onBackPressedSupport(), the one
// method subclasses override; its default is the plain back.
package me.yokeyword.fragmentation_swipeback;

import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;

public class SwipeBackActivity extends AppCompatActivity {
    private boolean swipeBackEnabled = true;
    private boolean tracking;
    private float startX;

    public void setSwipeBackEnable(boolean enable) {
        this.swipeBackEnabled = enable;
    }

    public boolean isSwipeBackAllowed() {
        return true;
    }

    @Override
    public void onBackPressed() {
        onBackPressedSupport();
    }

    public void onBackPressedSupport() {
        super.onBackPressed();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeBackEnabled && isSwipeBackAllowed()) {
            float edge = 24 * getResources().getDisplayMetrics().density;
            int width = getWindow().getDecorView().getWidth();
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    tracking = ev.getX() <= edge;
                    startX = ev.getX();
                    break;
                case MotionEvent.ACTION_UP:
                    if (tracking && width > 0 && ev.getX() - startX > width / 3f) {
                        tracking = false;
                        finish();
                        return true;
                    }
                    tracking = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    tracking = false;
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
