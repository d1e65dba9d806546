package app.ui2;

import android.widget.FrameLayout;

import binding.BindingContract;

/**
 * A binding contract exposing only a root FrameLayout, with no child views.
 */
public final class PlaceholderBinding implements BindingContract {

    private FrameLayout rootView;

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

}
