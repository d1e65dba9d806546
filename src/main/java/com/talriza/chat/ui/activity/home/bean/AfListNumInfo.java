/*
 * Profile summary for one user: video, like, following and follower counts, plus name, avatar,
 * badge, poster, IM, block and edit details, each read from JSON by its serialized name. A newly
 * constructed object holds "" for most strings, "F" for gender and 0 for counts. imId, userId and
 * mePageBackground start as null and the flags as false. Callers read and change it through
 * getters and setters, and isBlocked is the only method that derives a value.
 */
package com.talriza.chat.ui.activity.home.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public class AfListNumInfo implements Serializable {
    @SerializedName(value = "videos")
    public int videos = 0;  //发布视频数量
    @SerializedName(value = "likes")
    public int likes = 0;   //喜欢视频互动数量（视频粒度）
    @SerializedName(value = "following")
    public int following = 0;  //关注人
    @SerializedName(value = "follower")
    public int follower = 0;   //粉丝数量

    /**
     * Filled from activity_id. It is the only galas or badge field left public, yet it is also
     * reached through getGalasGroupId and setGalasGroupId.
     */
    @SerializedName(value = "activity_id")
    public String mGalasGroupId = "";
    @SerializedName(value = "activity_big_url")
    private String mGalasPosterUrl = "";
    @SerializedName(value = "activity_icon_item_id")
    private String mBadgeId = "";
    @SerializedName(value = "activity_icon_small_url")
    private String mBadgeIconUrl = "";
    @SerializedName(value = "activity_icon_item_big_url")
    private String mBadgeBannerUrl = "";

    @SerializedName(value = "name")
    private String mUserName = "";
    /**
     * getAvatarUrl returns this full-size URL. The small variant is kept separately and is not
     * derived from it.
     */
    @SerializedName(value = "avatar_url")
    private String mAvatarUrl = "";//原始图片
    @SerializedName(value = "small_avatar_url")
    private String mSmallAvatarUrl = "";//小图
    @SerializedName(value = "user_type")
    private int mUserType = 0;
    /**
     * Starts as "F" rather than "", so getGender on a new object returns "F".
     */
    @SerializedName(value = "sex")
    private String mGender = "F";
    @SerializedName(value = "birthday")
    private String birthday = "";
    @SerializedName(value = "user_bio")
    private String user_bio = "";
    /**
     * id and lannetro_id come from separate keys. getId returns only id.
     */
    @SerializedName(value = "id")
    private String id = "";
    /**
     * Public and set from its own key. No getter exposes it, so callers read the field directly,
     * and getId never falls back to it.
     */
    @SerializedName(value = "lannetro_id")
    public String lannetro_id = "";

    /**
     * Has no initial value, so getImId returns null until JSON or setImId supplies one.
     */
    @SerializedName(value = "im_id")
    private String imId;

    @SerializedName(value = "user_id")
    private String userId;

    @SerializedName(value = "receive_duets")
    private int receiveDuets;

    @SerializedName(value = "is_block_stranger")
    private boolean isBlockStranger;

    /**
     * Stored as long, unlike the int counters above, so totals beyond the int range fit.
     */
    @SerializedName(value = "receive_likes")
    private long receive_likes = 0;

    public long getReceiveLikes() {
        return receive_likes;
    }

    public void setReceiveLikes(long receive_likes) {
        this.receive_likes = receive_likes;
    }

    public String getImId() {
        return imId;
    }

    public void setImId(String imId) {
        this.imId = imId;
    }

    /**
     * isDisturb, isBlockMe and isBlockHe are public primitive flags, so they read false unless
     * set. No method here combines them.
     */
    @SerializedName(value = "is_disturb")
    public boolean isDisturb;

    @SerializedName(value = "is_block_me")
    public boolean isBlockMe;

    @SerializedName(value = "is_block_he")
    public boolean isBlockHe;

    /**
     * Private, and isBlocked is its only reader.
     */
    @SerializedName(value = "status")
    private int status;

    //edit status
    @SerializedName(value = "lannetro_id_edit_type")
    public int edit_status;

    /**
     * editDays is read together with edit_status from the lannetro_id edit keys. Nothing in this
     * class interprets either value.
     */
    @SerializedName(value = "lannetro_id_edit_cycle")
    public int editDays;

    /**
     * Starts as null, unlike most strings here, so callers of getMePageBackground must handle
     * null.
     */
    @SerializedName(value = "me_page_background")
    private String mePageBackground;



    public String getUserId() {
        return userId;
    }

    /**
     * True only when status is exactly 1. Zero and every other value count as not blocked.
     */
    public boolean isBlocked() {
        return status == 1;
    }
    public int getReceiveDuets() {
        return receiveDuets;
    }
    public void setReceiveDuets(int receiveDuets) {
        this.receiveDuets = receiveDuets;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getGender() {
        return mGender;
    }

    public void setGender(String mGender) {
        this.mGender = mGender;
    }

    public String getId() {
        return id;
    }

    public String getSmallAvatarUrl() {
        return mSmallAvatarUrl;
    }

    public void setSmallAvatarUrl(String mSmallAvatarUrl) {
        this.mSmallAvatarUrl = mSmallAvatarUrl;
    }

    /**
     * Returns the int likes counter, which is separate from receive_likes.
     */
    public int getLikes() {
        return likes;
    }

    public void setLikes(int mLikes) {
        this.likes = mLikes;
    }

    public int getFollowing() {
        return following;
    }

    public void setFollowing(int mFollowing) {
        this.following = mFollowing;
    }

    public int getFollower() {
        return follower;
    }

    public void setFollower(int mFollewer) {
        this.follower = mFollewer;
    }

    public int getVideos() {
        return videos;
    }

    public void setVideos(int mVideos) {
        this.videos = mVideos;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    public void setAvatarUrl(String mAvatarUrl) {
        this.mAvatarUrl = mAvatarUrl;
    }

    public int getUserType() {
        return mUserType;
    }

    public void setUserType(int mUserType) {
        this.mUserType = mUserType;
    }

    public String getGalasGroupId() {
        return mGalasGroupId;
    }

    public void setGalasGroupId(String mGalasGroupId) {
        this.mGalasGroupId = mGalasGroupId;
    }

    public String getGalasPosterUrl() {
        return mGalasPosterUrl;
    }

    public void setGalasPosterUrl(String mGalasPosterUrl) {
        this.mGalasPosterUrl = mGalasPosterUrl;
    }

    public String getBadgeId() {
        return mBadgeId;
    }

    public void setBadgeId(String mBadgeId) {
        this.mBadgeId = mBadgeId;
    }

    public String getBadgeIconUrl() {
        return mBadgeIconUrl;
    }

    public void setBadgeIconUrl(String mBadgeIconUrl) {
        this.mBadgeIconUrl = mBadgeIconUrl;
    }

    public String getBadgeBannerUrl() {
        return mBadgeBannerUrl;
    }

    public void setBadgeBannerUrl(String mBadgeBannerUrl) {
        this.mBadgeBannerUrl = mBadgeBannerUrl;
    }

    public String getUser_bio() {
        return user_bio;
    }

    public void setUser_bio(String user_bio) {
        this.user_bio = user_bio;
    }

    public String getMePageBackground() {
        return mePageBackground;
    }

    public void setMePageBackground(String mePageBackground) {
        this.mePageBackground = mePageBackground;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
