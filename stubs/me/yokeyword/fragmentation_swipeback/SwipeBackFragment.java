// Stand-in for Fragmentation-SwipeBack's SwipeBackFragment (me.yokeyword, not served): the fragment twin of
// SwipeBackActivity. It holds the swipe-back switch the pages set, hands back the content view unchanged from
// attachToSwipeBack (no drag layer is drawn), and answers onBackPressedSupport() with false = "not handled here",
// so the host does the plain back.
package me.yokeyword.fragmentation_swipeback;

import android.view.View;

import androidx.fragment.app.Fragment;

public class SwipeBackFragment extends Fragment {
    private boolean swipeBackEnabled = true;

    public void setSwipeBackEnable(boolean enable) {
        this.swipeBackEnabled = enable;
    }

    public View attachToSwipeBack(View view) {
        return view;
    }

    public boolean onBackPressedSupport() {
        return false;
    }
}
