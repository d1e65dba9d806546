/*
 * Inflates the activity_action_vuid layout and binds its LinearLayout root and seven child views
 * into final fields. Both inflate overloads end in bind, which looks the ids up in a fixed order
 * and either returns a complete binding or throws, so a binding never holds a null view. A layout
 * that lacks any of the ids fails at bind time with the name of the first id not found.
 */
package com.cloud.tmc.vuid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.cloud.tmc.vuid.ui.view.StatusLayout;
import com.talriza.chat.R;
import com.tmc.webview.ActionWebView;

/**
 * View binding for layout activity_action_vuid (written in the form the view-binding generator gives).
 */
public final class ActivityActionVuidBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imBack;

  @NonNull
  public final StatusLayout layoutContent;

  @NonNull
  public final LinearLayout layoutNav;

  @NonNull
  public final RelativeLayout layoutTitle;

  @NonNull
  public final ProgressBar pbBrowserProgress;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final ActionWebView wvPay;

  /**
   * Private: instances only come from bind, after every view has been found.
   */
  private ActivityActionVuidBinding(@NonNull LinearLayout rootView, @NonNull ImageView imBack, @NonNull StatusLayout layoutContent, @NonNull LinearLayout layoutNav, @NonNull RelativeLayout layoutTitle, @NonNull ProgressBar pbBrowserProgress, @NonNull TextView tvTitle, @NonNull ActionWebView wvPay) {
    this.rootView = rootView;
    this.imBack = imBack;
    this.layoutContent = layoutContent;
    this.layoutNav = layoutNav;
    this.layoutTitle = layoutTitle;
    this.pbBrowserProgress = pbBrowserProgress;
    this.tvTitle = tvTitle;
    this.wvPay = wvPay;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityActionVuidBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout parameters are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityActionVuidBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached so that the returned view is the layout root
    // itself, which bind needs; when attachToParent is true, parent must be non-null or the
    // addView call throws.
    View root = inflater.inflate(R.layout.activity_action_vuid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityActionVuidBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so after a break it names the view that was missing.
    int id;
    // Each break leaves this labelled block, skipping the return and reaching the throw below.
    missingId: {
      id = R.id.im_back;
      ImageView imBack = ViewBindings.findChildViewById(rootView, id);
      if (imBack == null) {
        break missingId;
      }

      id = R.id.layout_content;
      StatusLayout layoutContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutContent == null) {
        break missingId;
      }

      id = R.id.layout_nav;
      LinearLayout layoutNav = ViewBindings.findChildViewById(rootView, id);
      if (layoutNav == null) {
        break missingId;
      }

      id = R.id.layout_title;
      RelativeLayout layoutTitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutTitle == null) {
        break missingId;
      }

      id = R.id.pb_browser_progress;
      ProgressBar pbBrowserProgress = ViewBindings.findChildViewById(rootView, id);
      if (pbBrowserProgress == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.wv_pay;
      ActionWebView wvPay = ViewBindings.findChildViewById(rootView, id);
      if (wvPay == null) {
        break missingId;
      }

      // The cast needs the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new ActivityActionVuidBinding((LinearLayout) rootView, imBack, layoutContent, layoutNav, layoutTitle, pbBrowserProgress, tvTitle, wvPay);
    }
    // The full resource name, of the form package:id/name, e.g. naming wv_pay when only the web
    // view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
