package app.ui2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.video.res.VideoIdRes;
import app.video.res.VideoLayoutRes;

public final class StimulateAdBinding implements ViewBinding {

  private final FrameLayout root;

  @NonNull
  public final VideoLayerBinding layerVideo;

  private StimulateAdBinding(FrameLayout root, @NonNull VideoLayerBinding layerVideo) {
    this.root = root;
    this.layerVideo = layerVideo;
  }

  @Override
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static StimulateAdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(VideoLayoutRes.video_item_ad_stimulate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StimulateAdBinding bind(@NonNull View rootView) {
    int id;
    View layerVideoView;

    missingId: {
      id = VideoIdRes.layer_video;
      layerVideoView = ViewBindings.findChildViewById(rootView, id);
      if (layerVideoView == null) {
        break missingId;
      }
      // VideoLayerBinding.bind casts the found view to FrameLayout. If the layer_video view is
      // another type, a ClassCastException escapes here instead of the missing-view error.
      VideoLayerBinding layerVideo = VideoLayerBinding.bind(layerVideoView);

      // The root is cast to FrameLayout as well, so both the root and the layer must be
      // FrameLayouts.
      return new StimulateAdBinding((FrameLayout) rootView, layerVideo);
    }

    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
