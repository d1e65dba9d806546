/*
 * Binds one user card: avatar with VIP marker, name, a status line, follow controls and a
 * horizontal row of the user's videos. When the user is not followed, a follow label is inflated
 * from a ViewStub on first need and shown in place of the action icon, and the status line shows
 * the follower count. Otherwise the label is hidden and the status line shows how long ago the
 * latest video was posted. The video row reuses one VideoRowAdapter per holder, created on the
 * first bind that has videos. Taps go to the FollowingViewModel, and each handler does nothing
 * when it is null.
 */
package app.recommend.cards;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.following.bean.FollowingUser;
import app.following3.FollowingViewModel;
import com.talriza.chat.net.R;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.recommend.following.bean.UserVideosBean;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.ui.customview.AfHeadView;
import com.talriza.chat.utils.CommonUtils;
import com.talriza.chat.utils.TimeDisplayUtils;

import java.util.List;

public class UserCardViewHolder extends RecyclerView.ViewHolder {

    private final TextView nameText;
    private final TextView statsText;
    private final AfHeadView headView;
    private final RecyclerView videoList;
    private VideoRowAdapter videoAdapter;
    private final View actionArea;
    private final ImageView actionIcon;
    private TextView placeholderText;
    private final ViewStub placeholderStub;

    public UserCardViewHolder(View itemView) {
        super(itemView);
        headView = itemView.findViewById(R.id.head_view);
        nameText = itemView.findViewById(R.id.name_text);
        statsText = itemView.findViewById(R.id.stats_text);
        placeholderStub = itemView.findViewById(R.id.plusOne);
        actionIcon = itemView.findViewById(R.id.action_icon);
        videoList = itemView.findViewById(R.id.video_list);
        actionArea = itemView.findViewById(R.id.action_area);
        // Cards inflated without a parent arrive with no layout params; this gives them full width
        // and content height.
        final ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        itemView.setLayoutParams(layoutParams == null
                ? new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                : layoutParams);
    }


    public void bind(FollowingUser user, FollowingViewModel listener, int position, UserCardAdapter adapter) {
        if (user == null) {
            return;
        }
        if (isFollowable(user)) {
            showPlaceholder();
            // Reassigned on every bind so the tap acts on the user currently shown, not on one
            // from an earlier bind.
            placeholderText.setOnClickListener(v -> onActionClicked(listener, user, v));
            statsText.setText(itemView.getContext().getString(R.string.recommend_following_tips,
                    CommonUtils.formatCount(user.followers)));
        } else {
            hidePlaceholder();
            statsText.setText(TimeDisplayUtils.formatTimeAgo(user.latestVideoCreatedTime));
        }

        String imageUrl = user.avatarUrl;
        // Resets to the default head image before loading, so a reused card does not show the
        // previous user's avatar while the new one loads.
        headView.getHeadView().setImageResource(R.mipmap.following_btn_headview);
        GlideUtil.loadAvatar(headView.getHeadView(), imageUrl);

        String name = user.name;
        if (name == null) {
            name = "";
        }
        nameText.setText(name);

        headView.setvip(user.userType, AfHeadView.TYPE_FOLLOW);

        actionArea.setOnClickListener(v -> onFollowClicked(listener, user, v));
        actionIcon.setOnClickListener(v -> onHeadClicked(listener, user, v));

        if (user.userVideos != null && !user.userVideos.isEmpty()) {
            // Every video gets the same AfUserInfo carrying this user's avatar and id, replacing
            // whatever user those video objects held.
            AfUserInfo userInfo = new AfUserInfo();
            userInfo.setAvatarUrl(user.avatarUrl);
            userInfo.userid = user.userId;
            for (int i = 0; i < user.userVideos.size(); i++) {
                user.userVideos.get(i).setUser(userInfo);
            }

            videoList.setVisibility(View.VISIBLE);
            bindVideos(user.userVideos, listener, user);
        } else {
            // Clearing the adapter drops the previous user's videos from a reused card, even
            // though the row is also hidden.
            if (videoAdapter != null) {
                videoAdapter.setVideos(null, "");
            }
            videoList.setVisibility(View.GONE);
        }
    }

    private boolean isFollowable(FollowingUser user) {
        return !user.followed;
    }

    private static void onFollowClicked(FollowingViewModel listener, FollowingUser user, View v) {
        if (listener != null) {
            listener.postFollowedUserId(user);
        }
    }

    private static void onHeadClicked(FollowingViewModel listener, FollowingUser user, View v) {
        if (listener != null) {
            listener.reportFollow(user);
        }
    }

    /**
     * The follow label is hidden only when follow reports success; otherwise it stays for another
     * tap.
     */
    private void onActionClicked(FollowingViewModel listener, FollowingUser user, View v) {
        if (listener != null && listener.follow(user)) {
            hidePlaceholder();
        }
    }

    private void showPlaceholder() {
        if (placeholderText == null) {
            // A ViewStub can be inflated only once, so the label is cached in placeholderText and
            // later calls only change its visibility. The inflated root is used directly if it is
            // a TextView; otherwise follow_text is looked up inside it.
            final View stub = placeholderStub.inflate();
            if (stub instanceof TextView) {
                placeholderText = (TextView) stub;
            } else {
                placeholderText = stub.findViewById(R.id.follow_text);
            }
        }
        placeholderText.setVisibility(View.VISIBLE);
        if (actionIcon != null) {
            actionIcon.setVisibility(View.GONE);
        }
    }

    private void bindVideos(List<UserVideosBean> videos, FollowingViewModel listener, FollowingUser user) {
        if (videoAdapter != null) {
            videoAdapter.setVideos(videos, user.userId);
        } else {
            // The listener given here stays with the adapter for the holder's whole life, since
            // later binds pass only new videos and a user id through setVideos.
            videoAdapter = new VideoRowAdapter(videos, listener, user.userId);
            videoList.setLayoutManager(new LinearLayoutManager(itemView.getContext(),
                    LinearLayoutManager.HORIZONTAL, false));
            final Resources resources = itemView.getResources();
            final int offSet = resources.getDimensionPixelOffset(R.dimen.video_item_horizontal_off_set);
            videoList.setAdapter(videoAdapter);
        }

        // Toggles the trailing more tile; either call refreshes the whole row.
        if (user.existsOtherVideos) {
            videoAdapter.showMore();
        } else {
            videoAdapter.hideMore();
        }
    }

    private void hidePlaceholder() {
        if (placeholderText != null) {
            placeholderText.setVisibility(View.GONE);
        }
        if (actionIcon != null) {
            actionIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called by the adapter when the card is recycled; guards against a missing head view.
     */
    public void clearAvatar() {
        if (headView != null && headView.getHeadView() != null) {
            GlideUtil.clear(headView.getHeadView());
        }
    }
}
