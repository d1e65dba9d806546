/*
 * Binds a double-click guide layout whose FrameLayout root contains a Lottie animation and a tips
 * text. inflate creates the layout from VideoLayoutRes.video_guide_double_click and hands its root
 * to bind, which finds both children by ID or throws. container and the root field refer to the
 * same view.
 */
package app.ui2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import app.video.res.VideoIdRes;
import app.video.res.VideoLayoutRes;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DoubleClickGuideBinding implements ViewBinding {

    private final FrameLayout rootView;

    public final LottieAnimationView animationView;

    public final FrameLayout container;

    public final TextView tipsText;

    private DoubleClickGuideBinding(FrameLayout rootView, LottieAnimationView animationView,
                                    FrameLayout container, TextView tipsText) {
        this.rootView = rootView;
        this.animationView = animationView;
        this.container = container;
        this.tipsText = tipsText;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static DoubleClickGuideBinding inflate(LayoutInflater inflater) {
        // Inflates with no parent, so the layout_* attributes on the layout's root are not turned
        // into layout params.
        return inflate(inflater, null, false);
    }

    public static DoubleClickGuideBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                  boolean attachToParent) {
        // Always inflates with attachToRoot false so the returned view is the layout's own root,
        // which bind casts. When attaching, the root is added afterwards, and parent must then be
        // non-null.
        View root = inflater.inflate(VideoLayoutRes.video_guide_double_click, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DoubleClickGuideBinding bind(View rootView) {
        int id;
        missingId:
        {
            id = VideoIdRes.animation_view;
            LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
            if (animationView != null) {
                FrameLayout container = (FrameLayout) rootView;

                id = VideoIdRes.tv_tips;
                TextView tvTips = ViewBindings.findChildViewById(rootView, id);
                if (tvTips != null) {
                    return new DoubleClickGuideBinding((FrameLayout) rootView, animationView,
                            container, tvTips);
                }
            }
        }
        // Reached only after a failed lookup; id still holds that view's ID, so the message names
        // it.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
