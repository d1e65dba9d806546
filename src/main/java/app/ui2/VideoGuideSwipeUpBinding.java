package app.ui2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

import app.video.res.VideoIdRes;
import app.video.res.VideoLayoutRes;

public final class VideoGuideSwipeUpBinding implements ViewBinding {

  private final FrameLayout root;

  @NonNull
  public final LottieAnimationView animationView;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final TextView tvTips;

  private VideoGuideSwipeUpBinding(FrameLayout root,
      @NonNull LottieAnimationView animationView, @NonNull FrameLayout container,
      @NonNull TextView tvTips) {
    this.root = root;
    this.animationView = animationView;
    this.container = container;
    this.tvTips = tvTips;
  }

  @Override
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static VideoGuideSwipeUpBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with attach false means addView is never reached, so this overload cannot fail
    // on a missing parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoGuideSwipeUpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(VideoLayoutRes.video_guide_swipe_up, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoGuideSwipeUpBinding bind(@NonNull View rootView) {
    int id;

    // animation_view is searched first, then tv_tips. id is set before each search, so a break
    // names whichever view is absent.
    missingId: {
      id = VideoIdRes.animation_view;
      LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
      if (animationView == null) {
        break missingId;
      }

      // The container needs no lookup because it is the root cast to FrameLayout. If the root is
      // another type, this throws ClassCastException before tv_tips is searched.
      FrameLayout container = (FrameLayout) rootView;

      id = VideoIdRes.tv_tips;
      TextView tvTips = ViewBindings.findChildViewById(rootView, id);
      if (tvTips == null) {
        break missingId;
      }

      return new VideoGuideSwipeUpBinding((FrameLayout) rootView, animationView, container, tvTips);
    }

    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
