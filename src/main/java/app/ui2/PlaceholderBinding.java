/*
 * ViewBinding with no child views; getRoot returns the FrameLayout held in its only field.
 */
package app.ui2;

import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class PlaceholderBinding implements ViewBinding {

    private FrameLayout rootView;

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

}
