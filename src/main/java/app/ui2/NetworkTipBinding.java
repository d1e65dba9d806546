/*
 * Wraps an inflated FrameLayout holding a TipBar. bind finds the bar by id and throws
 * NullPointerException naming the resource if it is absent.
 */
package app.ui2;

import android.view.View;
import android.widget.FrameLayout;

import com.tn.lib.view.TipBar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import app.video.res.VideoIdRes;

public final class NetworkTipBinding implements ViewBinding {

  private final FrameLayout root;

  public final TipBar tipBar;

  private NetworkTipBinding(final FrameLayout root, final TipBar tipBar) {
    this.root = root;
    this.tipBar = tipBar;
  }

  public static NetworkTipBinding bind(final View rootView) {
    final var id = VideoIdRes.network_tip_bar;
    final var tipBar = (TipBar) ViewBindings.findChildViewById(rootView, id);
    if (tipBar == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(id)));
    }
    // The root is cast only after the bar is found. With no container field, it is reachable only
    // through getRoot.
    return new NetworkTipBinding((FrameLayout) rootView, tipBar);
  }

  @Override
  public FrameLayout getRoot() {
    return root;
  }
}
