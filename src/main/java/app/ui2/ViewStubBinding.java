package app.ui2;

import android.view.View;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import java.util.Objects;

public final class ViewStubBinding implements ViewBinding {

  private final ViewStub root;

  @NonNull
  public final ViewStub stub;

  private ViewStubBinding(ViewStub root, @NonNull ViewStub stub) {
    this.root = root;
    this.stub = stub;
  }

  @Override
  public ViewStub getRoot() {
    return root;
  }

  @NonNull
  public static ViewStubBinding bind(@NonNull View rootView) {
    Objects.requireNonNull(rootView, "rootView");
    // A view that is not a ViewStub throws ClassCastException here.
    ViewStub stub = (ViewStub) rootView;
    return new ViewStubBinding(stub, stub);
  }
}
