/*
 * Binds a guide layout with a RelativeLayout root holding next and previous Lottie animations,
 * their RelativeLayout wrappers and a tips text. inflate builds it from
 * VideoLayoutRes.guide_item_image_list and passes the root to bind. bind resolves five children by
 * ID in a fixed order and constructs the binding, or throws naming the first missing one.
 * containerLayout and root are the same view.
 */
package app.ui2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import app.video.res.VideoIdRes;
import app.video.res.VideoLayoutRes;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class GuideItemImageListBinding implements ViewBinding {

    private final RelativeLayout root;

    public final LottieAnimationView nextAnimation;

    public final LottieAnimationView preAnimation;

    public final RelativeLayout containerLayout;

    public final RelativeLayout nextLayout;

    public final RelativeLayout preLayout;

    public final TextView tipsText;

    private GuideItemImageListBinding(RelativeLayout root, LottieAnimationView nextAnimation,
                                      LottieAnimationView preAnimation,
                                      RelativeLayout containerLayout, RelativeLayout nextLayout,
                                      RelativeLayout preLayout, TextView tipsText) {
        this.root = root;
        this.nextAnimation = nextAnimation;
        this.preAnimation = preAnimation;
        this.containerLayout = containerLayout;
        this.nextLayout = nextLayout;
        this.preLayout = preLayout;
        this.tipsText = tipsText;
    }

    @Override
    public RelativeLayout getRoot() {
        return root;
    }

    public static GuideItemImageListBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching so the result is the layout root rather than parent. A true
     * attachToParent with a null parent throws NullPointerException at addView.
     */
    public static GuideItemImageListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(VideoLayoutRes.guide_item_image_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookup order is animation_next, animation_pre, rl_next, rl_pre, tv_tips, and each check
     * short-circuits the rest. Example: with both animations found but rl_pre absent, id ends as
     * VideoIdRes.rl_pre, the exception names rl_pre, and tv_tips is never searched.
     */
    public static GuideItemImageListBinding bind(View rootView) {
        int id;
        missingId:
        {
            id = VideoIdRes.animation_next;
            LottieAnimationView animationNext = ViewBindings.findChildViewById(rootView, id);
            if (animationNext != null) {
                id = VideoIdRes.animation_pre;
                LottieAnimationView animationPre = ViewBindings.findChildViewById(rootView, id);
                if (animationPre != null) {
                    // The root is reused as the container rather than looked up; a root of another
                    // type makes this cast throw ClassCastException.
                    RelativeLayout containerLayout = (RelativeLayout) rootView;

                    id = VideoIdRes.rl_next;
                    RelativeLayout rlNext = ViewBindings.findChildViewById(rootView, id);
                    if (rlNext != null) {
                        id = VideoIdRes.rl_pre;
                        RelativeLayout rlPre = ViewBindings.findChildViewById(rootView, id);
                        if (rlPre != null) {
                            id = VideoIdRes.tv_tips;
                            TextView tvTips = ViewBindings.findChildViewById(rootView, id);
                            if (tvTips != null) {
                                return new GuideItemImageListBinding((RelativeLayout) rootView, animationNext,
                                        animationPre, containerLayout, rlNext, rlPre, tvTips);
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric ID back into its package:type/entry form for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
