/*
 * Wraps a view that is itself a FrameLayout with no children to look up. bind rejects null with a
 * NullPointerException labelled rootView, then casts. The same object becomes both root and
 * container.
 */
package app.ui2;

import android.view.View;
import android.widget.FrameLayout;

import java.util.Objects;

import androidx.viewbinding.ViewBinding;

public final class FrameBinding implements ViewBinding {

  private final FrameLayout root;

  public final FrameLayout container;

  private FrameBinding(final FrameLayout root, final FrameLayout container) {
    this.root = root;
    this.container = container;
  }

  public static FrameBinding bind(final View view) {
    Objects.requireNonNull(view, "rootView");
    final var container = (FrameLayout) view;
    return new FrameBinding(container, container);
  }

  @Override
  public FrameLayout getRoot() {
    return root;
  }
}
