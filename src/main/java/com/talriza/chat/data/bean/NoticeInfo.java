/*
 * Gson-mapped notification entry whose kind is a NoticeType, with most fields accepting both a
 * camelCase and a snake_case JSON key. Video and comment details sit in the nested VideoInfo under
 * the "body" key. The outer getters read that object and turn a missing object or field into "".
 * getTime formats createTime against the current clock through dateChangeStrForNotice. getUserInfo
 * copies the sender fields into a fresh AfUserInfo.
 */
package com.talriza.chat.data.bean;

import androidx.annotation.Keep;

import com.talriza.chat.ui.activity.home.bean.AfUserInfo;

import com.google.gson.annotations.SerializedName;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@SuppressWarnings("unused")
public class NoticeInfo {

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
    @SerializedName(value = "id", alternate = { "accountId" })
    private String accountId;
    @SerializedName(value = "avatarUrl", alternate = { "avatar_url" })
    private String avatarUrl = "";
    @SerializedName(value = "createTime", alternate = { "create_time" })
    private long createTime;
    @SerializedName(value = "messageId", alternate = { "message_id" })
    private long messageId;
    @SerializedName(value = "title", alternate = {})
    private String title = "";
    @SerializedName(value = "type", alternate = {})
    private NoticeType type;
    /**
     * Has no SerializedName, so Gson matches it only under the JSON key "mBody"; otherwise it is
     * filled through setBody.
     */
    private   String  mBody;

    /**
     * isLargeImage compares this to "big" ignoring case, so null or any other text counts as not
     * large.
     */
    @SerializedName(value = "image_size", alternate = { "imageSize" })
    private String  imageSize;

    /**
     * Fields are assigned by name, not by parameter position; mBody, imageSize and followStatus
     * keep their defaults of null, null and 0.
     */
    public NoticeInfo(String avatarUrl, long createTime, long messageId, String title, NoticeType type,
                      String userName, String userId, String accountId, String userSex, VideoInfo videoInfo, boolean readFlag, int replyComment) {
        this.avatarUrl = avatarUrl;
        this.createTime = createTime;
        this.messageId = messageId;
        this.title = title;
        this.type = type;
        this.userName = userName;
        this.userId = userId;
        this.accountId = accountId;
        this.userSex = userSex;
        this.videoInfo = videoInfo;
        this.readFlag = readFlag;
        this.replyComment = replyComment;
    }

    /**
     * Read from the "body" or "videoInfo" key. Its fields are private but are read and written
     * directly by the outer class, whose getters supply "" in place of null.
     */
    public static class VideoInfo {
        /**
         * "video_id":"25046115390070784",
         * "comments":"This song is good"
         */

        @SerializedName(value = "video_id", alternate = { "mVideoId", "videoId" })
        private String mVideoId = "";
        @SerializedName(value = "picture_url", alternate = { "mPictureUrl", "pictureUrl" })
        private String mPictureUrl = "";
        @SerializedName("comments")
        private String comments = "";

        @SerializedName(value = "comment_id", alternate = { "commentId" })
        private String commentId = "";
        /**
         * A value of 1 marks the comment as deleted for isCommentDeleted; any other value,
         * including the default 0, means it still exists.
         */
        @SerializedName("comment_status")
        private int comment_status = 0;
    }

    /**
     * The number passed in is what getValue() returns; each SerializedName key matches that
     * number.
     */
    public enum NoticeType {

        /**
         * Each constant accepts either its number as a string or its own name as the JSON value,
         * so "1" and "LIKE" both parse to LIKE. With Gson's enum adapter, a value matching neither
         * leaves type null.
         */
        @SerializedName(value = "1", alternate = "LIKE") LIKE(1),
        @SerializedName(value = "2", alternate = "COMMENTS") COMMENTS(2),
        @SerializedName(value = "3", alternate = "FOLLOWER") FOLLOWER(3),
        @SerializedName(value = "4", alternate = "AT_ME") AT_ME(4),
        @SerializedName(value = "5", alternate = "VIDEO_POST") VIDEO_POST(5),
        @SerializedName(value = "8", alternate = "DUET") DUET(8),
        @SerializedName(value = "7", alternate = "COMMENT_LIKE") COMMENT_LIKE(7),
        @SerializedName(value = "9", alternate = "VIEW") VIEW(9),
        @SerializedName(value = "10", alternate = "PRODUCER_INCENTIVE") PRODUCER_INCENTIVE(10),
        @SerializedName(value = "-1", alternate = "UNKNOWN") UNKNOWN(-1),
        @SerializedName(value = "11", alternate = "MESSAGE") MESSAGE(11),
        @SerializedName(value = "12", alternate = "PERMANENT") PERMANENT(12);



        int value;

        NoticeType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    @SerializedName(value = "userId", alternate = { "user_id" })
    private String userId;
    @SerializedName(value = "userName", alternate = { "user_name" })
    private String userName = "";
    @SerializedName(value = "sex", alternate = { "userSex" })
    private String userSex;
    /**
     * Starts as an empty VideoInfo, but a JSON null or setVideoInfo(null) can clear it, which is
     * why every reader below checks for null.
     */
    @SerializedName(value = "body", alternate = { "videoInfo" })
    private VideoInfo videoInfo = new VideoInfo();

    @SerializedName(value = "read_status", alternate = { "readFlag" })
    private boolean readFlag;
    /**
     * A value of 1 means the sender is a fan, as read by isFansOfFollower and written by
     * setFansOfFollower; any other number from JSON reads as false.
     */
    @SerializedName(value = "follow_status", alternate = { "followStatus" })
    private int  followStatus=0;

    /**
     * Read from the key "at"; isReplyComment is true only when the value is exactly 1.
     */
    @SerializedName(value = "at", alternate = { "replyComment" })
    private int  replyComment;

    @Keep
    public NoticeInfo() {

    }

    /**
     * Returns false when videoInfo is null, so a missing body never reads as a deleted comment.
     */
    public boolean isCommentDeleted() {
        return videoInfo != null && videoInfo.comment_status == 1;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    @Deprecated
    public String getBody() {
        return mBody;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getMessageId() {
        return messageId;
    }

    public NoticeType getRawType() {
        return type;
    }

    public boolean getReadFlag() {
        return readFlag;
    }

    public int getReplyComment() {
        return replyComment;
    }

    /**
     * Returns "" when formatting throws, because dateChangeStrForNotice catches the exception.
     */
    public String getTime() {
        return dateChangeStrForNotice(createTime);
    }

    public String getTitle() {
        return title;
    }

    public NoticeType getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        // Never returns null, even though setUserName or the JSON can leave the field null.
        return null != userName ? userName : "";
    }

    public String getUserSex() {
        return userSex;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setBody(String body) {
        mBody = body;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setFansOfFollower(boolean isFansOfFollower) {
        this.followStatus = isFansOfFollower ?  1:0;
    }

    public boolean isFansOfFollower() {
        return followStatus == 1;
    }

    public boolean isReplyComment() {
        return replyComment == 1;
    }

    public boolean isLargeImage(){
        return "big".equalsIgnoreCase(imageSize);
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public void setReadFlag(boolean flag) {
        readFlag = flag;
    }

    public void setReplyComment(int replyComment) {
        this.replyComment = replyComment;
    }


    public void setTime(long time) {
        createTime = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(NoticeType type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserSex(String userSex) {
        this.userSex = userSex;
    }

    public void setVideoInfo(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    /**
     * Builds a new AfUserInfo on every call, so editing the result does not change this notice.
     * accountId goes to setId and userId goes to setUserid.
     */
    public AfUserInfo getUserInfo() {
        AfUserInfo userInfo = new AfUserInfo();
        userInfo.setUserid(userId);
        userInfo.setAvatarUrl(avatarUrl);
        userInfo.setName(userName);
        userInfo.setSex(userSex);
        userInfo.setId(accountId);
        return userInfo;
    }

    /**
     * A null videoInfo or a null field both give "", so callers always get a non-null string; the
     * three getters below follow the same rule.
     */
    public String getVideoCover() {
        return videoInfo != null && videoInfo.mPictureUrl != null ? videoInfo.mPictureUrl : "";
    }

    public String getVideoId() {
        return videoInfo != null && videoInfo.mVideoId != null ? videoInfo.mVideoId : "";
    }

    public String getCommentId() {
        return videoInfo != null && videoInfo.commentId != null ? videoInfo.commentId : "";
    }

    public String getCommentContent() {
        return videoInfo != null && videoInfo.comments != null ? videoInfo.comments : "";
    }

    /**
     * Creates an empty VideoInfo first when none is present, so the call works after the body was
     * cleared; setCommentContent does the same.
     */
    public void setVideoCover(String url) {
        if (videoInfo == null) {
            videoInfo = new VideoInfo();
        }
        videoInfo.mPictureUrl = url;
    }

    public void setCommentContent(String comment) {
        if (videoInfo == null) {
            videoInfo = new VideoInfo();
        }
        videoInfo.comments = comment;
    }

    /**
     * Takes epoch milliseconds and compares them with now in the default time zone. Another year
     * gives "MM-dd-yyyy", the same calendar day gives "HH:mm", and any other day of the same year
     * gives "MM-dd". Any exception is printed and the method returns "".
     */
    public static String dateChangeStrForNotice(long dateLong) {
        try {
            Calendar mCurrentCalendar = Calendar.getInstance();
            mCurrentCalendar.getTimeInMillis();
            int weekday1 = mCurrentCalendar.get(Calendar.DAY_OF_WEEK);
            int week1 = mCurrentCalendar.get(Calendar.WEEK_OF_MONTH);
            int month1 = mCurrentCalendar.get(Calendar.MONTH) + 1;
            int year1 = mCurrentCalendar.get(Calendar.YEAR);

            Calendar mPublishedCalendar = Calendar.getInstance();
            mPublishedCalendar.setTimeInMillis(dateLong);
            long publishedTime = mPublishedCalendar.getTimeInMillis();
            int weekday2 = mPublishedCalendar.get(Calendar.DAY_OF_WEEK);
            int week2 = mPublishedCalendar.get(Calendar.WEEK_OF_MONTH);
            int month2 = mPublishedCalendar.get(Calendar.MONTH) + 1;
            int year2 = mPublishedCalendar.get(Calendar.YEAR);

            // Any difference in year ends here with the full date including the year.
            if (Math.abs(year1 - year2) > 0) {
                return new SimpleDateFormat("MM-dd-yyyy").format(publishedTime);
            } else {
                if (year1 == year2) {
                    if(Math.abs(month1 - month2) > 0) {
                        return getMM_dd().format(publishedTime);
                    } else if (month1 == month2) {
                        if (Math.abs(week1 - week2) > 0) {
                            return getMM_dd().format(publishedTime);
                        } else if (week1 == week2) {
                            // Only equal year, month, week of month and weekday, which is the same
                            // date, reach "HH:mm". Example: now is Thursday (5) and publishing was
                            // Wednesday (4) of the same week, so difweek is 1 and the result is
                            // "MM-dd". If publishing was earlier the same Thursday, difweek is 0
                            // and the result is the time.
                            int difweek = weekday1 - weekday2;
                            if (Math.abs(difweek) > 1) {
                                return getMM_dd().format(publishedTime);
                            } else if (Math.abs(difweek) == 1) {
                                return getMM_dd().format(publishedTime);
                            } else {
                                return new SimpleDateFormat("HH:mm").format(publishedTime);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns a fresh SimpleDateFormat on each call, so no formatter instance is shared between
     * callers.
     */
    private static synchronized DateFormat getMM_dd() {
        return new SimpleDateFormat("MM-dd");
    }

}
