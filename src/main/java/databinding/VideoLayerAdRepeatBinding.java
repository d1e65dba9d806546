/*
 * Binds the video_layer_ad_repeat layout, the ad layer over a video with its icon, name, title,
 * button and the repeat row. inflate creates the view tree without attaching it and optionally
 * adds it to the parent. bind finds each of seven child views by id in a fixed order and keeps
 * them as fields. The first child not found ends binding with a NullPointerException that carries
 * its resource name, so every binding that is returned hands out all seven views non-null.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.talriza.chat.R;

/**
 * View binding for layout video_layer_ad_repeat (written in the form the view-binding generator gives).
 */
public final class VideoLayerAdRepeatBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView adBtn;

  @NonNull
  public final ImageView adIcon;

  @NonNull
  public final LinearLayout adInfoLayout;

  @NonNull
  public final TextView adName;

  @NonNull
  public final TextView adRepeat;

  @NonNull
  public final LinearLayout adRepeatLayout;

  @NonNull
  public final TextView adTitle;

  private VideoLayerAdRepeatBinding(@NonNull FrameLayout rootView, @NonNull TextView adBtn, @NonNull ImageView adIcon, @NonNull LinearLayout adInfoLayout, @NonNull TextView adName, @NonNull TextView adRepeat, @NonNull LinearLayout adRepeatLayout, @NonNull TextView adTitle) {
    this.rootView = rootView;
    this.adBtn = adBtn;
    this.adIcon = adIcon;
    this.adInfoLayout = adInfoLayout;
    this.adName = adName;
    this.adRepeat = adRepeat;
    this.adRepeatLayout = adRepeatLayout;
    this.adTitle = adTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoLayerAdRepeatBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout params on the XML root are not applied, so whoever adds this root
    // to a container sets its size there.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoLayerAdRepeatBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false so that inflate returns the root itself; when
    // attachToParent is true the parent must be non-null, since addView is called on it.
    View root = inflater.inflate(R.layout.video_layer_ad_repeat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoLayerAdRepeatBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before it searches, so on break id names the first missing view. For
    // example, if ad_icon is absent the search never reaches ad_info_layout, and the message names
    // ad_icon.
    missingId: {
      id = R.id.ad_btn;
      TextView adBtn = ViewBindings.findChildViewById(rootView, id);
      if (adBtn == null) {
        break missingId;
      }

      id = R.id.ad_icon;
      ImageView adIcon = ViewBindings.findChildViewById(rootView, id);
      if (adIcon == null) {
        break missingId;
      }

      id = R.id.ad_info_layout;
      LinearLayout adInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (adInfoLayout == null) {
        break missingId;
      }

      id = R.id.ad_name;
      TextView adName = ViewBindings.findChildViewById(rootView, id);
      if (adName == null) {
        break missingId;
      }

      id = R.id.ad_repeat;
      TextView adRepeat = ViewBindings.findChildViewById(rootView, id);
      if (adRepeat == null) {
        break missingId;
      }

      id = R.id.ad_repeat_layout;
      LinearLayout adRepeatLayout = ViewBindings.findChildViewById(rootView, id);
      if (adRepeatLayout == null) {
        break missingId;
      }

      id = R.id.ad_title;
      TextView adTitle = ViewBindings.findChildViewById(rootView, id);
      if (adTitle == null) {
        break missingId;
      }

      // The root is cast to FrameLayout, which holds only if the layout's root element is one;
      // calling bind on another view type throws ClassCastException.
      return new VideoLayerAdRepeatBinding((FrameLayout) rootView, adBtn, adIcon, adInfoLayout, adName, adRepeat, adRepeatLayout, adTitle);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
