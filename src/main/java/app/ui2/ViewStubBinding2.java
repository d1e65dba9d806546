/*
 * Binds a view that must be a ViewStub, with nothing inside to look up. The null check comes
 * before the cast, and getRoot returns the same object exposed as stub.
 */
package app.ui2;

import android.view.View;
import android.view.ViewStub;

import java.util.Objects;

import androidx.viewbinding.ViewBinding;

public final class ViewStubBinding2 implements ViewBinding {

  private final ViewStub root;

  public final ViewStub stub;

  private ViewStubBinding2(final ViewStub root, final ViewStub stub) {
    this.root = root;
    this.stub = stub;
  }

  public static ViewStubBinding2 bind(final View rootView) {
    Objects.requireNonNull(rootView, "rootView");
    final var stub = (ViewStub) rootView;
    return new ViewStubBinding2(stub, stub);
  }

  @Override
  public ViewStub getRoot() {
    return root;
  }
}
