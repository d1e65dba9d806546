/*
 * Holds one user's profile as Gson parses it from several server payload shapes, since most fields
 * accept alternate JSON keys, and keeps it current on the client. Follow state lives in
 * follow_flag as one of three STAT_ values; the follow setters change it and the is/pending checks
 * read it. Age and zodiac sign are not parsed but derived from the birthday string by stringToDate
 * each time getAge or getConstellation runs. updateInfo merges a fresh AfListNumInfo through
 * change-detecting setters and reports whether any tracked field changed. Most text getters turn
 * null or empty into "".
 */
package com.talriza.chat.ui.activity.home.bean;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import com.talriza.chat.data.bean.BadgeInfo;

import com.google.gson.annotations.SerializedName;

import json.JsonUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import app.res4.ConstellationIcons;

/**
 * Keep stops code shrinking from removing or renaming the class and its fields, which Gson's
 * reflection-based name matching depends on.
 */
@Keep
public class AfUserInfo implements Serializable {

    public static final int USER_DELETE = 9;
    //用户正常
    public static final int USER_NORMAL = 0;
    //VIP用户
    public static final int USER_VIP = 1;
    //不知名的未知
    public static final int STAT_UNKNOWN = -1;
    //未关注
    public static final int STAT_NOFOLLOW = 0;
    //已关注
    public static final int STAT_FOLLOWED = 1;

    /**
     * Values of sex checked by isMale and isFemale; any other string, null included, matches
     * neither.
     */
    public static final String FEMALE = "F";
    public static final String MALE = "M";
    public static final int RCM_FACEBOOK = 1;
    public static final int RCM_OPERATOR = 2;
    public static final int RCM_ME_FOLLOW = 3;
    public static final int RCM_OTHER_FOLLOW = 4;

    /**
     * Gson accepts any of the alternate keys when reading but always writes the value key, so one
     * field covers user, follow-list and camel-case payloads.
     */
    @SerializedName(alternate = {"user_id", "follow_user_id", "userId"}, value = "userid")
    public String userid;
    @SerializedName(alternate = "follow_im_id", value = "im_id")
    public String imId;
    @SerializedName(alternate = "follow_id", value = "id")
    public String id;
    @SerializedName(alternate = "follow_user_name", value = "name")
    public String name;
    @SerializedName("email")
    public String email;
    @SerializedName("token")
    public String token;
    @SerializedName(alternate = "gender", value = "sex")
    public String sex;
    @SerializedName("age")
    public String age;
    @SerializedName("phone")
    public String phone;
    @SerializedName("pcc")
    public String pcc;
    /**
     * Kept private; callers read it through getAvatarUrl, which never returns null, or
     * getBackgroundImageUrl, which can.
     */
    @SerializedName(alternate = {"avatar", "follow_avatar_url", "head_img_path", "avatarUrl"}, value = "avatar_url")
    private String head_img_path;
    /**
     * Defaults to "", which getSmallAvatarUrl treats like null and replaces with the full avatar
     * URL.
     */
    @SerializedName("small_avatar_url")
    private String small_avatar_url = "";
    /**
     * Starts at -1 (STAT_UNKNOWN) until a follow state is known.
     */
    @SerializedName("follow_flag")
    public int follow_flag = -1;

    /**
     * Starts at USER_NORMAL; isVIP is true only for USER_VIP.
     */
    @SerializedName(alternate = {"user_type", "follow_user_type"}, value = "userType")
    public int userType = USER_NORMAL;
    @SerializedName("follow_time")
    public long follow_time;
    @SerializedName(alternate = "has", value = "have_registed")
    public boolean have_registed;

    /**
     * navigate info
     */
    @SerializedName(alternate = {"activity_icon_item_url", "invest_icon_url"}, value = "activity_icon_url")
    public String invest_icon_url = "";
    @SerializedName(alternate = {"activity_icon_item_id", "invest_icon_id"}, value = "activity_icon_id")
    public String invest_icon_id = "";

    /**
     * These carry no SerializedName key; updateInfo fills them from AfListNumInfo.
     */
    public String mBadgeBannerUrl = "";
    public String mGalasPosterUrl = "";

    /**
     * recommend
     */
    @SerializedName("recommendType")
    private int recommendType;

    /**
     * bioNumber info
     */
    @SerializedName("followingNum")
    private int followingNum;
    @SerializedName("followerNum")
    private int followerNum;
    @SerializedName("publishedPassedNum")
    private int publishedPassedNum;

    @SerializedName("user_bio")
    private String user_bio = "";
    @SerializedName("birthday")
    private String birthday = "";
    @SerializedName("lannetro_id_edit_type")
    private int edit_status;
    @SerializedName("lannetro_id_edit_cycle")
    private int editDays;
    @SerializedName(alternate = {"lannetroId","follow_lannetro_id"}, value = "lannetro_id")
    public String lannetro_id;
    /**
     * Only the value 1 makes isBlocked true.
     */
    @SerializedName("status")
    private int status;
    /**
     * Not read from JSON: stringToDate fills this and constellationIcon from birthday, and
     * constellationIcon stays 0 until it has run with a parsable date.
     */
    private String constellation;
    private int constellationIcon;
    /**
     * Cutoff day per zero-based month: a day on or after the entry maps to that month's index in
     * constellations, an earlier day to the index before it.
     */
    private static final int[] days = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    @SerializedName("receive_duets")
    private int receiveDuets;
    @SerializedName("receive_likes")
    private long receive_likes = 0;

    @SerializedName("mePageBackground")
    private String mePageBackground;
    @SerializedName("is_block_stranger")
    public boolean isBlockStranger;
    @SerializedName("be_followed_status")
    public boolean isFollower;
    @SerializedName("is_block_he")
    public boolean isBlockHe;
    @SerializedName("is_block_me")
    public boolean isBlockMe;
    @SerializedName("is_disturb")
    public boolean isDisturb;

    public long selectTime = 0;

    /**
     * Parallel to constellations, index for index, so the two arrays must stay in the same order.
     */
    private static final int[] constellationIcons = {
            ConstellationIcons.ic_constellation_aqu,
            ConstellationIcons.ic_constellation_pis,
            ConstellationIcons.ic_constellation_ari,
            ConstellationIcons.ic_constellation_tau,
            ConstellationIcons.ic_constellation_gem,
            ConstellationIcons.ic_constellation_can,
            ConstellationIcons.ic_constellation_leo,
            ConstellationIcons.ic_constellation_vir,
            ConstellationIcons.ic_constellation_lib,
            ConstellationIcons.ic_constellation_sco,
            ConstellationIcons.ic_constellation_sag,
            ConstellationIcons.ic_constellation_cap
    };
    private static final String[] constellations = {"Aqu", "Pis", "Ari", "Tau", "Gem", "Can", "Leo", "Vir", "Lib", "Sco", "Sag", "Cap"};

    public void setFollowed() {
        follow_flag = STAT_FOLLOWED;
    }

    /**
     * Same mapping as setFollowStatus: true gives STAT_FOLLOWED, false STAT_NOFOLLOW; only
     * setUnknown can return the flag to STAT_UNKNOWN.
     */
    public void updateFollowFlag(boolean isFollow) {
        follow_flag = isFollow ? STAT_FOLLOWED : STAT_NOFOLLOW;
    }

    public void cancelFollow() {
        follow_flag = STAT_NOFOLLOW;
    }

    public void setUnknown() {
        follow_flag = STAT_UNKNOWN;
    }

    public void setFollowStatus(boolean isFollow) {
        follow_flag = isFollow ? STAT_FOLLOWED : STAT_NOFOLLOW;
    }

    /**
     * True while the state is STAT_UNKNOWN, when isFollow and isNotFollowed are both false.
     */
    public boolean pendingFollowStatus() {
        return follow_flag == STAT_UNKNOWN;
    }

    public boolean isFollow() {
        return follow_flag == STAT_FOLLOWED;
    }

    public boolean isNotFollowed() {
        return follow_flag == STAT_NOFOLLOW;
    }

    /**
     * Null and empty both come back as "", so callers never see null; getId, getUser_bio,
     * getUserId and getLannetroId follow the same rule.
     */
    public String getName() {
        if (TextUtils.isEmpty(name)) {
            return "";
        }

        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public String getId() {
        if (TextUtils.isEmpty(id)) {
            return "";
        }

        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    public String getUser_bio() {
        if (TextUtils.isEmpty(user_bio)) {
            return "";
        }

        return user_bio;
    }

    public void setUser_bio(String user_bio) {
        this.user_bio = user_bio;
    }

    public String getUserId() {
        if (TextUtils.isEmpty(this.userid)) {
            return "";
        }

        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    /**
     * Recomputes age and the zodiac sign from a yyyy-MM-dd birthday; an empty birthday returns at
     * once and a parse failure is caught and printed, so in both cases age, constellation and
     * constellationIcon keep their previous values.
     */
    private void stringToDate() {
        if (TextUtils.isEmpty(birthday)) {
            return;
        }

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = formatter.parse(birthday);
            // Today's year, month and day must be read before setTime reuses the same Calendar for
            // the birthday.
            Calendar c = Calendar.getInstance();
            int currentYear = c.get(Calendar.YEAR);
            int currentMonth = c.get(Calendar.MONTH);
            int currentDay = c.get(Calendar.DAY_OF_MONTH);

            c.setTime(date);
            int nYear = c.get(Calendar.YEAR);
            int nMonth = c.get(Calendar.MONTH);
            int nDate = c.get(Calendar.DAY_OF_MONTH);

            // Example: a year difference of 30 with today at month index 5 day 14 and a birthday
            // at month index 5 day 15 gives 29; one day later it gives 30.
            int age = currentYear - nYear;
            // 今年生日已到则年龄为年份差，否则减1
            if (currentMonth > nMonth || (currentMonth == nMonth && currentDay >= nDate)){
                this.age = "" + (age);
            } else {
                this.age = "" + (age - 1);
            }

            // Calendar months are zero-based, so nMonth indexes days directly. Example: month
            // index 2, day 10 is below days[2]=21, so n=1 and the sign is Pis; day 21 or later
            // gives n=2, Ari.
            int n = nDate < days[nMonth] ? nMonth - 1 : nMonth;
            // Only January days before the 20th give -1; they wrap to the last entry, Cap.
            if (n < 0) {
                n = constellations.length - 1;
            }

            constellation = constellations[n];
            constellationIcon = constellationIcons[n];
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" for an empty birthday and otherwise recomputes on every call; if the date cannot
     * be parsed it returns whatever age was stored before, which may be the value parsed from
     * JSON.
     */
    public String getAge() {
        if (TextUtils.isEmpty(birthday)) {
            return "";
        }

        stringToDate();
        return age;
    }

    /**
     * Unlike getAge it calls stringToDate even with an empty birthday, which then returns early; a
     * null constellation comes back as "".
     */
    public String getConstellation() {
        stringToDate();
        return TextUtils.isEmpty(constellation) ? "" : constellation;
    }

    /**
     * Does not recompute; call getAge or getConstellation first, or this returns 0 or a value from
     * an earlier birthday.
     */
    public int getConstellationIcon() {
        return constellationIcon;
    }

    /**
     * Returns false when gender equals the current sex, two nulls counting as equal, so updateInfo
     * can tell whether anything changed.
     */
    public boolean setGender(String gender) {
        if (TextUtils.equals(this.sex, gender)) {
            return false;
        }

        this.sex = gender;
        return true;
    }

    public String getGender() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBadgeIconUrl() {
        new StringBuilder().append("badge icon url ").append(invest_icon_url);
        return invest_icon_url;
    }

    public String getAvatarUrl() {
        if (TextUtils.isEmpty(head_img_path)) {
            return "";
        }

        return head_img_path;
    }

    /**
     * Falls back to getAvatarUrl when no small avatar is set, so the result is "" only if both are
     * empty.
     */
    public String getSmallAvatarUrl() {
        if (TextUtils.isEmpty(small_avatar_url)) {
            return getAvatarUrl();
        }

        return small_avatar_url;
    }

    public String getMePageBackground() {
        return mePageBackground;
    }

    /**
     * Reads the same field as getAvatarUrl but without the empty check, so this can return null.
     */
    public String getBackgroundImageUrl() {
        return head_img_path;
    }

    public String getBadgeImageUrl() {
        return this.mBadgeBannerUrl;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getLannetroId() {
        if (TextUtils.isEmpty(lannetro_id)) {
            return "";
        }

        return lannetro_id;
    }

    public int getEdit_status() {
        return edit_status;
    }

    public int getEditDays() {
        return editDays;
    }

    public boolean isBlocked() {
        return status == 1;
    }
    /**
     * Pattern shared by the boolean setters below: compare with TextUtils.equals or ==, and if
     * equal leave the field alone and return false, otherwise store and return true.
     */
    public boolean setBadgeIconUrl(String iconUrl) {
        if (TextUtils.equals(iconUrl, invest_icon_url)) {
            return false;
        }

        invest_icon_url = iconUrl;
        return true;
    }

    public boolean setBadgeId(String id) {
        if (TextUtils.equals(id, invest_icon_id)) {
            return false;
        }

        invest_icon_id = id;
        return true;
    }

    /**
     * A null badge or one with an empty id never counts as selected, even when invest_icon_id is
     * empty as well.
     */
    public boolean isBadgeSelected(BadgeInfo badgeInfo) {
        if (badgeInfo != null && !TextUtils.isEmpty(badgeInfo.getId())) {
            return TextUtils.equals(badgeInfo.getId(), invest_icon_id);
        }
        return false;
    }

    /**
     * Unlike the other boolean setters it stores without comparing and returns true on every call.
     */
    public boolean setAvatarUrl(String avatarUrl) {
        head_img_path = avatarUrl;
        return true;
    }

    public boolean setSmallAvatarUrl(String avatarUrl) {
        if (TextUtils.equals(this.small_avatar_url, avatarUrl)) {
            return false;
        }

        small_avatar_url = avatarUrl;
        return true;
    }

    public boolean setBadgeBannerUrl(String bannerUrl) {
        if (TextUtils.equals(bannerUrl, mBadgeBannerUrl)) {
            return false;
        }

        mBadgeBannerUrl = bannerUrl;
        return true;
    }

    public boolean setGalasPosterUrl(String galasPosterUrl) {
        if (TextUtils.equals(galasPosterUrl, mGalasPosterUrl)) {
            return false;
        }

        mGalasPosterUrl = galasPosterUrl;
        return true;
    }

    public boolean setUserType(int type) {
        if (userType == type) {
            return false;
        }

        userType = type;
        return true;
    }

    public boolean setRecommendType(int type) {
        if (recommendType == type) {
            return false;
        }

        recommendType = type;
        return true;
    }

    public boolean setFollowingNum(int num) {
        if (followingNum == num) {
            return false;
        }

        followingNum = num;
        return true;
    }

    public boolean setFollowerNum(int num) {
        if (followerNum == num) {
            return false;
        }

        followerNum = num;
        return true;
    }

    public boolean setPublishedPassedNum(int num) {
        if (publishedPassedNum == num) {
            return false;
        }

        publishedPassedNum = num;
        return true;
    }

    public int getFollowingNumber() {
        return followingNum;
    }

    public int getFollowerNumber() {
        return followerNum;
    }

    public int getPublishedVideoNumber() {
        return publishedPassedNum;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setEdit_status(int edit_status) {
        this.edit_status = edit_status;
    }

    public void setEditDays(int editDays) {
        this.editDays = editDays;
    }

    public boolean isVIP() {
        return userType == USER_VIP;
    }

    public boolean isMale() {
        return MALE.equals(sex);
    }

    public boolean isFemale() {
        return FEMALE.equals(sex);
    }

    public int getReceiveDuets() {
        return receiveDuets;
    }

    public boolean setReceiveDuets(int receiveDuets) {
        if (this.receiveDuets == receiveDuets) {
            return false;
        }

        this.receiveDuets = receiveDuets;
        return true;
    }

    public long getReceiveLikes() {
        return receive_likes;
    }

    public boolean setReceiveLikes(long receiveLikes) {
        if (this.receive_likes == receiveLikes) {
            return false;
        }

        this.receive_likes = receiveLikes;
        return true;
    }

    public boolean setMePageBackground(String url) {
        if (TextUtils.equals(mePageBackground, url)) {
            return false;
        }

        mePageBackground = url;
        return true;
    }

    public int getRecommendType() {
        return recommendType;
    }

    /**
     * Copies a freshly fetched AfListNumInfo onto this object and returns true if any
     * change-detecting setter reported a change; info must not be null.
     */
    public boolean updateInfo(AfListNumInfo info) {
        Log.w("AfUserInfo", " poster=" + info.getGalasPosterUrl()
                + ", banner=" + info.getBadgeBannerUrl()
                + ", icon=" + info.getBadgeIconUrl()
                + ", id=" + info.getBadgeId());
        // Each line calls the setter before or-ing with updated, so every setter runs; with
        // updated on the left, short-circuiting would skip every setter after the first change.
        boolean updated = setGalasPosterUrl(info.getGalasPosterUrl());
        updated = setBadgeBannerUrl(info.getBadgeBannerUrl()) || updated;
        updated = setBadgeIconUrl(info.getBadgeIconUrl()) || updated;
        updated = setBadgeId(info.getBadgeId()) || updated;
        updated = setUserType(info.getUserType()) || updated;
        updated = setAvatarUrl(info.getAvatarUrl()) || updated;
        updated = setGender(info.getGender()) || updated;
        updated = setFollowingNum(info.getFollowing()) || updated;
        updated = setFollowerNum(info.getFollower()) || updated;
        updated = setReceiveLikes(info.getReceiveLikes()) || updated;
        updated = setReceiveDuets(info.getReceiveDuets()) || updated;
        updated = setPublishedPassedNum(info.getVideos()) || updated;
        updated = setSmallAvatarUrl(info.getSmallAvatarUrl()) || updated;
        updated = setMePageBackground(info.getMePageBackground()) || updated;

        // These fields are overwritten without change detection and do not affect the return
        // value; a null name or bio still reads back as "" through the getters.
        setBirthday(info.getBirthday());
        setUser_bio(info.getUser_bio());
        setName(info.getUserName());

        // An empty id or lannetro_id from info keeps the current value rather than clearing it.
        if(!TextUtils.isEmpty(info.getId())) {
            setId(info.getId());
        }

        if(!TextUtils.isEmpty(info.lannetro_id)) {
            this.lannetro_id = info.lannetro_id;
        }

        // edit_status, editDays and imId are likewise copied as-is, and imId is taken even when
        // null or empty, unlike id and lannetro_id above.
        setEdit_status(info.edit_status);
        setEditDays(info.editDays);
        imId = info.getImId();

        return updated;
    }

    public String toJsonString() {
        return JsonUtils.toJson(this);
    }

    @Override
    public String toString() {
        // Lists every instance field, private and derived ones included, but not the static
        // tables.
        return "AfUserInfo{" +
                "userid='" + userid + '\'' +
                ", imId='" + imId + '\'' +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", email='" + email + '\'' +
                ", token='" + token + '\'' +
                ", sex='" + sex + '\'' +
                ", age='" + age + '\'' +
                ", phone='" + phone + '\'' +
                ", pcc='" + pcc + '\'' +
                ", head_img_path='" + head_img_path + '\'' +
                ", small_avatar_url='" + small_avatar_url + '\'' +
                ", follow_flag=" + follow_flag +
                ", userType=" + userType +
                ", follow_time=" + follow_time +
                ", have_registed=" + have_registed +
                ", invest_icon_url='" + invest_icon_url + '\'' +
                ", invest_icon_id='" + invest_icon_id + '\'' +
                ", mBadgeBannerUrl='" + mBadgeBannerUrl + '\'' +
                ", mGalasPosterUrl='" + mGalasPosterUrl + '\'' +
                ", recommendType=" + recommendType +
                ", followingNum=" + followingNum +
                ", followerNum=" + followerNum +
                ", publishedPassedNum=" + publishedPassedNum +
                ", user_bio='" + user_bio + '\'' +
                ", birthday='" + birthday + '\'' +
                ", edit_status=" + edit_status +
                ", editDays=" + editDays +
                ", lannetro_id='" + lannetro_id + '\'' +
                ", status=" + status +
                ", constellation='" + constellation + '\'' +
                ", constellationIcon=" + constellationIcon +
                ", mePageBackground='" + mePageBackground + '\'' +
                ", isBlockStranger=" + isBlockStranger +
                ", isFollower=" + isFollower +
                ", isBlockHe=" + isBlockHe +
                ", isBlockMe=" + isBlockMe +
                ", isDisturb=" + isDisturb +
                ", selectTime=" + selectTime +
                '}';
    }
}
