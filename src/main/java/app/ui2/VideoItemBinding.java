package app.ui2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.video.res.VideoIdRes;
import app.video.res.VideoLayoutRes;

public final class VideoItemBinding implements ViewBinding {

  private final FrameLayout root;

  /**
   * layerAdRepeat comes from ViewStubBinding.bind, which requires the view under layer_ad_repeat
   * to be a ViewStub and exposes it as stub.
   */
  @NonNull
  public final ViewStubBinding layerAdRepeat;

  @NonNull
  public final ViewStubBinding2 layerAdStyleWebview;

  @NonNull
  public final StubBinding layerAdWeb;

  @NonNull
  public final VideoDetailBinding layerAuthor;

  @NonNull
  public final PlaceholderBinding2 layerBack;

  @NonNull
  public final StubHolderBinding layerComment;

  @NonNull
  public final ImageViewBinding layerCover;

  @NonNull
  public final NetworkTipBinding layerNetwork;

  @NonNull
  public final ControllerBinding layerPlayController;

  @NonNull
  public final VideoAuthorBinding layerRightMenu;

  /**
   * layerVideo comes from VideoLayerBinding.bind, which only casts the view to FrameLayout and
   * looks up nothing inside it.
   */
  @NonNull
  public final VideoLayerBinding layerVideo;

  private VideoItemBinding(FrameLayout root, @NonNull ViewStubBinding layerAdRepeat,
      @NonNull ViewStubBinding2 layerAdStyleWebview, @NonNull StubBinding layerAdWeb,
      @NonNull VideoDetailBinding layerAuthor, @NonNull PlaceholderBinding2 layerBack,
      @NonNull StubHolderBinding layerComment, @NonNull ImageViewBinding layerCover,
      @NonNull NetworkTipBinding layerNetwork, @NonNull ControllerBinding layerPlayController,
      @NonNull VideoAuthorBinding layerRightMenu, @NonNull VideoLayerBinding layerVideo) {
    this.root = root;
    this.layerAdRepeat = layerAdRepeat;
    this.layerAdStyleWebview = layerAdStyleWebview;
    this.layerAdWeb = layerAdWeb;
    this.layerAuthor = layerAuthor;
    this.layerBack = layerBack;
    this.layerComment = layerComment;
    this.layerCover = layerCover;
    this.layerNetwork = layerNetwork;
    this.layerPlayController = layerPlayController;
    this.layerRightMenu = layerRightMenu;
    this.layerVideo = layerVideo;
  }

  @Override
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static VideoItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated with attach false and added by hand afterwards. Because addView is
    // called on parent, parent may be null only when attachToParent is false.
    View root = inflater.inflate(VideoLayoutRes.video_item_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoItemBinding bind(@NonNull View rootView) {
    int id;
    // Each found layer view is held in a local of plain View type and passed to its nested bind,
    // which does any narrowing cast.
    View layerAdRepeatView;
    View layerAdStyleWebviewView;
    View layerAdWebView;
    View layerAuthorView;
    View layerBackView;
    View layerCommentView;
    View layerCoverView;
    View layerNetworkView;
    View layerPlayControllerView;
    View layerRightMenuView;
    View layerVideoView;

    // The eleven lookups run in sequence, each setting id first. A layer's nested bind runs only
    // after its view was found, so an exception from a nested bind comes from that binding, not
    // from a missing id here.
    missingId: {
      id = VideoIdRes.layer_ad_repeat;
      layerAdRepeatView = ViewBindings.findChildViewById(rootView, id);
      if (layerAdRepeatView == null) {
        break missingId;
      }
      // A layer_ad_repeat view that is not a ViewStub throws ClassCastException from this call,
      // not the missing-view error.
      ViewStubBinding layerAdRepeat = ViewStubBinding.bind(layerAdRepeatView);

      // This id ends in _vs while the field name drops it, so search for layer_ad_style_webview_vs
      // when editing the layout.
      id = VideoIdRes.layer_ad_style_webview_vs;
      layerAdStyleWebviewView = ViewBindings.findChildViewById(rootView, id);
      if (layerAdStyleWebviewView == null) {
        break missingId;
      }
      ViewStubBinding2 layerAdStyleWebview = ViewStubBinding2.bind(layerAdStyleWebviewView);

      id = VideoIdRes.layer_ad_web;
      layerAdWebView = ViewBindings.findChildViewById(rootView, id);
      if (layerAdWebView == null) {
        break missingId;
      }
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

      id = VideoIdRes.layer_cover;
      layerCoverView = ViewBindings.findChildViewById(rootView, id);
      if (layerCoverView == null) {
        break missingId;
      }
      ImageViewBinding layerCover = ImageViewBinding.bind(layerCoverView);

      id = VideoIdRes.layer_network;
      layerNetworkView = ViewBindings.findChildViewById(rootView, id);
      if (layerNetworkView == null) {
        break missingId;
      }
      NetworkTipBinding layerNetwork = NetworkTipBinding.bind(layerNetworkView);

      id = VideoIdRes.layer_play_controller;
      layerPlayControllerView = ViewBindings.findChildViewById(rootView, id);
      if (layerPlayControllerView == null) {
        break missingId;
      }
      ControllerBinding layerPlayController = ControllerBinding.bind(layerPlayControllerView);

      id = VideoIdRes.layer_right_menu;
      layerRightMenuView = ViewBindings.findChildViewById(rootView, id);
      if (layerRightMenuView == null) {
        break missingId;
      }
      VideoAuthorBinding layerRightMenu = VideoAuthorBinding.bind(layerRightMenuView);

      id = VideoIdRes.layer_video;
      layerVideoView = ViewBindings.findChildViewById(rootView, id);
      if (layerVideoView == null) {
        break missingId;
      }
      // The video layer is looked up last, so a missing layer_video is reported only when all ten
      // earlier layers exist.
      VideoLayerBinding layerVideo = VideoLayerBinding.bind(layerVideoView);

      // The arguments follow the constructor's parameter order, which matches the field
      // declaration order.
      return new VideoItemBinding((FrameLayout) rootView, layerAdRepeat, layerAdStyleWebview,
          layerAdWeb, layerAuthor, layerBack, layerComment, layerCover, layerNetwork,
          layerPlayController, layerRightMenu, layerVideo);
    }

    // The thrown NullPointerException carries the full resource name of the first absent layer.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
