/*
 * Wraps an inflated ConstraintLayout holding author, description, hashtag, location, distance and
 * button views plus a ViewStub. bind resolves seventeen children by id in a fixed order and
 * updates id before each lookup. The single throw after the labelled block then names the first
 * child not found. Only a fully resolved set yields a binding, and getRoot returns the root.
 */
package app.ui2;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.tn.module.video.widget.expand.ExpandView;
import com.tn.module.video.widget.hashtag.HashtagRecyclerview;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import app.video.res.VideoIdRes;

/**
 * Public final fields give callers direct, unchangeable references to the children. Only the root
 * is private and is read through getRoot.
 */
public final class VideoDetailBinding implements ViewBinding {

  private final ConstraintLayout root;

  /**
   * Bound as a ViewStub, so this references the stub itself, not whatever layout it is later
   * inflated into.
   */
  public final ViewStub stub;

  public final ImageView locationIcon;

  public final ImageView mvIcon;

  public final LinearLayout buttonLayout;

  public final LinearLayout locationLayout;

  public final LinearLayout mvButtonLayout;

  public final TextView mvButtonText;

  public final RelativeLayout distanceLayout;

  public final HashtagRecyclerview hashtagList;

  public final AppCompatTextView secretView;

  public final TextView locationText;

  public final AppCompatTextView relationText;

  public final TextView veryCloseText;

  /**
   * Typed as ExpandView, so the layout must declare that widget, or a subclass, under
   * tv_video_desc or the cast in bind fails.
   */
  public final ExpandView videoDesc;

  public final TextView authorDetails;

  /**
   * Unlike the other bindings here, whose container is the root itself, this one is a child found
   * under video_fl_container2.
   */
  public final LinearLayout containerLayout;

  public final AppCompatTextView authorName;

  /**
   * Only bind calls this private constructor, after all seventeen lookups succeed, so each child
   * field is non-null.
   */
  private VideoDetailBinding(final ConstraintLayout root, final ViewStub stub,
      final ImageView locationIcon, final ImageView mvIcon, final LinearLayout buttonLayout,
      final LinearLayout locationLayout, final LinearLayout mvButtonLayout,
      final TextView mvButtonText, final RelativeLayout distanceLayout,
      final HashtagRecyclerview hashtagList, final AppCompatTextView secretView,
      final TextView locationText, final AppCompatTextView relationText,
      final TextView veryCloseText, final ExpandView videoDesc, final TextView authorDetails,
      final LinearLayout containerLayout, final AppCompatTextView authorName) {
    this.root = root;
    this.stub = stub;
    this.locationIcon = locationIcon;
    this.mvIcon = mvIcon;
    this.buttonLayout = buttonLayout;
    this.locationLayout = locationLayout;
    this.mvButtonLayout = mvButtonLayout;
    this.mvButtonText = mvButtonText;
    this.distanceLayout = distanceLayout;
    this.hashtagList = hashtagList;
    this.secretView = secretView;
    this.locationText = locationText;
    this.relationText = relationText;
    this.veryCloseText = veryCloseText;
    this.videoDesc = videoDesc;
    this.authorDetails = authorDetails;
    this.containerLayout = containerLayout;
    this.authorName = authorName;
  }

  public static VideoDetailBinding bind(final View rootView) {
    // The first lookup is the stub. id starts at its value so that a missing stub is also reported
    // by name.
    var id = VideoIdRes.ad_btn_layout_stub;
    // Leaving this block early means the view with the current id is missing.
    missingId:
    {
      // Each lookup casts its result. A view present under the id but of another type throws
      // ClassCastException here, not the NullPointerException below.
      final var stub = (ViewStub) ViewBindings.findChildViewById(rootView, id);
      if (stub == null) {
        break missingId;
      }
      // From here the pattern repeats: set id, look it up, null-check. Moving a lookup without its
      // id assignment would make the error name the wrong view.
      id = VideoIdRes.iv_location;
      final var locationIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (locationIcon == null) {
        break missingId;
      }
      id = VideoIdRes.iv_mv_icon;
      final var mvIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (mvIcon == null) {
        break missingId;
      }
      id = VideoIdRes.ll_btn;
      final var buttonLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (buttonLayout == null) {
        break missingId;
      }
      id = VideoIdRes.ll_location;
      final var locationLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (locationLayout == null) {
        break missingId;
      }
      id = VideoIdRes.mv_btn_layout;
      final var mvButtonLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (mvButtonLayout == null) {
        break missingId;
      }
      id = VideoIdRes.mv_btn_txt;
      final var mvButtonText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (mvButtonText == null) {
        break missingId;
      }
      id = VideoIdRes.rl_distance;
      final var distanceLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (distanceLayout == null) {
        break missingId;
      }
      id = VideoIdRes.rv_hashtag_list;
      // The view under rv_hashtag_list must be a HashtagRecyclerview or a subclass for this cast
      // to pass.
      final var hashtagList = (HashtagRecyclerview) ViewBindings.findChildViewById(rootView, id);
      if (hashtagList == null) {
        break missingId;
      }
      id = VideoIdRes.secret_view;
      final var secretView = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (secretView == null) {
        break missingId;
      }
      id = VideoIdRes.tv_location;
      final var locationText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (locationText == null) {
        break missingId;
      }
      id = VideoIdRes.tv_relation;
      final var relationText = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (relationText == null) {
        break missingId;
      }
      id = VideoIdRes.tv_very_close;
      final var veryCloseText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (veryCloseText == null) {
        break missingId;
      }
      id = VideoIdRes.tv_video_desc;
      final var videoDesc = (ExpandView) ViewBindings.findChildViewById(rootView, id);
      if (videoDesc == null) {
        break missingId;
      }
      id = VideoIdRes.video_author_details;
      final var authorDetails = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (authorDetails == null) {
        break missingId;
      }
      id = VideoIdRes.video_fl_container2;
      final var containerLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (containerLayout == null) {
        break missingId;
      }
      id = VideoIdRes.video_tv_author_name;
      final var authorName = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (authorName == null) {
        break missingId;
      }
      // The root is cast to ConstraintLayout only after every child is found, so a wrong root type
      // shows up only when the layout is otherwise complete. The root is kept as returned by
      // getRoot().
      return new VideoDetailBinding((ConstraintLayout) rootView, stub, locationIcon, mvIcon,
          buttonLayout, locationLayout, mvButtonLayout, mvButtonText, distanceLayout, hashtagList,
          secretView, locationText, relationText, veryCloseText, videoDesc, authorDetails,
          containerLayout, authorName);
    }
    // Reached only by a break. For example, if every view up to tv_relation exists but
    // tv_very_close is absent, id equals VideoIdRes.tv_very_close and the message ends with that
    // resource's name.
    throw new NullPointerException("Missing required view with ID: "
        .concat(rootView.getResources().getResourceName(id)));
  }

  @Override
  public ConstraintLayout getRoot() {
    return root;
  }
}
