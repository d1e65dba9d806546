package app.ui2;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import h1.a_2;
import h1.b_2;
import app.video.res.VideoIdRes;

public final class CloseButtonBinding implements a_2 {

  private final FrameLayout root;

  public final ImageView closeButton;

  public final FrameLayout container;

  private CloseButtonBinding(final FrameLayout root, final ImageView closeButton,
      final FrameLayout container) {
    this.root = root;
    this.closeButton = closeButton;
    this.container = container;
  }

  /**
   * Only one child is required, so a direct null check takes the place of a labeled block. A null
   * result for btn_close throws NullPointerException naming its resource.
   */
  public static CloseButtonBinding bind(final View rootView) {
    final var id = VideoIdRes.btn_close;
    final var closeButton = (ImageView) b_2.a(rootView, id);
    if (closeButton == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(id)));
    }
    // The root is cast only after the button is found, and it doubles as container.
    final var container = (FrameLayout) rootView;
    return new CloseButtonBinding(container, closeButton, container);
  }

  @Override
  public FrameLayout b() {
    return root;
  }
}
