/*
 * Feeds a RecyclerView of user cards from a list of FollowingUser and binds each card through
 * UserCardViewHolder with the FollowingViewModel set by setListener. The list can be replaced,
 * appended to or turned into a list of user ids. The follow-status updaters edit users and their
 * attached videos in place, then rebind every card. setListener should run before cards are bound,
 * because bind captures the listener current at that moment in its click handlers. Recycled cards
 * have their pending avatar load cleared.
 */
package app.recommend.cards;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.following.bean.FollowingUser;
import app.following3.FollowingViewModel;
import com.talriza.chat.net.R;
import com.talriza.chat.recommend.following.bean.UserVideosBean;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;

import java.util.ArrayList;
import java.util.List;

public class UserCardAdapter extends RecyclerView.Adapter<UserCardViewHolder> {

    private List<FollowingUser> users;
    private FollowingViewModel listener;

    public UserCardAdapter(List<FollowingUser> users) {
        this.users = users;
    }

    /**
     * Returns null for an empty list or a negative position; the holder's bind then returns early
     * without touching the card.
     */
    private FollowingUser getItem(int position) {
        final int count = getItemCount();
        return count <= 0 || position < 0 || position > count
                ? null : users.get(position);
    }

    public void setUsers(List<FollowingUser> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    /**
     * Appends into the existing list object, so that list must be mutable. When no list is held
     * yet, the new users are discarded, yet a full refresh still happens.
     */
    public void addUsers(List<FollowingUser> users) {
        if (this.users != null) {
            this.users.addAll(users);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return users == null ? 0 : users.size();
    }

    public List<FollowingUser> getUsers() {
        return users;
    }

    /**
     * Returns null rather than an empty list when there are no users; otherwise one id per user in
     * list order, duplicates included.
     */
    public List<String> getUserIds() {
        if (users == null || users.isEmpty()) {
            return null;
        }
        List<String> ids = new ArrayList<>();
        for (FollowingUser user : users) {
            ids.add(user.userId);
        }
        return ids;
    }

    @Override
    public void onViewRecycled(@NonNull UserCardViewHolder holder) {
        super.onViewRecycled(holder);
        // Cancels the avatar request so a late image cannot land on the card after it is rebound
        // to another user.
        holder.clearAvatar();
    }

    @Override
    public void onBindViewHolder(@NonNull UserCardViewHolder holder, int position) {
        holder.bind(getItem(position), listener, position, UserCardAdapter.this);
    }

    @NonNull
    @Override
    public UserCardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with no parent leaves the root without layout params; the holder's constructor
        // fills in match-parent width and wrap-content height.
        return new UserCardViewHolder(View.inflate(parent.getContext(),
                R.layout.item_user_card_small, null));
    }

    public void setListener(FollowingViewModel listener) {
        this.listener = listener;
    }

    /**
     * Changes only the first user whose id matches and copies the flag into follow_status and
     * myFollowing on each of that user's videos. An empty id or an empty list returns without a
     * refresh.
     */
    public void updateFollowStatus(String userId, boolean isFollowed) {
        if (TextUtils.isEmpty(userId) || users == null || users.isEmpty()) {
            return;
        }
        for (FollowingUser user : users) {
            if (TextUtils.equals(userId, user.userId)) {
                user.followed = isFollowed;
                List<UserVideosBean> videos = user.userVideos;
                if (videos != null) {
                    for (AfVideoInfo v : videos) {
                        v.follow_status = isFollowed;
                        v.myFollowing = isFollowed;
                    }
                }
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Unlike updateFollowStatus, this marks every user whose id is in userIds, searching userIds
     * once per user.
     */
    public void updateFollowStatuses(List<String> userIds, boolean isFollowed) {
        if (userIds == null || userIds.isEmpty() || users == null || users.isEmpty()) {
            return;
        }
        for (FollowingUser user : users) {
            if (userIds.contains(user.userId)) {
                user.followed = isFollowed;
                List<UserVideosBean> videos = user.userVideos;
                if (videos != null) {
                    for (AfVideoInfo v : videos) {
                        v.follow_status = isFollowed;
                        v.myFollowing = isFollowed;
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

}
