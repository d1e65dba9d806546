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

public final class NetworkItemBinding implements ViewBinding {

  private final FrameLayout root;

  @NonNull
  public final UnavailableCoverBinding layerNoNet;

  private NetworkItemBinding(FrameLayout root, @NonNull UnavailableCoverBinding layerNoNet) {
    this.root = root;
    this.layerNoNet = layerNoNet;
  }

  @Override
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static NetworkItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(VideoLayoutRes.video_item_network, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NetworkItemBinding bind(@NonNull View rootView) {
    int id;
    View layerNoNetView;

    missingId: {
      id = VideoIdRes.layer_no_net;
      // If the layer is absent, id still holds layer_no_net, so the exception reports that name
      // and the nested bind is skipped.
      layerNoNetView = ViewBindings.findChildViewById(rootView, id);
      if (layerNoNetView == null) {
        break missingId;
      }
      // Any exception thrown inside the nested bind passes through unchanged rather than becoming
      // the missing-view message.
      UnavailableCoverBinding layerNoNet = UnavailableCoverBinding.bind(layerNoNetView);

      // This cast requires the root to be a FrameLayout.
      return new NetworkItemBinding((FrameLayout) rootView, layerNoNet);
    }

    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
