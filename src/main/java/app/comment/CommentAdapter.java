/*
 * RecyclerView adapter that draws a list of comments. Each row can show up to two inline replies,
 * a "view more" row, owner badges, an invest icon, a like toggle, and a pinned or deeplink tag.
 * The caller's list is held by reference and changed in place by appendComments, addTopComment,
 * addReply, removeComment and clearComments, each of which ends with notifyDataSetChanged.
 * onBindViewHolder wires taps to private handlers; most of them pass through a lifecycle-bound
 * ClickGuard and then forward to the CommentActionListener set by setListener. Root-row and
 * reply-row long presses, and root-row taps, are handled by the adapter itself, which reads the
 * comment back from the view tag set during binding.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SizeUtils;
import com.mikepenz.iconics.Iconics;
import com.talriza.chat.R;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.me.person.PersonActivity;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.room.ad.AdConfigHelper;
import com.talriza.chat.ui.activity.home.bean.AfCommentInfo;
import com.talriza.chat.ui.customview.AfHeadView;
import com.talriza.chat.utils.AppPreferences;
import com.talriza.chat.utils.CommonUtils;
import com.talriza.chat.utils.TimeDisplayUtils;

import app.image.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

import app.text.CenteredImageSpan;
import app.text.RoundBackgroundSpan;
import app.text.TagSpan;

import app.util2.ClickGuard;
import app.util2.ToastUtils2;

/**
 * The adapter itself is the click and long-click listener for every row root. It is also the
 * long-click listener for both reply rows, so each of those views must carry its AfCommentInfo as
 * the tag.
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> implements View.OnClickListener, View.OnLongClickListener {
    /**
     * The constructor replaces this default with the caller's list, so later edits are visible to
     * the caller. The mutators tolerate null, but getItemCount and onBindViewHolder need it
     * non-null.
     */
    List<AfCommentInfo> comments = new ArrayList<>();
    private Context context;
    private CommentActionListener listener;
    /**
     * These two ids define the content owner for isOwner; a match on either one is enough.
     */
    private String ownerDisplayId;
    private String ownerUserId;
    /**
     * Built from the constructor's lifecycle; used to drop rapid repeated clicks on content, the
     * first reply, the names, the avatar and the row root.
     */
    private ClickGuard clickFilter;

    public CommentAdapter(List<AfCommentInfo> comments, String ownerId, String userId, Context context, Lifecycle lifecycle) {
        this.comments = comments;
        this.context = context;
        ownerDisplayId = ownerId;
        ownerUserId = userId;
        clickFilter = new ClickGuard(lifecycle);
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the root view gets the adapter as its listener here; the tag and id it needs are
        // filled in later by onBindViewHolder.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_comment, parent, false);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return new CommentViewHolder(view);
    }


    @Override
    public void onViewRecycled(@NonNull CommentViewHolder holder) {
        super.onViewRecycled(holder);
        // Stops any pending avatar load so a reused holder does not receive an image meant for an
        // earlier row.
        GlideUtil.clear(holder.avatar.getHeadView());
    }

    /**
     * New items whose comment_id already appears near the end of the list are skipped. Items are
     * checked only against the existing list, so an id repeated inside result is kept each time.
     * notifyDataSetChanged runs even when nothing new is added.
     */
    public void appendComments(List<AfCommentInfo> result) {
        if (comments == null || result == null) {
            return;
        }
        // Items are collected first and added in one batch so that isDuplicate keeps scanning the
        // list as it was before this call.
        List<AfCommentInfo> show  = new ArrayList<>();
        int dataSize = result.size();
        for (AfCommentInfo comment : result) {
            if (isDuplicate(comment, dataSize)) continue;
            show.add(comment);
        }
        comments.addAll(show);
        notifyDataSetChanged();
    }

    /**
     * Holds every view of one comment row: the main comment, two reply slots, the more-replies row
     * and the like controls.
     */
    public static class CommentViewHolder extends RecyclerView.ViewHolder {
        AfHeadView avatar;
        TextView nameText;
        TextView timeText;
        TextView contentText;
        TextView ownerBadge;
        ImageView investIcon;

        // 两层回复
        LinearLayout firstReplyLayout;
        LinearLayout secondReplyLayout;
        LinearLayout moreRepliesLayout;
        RelativeLayout repliesContainer;

        ImageView firstReplyInvestIcon;
        ImageView secondReplyInvestIcon;
        ImageView firstReplyTargetIcon;
        ImageView secondReplyTargetIcon;
        TextView firstReplyName;
        TextView firstReplyTargetName;
        TextView firstReplyContent;
        TextView firstReplyTime;

        TextView secondReplyName;
        TextView secondReplyTargetName;
        TextView secondReplyContent;
        TextView secondReplyTime;
        TextView moreRepliesText;

        TextView firstReplyOwnerBadge;
        TextView firstReplyTargetOwnerBadge;
        TextView secondReplyOwnerBadge;
        TextView secondReplyTargetOwnerBadge;

        TextView likeButton;
        TextView likeCount;
        View likeArea;

        View topCommentLine;

        /**
         * Looks up all row views once so that binding does not repeat findViewById.
         */
        public CommentViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_avatar);
            nameText = itemView.findViewById(R.id.tv_nick_name);
            timeText = itemView.findViewById(R.id.tv_publish_time);
            ownerBadge = itemView.findViewById(R.id.rl_owner_badge);
            investIcon = itemView.findViewById(R.id.invest_icon);
            contentText = itemView.findViewById(R.id.content1);

            firstReplyLayout = itemView.findViewById(R.id.first_reply_layout);
            secondReplyLayout = itemView.findViewById(R.id.second_reply_layout);
            moreRepliesLayout = itemView.findViewById(R.id.more_replies_layout);

            repliesContainer = itemView.findViewById(R.id.replies_container);


            firstReplyContent = itemView.findViewById(R.id.content2);
            firstReplyInvestIcon = itemView.findViewById(R.id.invest_icon2);
            secondReplyInvestIcon = itemView.findViewById(R.id.invest_icon3);
            firstReplyTargetIcon = itemView.findViewById(R.id.icon_target);
            secondReplyTargetIcon = itemView.findViewById(R.id.icon_target_second);
            firstReplyTime = itemView.findViewById(R.id.reply_publish_time);
            firstReplyName = itemView.findViewById(R.id.reply_name);
            firstReplyTargetName = itemView.findViewById(R.id.reply_target_name);

            secondReplyName = itemView.findViewById(R.id.reply_name2);
            secondReplyTargetName = itemView.findViewById(R.id.reply_target_name2);

            secondReplyName = itemView.findViewById(R.id.reply_name2);
            secondReplyContent = itemView.findViewById(R.id.content5);
            secondReplyTime = itemView.findViewById(R.id.reply_publish_time2);
            moreRepliesText = itemView.findViewById(R.id.more_replies_text);

            firstReplyOwnerBadge = itemView.findViewById(R.id.owner_badge);
            firstReplyTargetOwnerBadge = itemView.findViewById(R.id.icon_target_owner);
            secondReplyOwnerBadge = itemView.findViewById(R.id.owner_badge_2);
            secondReplyTargetOwnerBadge = itemView.findViewById(R.id.icon_target_owner2);

            likeButton = itemView.findViewById(R.id.like);
            likeCount = itemView.findViewById(R.id.like_count);
            likeArea = itemView.findViewById(R.id.like_area);
            topCommentLine = itemView.findViewById(R.id.top_comment_line);


            // 为点赞按钮设置Iconics样式
            new Iconics.Builder()
                    .on(likeButton)
                    .build();
        }
    }

    // 评论操作监听器接口
    public interface CommentActionListener {
        /**
         * userid, userName and icon describe the author of the tapped reply; comment is the
         * top-level comment it belongs to.
         */
        void onReplyClick(CommentViewHolder holder,String userid,String userName,String icon,AfCommentInfo comment);
        void onMoreRepliesClick(CommentViewHolder holder,AfCommentInfo comment);
        /**
         * commentIndex is the adapter position: content taps pass the bound position, and row-root
         * taps pass the view id, which onBindViewHolder sets to that position.
         */
        void onCommentClick(View view,String userid,String userName,String icon,AfCommentInfo comment,int commentIndex);
        /**
         * isPinAble is true only when the comment's pin is 0. isVideoOwner is true when
         * ownerUserId equals the logged-in user id.
         */
        void onCommentLongPress(View view,String userid,String userName,String icon,AfCommentInfo comment,String content,boolean isPinAble,boolean isVideoOwner);
        void onLikeChanged(boolean isLiked, String commentId); // 点赞状态变更监听

    }

    @Override
    public void onBindViewHolder(@NonNull CommentViewHolder holder, int position) {
        final AfCommentInfo comment = comments.get(position);
        // onClick and onLongClick read the comment from this tag, and onClick reads the position
        // from the id set on the next line.
        holder.itemView.setTag(comment);
        holder.itemView.setId(position);
        // 设置头像
        GlideUtil.loadAvatar(holder.avatar.getHeadView(), comment.avatar_url);
        // The flag view is hidden only for userType 0; for any other type it stays as setvip left
        // it.
        holder.avatar.setvip(comment.userType, AfHeadView.TYPE_VIDEO_COMMENT);
        if (comment.userType == 0) {
            holder.avatar.getFlagView().setVisibility(View.GONE);
        }

        // Owner badge for the comment author; see isOwner for the matching rule.
        if (isOwner(comment.display_id, comment.user_id)) {
            holder.ownerBadge.setVisibility(View.VISIBLE);
        } else {
            holder.ownerBadge.setVisibility(View.GONE);
        }
        //理财图标
        if (!TextUtils.isEmpty(comment.getUser().invest_icon_url)) {
            // The invest icon is shown only when the author has a non-empty invest_icon_url.
            holder.investIcon.setVisibility(View.VISIBLE);
            GlideUtil.loadQuick(holder.investIcon, comment.getUser().invest_icon_url, 0);
        } else {
            holder.investIcon.setVisibility(View.GONE);
        }

        // Both the avatar and the name open the author's profile through openUserProfile.
        holder.avatar.setOnClickListener(view -> {
            this.onAvatarClick(comment, view);
        });

        // 设置昵称
        if (comment.name != null) {
            // A null name leaves whatever text the view already had.
            holder.nameText.setText(comment.name);
        }

        holder.nameText.setOnClickListener(view -> {
            this.onNameClick(comment, view);
        });

        // 设置时间
        holder.timeText.setText(TimeDisplayUtils.formatSmartDate((long) (comment.created_time / 1e6)));

        // 设置评论内容
        String contentText = comment.content;
        // pin == 1 is checked first. buildContentText itself prefers the deeplink, so a pinned
        // comment that also has a deeplink shows the Learn More tag, not Pinned.
        if (!TextUtils.isEmpty(contentText)) {
            if (comment.pin == 1) {
                // 置顶评论标签
                SpannableStringBuilder spannableContent = buildContentText(comment);
                // LinkMovementMethod lets a ClickableSpan receive taps, and the transparent
                // highlight color removes the press tint on the span.
                holder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
                holder.contentText.setHighlightColor(Color.parseColor("#00000000"));
                holder.contentText.setText(spannableContent);
            } else if (!TextUtils.isEmpty(comment.deeplink)) {
                // deeplink
                SpannableStringBuilder spannableContent = buildContentText(comment);
                holder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
                holder.contentText.setHighlightColor(Color.parseColor("#00000000"));
                holder.contentText.setText(spannableContent);
            } else {
                // Plain text for comments that are neither pinned nor carrying a deeplink.
                holder.contentText.setText(contentText);
            }
        } else {
            // Empty or null content is set unchanged and gets no span.
            holder.contentText.setText(contentText);
        }

        // position is captured at bind time and later passed on as commentIndex.
        holder.contentText.setOnClickListener(view -> {
            this.onContentClick(holder,comment,position,view);
        });

        // 设置第一层回复
        if (comment.sub_count > 0 && comment.subcommentInfoList.size() > 0) {
            // Reached only when sub_count > 0 and subcommentInfoList has at least one entry;
            // subcommentInfoList must therefore be non-null.
            holder.repliesContainer.setVisibility(View.VISIBLE);
            holder.firstReplyLayout.setVisibility(View.VISIBLE);
            final AfCommentInfo firstReply = comment.subcommentInfoList.get(0);


            LogUtils.info("onBindViewHolder: " + firstReply.name);
            holder.firstReplyName.setText(firstReply.name);
            holder.firstReplyTargetName.setText(firstReply.replyed_user_name);
            // The badge marks the reply's author as owner; the next check marks the user being
            // replied to.
            if (isOwner(firstReply.display_id, firstReply.user_id)) {
                holder.firstReplyOwnerBadge.setVisibility(View.VISIBLE);
            } else {
                holder.firstReplyOwnerBadge.setVisibility(View.GONE);
            }
            if (isOwner(firstReply.replyed_user_display_id, firstReply.replyed_user_id)) {
                holder.firstReplyTargetOwnerBadge.setVisibility(View.VISIBLE);
            } else {
                holder.firstReplyTargetOwnerBadge.setVisibility(View.GONE);
            }

            holder.firstReplyContent.setText(firstReply.content);
            //理财图标
            if (!TextUtils.isEmpty(firstReply.getUser().invest_icon_url)) {
                holder.firstReplyInvestIcon.setVisibility(View.VISIBLE);
                GlideUtil.loadQuick(holder.firstReplyInvestIcon, firstReply.getUser().invest_icon_url, 0);
            } else {
                holder.firstReplyInvestIcon.setVisibility(View.GONE);
            }
            // Icon of the user being replied to, shown only when its URL is non-empty.
            if (!TextUtils.isEmpty(firstReply.replyed_activity_icon_item_url)) {
                holder.firstReplyTargetIcon.setVisibility(View.VISIBLE);
                GlideUtil.loadQuick(holder.firstReplyTargetIcon, firstReply.replyed_activity_icon_item_url, 0);
            } else {
                holder.firstReplyTargetIcon.setVisibility(View.GONE);
            }
            // As for the main comment, created_time is divided by 1e6 and truncated to long before
            // formatting.
            holder.firstReplyTime.setText(TimeDisplayUtils.formatSmartDate((long) (firstReply.created_time / 1e6)));

            // 设置点击事件
            holder.firstReplyLayout.setOnClickListener(view -> {
                // Reply taps pass through onReplyClick, which applies the rapid-click filter
                // before calling the listener.
                this.onReplyClick(holder,firstReply,comment,view);
            });

            //  设置长按事件
            holder.firstReplyLayout.setTag(firstReply);
            // The row's tag is the reply, so a long press reports the reply rather than the parent
            // comment.
            holder.firstReplyLayout.setOnLongClickListener(this::onLongClick);

            holder.firstReplyName.setOnClickListener(view -> {
                this.onSubNameClick(firstReply, view);
            });

        } else {
            // No replies to show, so the first slot is hidden.
            holder.firstReplyLayout.setVisibility(View.GONE);
        }

        // 设置第二层回复
        if (comment.sub_count > 1 && comment.subcommentInfoList.size() > 1) {
            // Needs both sub_count > 1 and at least two loaded replies.
            holder.secondReplyLayout.setVisibility(View.VISIBLE);
            final AfCommentInfo secondReply = comment.subcommentInfoList.get(1);
            holder.secondReplyContent.setText(secondReply.content);
            holder.secondReplyName.setText(secondReply.name);
            holder.secondReplyTargetName.setText(secondReply.replyed_user_name);
            //理财图标
            if (!TextUtils.isEmpty(secondReply.getUser().invest_icon_url)) {
                holder.secondReplyInvestIcon.setVisibility(View.VISIBLE);
                GlideUtil.loadQuick(holder.secondReplyInvestIcon, secondReply.getUser().invest_icon_url, 0);
            } else {
                holder.secondReplyInvestIcon.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(secondReply.replyed_activity_icon_item_url)) {
                holder.secondReplyTargetIcon.setVisibility(View.VISIBLE);
                GlideUtil.loadQuick(holder.secondReplyTargetIcon, secondReply.replyed_activity_icon_item_url, 0);
            } else {
                holder.secondReplyTargetIcon.setVisibility(View.GONE);
            }
            holder.secondReplyTime.setText(TimeDisplayUtils.formatSmartDate((long) (secondReply.created_time / 1e6)));

            if (isOwner(secondReply.display_id, secondReply.user_id)) {
                holder.secondReplyOwnerBadge.setVisibility(View.VISIBLE);
            } else {
                holder.secondReplyOwnerBadge.setVisibility(View.GONE);
            }
            if (isOwner(secondReply.replyed_user_display_id, secondReply.replyed_user_id)) {
                holder.secondReplyTargetOwnerBadge.setVisibility(View.VISIBLE);
            } else {
                holder.secondReplyTargetOwnerBadge.setVisibility(View.GONE);
            }

            // 设置点击事件
            holder.secondReplyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // Unlike first-reply taps, this calls the listener directly without the
                        // rapid-click filter.
                        listener.onReplyClick(holder, secondReply.user_id, secondReply.name, secondReply.activity_icon_item_url, comment);
                    }
                }
            });
            // The tag lets onLongClick report this second reply.
            holder.secondReplyLayout.setTag(secondReply);
            //  设置长按事件
            holder.secondReplyLayout.setOnLongClickListener(this::onLongClick);

            holder.secondReplyName.setOnClickListener(view -> {
                this.onSubReplyNameClick(secondReply, view);
            });
        } else {
            holder.secondReplyLayout.setVisibility(View.GONE);
        }

        // 设置 更多回复
        if (comment.sub_count > 2) {
            // Depends only on sub_count. For example, sub_count 5 with two loaded replies shows
            // both reply slots plus this row.
            holder.moreRepliesLayout.setVisibility(View.VISIBLE);
            holder.moreRepliesText.setText(this.context.getString(R.string.txt_view_more_reply));

            holder.moreRepliesLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // The holder is passed along with the comment, so the listener can update
                        // this row.
                        listener.onMoreRepliesClick(holder, comment);
                    }
                }

            });
        } else {
            holder.moreRepliesLayout.setVisibility(View.GONE);
        }


        // 设置点赞功能
        if (comment.likes < 0) {
            // likes为负数时不显示点赞按钮和数量
            holder.likeButton.setVisibility(View.GONE);
            // The like area's tap listener is attached only in the non-negative branch below.
            holder.likeCount.setVisibility(View.GONE);
        } else {
            // 显示点赞按钮和数量
            holder.likeButton.setVisibility(View.VISIBLE);
            holder.likeCount.setVisibility(View.VISIBLE);
            
            // 更新点赞选中状态
            updateLikeState(holder, comment);
            // Each tap toggles the like locally through onLikeClick and notifies the listener.
            holder.likeArea.setOnClickListener(view -> {
                onLikeClick(comment, holder, view);
            });
        }
        // showTopCommentLine is a flag on each comment; the adapter never computes it.
        holder.topCommentLine.setVisibility(comment.showTopCommentLine ? View.VISIBLE : View.GONE);
    }

    private void onContentClick(CommentViewHolder holder,AfCommentInfo comment,int position,View view) {
        // Under LinkMovementMethod, pressing a ClickableSpan selects its range, so any selection
        // means a link was tapped. The comment click is then skipped; plain taps give -1 for both
        // ends.
        int selectionStart = holder.contentText.getSelectionStart();
        int selectionEnd = holder.contentText.getSelectionEnd();

        if (selectionStart == -1 && selectionEnd == -1) {
            if (listener != null) {
                // The rapid-click filter is consulted only when a listener is set.
                boolean rapidClickView = clickFilter.isRapidClickView(view);
                if (rapidClickView) {
                    return;
                }
                listener.onCommentClick(view, comment.user_id, comment.name, comment.activity_icon_item_url, comment, position);
            }
        }
    }

    /**
     * The count and flag change locally only for a logged-in user. The listener is notified either
     * way, with the current, possibly unchanged, like_status.
     */
    private void onLikeClick(AfCommentInfo comment, CommentViewHolder holder, View view) {
        // 只有在登录状态下才更新UI
        if (AppPreferences.getInstance().isLoggedIn()) {
            // 更新评论的点赞状态
            comment.like_status = !comment.like_status;
            // For example, like_status false with likes 7 becomes true with likes 8; tapping again
            // returns it to false and 7.
            comment.likes += comment.like_status ? 1 : -1;
            // 更新 TextView 样式
            updateLikeState(holder, comment);
        }
        // 通知监听器点赞状态变更
        if (listener != null) {
            listener.onLikeChanged(comment.like_status, comment.comment_id);
        }
    }

    /**
     * Handles first-reply taps: a rapid repeat is dropped; otherwise the reply author's details go
     * to the listener along with the parent comment.
     */
    private void onReplyClick(CommentViewHolder holder,AfCommentInfo reply,AfCommentInfo comment,View view) {
        boolean rapidClickView = clickFilter.isRapidClickView(view);
        if (rapidClickView) {
            return;
        }
        if (listener != null) {
            listener.onReplyClick(holder, reply.user_id, reply.name, reply.activity_icon_item_url, comment);
        }
    }

    /**
     * userType 9 shows a toast instead of opening a profile. Otherwise the profile opens when no
     * user is cached, or when the comment's user_id differs from the cached user's id. In that
     * comparison comment.user_id must be non-null.
     */
    private void openUserProfile(View view, AfCommentInfo comment) {
        boolean rapidClickView = clickFilter.isRapidClickView(view);
        if (rapidClickView) {
            return;
        }
        if (comment.userType == 9) {
            ToastUtils2.getInstance().showToast(view.getContext(), R.string.huggle_had_ban);
        } else {
            if (com.talriza.chat.data.CacheManager.getInstance().getUserInfo() == null
                    ||!comment.user_id.equals(com.talriza.chat.data.CacheManager.getInstance().getUserInfo().userid)) {
                PersonActivity.startPersonPageDefault(context, comment.getUser());
            }
        }
    }

    private void updateLikeState(CommentViewHolder holder, AfCommentInfo comment) {
        // Setting selected on both views lets their selected-state styling follow like_status; the
        // count is shown through CommonUtils.formatCount.
        holder.likeCount.setSelected(comment.like_status);
        // 如果有点赞图标，也同步更新其选中状态
        holder.likeButton.setSelected(comment.like_status);
        holder.likeCount.setText(CommonUtils.formatCount(comment.likes));
    }

    /**
     * Content plus a trailing tag. With content "Hi" and a deeplink, the text is "Hi" + "  " + "
     * Learn More", 15 characters. The icon covers [4,5), the leading space of " Learn More".
     * TagSpan covers [5,15), and the click span covers [4,15). Without a deeplink, the text is "Hi
     * Pinned", 9 characters, and the rounded background covers [3,9).
     */
    private SpannableStringBuilder buildContentText(final AfCommentInfo comment) {
        SpannableStringBuilder sb;
        String text = comment.content;
        if (!TextUtils.isEmpty(comment.deeplink)) {
            String learnMore = " Learn More";
            text += "  ";
            text += learnMore;
            sb = new SpannableStringBuilder(text);

            // Create CenteredImageSpan
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.gmi_clear_black);
            // The drawable is scaled to 12dp square so it fits beside the 12dp tag text.
            Bitmap tagIcon = BitmapUtils.Companion.scaleBitmap(bitmap, SizeUtils.dp2px(12), SizeUtils.dp2px(12));
            CenteredImageSpan centerImageSpan = new CenteredImageSpan(context, tagIcon);
            // This span covers exactly one character, the space before "Learn More", which the
            // image replaces.
            sb.setSpan(centerImageSpan, sb.length() - learnMore.length(), sb.length() - learnMore.length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            // Create TagSpan for text part
            TagSpan tagSpan = new TagSpan(Color.parseColor("#4C9FFE"), 2, SizeUtils.dp2px(12));
            sb.setSpan(tagSpan, sb.length() - learnMore.length() + 1, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(
                    new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            // The deeplink is opened only when the adapter's context is an
                            // Activity; otherwise the tap does nothing.
                            if (context instanceof Activity) {
                                AdConfigHelper.getInstance().openLinkInActivity((Activity) context, comment.deeplink);
                            }
                        }
                    },
                    sb.length() - learnMore.length(),
                    sb.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        } else {
            // If no deeplink, just pinned.
            String pinned = "Pinned";
            text += " " + pinned;
            sb = new SpannableStringBuilder(text);
            RoundBackgroundSpan backgroundSpan = new RoundBackgroundSpan(
                    Color.parseColor("#FFEEEEEE"),
                    Color.parseColor("#FF999999"),
                    4,
                    2,
                    2,
                    SizeUtils.dp2px(10)
            );
            sb.setSpan(backgroundSpan, sb.length() - pinned.length(), sb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        return sb;
    }

    /**
     * True if any comment in the list has pin == 1; used by addTopComment.
     */
    private boolean hasPinnedComment() {
        for (AfCommentInfo comment : comments) {
            if (comment.pin == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans the last dataSize entries from the end. With 10 existing and dataSize 3, dataCount is
     * 9 and the threshold is 6, so indices 9, 8 and 7 are checked. If dataSize exceeds the list
     * size, the threshold clamps to -1 and the whole list is scanned. A negative dataSize gives
     * threshold 0, so index 0 is never checked. An empty list always returns false.
     */
    private boolean isDuplicate(AfCommentInfo comment, int dataSize) {
        int dataCount = comments == null ? -1 : comments.size() - 1;
        if (dataCount < 0) {
            return false;
        }
        int indexThreshold = dataSize >= 0 ? Math.max(dataCount - dataSize, -1) : 0;
        for (int i = dataCount; i > indexThreshold; --i) {
            // Null entries are skipped instead of compared.
            if (comments == null || comments.get(i) == null) {
                continue;
            }
            // TextUtils.equals is null-safe, so two null ids count as a match.
            if (TextUtils.equals(comments.get(i).comment_id, comment.comment_id)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // Row-root tap: the tag is the comment and the view id is its position, both set in
        // onBindViewHolder.
        if (listener != null) {
            boolean rapidClickView = clickFilter.isRapidClickView(view);
            if (rapidClickView) {
                return;
            }
            AfCommentInfo comment = (AfCommentInfo) view.getTag();
            listener.onCommentClick(view, comment.user_id, comment.name, comment.activity_icon_item_url, comment, view.getId());
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (listener != null) {
            AfCommentInfo comment = (AfCommentInfo) view.getTag();
            boolean isVideoOwner = TextUtils.equals(ownerUserId, AppPreferences.getInstance().getUserId());
            boolean isPinAble = comment.pin == 0 ? true : false;
            listener.onCommentLongPress(view, comment.user_id, comment.name, comment.activity_icon_item_url, comment, comment.content, isPinAble, isVideoOwner);
        }
        return true;
    }

    private void onNameClick(AfCommentInfo comment, View view) {
        this.openUserProfile(view, comment);
    }

    private void onSubReplyNameClick(final AfCommentInfo secondReply, View view) {
        this.openUserProfile(view, secondReply);
    }

    private void onSubNameClick(final AfCommentInfo firstReply, View view) {
        this.openUserProfile(view, firstReply);
    }

    private void onAvatarClick(AfCommentInfo comment, View view) {
        this.openUserProfile(view, comment);
    }

    /**
     * A match on either id is enough. Because TextUtils.equals treats two nulls as equal, a null
     * owner id matches a null comment id.
     */
    private boolean isOwner(String displayId, String userid) {
        return TextUtils.equals(ownerDisplayId, displayId) || TextUtils.equals(ownerUserId, userid);
    }

    /**
     * When any comment is pinned, the new comment goes to index 1; otherwise it goes to index 0.
     * This keeps a pinned comment at index 0 on top. It assumes the list already has at least one
     * item whenever a pinned one exists.
     */
    public void addTopComment(AfCommentInfo comment) {
        if (comments != null) {
            if (hasPinnedComment()) {
                comments.add(1, comment);
            } else {
                comments.add(0, comment);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Only the first comment whose id matches gets the reply. The reply goes to the front, so it
     * appears in the first inline slot, and sub_count is raised by one. commentId must be
     * non-null.
     */
    public void addReply(String commentId, AfCommentInfo reply) {
        if (comments != null) {
            for (int i = 0; i < comments.size(); i++) {
                if (commentId.equals(comments.get(i).comment_id)) {
                    comments.get(i).subcommentInfoList.add(0, reply);
                    comments.get(i).sub_count = comments.get(i).sub_count + 1;
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Returns currentCount minus the removed items. Removing a top-level comment subtracts its
     * loaded replies plus one: 20 with 3 loaded replies gives 16. Removing a reply subtracts 1. If
     * nothing matches, currentCount is returned unchanged.
     */
    public long removeComment(String commentId, String replyId, long currentCount) {
        long adjustedCount = currentCount;
        if (comments != null) {
            for (int i = 0; i < comments.size(); i++) {
                if (commentId.equals(comments.get(i).comment_id)) {
                    AfCommentInfo comment = comments.get(i);

                    // An empty or null replyId means the top-level comment itself is removed.
                    if (TextUtils.isEmpty(replyId)) {
                        // 删除的是主评论
                        int replyCount = comment.subcommentInfoList.size();
                        // 子评论数量 + 1
                        adjustedCount -= replyCount;
                        adjustedCount -= 1;
                        // Removal is by object, and the outer loop ends right after, so the loop
                        // index is not reused on the shortened list.
                        comments.remove(comment);
                        notifyDataSetChanged();
                        break;
                    } else {
                        // 删除的是回复
                        if (comment.subcommentInfoList.size() > 0) {
                            for (int j = 0; j < comment.subcommentInfoList.size(); j++) {
                                if (replyId.equals(comment.subcommentInfoList.get(j).comment_id)) {
                                    // Only the first reply with a matching id is removed; the
                                    // inner break stops the scan.
                                    adjustedCount -= 1;
                                    comment.subcommentInfoList.remove(j);
                                    // sub_count drops by one for the removed reply.
                                    comment.sub_count = comment.sub_count - 1;
                                    notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        return adjustedCount;
    }

    /**
     * Empties the caller's list in place.
     */
    public void clearComments() {
        if (comments != null) {
            comments.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * The listener may be null; every forwarding path checks for it before calling.
     */
    public void setListener(CommentActionListener listener) {
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        // Counts only comments; replies are drawn inside their parent's row.
        return comments.size();
    }
}
