// Stand-in for Fragmentation-SwipeBack (me.yokeyword, not served): an activity that closes when the user
// drags from the left edge across more than a third of the screen. setSwipeBackEnable(false) turns it off, and so
// does a subclass whose isSwipeBackAllowed() answers false. Back goes through onBackPressedSupport(), the one
// method subclasses override; its default is the plain back.
package me.yokeyword.fragmentation_swipeback;

import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

public class SwipeBackActivity extends AppCompatActivity {
    private boolean swipeBackEnabled = true;
    private boolean tracking;
    private float startX;

    /** Fragmentation's root fragment: put into the container, tagged with its class name. */
    public void loadRootFragment(int containerId, Fragment toFragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(containerId, toFragment, toFragment.getClass().getName())
                .commitAllowingStateLoss();
    }

    /** The fragment of this class that loadRootFragment put in, or null. */
    @SuppressWarnings("unchecked")
    public <T extends Fragment> T findFragment(Class<T> fragmentClass) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentClass.getName());
        return fragmentClass.isInstance(fragment) ? (T) fragment : null;
    }

    public void setSwipeBackEnable(boolean enable) {
        this.swipeBackEnabled = enable;
    }

    public boolean isSwipeBackAllowed() {
        return true;
    }

    /** Fragmentation's rule: the activity takes the edge swipe while at most one fragment is stacked. */
    public boolean swipeBackPriority() {
        return getSupportFragmentManager().getBackStackEntryCount() <= 1;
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
        if (swipeBackEnabled && isSwipeBackAllowed() && swipeBackPriority()) {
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
