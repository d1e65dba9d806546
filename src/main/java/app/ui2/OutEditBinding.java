/*
 * Wraps an inflated RelativeLayout holding a post button, a divider, a write icon, a nested input
 * container and two text views. bind looks these six children up by id one after another,
 * reassigning id before each lookup so the single throw after the labelled block names the first
 * one absent. Only when all six are found is the binding built, with the root as both root and
 * container.
 */
package app.ui2;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import app.video.res.VideoIdRes;

public final class OutEditBinding implements ViewBinding {

  private final RelativeLayout root;

  public final AppCompatImageView outPostButton;

  public final View divider;

  public final AppCompatImageView writeIcon;

  public final RelativeLayout container;

  public final RelativeLayout commentInputContainer;

  public final AppCompatTextView editText;

  public final AppCompatTextView tipsText;

  private OutEditBinding(final RelativeLayout root, final AppCompatImageView outPostButton,
      final View divider, final AppCompatImageView writeIcon, final RelativeLayout container,
      final RelativeLayout commentInputContainer, final AppCompatTextView editText,
      final AppCompatTextView tipsText) {
    this.root = root;
    this.outPostButton = outPostButton;
    this.divider = divider;
    this.writeIcon = writeIcon;
    this.container = container;
    this.commentInputContainer = commentInputContainer;
    this.editText = editText;
    this.tipsText = tipsText;
  }

  public static OutEditBinding bind(final View rootView) {
    var id = VideoIdRes.btn_out_post;
    // Leaving this block early means the view with the current id is missing.
    missingId:
    {
      final var outPostButton = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (outPostButton == null) {
        break missingId;
      }
      id = VideoIdRes.divider;
      // divider is kept as a plain View with no cast, so a view of any type with this id is
      // accepted.
      final var divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }
      id = VideoIdRes.iv_write;
      final var writeIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (writeIcon == null) {
        break missingId;
      }
      // The root cast sits between lookups. If the root is not a RelativeLayout, this throws
      // ClassCastException before the remaining three ids are checked.
      final var container = (RelativeLayout) rootView;
      id = VideoIdRes.rl_comment_input_container;
      final var commentInputContainer = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (commentInputContainer == null) {
        break missingId;
      }
      id = VideoIdRes.tv_out_edit;
      final var editText = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }
      id = VideoIdRes.tv_out_tips;
      final var tipsText = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tipsText == null) {
        break missingId;
      }
      // container is passed twice, once as the root for getRoot and once as the public container
      // field.
      return new OutEditBinding(container, outPostButton, divider, writeIcon, container,
          commentInputContainer, editText, tipsText);
    }
    // Reached only through a break, with id still holding the value set just before the failing
    // lookup. For example, if only tipsText is absent, id is VideoIdRes.tv_out_tips.
    throw new NullPointerException("Missing required view with ID: "
        .concat(rootView.getResources().getResourceName(id)));
  }

  @Override
  public RelativeLayout getRoot() {
    return root;
  }
}
