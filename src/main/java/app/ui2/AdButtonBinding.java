/*
 * Wraps an already inflated view tree with a FrameLayout at its root and finds a LinearLayout and
 * a TextView by resource id, so callers can reach them as fields. There is no inflate method here,
 * so the caller must supply the root view.
 */
package app.ui2;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.video.res.VideoIdRes;

public final class AdButtonBinding implements ViewBinding {

  private final FrameLayout root;

  @NonNull
  public final LinearLayout adBtnLayout;

  @NonNull
  public final TextView adBtnText;

  private AdButtonBinding(FrameLayout root, @NonNull LinearLayout adBtnLayout,
      @NonNull TextView adBtnText) {
    this.root = root;
    this.adBtnLayout = adBtnLayout;
    this.adBtnText = adBtnText;
  }

  @Override
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static AdButtonBinding bind(@NonNull View rootView) {
    int id;

    // The id variable always holds the id of the lookup just attempted. A break therefore leaves
    // it naming the first view that was absent, and the message below reports that resource name.
    missingId: {
      id = VideoIdRes.ad_btn_layout;
      LinearLayout adBtnLayout = ViewBindings.findChildViewById(rootView, id);
      if (adBtnLayout == null) {
        break missingId;
      }

      id = VideoIdRes.ad_btn_txt;
      TextView adBtnText = ViewBindings.findChildViewById(rootView, id);
      if (adBtnText == null) {
        break missingId;
      }

      return new AdButtonBinding((FrameLayout) rootView, adBtnLayout, adBtnText);
    }

    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
