/*
 * Wraps a view that is itself an AppCompatImageView. bind checks for null, casts the view and
 * stores that one object as both root and image.
 */
package app.ui2;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.Objects;

import androidx.viewbinding.ViewBinding;

public final class ImageViewBinding implements ViewBinding {

  private final AppCompatImageView root;

  public final AppCompatImageView image;

  private ImageViewBinding(final AppCompatImageView root, final AppCompatImageView image) {
    this.root = root;
    this.image = image;
  }

  public static ImageViewBinding bind(final View rootView) {
    Objects.requireNonNull(rootView, "rootView");
    // A view of any other type fails here with ClassCastException.
    final var image = (AppCompatImageView) rootView;
    return new ImageViewBinding(image, image);
  }

  @Override
  public AppCompatImageView getRoot() {
    return root;
  }
}
