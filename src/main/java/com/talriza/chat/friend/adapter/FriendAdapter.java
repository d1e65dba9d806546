/*
 * Shows a list of users, each with a circular avatar, a name and, while a search keyword is set, a
 * highlighted ID line. The adapter holds its own copy of the user list plus a map keyed by userid,
 * which appendUsers uses to skip users it already has. Taps on the name, avatar or ID line all
 * report the row's user to one listener.
 */
package com.talriza.chat.friend.adapter;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.talriza.chat.R;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendAdapter extends RecyclerView.Adapter<FriendAdapter.FriendViewHolder> {
    public interface FriendClickListener {
        void onUserClick(View view, AfUserInfo user);
    }
    private List<AfUserInfo> users;
    /**
     * Index by userid, kept in step with users by the constructor, appendUsers and clearUsers.
     */
    private Map<String, AfUserInfo> userById = new HashMap<>();
    private FriendClickListener clickListener;
    private String keyword;

    /**
     * Copies the given list, so later changes by the caller do not reach the adapter. Duplicate
     * ids in it stay in the list, while the map keeps the last user with each id.
     */
    public FriendAdapter(List<AfUserInfo> users, FriendClickListener clickListener, String keyword) {
        this.users = new ArrayList<>(users);
        for(int i = 0; this.users.size() > i; i++) {
            this.userById.put(this.users.get(i).userid,this.users.get(i));
        }
        this.clickListener = clickListener;
        this.keyword = keyword;
    }

    static class FriendViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        TextView nameView;
        TextView idView;

        public FriendViewHolder(View view) {
            super(view);
            avatarView = view.findViewById(R.id.head_view);
            nameView = view.findViewById(R.id.nickname);
            idView = view.findViewById(R.id.username);
        }
    }

    public void clearUsers() {
        if (users != null) {
            users.clear();
            userById.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull FriendViewHolder holder, int position) {
        // Any exception while binding is logged and swallowed, leaving the row partly bound.
        try {
            final AfUserInfo user = users.get(position);
            // The default head image shows while loading and on failure, and CircleCrop makes the
            // avatar round.
            Glide.with(holder.avatarView)
                    .load(user.getSmallAvatarUrl())
                    .placeholder(R.drawable.default_head_ic)
                    .error(R.drawable.default_head_ic)
                    .transform(new CircleCrop())
                    .into(holder.avatarView);

            // 处理关键词高亮
            if (!TextUtils.isEmpty(keyword)) {
                // With a keyword, the name and the formatted ID line are both highlighted. The
                // else branch hides the ID line. Both branches set visibility and text because
                // holders are reused across rows and keywords.
                CommonUtils.highlightKeyword(holder.nameView, user.name, keyword);
                holder.idView.setVisibility(View.VISIBLE);
                CommonUtils.highlightKeyword(holder.idView, holder.idView.getContext().getString(R.string.lannetro_id, user.lannetro_id), keyword);
            } else {
                holder.idView.setVisibility(View.GONE);
                holder.nameView.setText(user.name);
            }
            // Listeners are set on every bind so they capture this row's user, not the one a
            // reused holder showed before.
            holder.nameView.setOnClickListener(v -> {
                onNameClick(holder, user, v);
            });
            holder.avatarView.setOnClickListener(v -> {
                onAvatarClick(holder, user, v);
            });
            holder.idView.setOnClickListener(v -> {
                onIdClick(holder, user, v);
            });
            // The tag lets code that holds only the item view recover its user.
            holder.itemView.setTag(user);
        } catch (Exception e) {
            Log.e("ShareFriendAdapter","occur error " + e);
        }
    }

    @NonNull
    @Override
    public FriendViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_friend_view, parent, false);
        return new FriendViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * The map is updated inside the loop, so a user repeated within addUsers is added once.
     * Example: ids [a, b, a] with a already present add only b.
     */
    public void appendUsers(List<AfUserInfo> addUsers) {
        for( int i = 0; i < addUsers.size(); i++) {
            if(userById.containsKey(addUsers.get(i).userid) == false ) {
                users.add(addUsers.get(i));
                userById.put(addUsers.get(i).userid,addUsers.get(i));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * All three handlers pass the avatar view rather than the tapped view, and they need a
     * non-null clickListener.
     */
    private void onNameClick(@NonNull FriendViewHolder holder, AfUserInfo user, View v) {
        clickListener.onUserClick(holder.avatarView,user);
    }

    private void onAvatarClick(@NonNull FriendViewHolder holder, AfUserInfo user, View v) {
        clickListener.onUserClick(holder.avatarView,user);
    }

    private void onIdClick(@NonNull FriendViewHolder holder, AfUserInfo user, View v) {
        clickListener.onUserClick(holder.avatarView,user);
    }

    /**
     * Only stores the keyword; rows change once the caller triggers a rebind.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
