/*
 * Holds typed references to the root FrameLayout and three child views of the ad web layer layout.
 * inflate creates the layout and passes its root to bind. bind looks up each required child by id
 * and throws if one is absent, so a binding never holds a null view.
 */
package com.tn.module.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.talriza.chat.R;

/**
 * View binding for layout video_layer_ad_webview (written in the form the view-binding generator gives).
 */
public final class VideoLayerAdWebviewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout adCloseLayout;

  @NonNull
  public final FrameLayout adWeb;

  @NonNull
  public final WebView adWebView;

  private VideoLayerAdWebviewBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout adCloseLayout, @NonNull FrameLayout adWeb, @NonNull WebView adWebView) {
    this.rootView = rootView;
    this.adCloseLayout = adCloseLayout;
    this.adWeb = adWeb;
    this.adWebView = adWebView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoLayerAdWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoLayerAdWebviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false so bind sees the same detached tree either way; attaching
    // is done separately below.
    View root = inflater.inflate(R.layout.video_layer_ad_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoLayerAdWebviewBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets each failed lookup break out with id still holding the id that was
    // not found. The error therefore names the first absent view, checked in the order
    // ad_close_layout, ad_web, ad_web_view.
    missingId: {
      id = R.id.ad_close_layout;
      FrameLayout adCloseLayout = ViewBindings.findChildViewById(rootView, id);
      if (adCloseLayout == null) {
        break missingId;
      }

      id = R.id.ad_web;
      FrameLayout adWeb = ViewBindings.findChildViewById(rootView, id);
      if (adWeb == null) {
        break missingId;
      }

      id = R.id.ad_web_view;
      WebView adWebView = ViewBindings.findChildViewById(rootView, id);
      if (adWebView == null) {
        break missingId;
      }

      // The root itself must be a FrameLayout; the cast fails otherwise.
      return new VideoLayerAdWebviewBinding((FrameLayout) rootView, adCloseLayout, adWeb, adWebView);
    }
    // Turns the numeric id into its resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
