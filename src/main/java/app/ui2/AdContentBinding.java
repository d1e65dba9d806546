package app.ui2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.tn.libad.AdContentView;

import java.util.Objects;

import app.video.res.VideoLayoutRes;

public final class AdContentBinding implements ViewBinding {

  private final AdContentView root;

  @NonNull
  public final AdContentView content;

  private AdContentBinding(AdContentView root, @NonNull AdContentView content) {
    this.root = root;
    this.content = content;
  }

  @Override
  @NonNull
  public AdContentView getRoot() {
    return root;
  }

  @NonNull
  public static AdContentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing parent while attach is false lets the inflater build layout params for parent.
    // Attaching is then done by hand, so parent must be non-null when attachToParent is true.
    View root = inflater.inflate(VideoLayoutRes.video_item_ad_tornetra, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdContentBinding bind(@NonNull View rootView) {
    Objects.requireNonNull(rootView, "rootView");
    AdContentView content = (AdContentView) rootView;
    return new AdContentBinding(content, content);
  }
}
