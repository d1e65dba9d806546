/*
 * Shows a list of AfUserInfo users in a RecyclerView, with one of two row layouts per user
 * depending on whether a phone is present. getItemViewType tags phone-less users with type -99,
 * onCreateViewHolder inflates the matching layout and holder for that type, and onBindViewHolder
 * fills the row for whichever holder it receives. The list is held by reference, may be null, and
 * is swapped wholesale through updateUsers.
 */
package app.friends.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talriza.chat.R;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.utils.AppPreferences;

import java.util.List;

import app.contacts.viewmodel.ContactsViewModel;

public class FriendsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * May be null; getItemCount then reports zero rows, and the position guards keep the other
     * methods from reading it.
     */
    private List<AfUserInfo> users;
    private ContactsViewModel listener;

    public FriendsAdapter(Context context, ContactsViewModel listener, List<AfUserInfo> users) {
        this.users = users;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions fall back to the default type.
        if (users == null || (position < 0) || (position >= users.size())) {
            return super.getItemViewType(position);
        }

        AfUserInfo user = users.get(position);
        // Users without a phone get type -99. onCreateViewHolder must check the same value to
        // inflate the no-phone layout.
        if (TextUtils.isEmpty(user.phone)) {
            return -99;
        }

        // Users with a phone keep the default type (0 unless overridden), which onCreateViewHolder
        // maps to the full user row.
        return super.getItemViewType(position);
    }

    /**
     * Replaces the reference without copying or diffing, so notifyDataSetChanged rebinds every
     * visible row; passing null empties the list.
     */
    public void updateUsers(List<AfUserInfo> newUsers) {
        users = newUsers;
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int GroupPosition) {
        // Binds only positions inside the current list.
        if (users == null || (GroupPosition < 0) || (GroupPosition >= users.size())) {
            return;
        }
        final AfUserInfo info = users.get(GroupPosition);
        // The holder class follows the view type: -99 produced a NoPhoneViewHolder and any other
        // type a UserViewHolder, which is why the cast in the else branch holds.
        if (holder instanceof NoPhoneViewHolder) {
            final NoPhoneViewHolder noPhoneViewHolder = (NoPhoneViewHolder) holder;
            if (!TextUtils.isEmpty(info.name)) {
                noPhoneViewHolder.nameView.setText(info.name);
            } else {
                // Setting empty text clears a recycled row, which could otherwise still show the
                // previous user's name.
                noPhoneViewHolder.nameView.setText("");
            }
        } else {
            final UserViewHolder userViewHolder = (UserViewHolder) holder;
            // With no avatar URL, the default image replaces whatever avatar the recycled view
            // last showed.
            if (!TextUtils.isEmpty(info.getSmallAvatarUrl())) {
                GlideUtil.loadAvatar(userViewHolder.avatarView, info.getSmallAvatarUrl());
            } else {
                userViewHolder.avatarView.setImageResource(R.drawable.ic_default_avatars);
            }
            if (!TextUtils.isEmpty(info.name)) {
                userViewHolder.nameView.setText(info.name);
            } else {
                userViewHolder.nameView.setText("");
            }
            // Shows the id when present, otherwise the phone.
            if (!TextUtils.isEmpty(info.id)) {
                userViewHolder.idView.setText(info.id);
            } else if (!TextUtils.isEmpty(info.phone)){
                userViewHolder.idView.setText(info.phone);
            }

            if (info.isVIP()) {
                // The badge is set or cleared on every bind so a recycled view never keeps another
                // user's badge.
                userViewHolder.vipBadge.setImageResource(R.drawable.ic_vip);
            } else {
                userViewHolder.vipBadge.setImageDrawable(null);
            }

            // Followed users and the current user see the followed icon instead of the follow
            // button.
            if (info.isFollow() || AppPreferences.isCurrentUser(info)) {
                userViewHolder.followButton.setVisibility(View.GONE);
                userViewHolder.followedIcon.setVisibility(View.VISIBLE);
            } else {
                userViewHolder.followButton.setVisibility(View.VISIBLE);
                userViewHolder.followedIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // For example, a user whose phone is null or "" gets type -99 here and the no-phone
        // layout.
        if (viewType == -99) {
            final View view = LayoutInflater.from(context).inflate(R.layout.item_contact_grandchild_nophone, parent, false);
            return new NoPhoneViewHolder(view);
        }
        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed
        // only so the layout params resolve.
        final View view = LayoutInflater.from(context).inflate(R.layout.item_contact_grandchild, parent, false);
        return new UserViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return (null == users) ? 0 : users.size();
    }
}
