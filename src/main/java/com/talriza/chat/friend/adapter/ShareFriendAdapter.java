/*
 * Shows a row of friends and keeps the set of picked friends across list updates. The adapter
 * copies each given list into users, and selectedUsers holds the picked entries, matched through
 * the users' equals by contains, remove and retainAll. A tap runs toggle, which flips the friend's
 * membership, rebinds that one row and calls the listener only when the selection turns empty or
 * non-empty. updateData and the two selection-mode switches rebind every row, and getSelectedUsers
 * hands out a copy.
 */
package com.talriza.chat.friend.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talriza.chat.R;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The friends row of the share sheet: avatar and name of each friend; a tap selects or unselects
 * the friend, and the listener hears whether anyone is selected (the sheet then shows its message
 * input and send button). In selection mode every row shows its check mark.
 */
public class ShareFriendAdapter extends RecyclerView.Adapter<ShareFriendAdapter.FriendHolder> {

    /**
     * Called only when the selection goes from empty to non-empty or back, never on a tap that
     * keeps it non-empty.
     */
    public interface SelectionListener {
        void onSelectionChanged(boolean hasSelection);
    }

    private final List<AfUserInfo> users = new ArrayList<>();
    private final List<AfUserInfo> selectedUsers = new ArrayList<>();
    /**
     * Fixed row width in pixels, set in onCreateViewHolder; zero or less keeps the layout's own
     * width.
     */
    private final int itemWidth;
    private final SelectionListener listener;
    private AfVideoInfo videoInfo;
    private boolean selectionMode;
    private String shareTips;

    /**
     * The selection is still empty during this first updateData, so the listener is not called
     * from the constructor.
     */
    public ShareFriendAdapter(List<AfUserInfo> users, int itemWidth, SelectionListener listener, AfVideoInfo videoInfo) {
        this.itemWidth = itemWidth;
        this.listener = listener;
        updateData(users, videoInfo);
    }

    /** Replaces the friends; a selection of friends no longer listed is dropped. */
    public void updateData(List<AfUserInfo> newUsers, AfVideoInfo videoInfo) {
        this.videoInfo = videoInfo;
        users.clear();
        if (newUsers != null) {
            users.addAll(newUsers);
        }
        // Read before retainAll so the listener hears false only when this update emptied a
        // non-empty selection: picked {A} with new list {B, C} drops A and reports false; a null
        // list clears users and so every pick.
        boolean hadSelection = !selectedUsers.isEmpty();
        selectedUsers.retainAll(users);
        notifyDataSetChanged();
        if (hadSelection && selectedUsers.isEmpty() && listener != null) {
            listener.onSelectionChanged(false);
        }
    }

    /**
     * A copy, so callers cannot change the adapter's selection through it.
     */
    public List<AfUserInfo> getSelectedUsers() {
        return new ArrayList<>(selectedUsers);
    }

    public void showSelectionMode() {
        selectionMode = true;
        notifyDataSetChanged();
    }

    public void hideSelectionMode() {
        selectionMode = false;
        notifyDataSetChanged();
    }

    /** The message typed in the sheet, sent along with the video to the selected friends. */
    public void setShareTips(String shareTips) {
        this.shareTips = shareTips;
    }

    @NonNull
    @Override
    public FriendHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_friend, parent, false);
        if (itemWidth > 0) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.width = itemWidth;
            view.setLayoutParams(lp);
        }
        return new FriendHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FriendHolder holder, int position) {
        AfUserInfo user = users.get(position);
        GlideUtil.loadAvatar(holder.avatar, user.getAvatarUrl());
        holder.name.setText(TextUtils.isEmpty(user.getName()) ? "" : user.getName());
        boolean selected = selectedUsers.contains(user);
        // A picked row shows its check even outside selection mode; in selection mode every row
        // shows it, and the selected state tells picked from unpicked.
        holder.check.setVisibility(selected || selectionMode ? View.VISIBLE : View.GONE);
        holder.check.setSelected(selected);
        // The position is read at click time, since the bound position can be stale after changes;
        // it is NO_POSITION while the holder is being removed.
        holder.itemView.setOnClickListener(v -> toggle(user, holder.getAdapterPosition()));
    }

    private void toggle(AfUserInfo user, int position) {
        boolean hadSelection = !selectedUsers.isEmpty();
        // remove returns false when the friend was not picked, so the same tap adds it; a friend
        // therefore appears at most once.
        if (!selectedUsers.remove(user)) {
            selectedUsers.add(user);
        }
        if (position != RecyclerView.NO_POSITION) {
            notifyItemChanged(position);
        }
        boolean hasSelection = !selectedUsers.isEmpty();
        if (hadSelection != hasSelection && listener != null) {
            listener.onSelectionChanged(hasSelection);
        }
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    static class FriendHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;
        final ImageView check;

        FriendHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_friend_avatar);
            name = itemView.findViewById(R.id.tv_friend_name);
            check = itemView.findViewById(R.id.iv_friend_check);
        }
    }
}
