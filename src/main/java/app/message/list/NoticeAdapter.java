/*
 * Backs a RecyclerView of notices of one NoticeType fixed at construction, and that type picks the
 * layout and view holder for every row. BaseViewHolder2.bind fills avatar, name, time and unread
 * dot, and the subclasses add a cover image, labels, comment text or follow marks. Each notice
 * bound while its read flag is false goes into unreadNotices, and markRead and markAllRead take
 * notices out and pass the change to NoticesManager. The first and last message ids are exposed
 * for paging.
 */
package app.message.list;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.recycler.GestureItemTouchListener;
import app.util2.AndroidUtils;

import com.talriza.chat.R;
import com.talriza.chat.data.NoticesManager;
import com.talriza.chat.data.bean.NoticeInfo;
import com.talriza.chat.net.glide.GlideUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NoticeAdapter extends RecyclerView.Adapter<NoticeAdapter.BaseViewHolder2> implements GestureItemTouchListener.ItemProvider<NoticeInfo> {
    /**
     * The constructor swaps in a mutable ArrayList; the initial Collections.emptyList() is
     * immutable, so addNotices and clearNotices depend on that swap.
     */
    private List<NoticeInfo> notices = Collections.emptyList();
    private NoticeInfo.NoticeType noticeType;
    /**
     * A set, so a notice bound many times is held once; membership follows NoticeInfo's equals and
     * hashCode.
     */
    private Set<NoticeInfo> unreadNotices = new HashSet<>();
    private boolean enabled = true;
    /**
     * Passed to every bind as unreadCursor and never changed here. At 0 it hides the dot only for
     * negative message ids, so in practice the read flag alone decides.
     */
    @Deprecated
    private long readCursor = 0;
    /**
     * Child view ids returned by getChildIds for every item, whatever the item; null until
     * setColors is called.
     */
    private int[] colors = null;

    NoticeAdapter(final NoticeInfo.NoticeType type) {
        notices = new ArrayList<>();
        noticeType = type;
    }

    /**
     * Appends to the end and redraws the whole list; a null list throws from addAll.
     */
    public void addNotices(List<NoticeInfo> infoList) {
        notices.addAll(infoList);
        notifyDataSetChanged();
    }

    public void clearNotices() {
        notices.clear();
        notifyDataSetChanged();
    }

    /**
     * An out-of-range position is logged and gives null instead of an exception.
     */
    @Override
    public NoticeInfo getItem(int position) {
        NoticeInfo info = null;
        try {
            info = notices.get(position);
        } catch (Exception e) {
            Log.e("NoticeAdapter", e.toString());
        }
        return info;
    }

    /**
     * Gives defVal for an empty list. With message ids 30, 20, 10 in order this returns 10 and
     * getFirstMessageId returns 30.
     */
    public long getLastMessageId(long defVal) {
        long id = defVal;
        if (notices != null && notices.size() > 0) {
            id = notices.get(notices.size() - 1).getMessageId();
        }
        return id;

    }

    public long getFirstMessageId(long defVal) {
        long id = defVal;
        if (notices != null && notices.size() > 0) {
            id = notices.get(0).getMessageId();
        }
        return id;

    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @NonNull
    @Override
    public BaseViewHolder2 onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        if (noticeType == NoticeInfo.NoticeType.COMMENTS) {
            return new CommentViewHolder(layoutInflater.inflate(R.layout.item_news_comment, parent, false));
        }

        if (noticeType == NoticeInfo.NoticeType.LIKE) {
            return new LikeViewHolder(layoutInflater.inflate(R.layout.item_news_like, parent, false));
        }

        if (noticeType == NoticeInfo.NoticeType.DUET) {
            return new DuetViewHolder(layoutInflater.inflate(R.layout.item_news_duet, parent, false));
        }

        if (noticeType == NoticeInfo.NoticeType.FOLLOWER) {
            return new FollowerViewHolder(layoutInflater.inflate(R.layout.item_news_follower, parent, false));
        }
        Log.e("NoticeAdapter", "getTouchId unknown type.");
        return new DefaultViewHolder(layoutInflater.inflate(R.layout.inbox_notices_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder2 holder, int position) {
        // Guards against a position past the list; the holder then keeps whatever it last showed.
        if (position >= notices.size()) {
            Log.e("NoticeAdapter", "position is great than data size");
            return;
        }

        NoticeInfo notice = getItem(position);
        holder.bind(notice, readCursor);

        // Unread tracking happens while binding, so only notices that have been shown go into
        // unreadNotices.
        if (!notice.getReadFlag()) {
            unreadNotices.add(notice);
        }
    }

    @Override
    public void onViewRecycled(@NonNull BaseViewHolder2 holder) {
        super.onViewRecycled(holder);
        // Clears the images so a reused row does not briefly show the old picture.
        holder.recycle();
    }

    /**
     * Empties the local set and lets NoticesManager mark the whole list. It does not notify the
     * adapter, so dots stay until rows are rebound.
     */
    public void markAllRead() {
        unreadNotices.clear();
        NoticesManager.getInstance().markAllRead(notices);
    }

    /**
     * Null and already-read notices are skipped; otherwise NoticesManager marks it and it leaves
     * the unread set.
     */
    public void markRead(NoticeInfo noticeInfo) {
        if (null == noticeInfo) return;
        if (noticeInfo.getReadFlag()) return;
        //设置阅读指针
        NoticesManager.getInstance().markRead(noticeInfo);
        unreadNotices.remove(noticeInfo);
    }

    /**
     * Updates every notice from that user, since one user can appear in several rows, then redraws
     * all rows. An empty list or empty userId returns without a redraw.
     */
    void updateFollowState(String userId, boolean isFollower) {
        if (notices == null || notices.size() == 0 || TextUtils.isEmpty(userId)) return;
        int size = notices.size();
        for (int i = 0; i < size; i++) {
            NoticeInfo notice = notices.get(i);
            if (TextUtils.equals(userId, notice.getUserId())) {
                notice.setFansOfFollower(isFollower);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return notices.size();
    }

    @Override
    public int getItemViewType(int position) {
        return noticeType.getValue();
    }

    @Override
    public int[] getChildIds(NoticeInfo data) {
        return colors;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isEmpty() {
        return notices == null || notices.isEmpty();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setColors(int[] childIds) {
        colors = childIds;
    }

    /**
     * Finds the shared views by ids the subclass passes; the unread dot is always
     * R.id.notifyDotTV. coverView and labelView stay null unless a subclass sets them, which is
     * why recycle checks coverView.
     */
    static class BaseViewHolder2 extends RecyclerView.ViewHolder {
        ImageView avatarView;
        ImageView coverView;
        TextView nameView;
        TextView timeView;
        TextView labelView;
        View unreadDot;

        BaseViewHolder2(View itemView, int avatarId, int nameId, int timeId) {
            super(itemView);
            avatarView = itemView.findViewById(avatarId);
            nameView = itemView.findViewById(nameId);
            timeView = itemView.findViewById(timeId);
            unreadDot = itemView.findViewById(R.id.notifyDotTV);
        }

        void recycle() {
            avatarView.setImageDrawable(null);
            GlideUtil.clear(avatarView);
            if (null != coverView) {
                coverView.setImageDrawable(null);
                GlideUtil.clear(coverView);
            }
        }

        public void bind(NoticeInfo notice, long unreadCursor) {
            timeView.setText(notice.getTime());
            if (notice.getType() == NoticeInfo.NoticeType.DUET) {
                GlideUtil.loadAvatar(avatarView, notice.getAvatarUrl());
            } else {
                GlideUtil.loadAvatar(avatarView, notice.getAvatarUrl());
            }

            nameView.setText(notice.getUserName());
            nameView.requestLayout();
            // The dot hides when the notice is read or the cursor is above its message id. For
            // example, with cursor 0 an unread notice with id 5 shows the dot.
            if (notice.getReadFlag() || unreadCursor > notice.getMessageId()) {
                unreadDot.setVisibility(View.INVISIBLE);
            } else {
                unreadDot.setVisibility(View.VISIBLE);
            }

        }
    }

    static class DefaultViewHolder extends BaseViewHolder2 {
        DefaultViewHolder(View itemView) {
            super(itemView, R.id.media_type, R.id.media_msg, R.id.media_time);
        }
    }

    static class LikeViewHolder extends BaseViewHolder2 {
        LikeViewHolder(View itemView) {
            super(itemView, R.id.like_avatar, R.id.like_name, R.id.like_time);
            coverView = itemView.findViewById(R.id.like_video_cover);
            labelView = itemView.findViewById(R.id.commentLabelTV);
        }

        @Override
        public void bind(final NoticeInfo notice, long unreadCursor) {
            super.bind(notice, unreadCursor);

            GlideUtil.loadRoundImage(coverView,
                    notice.getVideoCover(), AndroidUtils.dpToPxInt(itemView.getContext(), 2), R.drawable.default_cover_bg);

            // Chooses between two label strings by the notice's raw type: comment-like or any
            // other.
            if (notice.getRawType() == NoticeInfo.NoticeType.COMMENT_LIKE) {
                labelView.setText(2131886821);
            } else {
                labelView.setText(2131886822);
            }
        }
    }

    static class FollowerViewHolder extends BaseViewHolder2 {
        View fansMark;
        View followMark;

        FollowerViewHolder(View itemView) {
            super(itemView, R.id.follower_avatar, R.id.follower_name, R.id.follower_time);
            fansMark = itemView.findViewById(R.id.fansMark);
            followMark = itemView.findViewById(R.id.contactsMark);
        }

        @Override
        public void bind(final NoticeInfo notice, long unreadCursor) {
            super.bind(notice, unreadCursor);

            // The two marks swap: a fans-of-follower notice shows followMark and hides fansMark,
            // otherwise followMark is GONE. fansMark uses INVISIBLE, so its space stays either
            // way.
            fansMark.setVisibility(
                    notice.isFansOfFollower() ? View.INVISIBLE : View.VISIBLE
            );
            followMark.setVisibility(
                    notice.isFansOfFollower() ? View.VISIBLE : View.GONE
            );

        }
    }

    static class DuetViewHolder extends BaseViewHolder2 {

        DuetViewHolder(View itemView) {
            super(itemView, R.id.duet_avatar, R.id.duet_name, R.id.duet_time);
            coverView = itemView.findViewById(R.id.duet_video_cover);
        }

        @Override
        public void bind(final NoticeInfo notice, long unreadCursor) {
            super.bind(notice, unreadCursor);
            GlideUtil.loadRoundImage(coverView,
                    notice.getVideoCover(),
                    AndroidUtils.dpToPxInt(itemView.getContext(), 2), R.drawable.default_cover_bg);
        }
    }

    static class CommentViewHolder extends BaseViewHolder2 {
        TextView contentView;
        View deleteView;

        CommentViewHolder(View itemView) {
            super(itemView, R.id.comment_avatar, R.id.comment_name, R.id.comment_time);
            contentView = itemView.findViewById(R.id.commentContent);
            coverView = itemView.findViewById(R.id.comment_video_cover);
            labelView = itemView.findViewById(R.id.commentLabelTV);
            deleteView = itemView.findViewById(R.id.deletedMark);
        }


        @Override
        public void bind(final NoticeInfo notice, long unreadCursor) {
            super.bind(notice, unreadCursor);

            GlideUtil.loadRoundImage(coverView,
                    notice.getVideoCover(), AndroidUtils.dpToPxInt(itemView.getContext(), 2), R.drawable.default_cover_bg);

            // A deleted comment hides its text and shows deletedMark instead; the label reads
            // "replied" for replies and "comment" otherwise.
            if (notice.isCommentDeleted()) {
                contentView.setVisibility(View.GONE);
            } else {
                contentView.setVisibility(View.VISIBLE);
                contentView.setText(notice.getCommentContent());
            }
            labelView.setText(notice.isReplyComment() ? R.string.pm_replied : R.string.label_msg_comment);
            deleteView.setVisibility(notice.isCommentDeleted() ? View.VISIBLE : View.GONE);
        }
    }
}
