/*
 * Binds the floating push layout. It inflates the layout, looks up each required child by id,
 * keeps each one in a final field and throws at once if one is absent. The root LinearLayout
 * doubles as contentLayout.
 */
package app.push.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tn.module.push.PushId;
import com.tn.module.push.PushLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PushFloatBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnMake;

  /**
   * The same object as the root: bind casts rootView rather than looking this up by id.
   */
  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final ImageView ivContentCover;

  @NonNull
  public final ImageView ivPushClose;

  @NonNull
  public final RelativeLayout rlPushLayer;

  @NonNull
  public final TextView tvDescribe;

  @NonNull
  public final TextView tvThemeTitle;

  private PushFloatBinding(@NonNull LinearLayout rootView, @NonNull TextView btnMake,
      @NonNull ImageView ivContentCover, @NonNull ImageView ivPushClose,
      @NonNull RelativeLayout rlPushLayer, @NonNull LinearLayout contentLayout,
      @NonNull TextView tvDescribe, @NonNull TextView tvThemeTitle) {
    this.rootView = rootView;
    this.btnMake = btnMake;
    this.ivContentCover = ivContentCover;
    this.ivPushClose = ivPushClose;
    this.rlPushLayer = rlPushLayer;
    this.contentLayout = contentLayout;
    this.tvDescribe = tvDescribe;
    this.tvThemeTitle = tvThemeTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PushFloatBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the view detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PushFloatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed to the inflater with attach set to false, so the inflater builds layout
    // params for that parent while the view is added by hand below. If attachToParent is true,
    // parent must be non-null or addView throws.
    View root = inflater.inflate(PushLayout.push_activity_push_float, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PushFloatBinding bind(@NonNull View rootView) {
    // Each lookup that fails jumps out with the id of the missing view.
    int id;
    // A labeled block. Each failed lookup breaks out to the code after it, and id still holds the
    // id that was last tried.
    missingId: {
      id = PushId.btn_make;
      TextView btnMake = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (btnMake == null) {
        break missingId;
      }

      id = PushId.iv_content_cover;
      ImageView ivContentCover = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivContentCover == null) {
        break missingId;
      }

      id = PushId.iv_push_close;
      ImageView ivPushClose = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivPushClose == null) {
        break missingId;
      }

      id = PushId.rl_push_layer;
      RelativeLayout rlPushLayer = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (rlPushLayer == null) {
        break missingId;
      }

      // Because this is a cast and not a lookup, a root that is not a LinearLayout fails with a
      // ClassCastException instead of the missing-view error.
      LinearLayout contentLayout = (LinearLayout) rootView;

      id = PushId.tv_describe;
      TextView tvDescribe = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvDescribe == null) {
        break missingId;
      }

      id = PushId.tv_theme_title;
      TextView tvThemeTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvThemeTitle == null) {
        break missingId;
      }

      return new PushFloatBinding((LinearLayout) rootView, btnMake, ivContentCover, ivPushClose,
          rlPushLayer, contentLayout, tvDescribe, tvThemeTitle);
    }
    // Turns the numeric id into its resource name for the message. This call itself throws if the
    // id has no name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
