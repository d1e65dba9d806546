package app.ui2;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.video.res.VideoIdRes;

public final class ConnectionRetryBinding implements ViewBinding {

  private final LinearLayout root;

  @NonNull
  public final Button retryButton;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView retryText;

  /**
   * The parameter order (text, button, container) differs from the field declaration order, and
   * the bind call below passes the arguments in this parameter order.
   */
  private ConnectionRetryBinding(LinearLayout root, @NonNull TextView retryText,
      @NonNull Button retryButton, @NonNull LinearLayout container) {
    this.root = root;
    this.retryText = retryText;
    this.retryButton = retryButton;
    this.container = container;
  }

  @Override
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static ConnectionRetryBinding bind(@NonNull View rootView) {
    int id;

    missingId: {
      id = VideoIdRes.connection_btn_retry;
      // The variable's type decides the lookup type, so the view under this id must be a TextView;
      // a Button also qualifies, since it extends TextView. Any other type throws
      // ClassCastException.
      TextView retryText = ViewBindings.findChildViewById(rootView, id);
      if (retryText == null) {
        break missingId;
      }

      id = VideoIdRes.make_video_btn_retry;
      Button retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      LinearLayout container = (LinearLayout) rootView;

      return new ConnectionRetryBinding((LinearLayout) rootView, retryText, retryButton, container);
    }

    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
