package app.ui2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.tn.module.video.widget.SegmentedProgressView;

import app.video.res.VideoIdRes;
import app.video.res.VideoLayoutRes;

public final class ImageListBinding implements ViewBinding {

  private final FrameLayout root;

  @NonNull
  public final Button nextButton;

  @NonNull
  public final Button preButton;

  /**
   * This field holds the binding built from the view under layer_ad_repeat. The other five layer
   * fields follow the same pattern, each with its own id and binding type.
   */
  @NonNull
  public final ViewStubBinding layerAdRepeat;

  @NonNull
  public final StubBinding layerAdWeb;

  @NonNull
  public final VideoDetailBinding layerAuthor;

  @NonNull
  public final PlaceholderBinding2 layerBack;

  @NonNull
  public final StubHolderBinding layerComment;

  @NonNull
  public final VideoAuthorBinding layerRightMenu;

  @NonNull
  public final SegmentedProgressView progressView;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final ViewPager2 viewPager;

  @NonNull
  public final View viewTopBg;

  private ImageListBinding(FrameLayout root, @NonNull Button nextButton,
      @NonNull Button preButton, @NonNull ViewStubBinding layerAdRepeat,
      @NonNull StubBinding layerAdWeb, @NonNull VideoDetailBinding layerAuthor,
      @NonNull PlaceholderBinding2 layerBack, @NonNull StubHolderBinding layerComment,
      @NonNull VideoAuthorBinding layerRightMenu,
      @NonNull SegmentedProgressView progressView, @NonNull FrameLayout container,
      @NonNull ViewPager2 viewPager, @NonNull View viewTopBg) {
    this.root = root;
    this.nextButton = nextButton;
    this.preButton = preButton;
    this.layerAdRepeat = layerAdRepeat;
    this.layerAdWeb = layerAdWeb;
    this.layerAuthor = layerAuthor;
    this.layerBack = layerBack;
    this.layerComment = layerComment;
    this.layerRightMenu = layerRightMenu;
    this.progressView = progressView;
    this.container = container;
    this.viewPager = viewPager;
    this.viewTopBg = viewTopBg;
  }

  @Override
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static ImageListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // This is the same inflate-then-bind sequence used by the other item bindings. With
    // attachToParent true, a null parent fails in addView.
    View root = inflater.inflate(VideoLayoutRes.video_item_imagelist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageListBinding bind(@NonNull View rootView) {
    int id;
    View layerAdRepeatView;
    View layerAdWebView;
    View layerAuthorView;
    View layerBackView;
    View layerCommentView;
    View layerRightMenuView;
    View viewTopBg;

    // Lookups run in this order: btn_next, btn_pre, the six layers, progress_view, view_pager2,
    // view_top_bg. A null result breaks out with id naming that view, so only the first absent
    // view is reported even when several are missing.
    missingId: {
      id = VideoIdRes.btn_next;
      Button nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = VideoIdRes.btn_pre;
      Button preButton = ViewBindings.findChildViewById(rootView, id);
      if (preButton == null) {
        break missingId;
      }

      id = VideoIdRes.layer_ad_repeat;
      layerAdRepeatView = ViewBindings.findChildViewById(rootView, id);
      if (layerAdRepeatView == null) {
        break missingId;
      }
      // The nested bind runs only after the null check. ViewStubBinding.bind casts the found view
      // to ViewStub, so a layer_ad_repeat view of another type throws ClassCastException rather
      // than the missing-view error.
      ViewStubBinding layerAdRepeat = ViewStubBinding.bind(layerAdRepeatView);

      id = VideoIdRes.layer_ad_web;
      layerAdWebView = ViewBindings.findChildViewById(rootView, id);
      if (layerAdWebView == null) {
        break missingId;
      }
      // An exception thrown inside a nested bind propagates from here unchanged, so the
      // missing-view message below covers only the lookups made in this method.
      StubBinding layerAdWeb = StubBinding.bind(layerAdWebView);

      id = VideoIdRes.layer_author;
      layerAuthorView = ViewBindings.findChildViewById(rootView, id);
      if (layerAuthorView == null) {
        break missingId;
      }
      VideoDetailBinding layerAuthor = VideoDetailBinding.bind(layerAuthorView);

      id = VideoIdRes.layer_back;
      layerBackView = ViewBindings.findChildViewById(rootView, id);
      if (layerBackView == null) {
        break missingId;
      }
      PlaceholderBinding2 layerBack = PlaceholderBinding2.bind(layerBackView);

      id = VideoIdRes.layer_comment;
      layerCommentView = ViewBindings.findChildViewById(rootView, id);
      if (layerCommentView == null) {
        break missingId;
      }
      StubHolderBinding layerComment = StubHolderBinding.bind(layerCommentView);

      id = VideoIdRes.layer_right_menu;
      layerRightMenuView = ViewBindings.findChildViewById(rootView, id);
      if (layerRightMenuView == null) {
        break missingId;
      }
      VideoAuthorBinding layerRightMenu = VideoAuthorBinding.bind(layerRightMenuView);

      id = VideoIdRes.progress_view;
      SegmentedProgressView progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      // The container is the root itself, so container and getRoot return the same FrameLayout.
      FrameLayout container = (FrameLayout) rootView;

      id = VideoIdRes.view_pager2;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = VideoIdRes.view_top_bg;
      // viewTopBg is typed only as View, so any view type is accepted under view_top_bg.
      viewTopBg = ViewBindings.findChildViewById(rootView, id);
      if (viewTopBg == null) {
        break missingId;
      }

      // This is reached only when all eleven lookups succeeded. The constructor stores each
      // argument in the field of the same name.
      return new ImageListBinding((FrameLayout) rootView, nextButton, preButton, layerAdRepeat,
          layerAdWeb, layerAuthor, layerBack, layerComment, layerRightMenu, progressView, container,
          viewPager, viewTopBg);
    }

    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
