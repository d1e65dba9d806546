/*
 * Shows a list of user rows, each with an avatar, a name, an id line, a VIP badge and an optional
 * follow button. Callers fill and change the list through the public methods, and most of them
 * redraw every row with notifyDataSetChanged. Tapping a row opens that person's page unless the
 * row is the current user. Tapping follow checks throttling and login first. It then either
 * reports a follow to the SelectionListener right away, or shows a confirm dialog before reporting
 * an unfollow. Row follow flags change only through updateFollowState, and the rebind that follows
 * restores the button.
 */
package app.follow.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.me.person.PersonActivity;
import com.talriza.chat.net.R;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.utils.AppPreferences;
import com.talriza.chat.utils.ConfirmDialog;

import app.callback.SelectionListener;
import app.norvolin.ShareConfig;

import app.util2.ClickGuard;

import login.LoginLauncher;

import java.util.ArrayList;
import java.util.List;

public class PersonFollowAdapter extends RecyclerView.Adapter<PersonFollowAdapter.FollowViewHolder> {
    /**
     * Backing list for the rows. getUsers hands out this same instance, so a caller that edits it
     * must trigger a redraw itself.
     */
    private List<AfUserInfo> followers = new ArrayList<>();
    private Context context;
    private SelectionListener listener;
    /**
     * Read once at construction, so a later account switch does not change which row counts as the
     * current user.
     */
    private final String currentUserId;
    private ClickGuard clickFilter;
    /**
     * When false, the follow button is hidden on every row.
     */
    private boolean showFollowButton;
    /**
     * Sent with statistics event 100068 whenever a follow is tapped.
     */
    private String statsSource;

    public PersonFollowAdapter(Context context, SelectionListener listener, ClickGuard clickFilter, boolean showFollowButton, String statsSource) {
        this.context = context;
        this.listener = listener;
        this.showFollowButton = showFollowButton;
        this.statsSource = statsSource;
        this.clickFilter = clickFilter;
        currentUserId = AppPreferences.getInstance().getUserId();
    }

    /**
     * Appends to the end of the list and redraws all rows, not just the new ones.
     */
    public void addUsers(List<AfUserInfo> afUserInfos) {
        if (followers != null) {
            followers.addAll(afUserInfos);
            notifyDataSetChanged();
        }

    }

    public void clearUsers() {
        if (followers != null) {
            followers.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Linear search that returns the first entry whose userid equals the given id, or null for an
     * empty id or no match. addUserToTop uses it to reject duplicates.
     */
    public AfUserInfo findLoadedUser(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        if (followers != null && followers.size() > 0) {
            for (AfUserInfo info : followers) {
                if (userId.equals(info.userid)) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Same lookup as findLoadedUser, but TextUtils.equals also tolerates entries whose userid is
     * null.
     */
    public AfUserInfo findUser(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }

        List<AfUserInfo> users = getUsers();
        for (AfUserInfo user: users) {
            if (TextUtils.equals(userId, user.userid)) {
                return user;
            }
        }

        return null;
    }

    @NonNull
    @Override
    public FollowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_person_follow, parent, false);
        return new FollowViewHolder(view, showFollowButton);
    }

    /**
     * Throttled through the shared ClickGuard. Tapping your own row does nothing.
     */
    private void onItemClick(AfUserInfo userInfo, View v) {
        if (clickFilter.isRapidClickView(v)) {
            return;
        }
        if (!currentUserId.equals(userInfo.userid)) {
            PersonActivity.startPersonPageDefault(context, userInfo);
        }
    }

    /**
     * Order matters here: throttle, then login, then a usable id, and only then the follow or
     * unfollow path.
     */
    private void onFollowClick(final AfUserInfo user, final FollowViewHolder holder, View view) {
        if (clickFilter.isRapidClickView(view)) {
            return;
        }
        if (!AppPreferences.getInstance().isLoggedIn()) {
            // A logged-out user is sent to login with this source tag, and no follow state is
            // reported.
            LoginLauncher.startLikeLogin(view.getContext(), "page_person_followerlist_follow");
            return;
        }
        if (user.userid == null || user.userid.isEmpty()) {
            return;
        }
        if (!user.isFollow()) {
            StatisticsManager.onEvent(100068, statsSource);
            // the listener gets the current follow state, which the lists' presenters flip
            listener.onSelectionChanged(user.userid, false);
            // Blocks repeat taps while the follow is pending. onBindViewHolder enables the button
            // again on the next rebind.
            holder.followButton.setEnabled(false);
        } else {
            // the dialog is attached to the top-most parent activity
            Activity activity = (Activity) context;
            // Walks up to the outermost parent activity. The cast requires context to be an
            // Activity.
            while (activity.getParent() != null) {
                activity = activity.getParent();
            }
            // Showing a dialog on an activity that is finishing can fail, so the unfollow is
            // abandoned instead.
            if (activity.isFinishing()) {
                return;
            }

            ConfirmDialog dialog = new ConfirmDialog(activity);
            dialog.showWithResId(activity, 0, R.string.prifile_confirm_unfollow, R.string.cancel, R.string.prifile_confirm_sure, ShareConfig.UNFOLLOW_CONFIRM, new ConfirmDialog.ConfirmCallback() {
                @Override
                public void onLeft() {
                    dialog.dismiss();
                }

                @Override
                public void onRight() {
                    // Right button confirms. Unlike the follow path, the button is not disabled
                    // here.
                    listener.onSelectionChanged(user.userid, true);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final FollowViewHolder holder, int position) {
        final AfUserInfo follower = followers.get(position);
        GlideUtil.loadAvatar(holder.avatarView, follower.getSmallAvatarUrl());

        // An empty or null name is cleared explicitly, so a recycled row does not keep the
        // previous user's name.
        if (follower.name != null && !follower.name.isEmpty()) {
            holder.nameView.setText(follower.name);
        } else {
            holder.nameView.setText("");
        }

        // The id is formatted through a string resource.
        holder.lannetroIdView.setText(context.getString(R.string.lannetro_id, follower.lannetro_id));
        if (holder.container != null) {
            // The listener is set again on each bind so it captures this row's user.
            holder.container.setOnClickListener(v -> {
                onItemClick(follower, v);
            });
        }

        if (follower.isVIP()) {
            holder.vipIcon.setVisibility(View.VISIBLE);
            holder.vipIcon.setImageResource(R.mipmap.icon_vip_verify);
        } else {
            // INVISIBLE rather than GONE keeps the badge's space, so the layout does not shift
            // between VIP and non-VIP rows.
            holder.vipIcon.setVisibility(View.INVISIBLE);
        }

        // The button shows only when the adapter allows it and the user is not followed yet.
        // setFollowVisible also shows the divider whenever the button is hidden.
        holder.setFollowVisible(showFollowButton && !follower.isFollow());
        if (holder.isFollowVisible()) {
            if (follower.isFollow()) {
                Drawable drawable = ContextCompat.getDrawable(context, R.mipmap.ic_followed);
                holder.followButton.setTextColor(ContextCompat.getColor(context, R.color.color_70738a));
                holder.followButton.setText(R.string.followed);
            } else {
                Drawable drawable = ContextCompat.getDrawable(context, R.mipmap.ic_follow);
                holder.followButton.setTextColor(ContextCompat.getColor(context, R.color.color_white));
                holder.followButton.setText(R.string.follow_number);
            }

            // Your own row never gets a button. On other rows this re-enables a button that
            // onFollowClick disabled, once the rebind after updateFollowState arrives.
            if (currentUserId.equals(follower.userid)) {
                holder.setFollowVisible(false);
            } else if (!holder.followButton.isEnabled()) {
                holder.followButton.setEnabled(true);
            }

            holder.followButton.setOnClickListener(v -> {
                onFollowClick(follower, holder, v);
            });
        }
    }

    @Override
    public void onViewRecycled(@NonNull FollowViewHolder holder) {
        super.onViewRecycled(holder);
        // Cancels any pending avatar load so a slow image cannot land in a reused row.
        GlideUtil.clear(holder.avatarView);
    }

    /**
     * Rejects a null user or a userid already in the list, logging and returning false. Otherwise
     * it inserts at position 0, redraws and returns true.
     */
    public boolean addUserToTop(AfUserInfo userInfo) {
        if (followers == null || userInfo == null || findLoadedUser(userInfo.userid) != null) {
            LogUtils.errorWithTag("PersonFollowAdapter", "there are none user information");
            return false;
        }

        followers.add(0, userInfo);
        notifyDataSetChanged();
        return true;
    }

    /**
     * Removes the first match and returns at once, so the for-each loop never continues after the
     * list changes. It does not notify, so the caller must refresh the view.
     */
    public boolean removeUser(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        for (AfUserInfo info : followers) {
            if (userId.equals(info.userid)) {
                followers.remove(info);
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the contents but keeps the same list instance, so references obtained from getUsers
     * still see the new rows.
     */
    public void setUsers(List<AfUserInfo> userInfos) {
        if (followers != null) {
            followers.clear();
            followers.addAll(userInfos);
            notifyDataSetChanged();
        }
    }

    /**
     * Sets the follow flag on entries with this id whose flag differs, and redraws only if
     * something changed. Example: for user "a" with isFollow false, updateFollowState("a", true)
     * flips the flag, redraws and returns true. A second identical call returns false without a
     * redraw.
     */
    public boolean updateFollowState(String userId, boolean isFollow) {
        if (TextUtils.isEmpty(userId)) {
            return false;
        }

        List<AfUserInfo> users = getUsers();
        boolean changed = false;
        for (AfUserInfo user : users) {
            if (user.isFollow() == isFollow) {
                continue;
            }

            if (userId.equals(user.userid)) {
                user.updateFollowFlag(isFollow);
                changed = true;
            }
        }

        if (changed) {
            notifyDataSetChanged();
        }

        return changed;
    }

    @Override
    public int getItemCount() {
        return followers.size();
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public List<AfUserInfo> getUsers() {
        return followers;
    }

    public boolean isEmpty() {
        return followers == null || followers.size() == 0;
    }

    /**
     * Caches the row's child views. followVisible sets the starting state of the button and the
     * divider.
     */
    static class FollowViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView, vipIcon;
        TextView nameView;
        TextView lannetroIdView;
        TextView followButton;
        TextView actionView;
        ConstraintLayout container;
        View divider;

        public FollowViewHolder(View itemView, boolean followVisible) {
            super(itemView);

            avatarView = itemView.findViewById(R.id.user_avatar);
            nameView = itemView.findViewById(R.id.user_name);
            lannetroIdView = itemView.findViewById(R.id.txt_lannetro_id);
            followButton = itemView.findViewById(R.id.btn_follow);
            vipIcon = itemView.findViewById(R.id.iv_group_cover_icon);
            actionView = itemView.findViewById(R.id.txt_action);
            container = itemView.findViewById(R.id.cl_container);
            divider = itemView.findViewById(R.id.divider);
            setFollowVisible(followVisible);
        }

        /**
         * The button and the divider are always shown in opposite states. The null checks let a
         * layout without either view still bind.
         */
        void setFollowVisible(boolean visible) {
            if (followButton != null) {
                followButton.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
            if (divider != null) {
                divider.setVisibility(visible ? View.GONE : View.VISIBLE);
            }
        }

        /**
         * Reads the state back from the button's actual visibility, so false also covers a layout
         * without a button.
         */
        boolean isFollowVisible() {
            return followButton != null && followButton.getVisibility() == View.VISIBLE;
        }
    }
}
