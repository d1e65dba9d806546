/*
 * Binds ranked users into rows showing rank, rank change, follow state and either likes or duet
 * counts, and fills an optional horizontal list beneath each row. What that inner list shows
 * depends on each user's isExpandStatus: the user's own videos or duets, placeholder cards, or
 * nothing. Callers feed per-user content through setUserVideos and setDuetsForUser, which only
 * store data, so a row changes on screen once it is rebound, for example through
 * setExpandedPosition. Each row holder keeps its own inner adapters and reuses them on later
 * binds.
 */
package app.feed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talriza.chat.R;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.discover.common.bean.AfJoinDuetInfo;
import com.talriza.chat.discover.common.bean.AfRankUserinfo;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.ui.customview.AfHeadView;
import com.talriza.chat.ui.customview.CircleImageView;
import com.talriza.chat.utils.AppPreferences;
import com.talriza.chat.utils.CommonUtils;

import app.discover.DiscoverViewModel;

import app.editor2.SpaceItemDecoration;

import app.recycler.BaseListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rank rows for two board types. "lannetro_board_tc" shows likes and a user's videos.
 * "lannetro_board_dl" shows duet counts, recent joiner avatars and duet cards. Rows can expand into a
 * horizontal list.
 */
public class RankListAdapter extends BaseListAdapter<RankListAdapter.RankViewHolder, List<AfRankUserinfo>> {
    /**
     * Caller's list, kept by reference: addRankUsers and setUserVideos change it in place.
     */
    private List<AfRankUserinfo> rankUsers;
    private Context              context;
    private String               boardType;
    private boolean              loading;
    /**
     * -1 means no row has been marked expanded yet.
     */
    private int                  expandedPosition       = -1;
    /**
     * Three placeholder videos, filled only for the "lannetro_board_tc" board; duetPreview holds
     * three placeholder duets only for "lannetro_board_dl". For any other board type both stay
     * empty.
     */
    private List<AfVideoInfo>    topVideos              = new ArrayList<>();
    /**
     * Fresh copy of the duets last shown for a user, so the inner adapter never holds the list
     * stored in duetsByUser.
     */
    private List<AfJoinDuetInfo> expandedDuets;
    private List<AfJoinDuetInfo> duetPreview            = new ArrayList<>();
    private DiscoverViewModel    rankCallback;
    /**
     * Duets per user_id, filled through setDuetsForUser; a null value is treated the same as no
     * entry.
     */
    private Map<String, List<AfJoinDuetInfo>> duetsByUser = new HashMap<>();


    /**
     * Placeholder ids are "0", "1" and "2", which DuetListAdapter treats as not clickable.
     */
    private void fillPlaceholders(String boardType) {
        if ("lannetro_board_tc".equals(boardType)) {
            for (int i = 0; i < 3; i++) {
                AfVideoInfo afVideoInfo = new AfVideoInfo();
                afVideoInfo.vid = String.valueOf(i);
                topVideos.add(afVideoInfo);
            }
        }else if ("lannetro_board_dl".equals(boardType)) {
            for (int i = 0; i < 3; i++) {
                AfJoinDuetInfo afVideoInfo = new AfJoinDuetInfo();
                afVideoInfo.duet_video_id = String.valueOf(i);
                duetPreview.add(afVideoInfo);
            }
        }
    }

    public RankListAdapter(List<AfRankUserinfo> rankUsers,
                           Context context,
                           String boardType,
                           DiscoverViewModel callback) {
        this.rankUsers = rankUsers;
        this.context = context;
        this.rankCallback = callback;
        this.boardType = boardType;

        fillPlaceholders(boardType);
    }

    /**
     * Hides the follow button and divider when the row belongs to the signed-in user, and shows
     * them otherwise, including when no one is signed in.
     */
    private void updateFollowVisibility(RankViewHolder holder, AfRankUserinfo userInfo) {
        boolean isLoggedIn = AppPreferences.getInstance().isLoggedIn();
        if (isLoggedIn) {
            if (CacheManager.getInstance().getUserInfo().userid.equals(userInfo.user_id)) {
                holder.actionLayout.setVisibility(View.GONE);
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.actionLayout.setVisibility(View.VISIBLE);
                holder.divider.setVisibility(View.VISIBLE);
            }
        } else {
            holder.actionLayout.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    private void showExpandArea(RankViewHolder holder) {
        holder.expandArea.setVisibility(View.VISIBLE);
        holder.expandArea.getMeasuredHeight();
    }

    /**
     * Chooses what the inner list shows from isExpandStatus. With 1 it shows the user's real
     * content if any exists; with 0 it shows placeholder cards; with -1 it hides the list and
     * makes the follow button and divider INVISIBLE, which keeps their space, unlike GONE. Any
     * other value leaves the area and follow button as they were.
     */
    private void bindExpandedContent(RankViewHolder holder, AfRankUserinfo rankUserInfo) {
        if (rankUserInfo.isExpandStatus == 1) {
            expandItem(holder);
            if ("lannetro_board_tc".equals(boardType)) {
                List<AfVideoInfo> videoInfos = rankUserInfo.videoInfos;
                if (videoInfos != null && videoInfos.size() > 0) {
                    if (holder.expandArea.getVisibility() != View.VISIBLE) {
                        showExpandArea(holder);
                    }
                    updateFollowVisibility(holder, rankUserInfo);
                    if (holder.videoAdapter != null) {
                        // Holders are reused across users, so the adapter may still hold another
                        // user's videos; List.equals compares element by element and the list is
                        // swapped only when they differ.
                        if (!holder.videoAdapter.getVideos().equals(rankUserInfo.videoInfos)) {
                            holder.videoAdapter.setVideos(rankUserInfo.videoInfos);
                        }
                    } else {
                        holder.videoAdapter = new VideoGridAdapter(rankUserInfo.videoInfos, context);
                        holder.expandList.setAdapter(holder.videoAdapter);
                    }
                    // Returns early so the fall-through below, which hides the area, does not run.
                    return;
                }
            }
            if ("lannetro_board_dl".equals(boardType)) {
                if (duetsByUser.size() > 0 && duetsByUser.get(rankUserInfo.user_id) != null) {
                    // Copied into a new list so the inner adapter and the stored map entry never
                    // share one list.
                    expandedDuets = new ArrayList<>();
                    expandedDuets.addAll(duetsByUser.get(rankUserInfo.user_id));
                    if (expandedDuets != null && expandedDuets.size() > 0) {
                        if (holder.expandArea.getVisibility() != View.VISIBLE) {
                            showExpandArea(holder);
                        }
                        updateFollowVisibility(holder, rankUserInfo);
                        if (holder.duetAdapter != null) {
                            holder.duetAdapter.setItems(expandedDuets);
                        } else {
                            holder.duetAdapter = new DuetListAdapter(expandedDuets, context);
                            holder.expandList.setAdapter(holder.duetAdapter);
                        }
                    }
                    // Returns even when the stored list is empty, leaving the area's visibility as
                    // it was.
                    return;
                }
            }
            // Reached when status is 1 but the board has no content for this user, or the board
            // type is neither of the two known ones.
            holder.expandArea.setVisibility(View.GONE);
            updateFollowVisibility(holder, rankUserInfo);
        } else if (rankUserInfo.isExpandStatus == 0) {
            // Only one placeholder list is filled for a given board type, so at most one of these
            // two adapters is set; in this state new adapters are built on every bind.
            if (topVideos.size() > 0) {
                holder.videoAdapter = new VideoGridAdapter(topVideos, context);
                holder.expandList.setAdapter(holder.videoAdapter);
            }
            if (duetPreview.size() > 0) {
                holder.duetAdapter = new DuetListAdapter(duetPreview, context);
                holder.expandList.setAdapter(holder.duetAdapter);
            }
            showExpandArea(holder);
            collapseItem(holder);
            updateFollowVisibility(holder, rankUserInfo);
        } else if (rankUserInfo.isExpandStatus == -1) {
            expandItem(holder);
            holder.expandArea.setVisibility(View.GONE);
            holder.actionLayout.setVisibility(View.INVISIBLE);
            holder.divider.setVisibility(View.INVISIBLE);
        }
    }


    private synchronized void expandItem(RankViewHolder rankViewHolder) {
   }

    private synchronized void collapseItem(RankViewHolder rankViewHolder) {
    }

    /**
     * Appends in place without notifying; does nothing when the adapter was built with a null
     * list.
     */
    public void addRankUsers(List<AfRankUserinfo> rankUserInfoList) {
        if (rankUsers != null) {
            rankUsers.addAll(rankUserInfoList);
        }
    }

    /**
     * Attaches videos to the first user whose user_id matches; no rebind is triggered, so the row
     * updates only when it is next bound.
     */
    public void setUserVideos(List<AfVideoInfo> afVideoInfoList, String userId) {
        for (int i = 0; i < rankUsers.size(); i++) {
            if (rankUsers.get(i).user_id.equals(userId)) {
                rankUsers.get(i).videoInfos = afVideoInfoList;
                break;
            }
        }
    }

    /**
     * Returns 0 when the user has no entry or an empty one.
     */
    public int getDuetCount(String userId) {
        if (duetsByUser.get(userId) != null && duetsByUser.get(userId).size() > 0) {
            return duetsByUser.get(userId).size();
        }
        return 0;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Replaces any earlier list for this user; as with setUserVideos, the row is not rebound here.
     */
    public void setDuetsForUser(List<AfJoinDuetInfo> duets, String userId) {
        duetsByUser.put(userId, duets);
    }

    @Override
    public int getItemCount() {
        return rankUsers.size();
    }

    /**
     * Binds the row's fixed fields first and the inner list last, so bindExpandedContent makes the
     * final choice on the follow button and divider visibility.
     */
    @Override
    public void onBindViewHolder(RankViewHolder holder, int index) {
        AfRankUserinfo userinfo = rankUsers.get(index);
        // The user is stored as a tag on the root here and on the follow button and divider below,
        // so each clickable view passed to bindItemClick carries the row's user.
        holder.itemRoot.setTag(userinfo);
        bindItemClick(holder.itemRoot, index);
        if (!TextUtils.isEmpty(userinfo.name)) {
            holder.nameText.setText(userinfo.name);
        }

        if (!TextUtils.isEmpty(userinfo.avatar_url)) {
            GlideUtil.loadAvatar(holder.avatar.getHeadView(), userinfo.avatar_url);
        }

        holder.avatar.setvip(userinfo.user_type, AfHeadView.TYPE_POPULAR);

        // Ranks 1 to 3 get a medal image in place of the number; every other rank, including 0 or
        // negative values, shows as text.
        if (userinfo.rank == 1) {
            holder.rankBadge.setVisibility(View.VISIBLE);
            holder.rankText.setVisibility(View.GONE);
            holder.rankBadge.setImageResource(R.drawable.ic_rank_gold);
        } else if (userinfo.rank == 2) {
            holder.rankBadge.setVisibility(View.VISIBLE);
            holder.rankText.setVisibility(View.GONE);
            holder.rankBadge.setImageResource(R.drawable.ic_rank_sliver);
        } else if (userinfo.rank == 3) {
            holder.rankBadge.setVisibility(View.VISIBLE);
            holder.rankText.setVisibility(View.GONE);
            holder.rankBadge.setImageResource(R.drawable.ic_rank_copper);
        } else {
            holder.rankBadge.setVisibility(View.GONE);
            holder.rankText.setVisibility(View.VISIBLE);
            holder.rankText.setText(String.valueOf(userinfo.rank));

        }

        new StringBuilder().append("onBindViewHolder: position").append(index).append(" rank_diff =")
                .append(userinfo.rank_diff);
        // The sign of rank_diff picks the arrow, and zero hides both icon and text. The text shows
        // the magnitude only, so -12 and 12 both appear as formatCount(12).
        if (userinfo.rank_diff > 0) {
            holder.diffIcon.setImageResource(R.drawable.ic_up);
            holder.diffIcon.setVisibility(View.VISIBLE);
            holder.diffText.setVisibility(View.VISIBLE);
        } else if (userinfo.rank_diff < 0) {
            holder.diffIcon.setImageResource(R.drawable.ic_down);
            holder.diffIcon.setVisibility(View.VISIBLE);
            holder.diffText.setVisibility(View.VISIBLE);
        } else {
            holder.diffIcon.setVisibility(View.GONE);
            holder.diffText.setVisibility(View.GONE);
        }

        // Label, icon visibility and background reflect isfollow; taps in both states go through
        // bindItemClick.
        if (userinfo.isfollow) {
            holder.followText.setText(R.string.followed);
            holder.followIcon.setVisibility(View.INVISIBLE);
            holder.actionLayout.setBackgroundResource(R.drawable.bg_followed);
            bindItemClick(holder.actionLayout, index);
        } else {
            holder.followIcon.setVisibility(View.VISIBLE);
            holder.followText.setText(R.string.follow);
            holder.actionLayout.setBackgroundResource(R.drawable.bg_pri_gradient);
            holder.actionLayout.setTag(userinfo);
            bindItemClick(holder.actionLayout, index);
        }

        holder.divider.setTag(userinfo);
        bindItemClick(holder.divider, index);

        holder.diffText.setText(CommonUtils.formatCount(Math.abs(userinfo.rank_diff)));
        if ("lannetro_board_tc".equals(boardType)) {
            holder.duetAvatarRow.setVisibility(View.GONE);
            holder.likesText.setText(CommonUtils.formatCount(userinfo.likes));
            holder.likesIcon.setVisibility(View.VISIBLE);
        } else if ("lannetro_board_dl".equals(boardType)) {
            List<String> users = userinfo.latestjoineduseravatarList;
            // Needs at least three avatar URLs; entries 0, 1 and 2 go to the views with ids
            // duet_3rd_avatar, duet_2nd_avatar and duet_1st_avatar respectively.
            if (users != null && users.size() > 2) {
                holder.duetAvatarRow.setVisibility(View.VISIBLE);
                GlideUtil.loadAvatar(holder.duetAvatar1, userinfo.latestjoineduseravatarList.get(0));
                GlideUtil.loadAvatar(holder.duetAvatar2, userinfo.latestjoineduseravatarList.get(1));
                GlideUtil.loadAvatar(holder.duetAvatar3, userinfo.latestjoineduseravatarList.get(2));
            } else {
                holder.duetAvatarRow.setVisibility(View.GONE);
            }
            // The duet board reuses the likes text for the formatted duet count followed by the
            // localized word, and hides the like icon.
            holder.likesText.setText(CommonUtils.formatCount(userinfo.duets) + " " + context.getString(R.string.duets));
            holder.likesIcon.setVisibility(View.GONE);
        }

        bindExpandedContent(holder, userinfo);
    }

    /**
     * Returns null for any out-of-range position or when there is no list.
     */
    public AfRankUserinfo getRankUser(int position) {
        if (position < 0 || rankUsers == null || position >= rankUsers.size()) {
            return null;
        }
        return rankUsers.get(position);
    }

    /**
     * Precondition: the list is non-empty, since List.get(0) throws otherwise.
     */
    public AfRankUserinfo getFirstRankUser() {
        return rankUsers.get(0);
    }

    /**
     * Rebinds the previously expanded row, if it differs, and then the new one. Both notifications
     * target index + 1, so position is one less than the adapter row that gets rebound; position 0
     * rebinds row 1.
     */
    public void setExpandedPosition(int position) {
        if (expandedPosition > -1 && expandedPosition != position) {
            notifyItemChanged(expandedPosition + 1);
        }
        expandedPosition = position;
        notifyItemChanged(position + 1);
    }

    public void isEmpty2() {

    }

    @Override
    public RankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rank_list, parent, false);
        return new RankViewHolder(itemView);
    }

    /**
     * Clears the avatar load of a recycled row so it cannot land in a view that is now bound to
     * another user.
     */
    @Override
    public void onViewRecycled(RankViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder.avatar != null && holder.avatar.getHeadView() != null) {
            GlideUtil.clear(holder.avatar.getHeadView());
        }
    }

    /**
     * Inner rather than static because the layout manager below uses the adapter's context field.
     */
    public class RankViewHolder extends RecyclerView.ViewHolder {
        public  View                itemRoot;
        private ImageView           rankBadge;
        private TextView            rankText;
        private TextView            nameText;
        private AfHeadView          avatar;
        private TextView            likesText;
        private ImageView           likesIcon;
        private View                duetAvatarRow;
        private CircleImageView     duetAvatar1;
        private CircleImageView     duetAvatar2;
        private CircleImageView     duetAvatar3;
        private ImageView           diffIcon;
        private TextView            diffText;
        private LinearLayout        actionLayout;
        private TextView            followText;
        private ImageView           followIcon;
        private View                divider;
        private ConstraintLayout    expandArea;
        private RecyclerView        expandList;

        private VideoGridAdapter videoAdapter;
        private DuetListAdapter duetAdapter;

        RankViewHolder(View itemView) {
            super(itemView);
            itemRoot = itemView.findViewById(R.id.item_ranking_root_view);
            rankBadge = itemView.findViewById(R.id.rankingRankImg);
            rankText = itemView.findViewById(R.id.rankingRankTV);
            nameText = itemView.findViewById(R.id.rankingNameTV);
            avatar = itemView.findViewById(R.id.rankingAvator1Img);
            likesText = itemView.findViewById(R.id.rankingLikeNumTV);
            likesIcon = itemView.findViewById(R.id.like_icon);
            duetAvatarRow = itemView.findViewById(R.id.duet_user_list);
            duetAvatar1 = itemView.findViewById(R.id.duet_3rd_avatar);
            duetAvatar2 = itemView.findViewById(R.id.duet_2nd_avatar);
            duetAvatar3 = itemView.findViewById(R.id.duet_1st_avatar);

            diffIcon = itemView.findViewById(R.id.rankingStatueImg);
            diffText = itemView.findViewById(R.id.rankingStatueTV);

            actionLayout = itemView.findViewById(R.id.rankingFollowLL);
            followText = itemView.findViewById(R.id.rankingFollowTV);
            followIcon = itemView.findViewById(R.id.rankingFollowImg);
            divider = itemView.findViewById(R.id.rankingLineT);
            expandArea = itemView.findViewById(R.id.rankingGroup);
            expandList = itemView.findViewById(R.id.rankingRecycle);

            // Layout manager and item spacing are set once per holder, so binds never stack extra
            // decorations.
            expandList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            int smallMargin = itemView.getResources().getDimensionPixelOffset(R.dimen.sml_margin);
            expandList.addItemDecoration(new SpaceItemDecoration(itemView.getContext().getResources().getDimensionPixelSize(2131166084), smallMargin, smallMargin));

        }
    }
}
