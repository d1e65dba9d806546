/*
 * Binds the message_detail layout. inflate creates the view tree without attaching it and
 * optionally adds it to the parent. bind then finds the title bar, the content text and the time
 * text by id under the root and keeps them as fields. A missing view stops binding with an
 * exception that names its resource, so a layout change that drops or renames one of these ids
 * fails at inflate time rather than later.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.talriza.chat.R;
import com.tn.lib.view.ToolBar;

/**
 * View binding for layout message_detail (written in the form the view-binding generator gives).
 */
public final class MessageDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ToolBar titleLayout;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvTime;

  private MessageDetailBinding(@NonNull LinearLayout rootView, @NonNull ToolBar titleLayout, @NonNull TextView tvContent, @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.titleLayout = titleLayout;
    this.tvContent = tvContent;
    this.tvTime = tvTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MessageDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessageDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach set to false so that the root itself is returned; attaching is done by
    // addView just after, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.message_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageDetailBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block is left by break at the first view not found, and id still holds that
    // view's id for the error message below. The cast of the root to LinearLayout holds only if
    // the layout's root is one.
    missingId: {
      id = R.id.title_layout;
      ToolBar titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      id = R.id.tv_content;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      return new MessageDetailBinding((LinearLayout) rootView, titleLayout, tvContent, tvTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
