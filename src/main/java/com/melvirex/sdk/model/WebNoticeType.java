/*
 * Describes the in-app web notice types. Each one carries a type string, a numeric code, a
 * notification channel id, a title string resource, an order value and a NoticeInfo type. fromType
 * maps a message's type string to one of the Builtin constants, or to UNKNOWN. isBuiltin tells the
 * two apart by subclass. isPersistent marks the types whose code MessageModel reuses as a fixed
 * notification id, and the order is put into the launch intent as "push_type".
 */
package com.melvirex.sdk.model;

import android.content.Context;
import android.text.TextUtils;

import com.talriza.chat.R;
import com.talriza.chat.data.bean.NoticeInfo;

import java.util.Arrays;
import java.util.List;

public class WebNoticeType {

    /**
     * UNKNOWN is a plain WebNoticeType, not a Builtin, so isBuiltin is false for it. Its code and
     * order are both -1.
     */
    public final static WebNoticeType UNKNOWN = new WebNoticeType(
            "",
            -1,
            "",
            R.string.lannetro_notification_group_title,
            -1,
            NoticeInfo.NoticeType.UNKNOWN
    );
    private final String channelId;
    private final int code;
    private final String type;
    private final int titleRes;
    private final NoticeInfo.NoticeType noticeType;
    private final int order;

    private WebNoticeType(String type, int code, String channelId, int titleRes, int order, NoticeInfo.NoticeType noticeType) {
        this.type = type;
        this.code = code;
        this.channelId = channelId;
        this.titleRes = titleRes;
        this.order = order;
        this.noticeType = noticeType;
    }

    public static WebNoticeType fromType(String type) {
        if (TextUtils.isEmpty(type)) return UNKNOWN;
        switch (type) {
            case "web_like_msg":
                return Builtin.LIKE;
            case "web_comment_like_msg":
                return Builtin.COMMENT_LIKE;
            case "web_follow_msg":
                return Builtin.FOLLOW;
            case "web_comment_msg":
                return Builtin.COMMENT;
            case "web_duet_msg":
                return Builtin.DUET;
            case "web_view_msg":
                return Builtin.VIEW;
            case "web_producer_incentive":
                return Builtin.PRODUCER_INCENTIVE;
        }

        return UNKNOWN;
    }

    public static boolean isBuiltinType(String type) {
        if (TextUtils.isEmpty(type)) return false;

        // Only the seven type strings listed in fromType return true; every other value maps to
        // UNKNOWN and returns false.
        return fromType(type).isBuiltin();
    }

    public static List<Integer> getMsgCodes() {
        // These are the code values of the seven Builtin constants, from LIKE (10080) to
        // PRODUCER_INCENTIVE (10086).
        return Arrays.asList(10080, 10081, 10082, 10083, 10084, 10085, 10086);
    }

    public String getChannelId() {
        return channelId;
    }

    public String getTitle(Context context) {
        // Resolved through the context's resources each time it is called.
        return context.getResources().getString(titleRes);
    }

    public int getCode() {
        return code;
    }

    public String getType() {
        return type;
    }

    public NoticeInfo.NoticeType getNoticeType() {
        return noticeType;
    }

    public int getOrder() {
        return order;
    }

    public boolean isBuiltin() {
        return this instanceof Builtin;
    }

    /**
     * Decided by the type string, not by a stored field. Follow, comment, duet and producer
     * incentive return true, while like, comment-like, view and UNKNOWN return false.
     */
    public boolean isPersistent() {
        String type = getType();

        if (TextUtils.isEmpty(type)) return false;

        switch (type) {
            case "web_follow_msg":
            case "web_comment_msg":
            case "web_duet_msg":
            case "web_producer_incentive":
                return true;
        }

        return false;
    }

    /**
     * The constructor is private and the class is final, so these seven constants are the only
     * Builtin instances.
     */
    public final static class Builtin extends WebNoticeType {
        public final static WebNoticeType LIKE = new Builtin(
                "web_like_msg",
                10080,
                "lannetro_notice_like",
                R.string.lannetro_notification_group_title,
                1,
                NoticeInfo.NoticeType.LIKE);

        /**
         * Shares the "lannetro_notice_like" channel id and title with LIKE.
         */
        public final static WebNoticeType COMMENT_LIKE = new Builtin(
                "web_comment_like_msg",
                10081,
                "lannetro_notice_like",
                R.string.lannetro_notification_group_title,
                7,
                NoticeInfo.NoticeType.COMMENT_LIKE);

        public final static WebNoticeType COMMENT = new Builtin(
                "web_comment_msg",
                10082,
                "lannetro_notice_comment",
                R.string.lannetro_notification_group_comment,
                2,
                NoticeInfo.NoticeType.COMMENTS);

        public final static WebNoticeType FOLLOW = new Builtin(
                "web_follow_msg",
                10083,
                "lannetro_notice_follower",
                R.string.lannetro_notification_group_follower,
                3,
                NoticeInfo.NoticeType.FOLLOWER);

        public final static WebNoticeType DUET = new Builtin(
                "web_duet_msg",
                10084,
                "lannetro_notice_duet",
                R.string.lannetro_duet,
                8,
                NoticeInfo.NoticeType.DUET);

        /**
         * VIEW and PRODUCER_INCENTIVE use the same channel id and title resource, so they post to
         * one channel.
         */
        public final static WebNoticeType VIEW = new Builtin(
                "web_view_msg",
                10085,
                "lannetro_vibrate_system_ring",
                2131887214,
                9,
                NoticeInfo.NoticeType.VIEW);

        /**
         * 站内激励通知
         */
        public final static WebNoticeType PRODUCER_INCENTIVE = new Builtin(
                "web_producer_incentive",
                10086,
                "lannetro_vibrate_system_ring",
                2131887214,
                10,
                NoticeInfo.NoticeType.PRODUCER_INCENTIVE
        );

        private Builtin(String type, int code, String channelId, int titleRes, int order, NoticeInfo.NoticeType noticeType) {
            super(type, code, channelId, titleRes, order, noticeType);
        }
    }
}
