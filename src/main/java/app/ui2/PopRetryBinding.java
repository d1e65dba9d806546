package app.ui2;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.video.res.VideoIdRes;

public final class PopRetryBinding implements ViewBinding {

  private final LinearLayout root;

  @NonNull
  public final Button retryButton;

  @NonNull
  public final LinearLayout container;

  private PopRetryBinding(LinearLayout root, @NonNull Button retryButton,
      @NonNull LinearLayout container) {
    this.root = root;
    this.retryButton = retryButton;
    this.container = container;
  }

  @Override
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static PopRetryBinding bind(@NonNull View rootView) {
    int id;

    // With only one lookup, the throw below can be reached only when pop_btn_retry is missing, and
    // id names it in the message.
    missingId: {
      id = VideoIdRes.pop_btn_retry;
      Button retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException at this cast.
      LinearLayout container = (LinearLayout) rootView;

      return new PopRetryBinding((LinearLayout) rootView, retryButton, container);
    }

    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
