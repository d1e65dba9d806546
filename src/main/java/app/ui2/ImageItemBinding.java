package app.ui2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tn.lib.view.LoadingAnimView;

import app.video.res.VideoIdRes;
import app.video.res.VideoLayoutRes;

public final class ImageItemBinding implements ViewBinding {

  private final FrameLayout root;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final LoadingAnimView loadingView;

  private ImageItemBinding(FrameLayout root, @NonNull ImageView imageView,
      @NonNull LoadingAnimView loadingView) {
    this.root = root;
    this.imageView = imageView;
    this.loadingView = loadingView;
  }

  @Override
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static ImageItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is passed only so the inflater can create suitable layout params, and the view is not
    // attached yet. When attachToParent is true, parent must be non-null for addView.
    View root = inflater.inflate(VideoLayoutRes.video_item_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageItemBinding bind(@NonNull View rootView) {
    int id;

    // Each lookup sets id first. If iv_picture is missing, the message names it and la_loading is
    // never searched.
    missingId: {
      id = VideoIdRes.iv_picture;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = VideoIdRes.la_loading;
      LoadingAnimView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      return new ImageItemBinding((FrameLayout) rootView, imageView, loadingView);
    }

    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
