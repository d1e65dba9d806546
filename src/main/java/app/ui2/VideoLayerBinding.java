package app.ui2;

import android.view.View;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

import java.util.Objects;

public final class VideoLayerBinding implements ViewBinding {

  private final FrameLayout root;

  private VideoLayerBinding(FrameLayout root) {
    this.root = root;
  }

  @Override
  public FrameLayout getRoot() {
    return root;
  }

  public static VideoLayerBinding bind(View view) {
    // A null view fails here with the message rootView, before the cast is attempted.
    Objects.requireNonNull(view, "rootView");
    FrameLayout root = (FrameLayout) view;
    return new VideoLayerBinding(root);
  }
}
