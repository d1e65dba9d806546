/*
 * Runs a full-screen photo viewer that shows one album at a time, and only that album's first
 * photo. It reads a PhotoIntent from the host activity's intent. With no channel it uses the
 * albums carried in the intent; otherwise it asks PhotoManagerPresenter to load them by photo id
 * and waits for the callback methods. Navigation moves the shared photoIndex cursor over
 * photoAlbums, and the loading flag blocks taps while an image load or page request is in flight.
 * Passing the end fetches another page when hasNext is set, using the last album's createTime as
 * the cursor. Setup runs in onStop, where views must be found before data is bound, and release in
 * onDestroy undoes the presenter and EventBus registration.
 */
package com.talriza.chat.me.person.photo.manager;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.facebook.CallbackManager;
import com.google.android.material.appbar.AppBarLayout;
import com.tn.lib.widget.dialog.AlertDialogBuilder;
import com.tn.lib.widget.dialog.BaseDialogFragment;
import com.tn.lib.widget.dialog.DialogListener;
import com.talriza.chat.net.R;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.data.bean.PhotoAlbum;
import com.talriza.chat.data.bean.PhotoInfo;
import com.talriza.chat.me.person.PersonActivity;
import com.talriza.chat.me.person.photo.PhotoDetailActivity;
import com.talriza.chat.me.person.photo.PhotoIntent;
import com.talriza.chat.me.person.photo.protocol.impl.PhotoManagerPresenter;
import com.talriza.chat.me.person.photo.share.PhotoShareHelper;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.net.response.PhotoAlbumsResponse;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.ui.activity.home.bean.ChatFriendsData;
import com.talriza.chat.ui.customview.CircleImageView;
import com.talriza.chat.utils.AppPreferences;
import com.talriza.chat.utils.TimeDisplayUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import app.lifecycle2.ActivityLifecycleLogger;
import app.photoalbum.PhotoAlbumCallback;
import app.util2.AndroidUtils;
import app.util2.ToastUtils2;
import app.data.model.ShareInfoEvent;
import app.data.model.StatusEvent;
import app.data.model.TypedNames;

/**
 * Acts as the presenter's view through PhotoAlbumCallback and as an EventBus subscriber through
 * the onEventMainThread methods; it is its own click listener for the five tap targets.
 */
public class PhotoDetailContentManager extends ActivityLifecycleLogger implements PhotoAlbumCallback, View.OnClickListener {

    private PhotoManagerPresenter presenter;
    private ImageView photoView;
    private CircleImageView avatarView;
    private TextView nameView;
    private TextView timeView;
    private FrameLayout closeButton;
    private LinearLayout shareLayout;
    private FrameLayout prevButton;
    private FrameLayout nextButton;
    private ProgressBar loadingBar;
    private View footerView;
    private LinearLayout contentLayout;

    private View rootView;
    private AppBarLayout appBar;

    private PhotoShareHelper shareManager;

    private PhotoIntent photoIntent;

    /**
     * Each album contributes only its first PhotoInfo to the viewer; albums with photoType 2 are
     * dropped on the intent path and end the viewer when they are all that remain after a delete.
     */
    public List<PhotoAlbum> photoAlbums;
    /**
     * Set while an image load or a page request is pending; showNextPhoto, showPrevPhoto and
     * openShare return early while it is true, and the Glide listener, onStatus or onAlbumsResult
     * clear it.
     */
    private boolean loading;
    private int page;
    private String userId;
    private String userName;
    private String avatarUrl;
    private String channel;
    private boolean hasNext;
    /**
     * Index into photoAlbums of the album on screen; it starts from the intent's index.
     */
    private int photoIndex = 0;
    /**
     * Counts every load started by showPhoto, whether or not it succeeds; read through
     * getShowCount.
     */
    private int showCount = 0;
    private RelativeLayout tipLayout;
    private View overlayView;
    private LottieAnimationView guideAnimationView;
    private LottieAnimationView tipAnimationView;
    private View topHintView;
    private View bottomHintView;
    private ViewStub overlayStub;
    /**
     * Ensures the guide overlay is attempted only after the first successful image load of this
     * manager.
     */
    private boolean overlayInitialized;

    public PhotoDetailContentManager(Context context) {
        super(context);
    }

    /**
     * Handles a delete result by matching the first PhotoInfo's photoId. For example, with [A,B,C]
     * and B on screen at index 1, removing B leaves [A,C], the index drops to 0, and showNextPhoto
     * moves it back to 1, so C, which slid into B's slot, is shown.
     */
    private void removePhoto(String photoId) {
        if (photoAlbums == null || photoAlbums.isEmpty()) {
            return;
        }
        PhotoAlbum match = null;
        for (PhotoAlbum item : photoAlbums) {
            if (TextUtils.equals(item.photoInfo.get(0).photoId, photoId)) {
                match = item;
                break;
            }
        }
        if (match == null) {
            return;
        }
        photoAlbums.remove(match);
        // && binds tighter than ||, so the viewer closes when there are no more pages and either
        // the list is empty or its only album is of type 2.
        if (!hasNext && (photoAlbums.isEmpty() || photoAlbums.size() == 1 && photoAlbums.get(0).photoType == 2)) {
            getActivity().finish();
            return;
        }
        photoIndex--;
        // The list was emptied but the server has more, so the next page is fetched instead of
        // wrapping; onAlbumsResult then advances onto it.
        if (hasNext && (photoAlbums == null || photoAlbums.isEmpty())) {
            loadMorePhotos();
            return;
        }
        showNextPhoto();
    }

    /**
     * Fills the header with the avatar and name and then shows the album at photoIndex; it does
     * nothing while there are no albums.
     */
    private void showUserInfo() {
        if (photoAlbums == null || photoAlbums.isEmpty()) {
            return;
        }
        GlideUtil.loadAvatar(avatarView, avatarUrl);
        nameView.setText(userName);
        showPhotoAt(photoIndex);
    }

    // Works on a copy and drops the first album of type 2
    private void removeSpecialAlbum() {
        if (photoAlbums == null || photoAlbums.isEmpty()) {
            return;
        }

        // The list is replaced by an ArrayList copy, so the removal does not touch the list held
        // by the intent and later appendAlbums calls have a growable list.
        photoAlbums = new ArrayList<>(photoAlbums);
        PhotoAlbum remover = null;
        for (PhotoAlbum item : photoAlbums) {
            if (item.photoType == 2) {
                remover = item;
                break;
            }
        }

        if (remover == null) {
            return;
        }

        photoAlbums.remove(remover);
    }

    /**
     * Returns the album's first PhotoInfo, or null for a negative or out-of-range index, a null
     * album or an album with no photos. An empty list also clears loading.
     */
    private PhotoInfo getPhotoInfo(int index) {
        if (index < 0) {
            return null;
        }
        if (photoAlbums == null || photoAlbums.isEmpty()) {
            loading = false;
            return null;
        }

        if (index < photoAlbums.size()) {
            PhotoAlbum album = photoAlbums.get(index);
            if (album == null) {
                return null;
            }

            if (album.photoInfo == null || album.photoInfo.isEmpty()) {
                return null;
            }

            return album.photoInfo.get(0);
        }

        return null;
    }

    /**
     * Warms Glide's cache for every album's large image; an exception part way through ends the
     * loop without reaching the caller.
     */
    private void preloadAll() {
        try {
            if (photoAlbums == null || photoAlbums.isEmpty()) {
                return;
            }

            for (int index = 0; index < photoAlbums.size(); index++) {
                preloadPhoto(index);
            }
        } catch (Exception e) {

        }

    }

    private void preloadPhoto(int i) {
        PhotoInfo info = getPhotoInfo(i);
        if (info == null) {
            return;
        }

        if (info.big == null || TextUtils.isEmpty(info.big.url)) {
            return;
        }

        // DiskCacheStrategy.DATA keeps the source bytes on disk so loadImage can later decode from
        // them; both listener methods only log and return false, leaving Glide's normal handling
        // in place.
        final String url = info.big.url;
        Glide
                .with(getActivity())
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        LogUtils.error("onLoadFailed preload:" + url);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        LogUtils.error("onResourceReady preload:" + url);
                        return false;
                    }
                })
                .preload();
    }

    /**
     * Expects initViews to have run, because showUserInfo, adjustItemWidths, showControls and
     * setClickListeners use its views.
     */
    private void initData() {
        presenter = new PhotoManagerPresenter();
        presenter.attachView(this);

        EventBus.getDefault().register(this);
        // Precondition: the activity must have been started with a Serializable "photoIntent"
        // extra, since its fields are read straight away.
        photoIntent = (PhotoIntent) getActivity().getIntent().getSerializableExtra("photoIntent");

        userId = photoIntent.userId;
        userName = photoIntent.userName;
        avatarUrl = photoIntent.avatar;
        photoIndex = photoIntent.index;
        channel = photoIntent.channel;
        page = photoIntent.page;
        hasNext = photoIntent.hasNex;
        // With no channel the albums in the intent are shown immediately. Otherwise only a photo
        // id is known, so the data arrives later through onAlbumsLoaded, which does its own
        // showUserInfo, adjustItemWidths and showControls.
        if (TextUtils.isEmpty(channel)) {
            photoAlbums = photoIntent.photoAlbums;
            removeSpecialAlbum();
            adjustItemWidths();
            showUserInfo();
            preloadAll();
            showControls();
        } else {
            loadPhotoData(photoIntent.photoId);
        }
        setClickListeners();
    }

    private void initViews() {
        rootView = getActivity().findViewById(R.id.rl_photo_content);
        photoView = rootView.findViewById(R.id.photo_view);
        avatarView = rootView.findViewById(R.id.avatar_view);
        nameView = rootView.findViewById(R.id.tv_name);
        timeView = rootView.findViewById(R.id.tv_time);
        closeButton = rootView.findViewById(R.id.close_button);
        shareLayout = rootView.findViewById(R.id.share_layout);
        prevButton = rootView.findViewById(R.id.prev_button);
        nextButton = rootView.findViewById(R.id.next_button);
        loadingBar = rootView.findViewById(R.id.pb_loading);
        footerView = rootView.findViewById(R.id.fl_bottom);
        contentLayout = rootView.findViewById(R.id.iv_ll_root);
        overlayStub = rootView.findViewById(R.id.photo_guide_stub);
        final View header = rootView.findViewById(R.id.header);
        final View footer = rootView.findViewById(R.id.bottom_bg);
        // mutate() gives this view its own drawable state, so the alpha change (out of 255) does
        // not spread to other views that share the same background resource.
        if (header.getBackground() != null) {
            header.getBackground().mutate().setAlpha(79);
        }

        if (footer.getBackground() != null) {
            footer.getBackground().mutate().setAlpha(79);
        }

        appBar = getActivity().findViewById(R.id.photo_appbar);
        // Assumes the app bar sits in a CoordinatorLayout and already has an
        // AppBarLayout.Behavior. Returning false from canDrag stops the bar from being dragged by
        // touches on it.
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) appBar.getLayoutParams()).getBehavior();
        behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
            @Override
            public boolean canDrag(AppBarLayout appBarLayout) {
                return false;
            }
        });
    }

    /**
     * Any status ends the pending request and hides the spinner. Status 140007 opens the blocking
     * error dialog with the default text, 140008 opens it with the server message, and every other
     * status only shows a toast.
     */
    @Override
    public void onStatus(int status, String message, int code) {
        loading = false;
        hideLoading();
        if (status == 140007) {
            showErrorDialog("");
        } else if (status == 140008) {
            showErrorDialog(message);
        } else {
            ToastUtils2.getInstance().showText(getActivity(), message);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
    }

    /**
     * Views are looked up first because initData binds data and listeners to them.
     */
    @Override
    public void onStop() {
        super.onStop();
        initViews();
        initData();
    }

    /**
     * Returning true consumes every touch on the overlay, so nothing beneath it reacts; lifting
     * the finger or a cancelled gesture dismisses the guide.
     */
    private boolean onOverlayTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                resetOverlay();
                break;
            default:
        }
        return true;
    }

    /**
     * Answers loadMorePhotos. loading is cleared before showNextPhoto, which would otherwise
     * return at once; the new page is appended and the cursor moves onto its first album. A
     * response without albums leaves the index unchanged.
     */
    @Override
    public void onAlbumsResult(boolean forceRefresh, PhotoAlbumsResponse response) {
        loading = false;
        hideLoading();
        if (response != null && response.data != null && response.data.photoAlbum != null) {
            hasNext = response.has_next;
            appendAlbums(response.data.photoAlbum);
            showNextPhoto();
            preloadAll();
        }
    }

    /**
     * Returns the paging cursor for the next request: the createTime of the last album, or "0"
     * when the list is null or empty (get(-1) throws and is caught).
     */
    public String getLastCreateTime() {
        try {
            if (photoAlbums != null) {
                return photoAlbums.get(photoAlbums.size() - 1).createTime;
            }
        } catch (Exception e) {
            return "0";
        }

        return "0";
    }

    // Shows the guide overlay until it has been marked as shown
    public void showGuideOverlay() {
        if (AppPreferences.getInstance().isPhotoGuideShown()) {
            return;
        }
        // The stub is inflated the first time only; the alpha values are out of 255 and mutate
        // keeps them from affecting shared drawables.
        if (overlayView == null) {
            if (overlayStub == null) {
                return;
            }

            View root = overlayStub.inflate();
            overlayView = root.findViewById(R.id.overlay_photo_guide);
            tipAnimationView = root.findViewById(R.id.lottie_tap);
            guideAnimationView = root.findViewById(R.id.iv_guide);
            topHintView = root.findViewById(R.id.top_view);
            bottomHintView = root.findViewById(R.id.bottom_view);
            if (overlayView.getBackground() != null) {
                overlayView.getBackground().mutate().setAlpha(76);
            }

            if (topHintView.getBackground() != null) {
                topHintView.getBackground().mutate().setAlpha(76);
            }

            if (bottomHintView.getBackground() != null) {
                bottomHintView.getBackground().mutate().setAlpha(100);
            }
            tipLayout = root.findViewById(R.id.guide_tip_layout);
            // Binding the listeners also records the guide as shown, so later managers return at
            // the first check.
            bindAnimationListener(guideAnimationView, true);
            bindAnimationListener(tipAnimationView, false);
        }
        if (overlayView == null) {
            return;
        }
        overlayView.setOnTouchListener((view, event) -> onOverlayTouch(view, event));
    }

    /**
     * Moves forward one album. At the end it fetches a page if hasNext is set, and returns without
     * showing anything until onAlbumsResult; otherwise it wraps to 0. For example, with 3 albums
     * at index 2, it fetches when hasNext is true and goes to index 0 when it is false.
     */
    private void showNextPhoto() {
        if (loading) {
            return;
        }

        if (photoAlbums == null || photoAlbums.isEmpty()) {
            return;
        }

        if ((photoIndex + 1) < photoAlbums.size()) {
            photoIndex += 1;
        } else if (hasNext) {
            loadMorePhotos();
            return;
        } else {
            photoIndex = 0;
        }
        showPhotoAt(photoIndex);
    }

    private void showPrevPhoto() {
        if (loading) {
            return;
        }

        if (photoAlbums == null || photoAlbums.isEmpty()) {
            return;
        }

        // Going back from the first album closes the viewer instead of wrapping.
        if (photoIndex == 0) {
            getActivity().finish();
            return;
        }

        photoIndex--;
        showPhotoAt(photoIndex);
    }

    private void hideOverlay() {
        if (overlayView != null) {
            overlayView.setVisibility(View.GONE);
        }
    }

    /**
     * Checks the network before calling the presenter; when it is offline only a toast is shown
     * and no spinner appears.
     */
    private void loadPhotoData(String photoId) {
        if (!AndroidUtils.isNetworkAvailable()) {
            ToastUtils2.getInstance().showTextRes(getActivity(), com.talriza.chat.net.R.string.base_network_unavailable);
            return;
        }
        if (presenter != null) {
            showLoading();
            presenter.updatePhoto(photoId);
        }
    }

    private void loadMorePhotos() {
        if (presenter != null) {
            loading = true;
            showLoading();
            // The last createTime is passed as the cursor, so the server returns albums after
            // those already held.
            presenter.getPhotoAlbums(userId, getLastCreateTime(), 6);
        }
    }

    /**
     * The time label updates even when the index has no PhotoInfo, in which case the old image
     * stays.
     */
    private void showPhotoAt(int index) {
        showTime(index);
        showPhoto(getPhotoInfo(index));
    }

    /**
     * Sets loading before the request, and the listener from createImageListener clears it, so
     * navigation is blocked until the image settles.
     */
    private void showPhoto(PhotoInfo info) {
        if (info == null) {
            return;
        }
        showLoading();
        loading = true;
        showCount++;
        loadImage(photoView, info);
    }

    private void showTime(int index) {
        try {
            // createTime must be a numeric string of epoch time; a parse failure or bad index
            // leaves the previous text.
            final String timeStr = TimeDisplayUtils.formatSmartDate(Long.valueOf(photoAlbums.get(index).createTime));
            timeView.setText(timeStr);
        } catch (Exception e) {

        }
    }

    /**
     * With no large image the pending state is undone at once. SIZE_ORIGINAL decodes at the source
     * size, and RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4.
     */
    private void loadImage(ImageView imageView, final PhotoInfo info) {
        if (info.big == null) {
            loading = false;
            hideLoading();
            return;
        }
        RequestOptions requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .format(DecodeFormat.PREFER_RGB_565);

        RequestBuilder<Drawable> request = Glide.with(getContext())
                .applyDefaultRequestOptions(requestOptions)
                .load(info.big.url)
                .placeholder(com.tornetra.common.R.color.black);
        request.listener(createImageListener(info)).into(imageView);
    }

    private void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
    }

    /**
     * Splits the tap zones by screen width; for example, on a 1080-pixel screen the previous zone
     * is 360 wide and the next zone 720.
     */
    private void adjustItemWidths() {
        int width = AndroidUtils.getScreenWidth(getContext()) / 3;
        ViewGroup.LayoutParams params = prevButton.getLayoutParams();
        params.width = width;
        prevButton.setLayoutParams(params);

        params = nextButton.getLayoutParams();
        params.width = width * 2;
        nextButton.setLayoutParams(params);
    }

    private RequestListener createImageListener(final PhotoInfo info) {
        return new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                loading = false;
                hideLoading();
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                ViewGroup.LayoutParams params = photoView.getLayoutParams();

                // ratio_type 1 gets the full height, aligned to the top; any other value is
                // centred with a height scaled from the screen width.
                if (info.ratio_type == 1) {
                    contentLayout.setGravity(Gravity.TOP);
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                } else {
                    contentLayout.setGravity(Gravity.CENTER);

                    // scale the height to the image's aspect ratio
                    final int iWidth = resource.getIntrinsicWidth();
                    final int iHeight = resource.getIntrinsicHeight();
                    // For example, with a screen width of 1080 and an 800x600 image, the height is 1080 *
                    // 600 / 800 = 810.
                    int height = ScreenUtils.getScreenWidth() * iHeight / iWidth;
                    if (params != null) {
                        params.height = height;
                        photoView.setLayoutParams(params);
                    }
                }

                loading = false;
                hideLoading();
                // The guide overlay is tried once, after the first image that loads successfully,
                // so it appears over real content.
                if (!overlayInitialized) {
                    overlayInitialized = true;
                    showGuideOverlay();
                }
                // Returning false lets Glide put the drawable into the view itself.
                return false;
            }
        };
    }

    private void showControls() {
        closeButton.setVisibility(View.VISIBLE);
        shareLayout.setVisibility(View.VISIBLE);
        footerView.setVisibility(View.VISIBLE);
    }

    private void setClickListeners() {
        avatarView.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
    }

    /**
     * When the guide animation ends the tip layout is revealed; when the tap animation ends the
     * overlay is reset one second later.
     */
    private void bindAnimationListener(final LottieAnimationView animationView, final boolean showTip) {
        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (showTip) {
                    tipLayout.setVisibility(View.VISIBLE);
                } else {
                    delayResetOverlay();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        AppPreferences.getInstance().markPhotoGuideShown();
    }

    @Override
    public void onFriendsLoaded(ChatFriendsData data) {

    }

    /**
     * Answers loadPhotoData. The user fields and the whole album list are replaced, without the
     * type-2 removal or preload done on the intent path. A null response or null data opens the
     * error dialog, which closes the viewer on confirm.
     */
    @Override
    public void onAlbumsLoaded(PhotoAlbumsResponse response) {
        hideLoading();
        boolean result = response != null && response.data != null;

        if (result) {
            userId = response.data.user_id;
            avatarUrl = response.data.avatar;
            userName = response.data.name;
            photoAlbums = response.data.photoAlbum;
            showUserInfo();
            adjustItemWidths();
            showControls();
        } else {
            showErrorDialog("");
        }
    }

    @Override
    public void onFailed(String errorMessage) {

    }

    @Override
    public void onMessage(String errorMessage) {

    }

    @Override
    public void onWarning(String errorMessage) {

    }

    /**
     * Detaches the presenter, drops the share helper, unregisters from EventBus and clears the
     * Lottie drawables. After this, no EventBus events reach this object.
     */
    public void release() {
        if (presenter != null) {
            presenter.detachView();
        }
        if (shareManager != null) {
            shareManager = null;
        }
        EventBus.getDefault().unregister(this);
        releaseAnimations();
    }

    @Override
    public void onClick(View v) {
        // Clicks that AndroidUtils.isRepeatedClick reports within a 500 ms window are ignored.
        if (AndroidUtils.isRepeatedClick(v, 500)) {
            return;
        }

        switch (v.getId()) {
            case R.id.next_button:
                showNextPhoto();
                break;
            case R.id.prev_button:
                showPrevPhoto();
                break;
            case R.id.share_layout:
                openShare();
                break;
            case R.id.close_button:
                getActivity().finish();
                break;
            case R.id.avatar_view:
                openUserPage();
                break;
            default:
        }
    }

    public void onEventMainThread(ShareInfoEvent event) {
        if (shareManager == null) return;
        // The share dialog is dismissed only when a share helper exists and the activity is still
        // alive.
        if (getActivity() == null || getActivity().isFinishing()) return;
        shareManager.dismissShareDialog();
    }

    private void showErrorDialog(String message) {
        Activity context = getActivity();
        // Walks up getParent to the top-level activity and shows the dialog there; the message
        // text still comes from this activity.
        while (context != null && context.getParent() != null) {
            context = context.getParent();
        }
        if (context == null || context.isFinishing()) {
            return;
        }
        if (TextUtils.isEmpty(message)) {
            message = getActivity().getString(R.string.error_text);
        }
        // The dialog cannot be cancelled, so its only exit is the positive button, which finishes
        // the viewer if it is still running.
        BaseDialogFragment dialogFragment =
                new AlertDialogBuilder.Builder()
                        .setMessage(message)
                        .setPositiveButton(
                                context.getString(
                                        com.talriza.chat.net.R.string._ok))
                        .setCancelable(false)
                        .setListener(new DialogListener() {
                            @Override
                            public void onConfirm() {
                                if (getActivity() == null || getActivity().isFinishing()) {
                                    return;
                                }
                                getActivity().finish();
                            }

                            @Override
                            public void onCancel() {

                            }
                        }).build();

        dialogFragment.setCancelable(false);
        dialogFragment.showSafely(context, "del_dialog");
    }

    /**
     * Does nothing while the list is null; otherwise it needs a growable list.
     */
    public void appendAlbums(List<PhotoAlbum> appendAblums) {
        if (photoAlbums != null) {
            photoAlbums.addAll(appendAblums);
        }
    }

    public void onEventMainThread(TypedNames typedNames) {
        if (typedNames == null) return;
        if (shareManager != null) {
            shareManager.onRequestPermissionsResult(typedNames.type, typedNames.names, typedNames.ids);
        }
    }

    public void onEventMainThread(StatusEvent event) {
        if (event == null) return;
        // Only type-one events are handled: their message carries the id of a deleted photo, and
        // any exception from removePhoto is dropped.
        if (event.isTypeOne()) {
            //delete items result
            try {
                removePhoto(event.message);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Needs a PhotoDetailActivity host for its CallbackManager. It builds a PhotoIntent for the
     * album on screen and the share helper is created once and reused; loading is held during
     * setup so a pending load blocks sharing.
     */
    private void openShare() {
        if (getActivity() == null || !(getActivity() instanceof PhotoDetailActivity)) {
            return;
        }

        if (photoAlbums == null || photoAlbums.isEmpty()) {
            return;
        }

        if (loading) {
            return;
        }
        loading = true;

        CallbackManager manager = ((PhotoDetailActivity) getActivity()).getCallbackManager();
        PhotoIntent photoIntent = new PhotoIntent();
        photoIntent.userName = userName;
        photoIntent.avatar = avatarUrl;
        photoIntent.userId = userId;
        if (photoAlbums != null || !photoAlbums.isEmpty()) {
            photoIntent.photoAlbum = photoAlbums.get(photoIndex);
        }

        photoIntent.index = photoIndex;
        if (photoIntent.photoAlbum != null && photoIntent.photoAlbum.photoInfo != null && !photoIntent.photoAlbum.photoInfo.isEmpty()) {
            photoIntent.photoId = photoIntent.photoAlbum.photoInfo.get(0).photoId;
        }
        if (shareManager == null) {
            shareManager = new PhotoShareHelper((FragmentActivity) getActivity(), manager);
        }
        shareManager.initWithIntent(photoIntent);
        loading = false;
    }

    /**
     * Another user's avatar opens their profile, posts status 2 and closes the viewer. For the
     * current user with no channel it only posts status 2 and closes; with a channel it opens the
     * profile and closes without posting.
     */
    private void openUserPage() {
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        if (!TextUtils.equals(CacheManager.getInstance().getUserCode(), userId)) {
            AfUserInfo afUserInfo = new AfUserInfo();
            afUserInfo.setUserid(userId);
            PersonActivity.startPersonPageDefault(getContext(), afUserInfo);
            StatusEvent.post("", 2);
            getActivity().finish();
        } else {
            if (TextUtils.isEmpty(channel)) {
                StatusEvent.post("", 2);
                getActivity().finish();
            } else {
                AfUserInfo afUserInfo = new AfUserInfo();
                afUserInfo.setUserid(userId);
                PersonActivity.startPersonPageDefault(getContext(), afUserInfo);
                getActivity().finish();
            }
        }
    }

    /**
     * Clears the Lottie drawables and drops the references; onDestroy reaches it through release.
     */
    private void releaseAnimations() {
        if (tipAnimationView != null) {
            tipAnimationView.setImageDrawable(null);
            tipAnimationView = null;
        }
        if (guideAnimationView != null) {
            guideAnimationView.setImageDrawable(null);
            guideAnimationView = null;
        }
    }

    private void hideLoading() {
        loadingBar.setVisibility(View.GONE);
    }

    private void delayResetOverlay() {
        // Posted on overlayView, so it must still be set when the tap animation ends; the reset
        // runs 1000 ms later.
        overlayView.postDelayed(new Runnable() {
            @Override
            public void run() {
                resetOverlay();
            }
        }, 1000L);
    }

    /**
     * Records the guide as shown, hides it and drops the overlay and animation references;
     * overlayInitialized and the preference keep it from appearing again.
     */
    private void resetOverlay() {
        AppPreferences.getInstance().markPhotoGuideShown();
        hideOverlay();
        overlayView = null;

        if (guideAnimationView != null) {
            guideAnimationView.pauseAnimation();
        }
        if (tipAnimationView != null) {
            tipAnimationView.pauseAnimation();
        }

        guideAnimationView = null;
        tipAnimationView = null;
    }

    public int getShowCount() {
        return showCount;
    }
}
