package app.ui2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tornetra.mediation.ad.TAdChoicesView;
import com.tornetra.mediation.ad.TMediaView;
import com.tornetra.mediation.ad.TStoreMarkView;
import com.tn.module.video.widget.AdDescTextView;

import app.video.res.VideoIdRes;
import app.video.res.VideoLayoutRes;

public final class TornetraAdContentBinding implements ViewBinding {

  private final RelativeLayout root;

  @NonNull
  public final TAdChoicesView adChoicesView;

  @NonNull
  public final AdDescTextView adBody;

  @NonNull
  public final TextView adTitle;

  @NonNull
  public final Button callToAction;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final FrameLayout mediaContainer;

  @NonNull
  public final TMediaView mediaView;

  @NonNull
  public final TStoreMarkView storeMarkView;

  /**
   * The parameter order here matches the bind call below, not the field declaration order, so
   * adding a view means editing both together.
   */
  private TornetraAdContentBinding(RelativeLayout root,
      @NonNull TAdChoicesView adChoicesView, @NonNull RelativeLayout container,
      @NonNull Button callToAction, @NonNull TMediaView mediaView,
      @NonNull FrameLayout mediaContainer, @NonNull AdDescTextView adBody,
      @NonNull TextView adTitle, @NonNull TStoreMarkView storeMarkView) {
    this.root = root;
    this.adChoicesView = adChoicesView;
    this.container = container;
    this.callToAction = callToAction;
    this.mediaView = mediaView;
    this.mediaContainer = mediaContainer;
    this.adBody = adBody;
    this.adTitle = adTitle;
    this.storeMarkView = storeMarkView;
  }

  @Override
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static TornetraAdContentBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent with false is the only combination that never calls addView, so this
    // overload cannot fail on a missing parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TornetraAdContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(VideoLayoutRes.video_item_ad_tornetra_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TornetraAdContentBinding bind(@NonNull View rootView) {
    int id;

    // Lookups run in this order: adChoicesView, call_to_action, coverview, fl_media_view,
    // native_ad_body, native_ad_title, store_mark_view. The first null result leaves its id in
    // place for the message.
    missingId: {
      id = VideoIdRes.adChoicesView;
      TAdChoicesView adChoicesView = ViewBindings.findChildViewById(rootView, id);
      if (adChoicesView == null) {
        break missingId;
      }

      // The container is the root, cast between the first two lookups. A root that is not a
      // RelativeLayout throws ClassCastException before call_to_action is searched.
      RelativeLayout container = (RelativeLayout) rootView;

      id = VideoIdRes.call_to_action;
      Button callToAction = ViewBindings.findChildViewById(rootView, id);
      if (callToAction == null) {
        break missingId;
      }

      id = VideoIdRes.coverview;
      // The view under coverview is assigned to a TMediaView, so it must be of that type, while
      // the FrameLayout field comes from fl_media_view.
      TMediaView mediaView = ViewBindings.findChildViewById(rootView, id);
      if (mediaView == null) {
        break missingId;
      }

      id = VideoIdRes.fl_media_view;
      FrameLayout mediaContainer = ViewBindings.findChildViewById(rootView, id);
      if (mediaContainer == null) {
        break missingId;
      }

      id = VideoIdRes.native_ad_body;
      AdDescTextView adBody = ViewBindings.findChildViewById(rootView, id);
      if (adBody == null) {
        break missingId;
      }

      id = VideoIdRes.native_ad_title;
      TextView adTitle = ViewBindings.findChildViewById(rootView, id);
      if (adTitle == null) {
        break missingId;
      }

      id = VideoIdRes.store_mark_view;
      TStoreMarkView storeMarkView = ViewBindings.findChildViewById(rootView, id);
      if (storeMarkView == null) {
        break missingId;
      }

      return new TornetraAdContentBinding((RelativeLayout) rootView, adChoicesView, container,
          callToAction, mediaView, mediaContainer, adBody, adTitle, storeMarkView);
    }

    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
