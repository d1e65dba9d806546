/*
 * Lists friends with checkboxes for picking share recipients; picks made by tapping or through
 * selectUser are refused once ten are selected. The selection itself lives in selectedUsersById,
 * keyed by userid. checkedStates, selectedPositions and userCheckedState mirror it per row
 * position or per id for binding. sortUsers orders users by selectTime, newest first, which lifts
 * picked users to the top, then resets the position-based state. onBindViewHolder rebuilds that
 * state from selectedUsersById. In singleMode a check reports through onUserChecked instead of
 * onSelectionChanged.
 */
package com.talriza.chat.friend.adapter;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.talriza.chat.R;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.ui.customview.AfHeadView;
import com.talriza.chat.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util2.ToastUtils2;

public class ShareFriendListAdapter extends RecyclerView.Adapter<ShareFriendListAdapter.ShareViewHolder> {
    private List<AfUserInfo> users;
    /**
     * Every user the list has held, by userid; appendUsers and selectUser use it to skip known
     * users. setSelectedUsers adds to it but does not clear it.
     */
    private Map<String,AfUserInfo> allUsersById = new HashMap<>();
    /**
     * The selection of record, read by getSelectedUsers and by binding.
     */
    private Map<String, AfUserInfo> selectedUsersById = new HashMap<>();
    /**
     * Checked flag per row position; binding applies it last, so it sets each box's final state.
     * setSelectedUsers, sortUsers and deselectUser reset it to false for every row.
     */
    private Map<Integer,Boolean> checkedStates = new HashMap<>();
    private Map<String,Boolean> userCheckedState = new HashMap<>();
    /**
     * Positions treated as selected. Elements are boxed Integers, so remove(new Integer(p))
     * removes by value, not by index.
     */
    private List<Integer> selectedPositions = new ArrayList<>();
    private ShareSelectionListener listener;
    private boolean singleMode = false;
    private String keyword;

    public ShareFriendListAdapter (List<AfUserInfo> users,List<AfUserInfo> defaultSelectedUsers, boolean singleMode, String keyword, ShareSelectionListener listener) {
        this.users = new ArrayList<>(users);
        this.listener = listener;
        this.singleMode = singleMode;
        this.keyword = keyword;
        // users must be assigned before this call, which indexes users and copies select times
        // onto them.
        setSelectedUsers(defaultSelectedUsers);
    }

    public interface ShareSelectionListener {
        void onSelectionChanged(boolean hasSelection, AfUserInfo user, boolean isChecked);
        void onUserChecked(AfUserInfo user, boolean isChecked);
        /**
         * Fired by selectUser when a new pick is refused at ten selected.
         */
        void onSelectionLimitReached(); 
    }

    static class ShareViewHolder extends RecyclerView.ViewHolder {
        AfHeadView avatarView;
        TextView nameView;
        AppCompatCheckBox checkBox;
        TextView idView;

        public ShareViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.head_view);
            checkBox = itemView.findViewById(R.id.checkbox);
            nameView = itemView.findViewById(R.id.nickname);
            idView = itemView.findViewById(R.id.username);
        }
    }

    /**
     * p is the position at bind time; the p < users.size() checks skip taps after the list has
     * shrunk.
     */
    private void setupItemListeners(@NonNull ShareViewHolder holder, int position) {
        final int p = position;

        // CompoundButton toggles, running the checked-change listener, before this click listener
        // runs, so isChecked() here is the state after the tap.
        holder.checkBox.setOnClickListener(v -> {
            if (p < users.size()) {
                AfUserInfo info = users.get(p);
                // Example: with ten selected, tapping an eleventh makes the checked-change
                // listener add it, see eleven, remove it and uncheck the box. This branch then
                // finds the box unchecked with more than nine selected, and shows the limit toast.
                if (selectedUsersById.size() > 9 && holder.checkBox.isChecked() == false) {
                    holder.checkBox.setChecked(false);
                    info.selectTime = 0;
                    ToastUtils2.getInstance().show(holder.itemView.getContext(), holder.itemView.getContext().getString(R.string.send_count_limit));
                } else {
                    if (p < users.size()) {
                        // Otherwise the row's position flag and the user's id flag are flipped
                        // together.
                        if (checkedStates.get(p)) {
                            checkedStates.put(p, false);
                            userCheckedState.put(info.userid,false);
                        } else {
                            userCheckedState.put(info.userid,true);
                            checkedStates.put(p, true);
                        }
                    }
                }
            }



        });

        holder.checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (p < users.size()) {
                AfUserInfo info = users.get(p);
                if(isChecked) {
                    // The box's tag holds the bound position, so these contains checks compare it
                    // with the stored positions.
                    if(selectedPositions.contains(holder.checkBox.getTag()) == false) {
                        selectedPositions.add(new Integer(p));
                        if(selectedUsersById != null && selectedUsersById.containsKey(info.userid) == false) {
                            selectedUsersById.put(info.userid,info);
                            // selectTime is stamped only when the user first enters the selection;
                            // sortUsers later puts higher times first.
                            info.selectTime = System.currentTimeMillis();
                        }
                        // Multi-select reports whether anything is still selected; single mode
                        // reports just the checked user.
                        if(singleMode == false) {
                            listener.onSelectionChanged(selectedPositions.size() > 0,info,true);
                        } else {
                            listener.onUserChecked(info,true);
                        }
                    }
                    // More than ten after the add means the pick went over the cap. It is taken
                    // back out and the box unchecked, which re-enters this listener with false.
                    // Listeners have already seen the true event by then.
                    if (selectedUsersById != null && selectedUsersById.size() > 10) {
                        if( selectedPositions.contains(holder.checkBox.getTag()) ) {
                            selectedPositions.remove(new Integer(p));
                        }
                        if(selectedUsersById != null) {
                            selectedUsersById.remove(info.userid);
                        }
                        holder.checkBox.setChecked(false);
                    }
                } else {
                    if( selectedPositions.contains(holder.checkBox.getTag()) ) {
                        selectedPositions.remove(new Integer(p));
                        if(selectedUsersById != null) {
                            // The id comes from the item view's tag, which holds the user set in
                            // onBindViewHolder.
                            selectedUsersById.remove(((AfUserInfo)holder.itemView.getTag()).userid);
                        }
                        info.selectTime = 0;
                        listener.onUserChecked(info,false);
                    }
                    // In multi-select this reports even when the row was not among
                    // selectedPositions.
                    if (singleMode == false) {
                        listener.onSelectionChanged(selectedPositions.size() > 0, info, false);
                    }
                }
            }
        });
    }

    /**
     * Adds only users whose id is unknown; checkedStates gets entries for new rows when they are
     * bound.
     */
    public void appendUsers(List<AfUserInfo> addUsers) {
        for( int i = 0; i < addUsers.size(); i++) {
            if(allUsersById.containsKey(addUsers.get(i).userid) == false ) {
                users.add(addUsers.get(i));
                allUsersById.put(addUsers.get(i).userid,addUsers.get(i));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * A user not yet in the list is added, selected, sorted in and shown while fewer than ten are
     * selected. A known but unselected user is only added to the selection, and its list entry
     * takes info's selectTime. On either path, at ten selected nothing changes and
     * onSelectionLimitReached fires if a listener is set.
     */
    public void selectUser(AfUserInfo info) {
        if(users != null && allUsersById.containsKey(info.userid) == false) {
            if( selectedUsersById.size() < 10) {
                users.add(info);
                allUsersById.put(info.userid,info);
                selectedUsersById.put(info.userid, info);
                sortUsers();
                notifyDataSetChanged();
            } else if(listener != null) {
                listener.onSelectionLimitReached();
            }
        } else {
            if (users != null && selectedUsersById.containsKey(info.userid) == false) {
                if( selectedUsersById.size() < 10) {
                    selectedUsersById.put(info.userid, info);
                    for(int i = 0; users.size() > i; i++) {
                        if( info.userid.equals(users.get(i).userid) ) {
                            users.get(i).selectTime = info.selectTime;
                            break;
                        }
                    }
                } else if(listener != null){
                    listener.onSelectionLimitReached();
                }

            }
            // The known-user path resorts and refreshes even when nothing changed.
            sortUsers();
            notifyDataSetChanged();
        }
    }

    public void clearUsers() {
        if (users != null) {
            users.clear();
            allUsersById.clear();
            // Passing null clears the selection and the position state too.
            setSelectedUsers(null);
            notifyDataSetChanged();
        }
    }

    public List<AfUserInfo> getSelectedUsers() {
        // The order follows HashMap iteration, not the order users were picked.
        List<AfUserInfo> selectedUsers = new ArrayList<>();
        for (Map.Entry<String,AfUserInfo> entry: selectedUsersById.entrySet()) {
            selectedUsers.add(entry.getValue());
        }
        return selectedUsers;
    }

    /**
     * Resets all position state and the selection, and re-registers each current user in
     * allUsersById. It then records the given users and copies each one's selectTime onto the list
     * entry with the same id, so sorting reflects it. null leaves nothing selected and skips the
     * sort.
     */
    public void setSelectedUsers(List<AfUserInfo> selectedUsers){
        checkedStates.clear();
        selectedPositions.clear();
        selectedUsersById.clear();
        if(users != null && users.size() > 0) {
            for (int i = 0; users.size() > i; i++) {
                checkedStates.put(i,false);
                allUsersById.put(users.get(i).userid,users.get(i));
            }
        }
        if(selectedUsers != null) {
            for (int i = 0; i < selectedUsers.size(); i++) {
                selectedUsersById.put(selectedUsers.get(i).userid, selectedUsers.get(i));
                AfUserInfo info = selectedUsers.get(i);
                //sync selected select time to local selected users
                for(int j = 0; j < users.size(); j++) {
                    if(info.userid.equals(users.get(j).userid) ) {
                        users.get(j).selectTime = info.selectTime;
                    }
                }
            }
            sortUsers();
        }
        notifyDataSetChanged();
    }

    public void sortUsers() {
        // Sorts by selectTime, highest first, so times 0, 500, 300 become 500, 300, 0.
        // Collections.sort is stable, so equal times, such as users reset to 0, keep their order.
        Collections.sort(users, new Comparator<AfUserInfo>() {
            @Override
            public int compare(AfUserInfo o1, AfUserInfo o2) {
                if(o1.selectTime < o2.selectTime) {
                    return 1;
                } else if(o1.selectTime == o2.selectTime) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });

        // Row positions no longer match after reordering, so position state is cleared; binding
        // rebuilds it from selectedUsersById.
        for (int i = 0; users.size() > i; i++) {
            checkedStates.put(i,false);
        }
        selectedPositions.clear();
    }

    @Override
    public void onBindViewHolder(@NonNull ShareViewHolder holder, int position) {
        try {
            final AfUserInfo user = users.get(position);
            // The checked-change listener reads this tag to find which user to remove.
            holder.itemView.setTag(user);
            GlideUtil.loadAvatar(holder.avatarView.getHeadView(), user.getSmallAvatarUrl());

            // 处理关键词高亮
            if (!TextUtils.isEmpty(keyword)) {
                CommonUtils.highlightKeyword(holder.nameView, user.name, keyword);
                holder.idView.setVisibility(View.VISIBLE);
                CommonUtils.highlightKeyword(holder.idView, holder.idView.getContext().getString(R.string.lannetro_id, user.lannetro_id), keyword);
            } else {
                holder.idView.setVisibility(View.GONE);
                holder.nameView.setText(user.name);
            }

            // Boxed position tag, compared against selectedPositions by the item listeners.
            holder.checkBox.setTag(position);
            // Rebuilds the position flags from the id-keyed selection, since sorting and resets
            // clear them.
            if(selectedPositions.contains(position) == false) {
                if(selectedUsersById != null && selectedUsersById.containsKey(user.userid)) {
                    selectedPositions.add(new Integer(position));
                    checkedStates.put(position,true);
                    userCheckedState.put(user.userid,true);
                }
            }
            // Detaches the previous listener so setting the box for this row does not fire
            // selection callbacks captured for another position.
            holder.checkBox.setOnCheckedChangeListener(null);
            if (selectedPositions != null && selectedPositions.size() > 0) {
                holder.checkBox.setChecked(selectedPositions.contains(position));
            } else {
                holder.checkBox.setChecked(false);
            }
            // Listeners are attached before the final setChecked below, so a change there runs the
            // checked-change listener.
            setupItemListeners(holder, position);

            // Ensures a value exists for the unboxing below and in the click listener.
            if(checkedStates.get(position) == null) {
                checkedStates.put(position,false);
            }
            String userId = user.userid;
            if(userCheckedState.get(userId) == null) {
                userCheckedState.put(userId,false);
            }
            boolean isChecked = checkedStates.get(position);
            holder.checkBox.setChecked(isChecked);
        } catch (Exception e) {
            Log.e("ShareFriendListAdapter","occur error " + e);
        }
    }

    @NonNull
    @Override
    public ShareViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_share_to_friend, parent, false);
        return new ShareViewHolder(view);
    }

    @Override
    public void onViewRecycled(@androidx.annotation.NonNull ShareViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder.avatarView != null && holder.avatarView.getHeadView() != null) {
            GlideUtil.clear(holder.avatarView.getHeadView());
        }
    }

    /**
     * Removes the user from the selection, clears every position flag, copies info's selectTime
     * onto the matching entry and resorts. The user's place in the list then follows the time the
     * caller passes.
     */
    public void deselectUser(AfUserInfo info) {
        selectedPositions.clear();
        selectedUsersById.remove(info.userid);//ensure not contain user
        userCheckedState.put(info.userid,false);
        for(int i = 0; users.size() > i; i++) {
            checkedStates.put(i,false);
            if(info.userid.equals(users.get(i).userid)) {
                users.get(i).selectTime = info.selectTime;
            }
        }
        sortUsers();
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Only stores the keyword; rows show it after the caller triggers a rebind.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
