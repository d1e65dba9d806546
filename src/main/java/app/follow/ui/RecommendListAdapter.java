/*
 * RecommendListAdapter fills a RecyclerView with user rows, plus optional header and footer rows
 * that are blank AfUserInfo objects placed in the list and recognised by identity. getItemViewType
 * turns each position into one of six type codes. onCreateViewHolder turns that code into a layout
 * and a holder class, and onBindViewHolder passes the item to the holder's bind. An empty list
 * still reports one placeholder row, and loadingFooter picks its type. updateFollow changes the
 * matching user in place and redraws everything. FollowStateViewHolder reuses UserViewHolder's
 * name and avatar binding but replaces the follow button logic with labels and counts.
 */
package app.follow.ui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.talriza.chat.net.R;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.utils.CommonUtils;

import app.ui.recycler.GestureItemTouchListener;
import app.util2.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public class RecommendListAdapter extends
        RecyclerView.Adapter<RecommendListAdapter.RecommendViewHolder>
        implements GestureItemTouchListener.ItemProvider<AfUserInfo> {

    /**
     * The adapter's own copy of the rows. When requested, the header sits at index 0 and the
     * footer sits at the end.
     */
    private List<AfUserInfo> users;

    /**
     * Sentinel row matched by reference in getItemViewType. It is replaced each time setData is
     * called with newFooter true.
     */
    private AfUserInfo footerUser = null;
    /**
     * Created only in the constructor. setData builds a new list without adding it back, so the
     * header row lasts only until the first setData.
     */
    private AfUserInfo headerUser = null;
    private boolean showFollowOnly;
    private boolean loadingFooter;
    /**
     * Returned unchanged for every item by getChildIds. It stays null until setHighlightColors is
     * called.
     */
    private int[] highlightColors = null;

    /**
     * Copies the caller's list so later changes to that list do not reach the adapter. With a
     * header, every real user moves down by one position.
     */
    public RecommendListAdapter(List<AfUserInfo> urs, boolean hasHeader, boolean onlyFollow) {
        this.users = new ArrayList<>(urs);
        if (hasHeader) {
            this.headerUser = new AfUserInfo();
            this.users.add(0, this.headerUser);
        }
        this.showFollowOnly = onlyFollow;
    }

    /**
     * Linear scan that updates only the first user whose userid matches, then returns true so the
     * caller knows to refresh. An empty uid, a null list or no match returns false.
     */
    private boolean updateFollowState(String uid, boolean followed) {
        if (!TextUtils.isEmpty(uid) && users != null) {
            for (AfUserInfo user : users) {
                if (uid.equals(user.userid)) {
                    if (followed) {
                        user.setFollowed();
                    } else {
                        user.cancelFollow();
                    }
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one row so a placeholder can be shown, for example 0 users
        // gives a count of 1.
        if (isEmpty()) {
            return 1;
        } else {
            return users.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Checked first because getItem(0) on an empty list returns null. That null would equal
        // the initial null footerUser and wrongly select the title type 1.
        if (isEmpty()) {
            return loadingFooter ? 5 : 0;
        }

        // Reference comparison against the sentinels. Footer is tested before header, and real
        // users fall through to 2 or 3.
        if (getItem(position) == footerUser) {
            return 1;
        } else if(getItem(position) == headerUser){
            return 4;
        } else if (this.showFollowOnly) {
            return 2;
        } else {
            return 3;
        }
    }

    @Override
    public AfUserInfo getItem(int position) {
        try {
            // Out-of-range positions yield null instead of throwing. A negative index throws
            // IndexOutOfBoundsException, which is caught and also gives null.
            return users != null && position < users.size()? users.get(position):null;
        } catch (IndexOutOfBoundsException indexError) {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecommendViewHolder holder, int position) {
        // With an empty list, getItemCount is 1 but users.size() is 0, so position 0 stops here
        // and the placeholder row is left unbound.
        if (position >= users.size()) {
            Log.e("RecommendListAdapter", "position is great than data size");
            return;
        }

        holder.bind(getItem(position));
    }

    @NonNull
    @Override
    public RecommendViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Types 0, 5 and 4 get the plain holder, which binds nothing. Type 1 gets TitleViewHolder,
        // type 2 gets UserViewHolder, and any other code gets FollowStateViewHolder.
        if (viewType == 0) {
            view = inflater.inflate(2131558924, parent, false);
            return new RecommendViewHolder(view);
        } else if (viewType == 5) {
            view = inflater.inflate(2131558926, parent, false);
            return new RecommendViewHolder(view);
        } else if (viewType == 1) {
            view = inflater.inflate(2131558927, parent, false);
            return new TitleViewHolder(view);
        } else if (viewType == 4) {
            view = inflater.inflate(2131558925, parent, false);
            return new RecommendViewHolder(view);
        }else if (viewType == 2) {
            view = inflater.inflate(2131558922, parent, false);
            return new UserViewHolder(view);
        } else {
            view = inflater.inflate(2131558923, parent, false);
            return new FollowStateViewHolder(view);
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecommendViewHolder holder) {
        super.onViewRecycled(holder);
        // Lets the holder release what it loaded, such as the avatar image in UserViewHolder.
        holder.recycle();
    }

    /**
     * Replaces the rows with a copy and appends a new footer after the last user when asked. It
     * does not notify, so the caller must trigger a refresh.
     */
    public void setData(List<AfUserInfo> users, boolean newFooter) {
        this.users = new ArrayList<>(users);
        if (newFooter) {
            this.footerUser = new AfUserInfo();
            this.users.add(this.footerUser);
        }
    }

    public void updateFollow(String followee, boolean followed) {
        if (updateFollowState(followee, followed)) {
            // Full refresh, and only when a user actually matched.
            notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int[] getChildIds(AfUserInfo item) {
        return highlightColors;
    }

    public boolean isEmpty() {
        return users == null || users.isEmpty();
    }

    /*
    * selects which placeholder view is shown while the list is empty
    */
    public void setLoadingFooter(boolean show) {
        // Takes effect on the next getItemViewType call, since no notify is sent here.
        loadingFooter = show;
    }

    public void setHighlightColors(int[] colors) {
        this.highlightColors = colors;
    }

    /**
     * Base holder whose bind and recycle do nothing. It serves the placeholder and header rows and
     * is the parent of the data-bearing holders.
     */
    static class RecommendViewHolder extends RecyclerView.ViewHolder {
        RecommendViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void recycle() {

        }

        public void bind(AfUserInfo user) {

        }
    }

    /**
     * Binds name, avatar, VIP badge, gender icon and follow button. Each view is looked up once in
     * the constructor and reused across binds.
     */
    static class UserViewHolder extends RecommendViewHolder {
        // user info
        TextView nameView;
        ImageView avatarView;
        ImageView vipBadge;

        // follow state
        TextView followButton;
        LottieAnimationView animationView;
        View followBackground;

        UserViewHolder(@NonNull View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.user_name);

            followButton = itemView.findViewById(R.id.follow_text);
            animationView = itemView.findViewById(R.id.follow_view);
            vipBadge = itemView.findViewById(R.id.vip_badge);
            avatarView = itemView.findViewById(R.id.user_avatar);
            followBackground = itemView.findViewById(R.id.follow_bg);
        }

        @Override
        public void bind(AfUserInfo user) {
            // A null item from getItem leaves the row showing whatever it was last bound to.
            if (user == null) {
                new StringBuilder().append("null user info is not allowed in ").append(this);
                return;
            }

            nameView.setText(user.name);
            GlideUtil.loadAvatar(avatarView, user.getSmallAvatarUrl());

            // The badge is cleared explicitly so a reused row does not keep the previous user's
            // badge.
            if (user.isVIP()) {
                vipBadge.setImageResource(2131231708);
            } else {
                vipBadge.setImageDrawable(null);
            }

            // A value of 0 means no drawable, so a user who is neither female nor male gets no
            // gender icon.
            int drawableRes;
            if (user.isFemale()) {
                drawableRes = 2131231610;
            } else if (user.isMale()) {
                drawableRes = 2131231640;
            } else {
                drawableRes = 0;
            }

            // The icon is placed on the start side: right in right-to-left layouts, left
            // otherwise.
            if (AndroidUtils.isRtlLayout()) {
                nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableRes, 0);
            } else {
                nameView.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
            }

            bindFollowState(user);
        }

        /**
         * A followed user gets a disabled button with no icon. An unfollowed user gets an enabled
         * button with an icon on the start side. The background goes on a separate view behind the
         * text.
         */
        protected void bindFollowState(AfUserInfo user) {
            Context context = followButton.getContext();
            int textColor;
            Drawable background;
            if (user.isFollow()) {
                followButton.setEnabled(false);
                followButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                followButton.setText(2131887581);
                textColor = ContextCompat.getColor(context, R.color.color_333333);
                background = ContextCompat.getDrawable(context, 2131230888);
            } else {
                followButton.setEnabled(true);
                followButton.setText(2131886594);
                if (AndroidUtils.isRtlLayout()) {
                    followButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 2131231613, 0);
                } else {
                    followButton.setCompoundDrawablesWithIntrinsicBounds(2131231613, 0, 0, 0);
                }
                textColor = ContextCompat.getColor(followButton.getContext(), R.color.color_white);
                background = ContextCompat.getDrawable(context, 2131230859);
            }

            followButton.setTextColor(textColor);
            followBackground.setBackground(background);
        }

        @Override
        public void recycle() {
            // Clears the avatar load so a recycled row does not show the old user's picture.
            GlideUtil.clear(avatarView);
        }
    }

    /**
     * Used for the footer row. bind does nothing, so its text comes from the layout, and the
     * underline is added once at creation.
     */
    static class TitleViewHolder extends RecommendViewHolder {
        TextView titleView;

        TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title_view);
            // OR-ing keeps the existing paint flags while adding the underline.
            titleView.setPaintFlags(titleView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }

        @Override
        public void bind(AfUserInfo user) {
        }
    }

    /**
     * UserViewHolder.bind still sets name, avatar and badge, then calls this class's
     * bindFollowState. That override replaces the button colouring with visibility toggles, counts
     * and a recommend tag.
     */
    static class FollowStateViewHolder extends UserViewHolder {
        private TextView videoCountView;
        private TextView followerCountView;
        private TextView recommendTag;
        private View followedLabel;

        public FollowStateViewHolder(@NonNull View itemView) {
            super(itemView);

            followedLabel = itemView.findViewById(R.id.followed_label);
            recommendTag = itemView.findViewById(R.id.recommend_tag);
            videoCountView = itemView.findViewById(R.id.video_count);
            followerCountView = itemView.findViewById(R.id.follower_count);
        }

        @Override
        public void bindFollowState(AfUserInfo user) {
            // Stops early if there is no user or if neither follow view is present.
            if (user == null || (followButton == null && animationView == null)) {
                return;
            }

            setIsRecyclable(false);
            // Removes the gender icon that super.bind set just before this call.
            nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            Context context = itemView.getContext();

            // Followed users hide the button and animation and show the followed label. Others get
            // the reverse, and both branches set every view because views are reused.
            if (user.isFollow()) {
                if (followButton != null) {
                    followButton.setVisibility(View.GONE);
                }
                if (animationView != null) {
                    animationView.setVisibility(View.GONE);
                }
                followedLabel.setVisibility(View.VISIBLE);
            } else {

                if (followButton != null) {
                    followButton.setVisibility(View.VISIBLE);
                }
                if (animationView != null) {
                    animationView.setVisibility(View.VISIBLE);
                }
                followedLabel.setVisibility(View.GONE);
            }

            // Counts go through CommonUtils.formatCount before being inserted into format strings.
            String count = CommonUtils.formatCount(user.getPublishedVideoNumber());
            videoCountView.setText(context.getString(2131887687, count));

            count = CommonUtils.formatCount(user.getFollowerNumber());
            followerCountView.setText(context.getString(2131886608, count));

            // A recommend type of 1 selects one tag text, and every other value selects the other.
            if (user.getRecommendType() == 1) {
                recommendTag.setText(2131887245);
            } else {
                recommendTag.setText(2131886899);
            }
        }

        @Override
        public void recycle() {
            // After this runs, the null checks in bindFollowState skip the animation view on later
            // binds.
            animationView = null;
        }
    }
}
