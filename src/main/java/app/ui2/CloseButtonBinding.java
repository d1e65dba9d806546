/*
 * Wraps an inflated FrameLayout holding a close ImageView. bind looks the button up by id and
 * throws NullPointerException with the resource name if it is absent. Otherwise the root, cast to
 * FrameLayout, serves both as container and as getRoot's value.
 */
package app.ui2;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import app.video.res.VideoIdRes;

public final class CloseButtonBinding implements ViewBinding {

  private final FrameLayout root;

  public final ImageView closeButton;

  public final FrameLayout container;

  private CloseButtonBinding(final FrameLayout root, final ImageView closeButton,
      final FrameLayout container) {
    this.root = root;
    this.closeButton = closeButton;
    this.container = container;
  }

  public static CloseButtonBinding bind(final View rootView) {
    final var id = VideoIdRes.btn_close;
    final var closeButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
    if (closeButton == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(id)));
    }
    // The cast runs only after the button is found, so a missing button is reported before a wrong
    // root type.
    final var container = (FrameLayout) rootView;
    return new CloseButtonBinding(container, closeButton, container);
  }

  @Override
  public FrameLayout getRoot() {
    return root;
  }
}
