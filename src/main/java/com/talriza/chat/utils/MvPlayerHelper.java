/*
 * Shows an MV's cover over a TextureView and drives playback through the shared
 * VideoPlayerManager, swapping the cover, the loading animation and the video as player states
 * arrive. bindView stores the views and can start a play that was queued earlier. play checks how
 * much is cached when offline, then either binds the texture and plays at index 0, or, with no
 * texture yet, queues that play for the next bindView at position 0. The private playerListener
 * gets every player event, passes state changes on to any external listener, and uses
 * isPlaybackStarted so the loading animation shows only during the first buffering.
 */
package com.talriza.chat.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.target.CustomTarget;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.tn.lib.view.LoadingAnimView;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.data.bean.MvDetailInfo;
import com.talriza.chat.glide.GlideHelper;

import app.media2.VideoPlayerManager;
import app.util2.AndroidUtils;
import app.util2.NetworkUtils2;
import app.util2.ToastUtils2;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;

/**
 * 用来播放Mv视频，并管理封面和加载动画的显示。
 */
public class MvPlayerHelper {

    private TextureView textureView;
    private LoadingAnimView loadingView;
    private Context context;
    private MvDetailInfo mvDetail;
    private ImageView thumbView;
    private ImageView pictureView;
    private ImageView placeholderView;
    private boolean isAttached;
    private boolean showThumb;
    private Player.EventListener externalListener;
    /**
     * True once the video is cached or a position discontinuity with reason 0 arrives; while it is
     * true, buffering no longer starts the loading animation.
     */
    private boolean isPlaybackStarted = false;

    /**
     * A play asked for before a TextureView was bound. play always records index 0, so only a
     * bindView at position 0 uses it.
     */
    private boolean hasPendingPlay;
    private String pendingUrl;
    private int pendingIndex;

    /**
     * Glide override size for the cover. showCover sets both to -1 when either is not positive,
     * e.g. setFixedSize(720, 0) stores -1 and -1 on the next cover load.
     */
    private int fixedWidth = -1;
    private int fixedHeight = -1;
    private boolean hasNetworkError;

    /**
     * Takes effect on the next cover load only, since the image is requested just when the cover
     * view turns visible.
     */
    public void setFixedSize(int fixedWidth, int fixedHeight) {
        this.fixedWidth = fixedWidth;
        this.fixedHeight = fixedHeight;
    }

    /**
     * Drops the view and detail references, so later visibility calls do nothing and play queues a
     * pending request instead of binding. Context, listeners and pending state are kept.
     */
    public void release() {
        this.textureView = null;
        this.mvDetail = null;
        this.loadingView = null;
        this.pictureView = null;
        this.placeholderView = null;
        this.thumbView = null;
    }

    /**
     * detail must be non-null, because its video URL is read to seed isPlaybackStarted from the
     * cache. Only the application context is kept in the field. A queued play fires only when
     * position equals the queued index; it is bound to the views and the context passed here, and
     * then the queue is emptied.
     */
    public void bindView(int position, MvDetailInfo detail, TextureView textureView, Context context, LoadingAnimView loadingView, ImageView pictureView) {
        if (this.mvDetail != detail) {
            this.mvDetail = detail;
        }
        if (this.textureView != textureView) {
            this.textureView = textureView;
        }
        this.context = context==null? null : context.getApplicationContext();
        if (this.loadingView != loadingView) {
            this.loadingView = loadingView;
        }
        if (this.pictureView != pictureView) {
            this.pictureView = pictureView;
        }

        // A cached video counts as already started, so its buffering shows no loading animation.
        isPlaybackStarted = VideoPlayerManager.getInstance().isCached(detail.getVideo_url());

        refreshViews();
        //如果当前有等待播放的任务，并且和即将绑定的View所在的Position匹配，则开始播放
        if (hasPendingPlay && pendingIndex == position) {
            hasPendingPlay = false;
            VideoPlayerManager.getInstance().bindPlayerWithCover(pendingIndex, textureView, pendingUrl, context, playerListener, pictureView);
            VideoPlayerManager.getInstance().playAt(pendingIndex);
            pendingIndex = -1;
            pendingUrl = null;
        }
    }

    /**
     * Clears the network-error flag, puts the cover back and stops the loading animation; the
     * player itself is not paused here.
     */
    public void stop() {
        hasNetworkError = false;
        refreshViews();
        stopLoading();
    }

    //判断是否需要重新加载封面
    private void refreshViews() {
        showCover();
        checkTextureVisibility();
    }

    /** Starts playing this MV (see play). */
    public void start(MvDetailInfo detail) {
        play(detail);
    }

    /** Continues the paused playback. */
    public void resume() {
        VideoPlayerManager.getInstance().resumePlayback();
    }

    /**
     * detail must be non-null. A non-http URL that names an existing file becomes a file Uri,
     * which skips the offline check below.
     */
    public void play(MvDetailInfo detail) {
        if (context == null) {
            context = VshowApplication.getInstance().getApplicationContext();
        }
        String videoUrl = detail.getVideo_url();
        Uri uri = null;
        if (videoUrl != null) {
            if (!videoUrl.startsWith("http")) {
                File videoFile = new File(videoUrl);
                if (videoFile.exists()) {
                    uri = Uri.fromFile(videoFile);
                }
            }
        }
        if (TextUtils.isEmpty(detail.getMv_id())) {
        } else {
            // Applies only to items with an MV id that are offline and have no local file:
            // playback is refused when less than a third is cached. For example, a cache length of
            // 9,000,000 allows play with 3,000,000 cached bytes but refuses it at 2,000,000.
            if (!NetworkUtils2.isNetworkAvailable(context)
                    && (uri == null
                    || (!"file".equalsIgnoreCase(uri.getScheme())
                    && !"content".equalsIgnoreCase(uri.getScheme())))) {
                if (VideoPlayerManager.getInstance().getCachedBytes(videoUrl) <
                        (VideoPlayerManager.getInstance().getCacheLength(videoUrl) / 3)) {
                    showNetworkError();
                    VideoPlayerManager.getInstance().pauseIfPlaying();
                    return;
                }
            }
        }
        // Only moves from false to true here; a started state set by bindView or the listener is
        // never cleared.
        if (!isPlaybackStarted) {
            isPlaybackStarted = VideoPlayerManager.getInstance().isCached(videoUrl);
        }
        // With no view to render into, the request waits for bindView at position 0.
        if (this.textureView == null) {
            hasPendingPlay = true;
            pendingIndex = 0;
            pendingUrl = videoUrl;
            return;
        }
        VideoPlayerManager.getInstance().bindPlayerWithCover(0, this.textureView, videoUrl,
                context, playerListener, pictureView);
        VideoPlayerManager.getInstance().playAt(0);
    }

    private void checkTextureVisibility() {
        if (textureView != null) {
            textureView.getVisibility();
        }
    }

    private void onBuffering() {
        startLoading();
    }

    private void startLoading() {
        if (loadingView != null) {
            loadingView.playAnimation();
        }
    }

    /**
     * Loads the cover image only when the picture view is not already visible, so repeated
     * refreshes do not reload it. The result is set as the view's background, and mvDetail must be
     * set by then.
     */
    private void showCover() {
        if (pictureView != null) {
            if (pictureView.getVisibility() != View.VISIBLE) {
                pictureView.setVisibility(View.VISIBLE);
                if (fixedWidth <= 0 || fixedHeight <= 0) {
                    fixedWidth = -1;
                    fixedHeight = -1;
                }

                GlideHelper.getRequestManager(pictureView)
                        .load(mvDetail.getPicture_url())
                        .override(fixedWidth, fixedHeight)
                        .placeholder(R.mipmap.placeholder_image)
                        .error(R.mipmap.placeholder_image)
                        .dontAnimate()
                        .into(new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                // The view may have been released while Glide was loading.
                                if (pictureView != null) {
                                    pictureView.setBackground(resource);
                                }
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                            }
                        });
            }
        }
        if (placeholderView != null) {
            if (placeholderView.getVisibility() != View.VISIBLE) {
                placeholderView.setVisibility(View.VISIBLE);
            }
        }
    }

    //停止转圈
    private void stopLoading() {
        if (loadingView != null) {
            loadingView.cancelAnimation();
        }
    }

    private void resetVisibility() {
        hideCovers();
        showTextureView();
    }

    private void showTextureView() {
        if (textureView != null) {
            if (textureView.getVisibility() != View.VISIBLE) {
                textureView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideCovers() {
        if (pictureView != null) {
            if (pictureView.getVisibility() != View.GONE) {
                pictureView.setVisibility(View.GONE);
            }
        }
        if (placeholderView != null) {
            if (placeholderView.getVisibility() != View.GONE) {
                placeholderView.setVisibility(View.GONE);
            }
        }
    }

    private void showVideoView() {
        resetVisibility();
        stopLoading();
        if (textureView != null) {
            if (textureView.getVisibility() != View.VISIBLE) {
                textureView.setVisibility(View.VISIBLE);
            }
            textureView.setOpaque(true);
        }
    }

    /**
     * AndroidUtils.enabled is a shared flag. The first error sets it and shows the toast; while it
     * stays true, later errors show nothing and leave hasNetworkError unchanged. This class never
     * sets it back to false.
     */
    private void showNetworkError() {
        if (!AndroidUtils.enabled) {
            AndroidUtils.enabled = true;
            hasNetworkError = true;
            ToastUtils2.getInstance().show(VshowApplication.getInstance().getApplicationContext(),
                    com.talriza.chat.net.R.string.base_network_unavailable);
        }
    }

    /**
     * The external listener is called before the helper's own handling. States follow ExoPlayer
     * numbering: 3 is ready, 2 buffering, 1 idle; any other state is only forwarded.
     */
    private Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int state) {
            if (externalListener != null) {
                externalListener.onPlayerStateChanged(playWhenReady, state);
            }
            // Ready but paused keeps the cover shown.
            if (state == 3) {
                if (playWhenReady) {
                    showVideoView();
                }
            } else if (state == 2 && !isPlaybackStarted) {
                if (thumbView != null) {
                    thumbView.setVisibility(View.GONE);
                }
                onBuffering();
            } else if (state == 1) {
                stopLoading();
                if (showThumb && thumbView != null) {
                    thumbView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            // Any other reason leaves the started flag as it is.
            if (reason == 0) {
                if (!isPlaybackStarted) {
                    isPlaybackStarted = true;
                }
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            showNetworkError();
        }
    };

    public void setPlayerListener(Player.EventListener listener) {
        this.externalListener = listener;
    }

    public void markAttached() {
        isAttached = true;
    }

}
