/*
 * Shows the replies under one root comment in a RecyclerView and reports taps and long presses to
 * an ActionListener. onBindViewHolder fills each row from the AfCommentInfo at that position and
 * stores that item as the row's tag, so the shared onLongClick can read it back. When an item
 * carries a deeplink, buildContentSpan appends a tappable icon and "Learn More" label to its text.
 * addComment, appendComments, removeComment and clear edit the list in place and refresh the whole
 * view. The id pair given to the constructor decides which rows show the marker views beside the
 * author and reply names.
 */
package app.comment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SizeUtils;
import com.talriza.chat.R;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.me.person.PersonActivity;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.room.ad.AdConfigHelper;
import com.talriza.chat.ui.activity.home.bean.AfCommentInfo;
import com.talriza.chat.utils.TimeDisplayUtils;

import app.image.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

import app.text.TagSpan;
import app.text.CenteredImageSpan;

/**
 * @des：评论样式adapter
 */
public class CommentAdapter2 extends RecyclerView.Adapter<CommentAdapter2.CommentViewHolder> implements View.OnLongClickListener {
    /**
     * Optional; both the row click and onLongClick check it for null, so events are dropped until
     * setListener is called.
     */
    private ActionListener listener;
    private Context context;
    /**
     * The constructor replaces this default with the caller's list object itself, so the editing
     * methods below also change the caller's list. A change the caller makes elsewhere shows only
     * after a notify call.
     */
    private List<AfCommentInfo> items = new ArrayList<>();
    /**
     * Passed unchanged to onItemClick, and its comment_id becomes the parent_id of every comment
     * added through addComment.
     */
    private AfCommentInfo rootComment;
    /**
     * Compared by isCurrentUser with each row's display id; a match on this or on currentUserId is
     * enough.
     */
    private String currentUserDisplayId;
    private String currentUserId;

    public CommentAdapter2(AfCommentInfo rootComment, List<AfCommentInfo> items, String currentUserDisplayId, String currentUserId, Context context) {
        this.items = items;
        this.context = context;
        this.rootComment = rootComment;
        this.currentUserDisplayId = currentUserDisplayId;
        this.currentUserId = currentUserId;
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int ViewType) {
        // The long-click listener is this adapter, set once per inflated view. It finds its row's
        // data only through the tag that onBindViewHolder sets.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.yme_comment_item_2, parent, false);
        view.setOnLongClickListener(this);
        return new CommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {

        AfCommentInfo info = items.get(position);
        // A recycled view still carries the previous row's tag, so the tag must be reset on every
        // bind, before any long press reads it.
        holder.itemView.setTag(info);
        // A fresh listener on each bind captures this row's info. onItemClick gets the author's
        // id, name and activity icon URL plus the root comment.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(holder, info.user_id, info.name, info.activity_icon_item_url, rootComment);
                }
            }
        });
        if (info.content != null) {

            // Without a deeplink the plain text is shown; with one, the span from buildContentSpan
            // adds the icon and the clickable label.
            if (TextUtils.isEmpty(info.deeplink)) {

                holder.contentView.setText(info.content);

            } else {

                SpannableStringBuilder builder = buildContentSpan(info);

                // A ClickableSpan receives taps only when the TextView uses LinkMovementMethod.
                // The fully transparent highlight keeps the tapped range from being tinted.
                holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
                holder.contentView.setHighlightColor(Color.parseColor("#00000000"));
                holder.contentView.setText(builder);

            }

        } else {
            holder.contentView.setText("");
        }

        // created_time is divided by 1E6 as a double and truncated to long before formatting. For
        // example, 1.7E18 becomes 1.7E12.
        holder.timeView.setText(TimeDisplayUtils.formatDateTime(Long.valueOf((long) (info.created_time / 1E6))));
        holder.nameView.setText(info.name);

        // Each optional icon is loaded only when its URL is non-empty. Otherwise the view is set
        // to GONE, so a recycled row does not keep the previous icon.
        if (!TextUtils.isEmpty(info.getUser().invest_icon_url)) {
            holder.investIconView.setVisibility(View.VISIBLE);
            GlideUtil.loadQuick(holder.investIconView,info.getUser().invest_icon_url,0);
        } else {
            holder.investIconView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(info.replyed_activity_icon_item_url)) {
            holder.replyActivityIconView.setVisibility(View.VISIBLE);
            GlideUtil.loadQuick(holder.replyActivityIconView,info.replyed_activity_icon_item_url,0);
        } else {
            holder.replyActivityIconView.setVisibility(View.GONE);
        }
        // 是否显示 "作者" 标记, 回复人的用户名之后显示
        if (isCurrentUser(info.display_id, info.user_id)) {
            holder.displayIdView.setVisibility(View.VISIBLE);
        } else {
            holder.displayIdView.setVisibility(View.GONE);
        }
        // The same test on the replied-to user's ids drives the marker next to the reply name.
        if (isCurrentUser(info.replyed_user_display_id, info.replyed_user_id)) {
            holder.replyDisplayIdView.setVisibility(View.VISIBLE);
        } else {
            holder.replyDisplayIdView.setVisibility(View.GONE);
        }
        // 点击跳转个人主页（自己除外）
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the profile when no user is cached, or when the cached userid differs from
                // the author. info.user_id has equals called on it, so it must be non-null here.
                if (CacheManager.getInstance().getUserInfo() == null || !info.user_id.equals(CacheManager.getInstance().getUserInfo().userid)) {
                    PersonActivity.startPersonPageDefault(context, info.getUser());
                }
            }
        });
        holder.replyNameView.setText(info.replyed_user_name);

    }

    /**
     * Builds content, two spaces, then " Learn More". For content "Hi" the text is 15 characters
     * long. The image span covers index 4 to 5, the space that opens the link text, so the icon
     * takes that space's place. The tag span covers 5 to 15, "Learn More". The clickable span
     * covers 4 to 15, so both the icon and the label open the deeplink.
     */
    private SpannableStringBuilder buildContentSpan(AfCommentInfo info) {

        String originText = info.content + "  ";
        String linkText = " Learn More";
        String concatenatedText = originText + linkText;

        SpannableStringBuilder builder = new SpannableStringBuilder(concatenatedText);

        // The drawable is decoded and scaled to a 12dp square on each call, which means on each
        // bind of a row that has a deeplink.
        Bitmap resourceBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_comment_small_ad);
        Bitmap scaledBmp = BitmapUtils.Companion.scaleBitmap(resourceBmp, SizeUtils.dp2px(12f), SizeUtils.dp2px(12f));

        // IMAGE
        CenteredImageSpan imageSpan = new CenteredImageSpan(context, scaledBmp);
        builder.setSpan(imageSpan, builder.length() - linkText.length(), builder.length() - linkText.length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        TagSpan tagSpan = new TagSpan(Color.parseColor("#4C9FFE"), 2, SizeUtils.dp2px(12f));

        builder.setSpan(tagSpan, builder.length() - linkText.length() + 1, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // HYPERLINK
        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void onClick(View view) {

                // Opening the link needs an Activity; with any other Context the tap does nothing.
                if (context instanceof Activity) {
                    AdConfigHelper.getInstance().openLinkInActivity((Activity) context, info.deeplink);
                }
            }
        };

        builder.setSpan(clickableSpan, builder.length() - linkText.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return builder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Tags the new comment with the root comment's id as parent, then inserts it at index 0 so it
     * is shown first. Nothing happens when the list is null.
     */
    public void addComment(AfCommentInfo info) {
        if (items != null) {
            info.parent_id = rootComment.comment_id;
            items.add(0, info);
            notifyDataSetChanged();
        }
    }

    /**
     * Adds the page at the end in its given order. comments must be non-null, since addAll reads
     * it.
     */
    public void appendComments(List<AfCommentInfo> comments) {
        if (items != null) {
            items.addAll(comments);
            notifyDataSetChanged();
        }
    }

    /**
     * 删除一个评论
     *
     * @param commentId 被删除的评论 ID
     * @param count     当前的评论数
     * @return 减去被删除的评论及其回复后得到的评论数
     */
    public long removeComment(String commentId, long count) {
        // Only the first item whose comment_id equals commentId is removed. The count drops by one
        // for the comment, plus its sub_count when that is positive: count 10 with sub_count 3
        // returns 6. If nothing matches, or the list is null, count comes back unchanged.
        // commentId must be non-null, since equals is called on it.
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (commentId.equals(items.get(i).comment_id)) {
                    AfCommentInfo comment = items.get(i);
                    count -= 1;
                    count = comment.sub_count > 0 ? count - comment.sub_count : count;
                    items.remove(comment);
                    notifyDataSetChanged();
                    return count;
                }
            }
            return count;
        } else {
            return count;
        }
    }

    /**
     * Empties the shared list object itself, so the caller's list is emptied too.
     */
    public void clear() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * The first argument is compared with currentUserDisplayId and the second with currentUserId.
     * TextUtils.equals treats two nulls as equal, so a null id matches a null constructor value.
     */
    private boolean isCurrentUser(String currentUserId, String currentId) {
        return TextUtils.equals(this.currentUserDisplayId, currentUserId)
                || TextUtils.equals(this.currentUserId, currentId);
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onLongClick(View v) {
        if (listener != null) {
            AfCommentInfo info = (AfCommentInfo) v.getTag();
            boolean canPin = info.pin == 0;
            listener.onCommentLongPress(v, info.user_id, info.name, info.activity_icon_item_url, info, info.content, canPin, false);
        }
        return true;
    }

    /**
     * Holds the row's child views, looked up once when the holder is created so that binds skip
     * repeated findViewById calls.
     */
    public static class CommentViewHolder extends RecyclerView.ViewHolder {

        TextView contentView;
        TextView timeView;
        TextView nameView;
        TextView replyNameView;
        TextView displayIdView;
        TextView replyDisplayIdView;
        ImageView investIconView;
        ImageView replyActivityIconView;

        public CommentViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.yme_comment_content_before);
            timeView = itemView.findViewById(R.id.yme_comment_time);
            nameView = itemView.findViewById(R.id.yme_comment_name_before);
            replyNameView = itemView.findViewById(R.id.yme_comment_reply_name);
            displayIdView = itemView.findViewById(R.id.yme_comment_display_id_before);
            replyDisplayIdView = itemView.findViewById(R.id.yme_comment_reply_display_id);
            investIconView = itemView.findViewById(R.id.yme_comment_invest_icon);
            replyActivityIconView = itemView.findViewById(R.id.yme_comment_activity_icon);
        }
    }

    /**
     * Receives row events. pin carries onLongClick's canPin, and userImage and userHead both
     * receive the author's activity_icon_item_url.
     */
    public interface ActionListener {

        void onCommentLongPress(View itemView,
                                String userId,
                                String userName,
                                String userImage,
                                AfCommentInfo comment,
                                String content,
                                boolean pin,
                                boolean fromAt);

        void onItemClick(CommentViewHolder holder, String userId, String userName, String userHead, AfCommentInfo comment);
    }

}
