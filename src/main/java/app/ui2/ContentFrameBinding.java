package app.ui2;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import java.util.Objects;

public final class ContentFrameBinding implements ViewBinding {

  private final FrameLayout root;

  @NonNull
  public final FrameLayout content;

  private ContentFrameBinding(FrameLayout root, @NonNull FrameLayout content) {
    this.root = root;
    this.content = content;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static ContentFrameBinding bind(@NonNull View rootView) {
    // A null view fails here with a NullPointerException whose message is rootView, before the
    // cast is attempted.
    Objects.requireNonNull(rootView, "rootView");
    FrameLayout content = (FrameLayout) rootView;
    return new ContentFrameBinding(content, content);
  }
}
