/*
 * Binds a ConstraintLayout-rooted layout holding an avatar with its border and two header frames,
 * follow and like animations, comment and share icons, an online dot and four texts. bind takes an
 * inflated root and looks up thirteen children by ID. It either returns the immutable binding or
 * throws naming the first missing ID. No inflate method is offered, so the caller owns inflation
 * and attachment.
 */
package app.ui2;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.imageview.ShapeableImageView;

import app.video.res.VideoIdRes;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class VideoAuthorBinding implements ViewBinding {

    private final ConstraintLayout rootView;

    public final FrameLayout authorHeaderContainer;

    public final FrameLayout header;

    public final AppCompatImageView commentIcon;

    public final ShapeableImageView avatar;

    public final View avatarBorder;

    public final AppCompatImageView shareIcon;

    public final LottieAnimationView likeAnimation;

    public final LottieAnimationView followAnimation;

    public final View onlineDot;

    public final TextView commentText;

    public final TextView likeText;

    public final TextView likeCountText;

    public final TextView shareText;

    /**
     * Arguments arrive in field order, which differs from the lookup order in bind: likeAnimation
     * precedes followAnimation here, although iv_video_follow is looked up before lav_like.
     */
    private VideoAuthorBinding(ConstraintLayout rootView, FrameLayout authorHeaderContainer,
                               FrameLayout header, AppCompatImageView commentIcon,
                               ShapeableImageView avatar, View avatarBorder,
                               AppCompatImageView shareIcon, LottieAnimationView likeAnimation,
                               LottieAnimationView followAnimation, View onlineDot,
                               TextView commentText, TextView likeText, TextView likeCountText,
                               TextView shareText) {
        this.rootView = rootView;
        this.authorHeaderContainer = authorHeaderContainer;
        this.header = header;
        this.commentIcon = commentIcon;
        this.avatar = avatar;
        this.avatarBorder = avatarBorder;
        this.shareIcon = shareIcon;
        this.likeAnimation = likeAnimation;
        this.followAnimation = followAnimation;
        this.onlineDot = onlineDot;
        this.commentText = commentText;
        this.likeText = likeText;
        this.likeCountText = likeCountText;
        this.shareText = shareText;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * IDs are tried in alphabetical order of their resource names, from author_header_container to
     * tv_share. That order, not field order, decides which ID the exception reports when several
     * are absent. Example: with both iv_share and tv_like missing, id stops at iv_share and
     * tv_like is never searched.
     */
    public static VideoAuthorBinding bind(View rootView) {
        int id;
        missingId:
        {
            id = VideoIdRes.author_header_container;
            FrameLayout authorHeaderContainer = ViewBindings.findChildViewById(rootView, id);
            if (authorHeaderContainer != null) {
                id = VideoIdRes.fl_header;
                FrameLayout flHeader = ViewBindings.findChildViewById(rootView, id);
                if (flHeader != null) {
                    id = VideoIdRes.iv_comment;
                    AppCompatImageView ivComment = ViewBindings.findChildViewById(rootView, id);
                    if (ivComment != null) {
                        // The avatar field comes from iv_header and the separate header field from
                        // fl_header. IDs and field names differ, so map by ID when editing the
                        // layout.
                        id = VideoIdRes.iv_header;
                        ShapeableImageView ivHeader = ViewBindings.findChildViewById(rootView, id);
                        if (ivHeader != null) {
                            id = VideoIdRes.iv_header_border;
                            View avatarBorder = ViewBindings.findChildViewById(rootView, id);
                            if (avatarBorder != null) {
                                id = VideoIdRes.iv_share;
                                AppCompatImageView ivShare = ViewBindings.findChildViewById(rootView, id);
                                if (ivShare != null) {
                                    id = VideoIdRes.iv_video_follow;
                                    LottieAnimationView ivFollow = ViewBindings.findChildViewById(rootView, id);
                                    if (ivFollow != null) {
                                        id = VideoIdRes.lav_like;
                                        LottieAnimationView lavLike = ViewBindings.findChildViewById(rootView, id);
                                        if (lavLike != null) {
                                            id = VideoIdRes.online_dot;
                                            View onlineDot = ViewBindings.findChildViewById(rootView, id);
                                            if (onlineDot != null) {
                                                id = VideoIdRes.tv_comment;
                                                TextView tvComment = ViewBindings.findChildViewById(rootView, id);
                                                if (tvComment != null) {
                                                    id = VideoIdRes.tv_like;
                                                    TextView tvLike = ViewBindings.findChildViewById(rootView, id);
                                                    if (tvLike != null) {
                                                        // tv_like_number backs likeCountText, distinct from
                                                        // tv_like, which backs likeText.
                                                        id = VideoIdRes.tv_like_number;
                                                        TextView tvLikeNumber = ViewBindings.findChildViewById(rootView, id);
                                                        if (tvLikeNumber != null) {
                                                            id = VideoIdRes.tv_share;
                                                            TextView tvShare = ViewBindings.findChildViewById(rootView, id);
                                                            if (tvShare != null) {
                                                                // Root is cast to ConstraintLayout only here; a
                                                                // layout with a different root type throws
                                                                // ClassCastException after all thirteen lookups
                                                                // succeed.
                                                                return new VideoAuthorBinding((ConstraintLayout) rootView,
                                                                        authorHeaderContainer, flHeader,
                                                                        ivComment, ivHeader, avatarBorder, ivShare,
                                                                        lavLike, ivFollow, onlineDot, tvComment,
                                                                        tvLike, tvLikeNumber, tvShare);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Any null lookup leaves the nested block without returning, so control lands here with id
        // set to the failed lookup's ID.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
