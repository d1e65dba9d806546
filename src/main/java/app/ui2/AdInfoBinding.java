package app.ui2;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;

import app.video.res.VideoIdRes;

public final class AdInfoBinding implements ViewBinding {

  private final FrameLayout root;

  @NonNull
  public final TextView adBtn;

  @NonNull
  public final ShapeableImageView adIcon;

  @NonNull
  public final TextView adName;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final TextView adRepeat;

  @NonNull
  public final TextView adTitle;

  @NonNull
  public final LinearLayout adRepeatLayout;

  private AdInfoBinding(FrameLayout root, @NonNull TextView adBtn,
      @NonNull ShapeableImageView adIcon, @NonNull TextView adName,
      @NonNull FrameLayout container, @NonNull TextView adRepeat,
      @NonNull TextView adTitle, @NonNull LinearLayout adRepeatLayout) {
    this.root = root;
    this.adBtn = adBtn;
    this.adIcon = adIcon;
    this.adName = adName;
    this.container = container;
    this.adRepeat = adRepeat;
    this.adTitle = adTitle;
    this.adRepeatLayout = adRepeatLayout;
  }

  @Override
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static AdInfoBinding bind(@NonNull View rootView) {
    int id;

    // Lookups run in a fixed order: ad_btn, ad_icon, ad_name, ad_repeat, ad_title, ll_ad_repeat.
    // Because id is reassigned before each one, a null result reports that id, and no later view
    // is searched.
    missingId: {
      id = VideoIdRes.ad_btn;
      TextView adBtn = ViewBindings.findChildViewById(rootView, id);
      if (adBtn == null) {
        break missingId;
      }

      id = VideoIdRes.ad_icon;
      ShapeableImageView adIcon = ViewBindings.findChildViewById(rootView, id);
      if (adIcon == null) {
        break missingId;
      }

      id = VideoIdRes.ad_name;
      TextView adName = ViewBindings.findChildViewById(rootView, id);
      if (adName == null) {
        break missingId;
      }

      // The container needs no lookup because it is the root cast to FrameLayout. If the root is
      // another type, this cast throws ClassCastException before the remaining lookups run.
      FrameLayout container = (FrameLayout) rootView;

      id = VideoIdRes.ad_repeat;
      TextView adRepeat = ViewBindings.findChildViewById(rootView, id);
      if (adRepeat == null) {
        break missingId;
      }

      id = VideoIdRes.ad_title;
      TextView adTitle = ViewBindings.findChildViewById(rootView, id);
      if (adTitle == null) {
        break missingId;
      }

      id = VideoIdRes.ll_ad_repeat;
      LinearLayout adRepeatLayout = ViewBindings.findChildViewById(rootView, id);
      if (adRepeatLayout == null) {
        break missingId;
      }

      return new AdInfoBinding((FrameLayout) rootView, adBtn, adIcon, adName, container, adRepeat,
          adTitle, adRepeatLayout);
    }

    // This line is reached only by a break. getResourceName turns the numeric id into its
    // package:type/entry name for the message.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
