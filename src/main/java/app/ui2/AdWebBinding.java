/*
 * Wraps an inflated FrameLayout that holds a close layout and a WebView, giving typed access to
 * both. bind finds each child by id and stops at the first absent one with a NullPointerException
 * naming its resource. If both are found, it builds the binding.
 */
package app.ui2;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import app.video.res.VideoIdRes;

public final class AdWebBinding implements ViewBinding {

  private final FrameLayout root;

  public final FrameLayout closeLayout;

  public final FrameLayout container;

  public final WebView webView;

  private AdWebBinding(final FrameLayout root, final FrameLayout closeLayout,
      final FrameLayout container, final WebView webView) {
    this.root = root;
    this.closeLayout = closeLayout;
    this.container = container;
    this.webView = webView;
  }

  public static AdWebBinding bind(final View rootView) {
    // id starts at the close layout's id and is reassigned just before the WebView lookup, so it
    // always matches the view the throw below reports.
    var id = VideoIdRes.ad_close_layout;
    // Leaving this block early means the view with the current id is missing.
    missingId:
    {
      final var closeLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (closeLayout == null) {
        break missingId;
      }
      // The root is used as the container field and is also the value getRoot returns.
      final var container = (FrameLayout) rootView;
      id = VideoIdRes.ad_web_view;
      final var webView = (WebView) ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }
      return new AdWebBinding(container, closeLayout, container, webView);
    }
    throw new NullPointerException("Missing required view with ID: "
        .concat(rootView.getResources().getResourceName(id)));
  }

  @Override
  public FrameLayout getRoot() {
    return root;
  }
}
