package app.lifecycle2;

import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * Base of the managers that work for one fragment of their activity (the photo edit page): the
 * fragment hands itself in with setFragment and calls onShow/onHide/onRelease as it is shown,
 * hidden and closed.
 */
public class FragmentLifecycleLogger extends ActivityLifecycleLogger {

    private Fragment fragment;

    public FragmentLifecycleLogger(Context context) {
        super(context);
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void onRelease() {
    }
}
