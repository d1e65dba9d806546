/*
 * Binds a layout whose root is a ViewStub. After a null check, bind casts the view and stores that
 * single instance as both the root and the public stub field.
 */
package app.ui2;

import android.view.View;
import android.view.ViewStub;

import java.util.Objects;

import androidx.viewbinding.ViewBinding;

public final class StubBinding implements ViewBinding {

  private final ViewStub root;

  public final ViewStub stub;

  private StubBinding(final ViewStub root, final ViewStub stub) {
    this.root = root;
    this.stub = stub;
  }

  public static StubBinding bind(final View rootView) {
    Objects.requireNonNull(rootView, "rootView");
    final var stub = (ViewStub) rootView;
    return new StubBinding(stub, stub);
  }

  @Override
  public ViewStub getRoot() {
    return root;
  }
}
