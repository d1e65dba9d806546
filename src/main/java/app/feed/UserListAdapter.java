/*
 * Lists AfUserInfo entries with name, avatar, VIP icon, video and follower counts and an ID line,
 * highlighting the name and ID when a search keyword is set. appendUsers adds users and records
 * that keyword, and clear empties the list; both redraw every row. Each row's tag holds its user.
 * The adapter itself handles row clicks, and a per-bind listener on the follow button handles
 * follows; both report to the UserActionListener set through setOnItemClickListener.
 */
package app.feed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.talriza.chat.net.R;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.utils.AppPreferences;
import com.talriza.chat.utils.CommonUtils;

import java.util.List;

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.UserViewHolder>
        implements View.OnClickListener {
    /**
     * The context is used to format the localized count and ID strings while binding.
     */
    private Context context;
    private List<AfUserInfo> users;
    private String keyword;
    private UserActionListener listener;
    public UserListAdapter(List<AfUserInfo> userInfos, Context context) {
        this.users = userInfos;
        this.context = context;
    }

    public void clear(){
        if (users !=null){
            users.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        AfUserInfo user=users.get(position);
        // onClick reads this tag to find which user a tapped row shows.
        holder.itemView.setTag(user);
        if(!TextUtils.isEmpty(keyword)){
            CommonUtils.highlightKeyword(holder.nameText,user.name,keyword);
        }else {
            holder.nameText.setText(user.name);

        }
        GlideUtil.loadAvatar(holder.avatarView,user.getSmallAvatarUrl());
        if(user.isVIP()){
            // The else branch clears the drawable so a recycled row does not keep the VIP icon of
            // a user bound to it earlier.
            holder.vipIcon.setImageResource(R.mipmap.vip_explore_food_square_icon);
        }else{
            holder.vipIcon.setImageDrawable(null);
        }
        // The follow button appears only for a user who is not yet followed, who is not the
        // signed-in user according to AppPreferences, and only when no keyword is set; in every
        // other case the container view is shown instead. For example, with the keyword "ab" an
        // unfollowed stranger still gets the container.
        if(!user.isFollow()&&!AppPreferences.isCurrentUser(user)&&TextUtils.isEmpty(keyword)){
            holder.followButton.setVisibility(View.VISIBLE);
            holder.container.setVisibility(View.GONE);
        }else{
            holder.followButton.setVisibility(View.GONE);
            holder.container.setVisibility(View.VISIBLE);
        }
        // A new listener is attached on every bind so that it captures this row's user. It checks
        // isFollow again at click time, so a user who is already followed never triggers
        // onFollowClick.
        holder.followButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if(listener!=null&&!user.isFollow()){
                    listener.onFollowClick(view,user);
                }
            }
        });
        // Both counts go through CommonUtils.formatCount first and are then placed into the
        // video_count and th_follower_count string resources.
        String countVideos = CommonUtils.formatCount(user.getPublishedVideoNumber());
        holder.videoCountText.setText(context.getString(R.string.video_count, countVideos));

        String followCount = CommonUtils.formatCount(user.getFollowerNumber());
        holder.followerCountText.setText(context.getString(R.string.th_follower_count, followCount));

        // Prefer lannetro_id and fall back to id when it is empty, with or without highlighting.
        if(!TextUtils.isEmpty(keyword)){
            if(!TextUtils.isEmpty(user.lannetro_id)){
                CommonUtils.highlightKeyword(holder.idText,context.getString(R.string.id,user.lannetro_id),keyword);
            }else{
                CommonUtils.highlightKeyword(holder.idText,context.getString(R.string.id,user.id),keyword);
            }
        }else {
            if(!TextUtils.isEmpty(user.lannetro_id)){
                holder.idText.setText(context.getString(R.string.id,user.lannetro_id));
            }else{
                holder.idText.setText(context.getString(R.string.id,user.id));
            }
        }

    }


    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.user_layout_aa,parent,false);
        // One adapter instance serves as the click handler for all rows, with the tag telling the
        // rows apart.
        view.setOnClickListener(this);
        return new UserViewHolder(view);
    }

    /**
     * The keyword set here applies to every row after the full refresh, and null or empty becomes
     * an empty string. When users is null, the new users are dropped and nothing is redrawn.
     */
    public void appendUsers(List<AfUserInfo> newUsers,String keyword){
        if(!TextUtils.isEmpty(keyword)){
            this.keyword = keyword;
        }else {
            this.keyword="";
        }
        if(users!=null) {
            users.addAll(newUsers);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            AfUserInfo user = (AfUserInfo)v.getTag();
            listener.onItemClick(v, user);
        }
    }

    @Override
    public int getItemCount() {
        // Unlike clear and appendUsers, this calls size without a null check, so the list given to
        // the constructor must not be null.
        return users.size();
    }

    /**
     * Finds the row widgets once per inflated user_layout_aa view; the container is looked up by a
     * numeric resource id.
     */
    static class UserViewHolder extends RecyclerView.ViewHolder{

        private TextView idText;
        private View container;
        private TextView videoCountText;
        TextView nameText;
        private TextView followerCountText;
        LottieAnimationView followButton;
        ImageView vipIcon;
        ImageView avatarView;
        public UserViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(2131363698);
            idText = (TextView) itemView.findViewById(R.id.tv_id);
            videoCountText = (TextView) itemView.findViewById(R.id.tv_video_count);
            followerCountText = (TextView)itemView.findViewById(R.id.tv_follower);
            nameText =(TextView) itemView.findViewById(R.id.name);
            followButton = (LottieAnimationView)itemView.findViewById(R.id.follow_btn);
            vipIcon = (ImageView)itemView.findViewById(R.id.icon_vip);
            avatarView = (ImageView)itemView.findViewById(R.id.rv_find_friends);
        }
    }
    public void setOnItemClickListener(UserActionListener listener) {
        this.listener = listener;
    }

    /**
     * onFollowClick comes from the follow button and only for users not yet followed; onItemClick
     * comes from a tap on the row itself.
     */
    public interface UserActionListener {
        void onFollowClick(View view, AfUserInfo user);

        void onItemClick(View view, AfUserInfo user);
    }
}
