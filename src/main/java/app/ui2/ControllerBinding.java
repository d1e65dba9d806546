/*
 * Holds typed references to the views of a controller layout with a FrameLayout root holding a
 * pause button, a loading icon, a seek bar and a top background. Callers pass an already inflated
 * root to bind, which looks up the four child views by ID and builds the immutable binding, or
 * throws if any is absent. The controllerContainer field refers to the same view as the root.
 */
package app.ui2;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;

import app.video.res.VideoIdRes;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ControllerBinding implements ViewBinding {

    private final FrameLayout rootView;

    public final AppCompatImageView pauseButton;

    public final AppCompatImageView loadingIcon;

    public final AppCompatSeekBar seekBar;

    public final FrameLayout controllerContainer;

    public final View topBackground;

    private ControllerBinding(FrameLayout rootView, AppCompatImageView pauseButton,
                              AppCompatImageView loadingIcon, AppCompatSeekBar seekBar,
                              FrameLayout controllerContainer, View topBackground) {
        this.rootView = rootView;
        this.pauseButton = pauseButton;
        this.loadingIcon = loadingIcon;
        this.seekBar = seekBar;
        this.controllerContainer = controllerContainer;
        this.topBackground = topBackground;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Looks up the children in a fixed order: pause, loading, seek bar, then top background. id
     * always holds the ID currently being looked up, so when a lookup returns null control falls
     * through to the throw naming that first absent ID. Example: if the seek bar is absent, the
     * message names the resource name of VideoIdRes.controller_seekbar and the top background is
     * never searched.
     */
    public static ControllerBinding bind(View rootView) {
        int id;
        missingId:
        {
            id = VideoIdRes.controller_iv_pause;
            AppCompatImageView ivPause = ViewBindings.findChildViewById(rootView, id);
            if (ivPause != null) {
                id = VideoIdRes.controller_loading;
                AppCompatImageView ivLoading = ViewBindings.findChildViewById(rootView, id);
                if (ivLoading != null) {
                    id = VideoIdRes.controller_seekbar;
                    AppCompatSeekBar seekbar = ViewBindings.findChildViewById(rootView, id);
                    if (seekbar != null) {
                        // No lookup here: the root itself is cast, so a root that is not a
                        // FrameLayout fails with ClassCastException.
                        FrameLayout controllerContainer = (FrameLayout) rootView;

                        id = VideoIdRes.view_top_bg;
                        View topBackground = ViewBindings.findChildViewById(rootView, id);
                        if (topBackground != null) {
                            return new ControllerBinding((FrameLayout) rootView, ivPause,
                                    ivLoading, seekbar, controllerContainer, topBackground);
                        }
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
