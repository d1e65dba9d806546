/*
 * An event describing a change to the current user's state: an Action tag plus fields used by that
 * action. Constructors and factories fill only what their action reads. value is read through
 * getValue and getLikeCount, profileInfo is set for profile updates, userId and reqType for follow
 * changes, and checkFlag for video checks. The two follow factories also write the shared
 * FollowManager, so its following state matches the event before the event is returned.
 */
package com.talriza.chat.eventbusmodel;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;

import follow.FollowManager;

public class MeChangeInfo {

    public enum Action {
        NONE,
        CHECK_VIDEO,
        UPLOAD_VIDEO,
        EVALUATE_VIDEO,
        FOLLOWING_USER,
        UPDATE_PROFILE,
        UPDATE_COVER,
        LIKE_VIDEO
    }

    public Action action = Action.NONE;
    public String userId;
    /**
     * -1 means no follow request (hasReqType). 0 means unfollow, and any other value counts as a
     * follow.
     */
    public int reqType = -1;
    private int value;
    public AfUserInfo userInfo = null;

    public String extraInfo;
    /**
     * Of the factories here, only createSilentUpload sets it to false.
     */
    public boolean notify = true;
    public String profileInfo;
    public boolean checkFlag;

    public MeChangeInfo() {
    }

    /**
     * Never returns null: a null or empty userId comes back as "".
     */
    public String getUserId() {
        return TextUtils.isEmpty(userId) ? "" : userId;
    }

    private MeChangeInfo(Action action, int value) {
        this.action = action;
        this.value = value;
    }

    private MeChangeInfo(Action action, String profileInfo) {
        this.action = action;
        this.profileInfo = profileInfo;
    }

    public MeChangeInfo(boolean checkFlag) {
        this.checkFlag = checkFlag;
        this.action = Action.CHECK_VIDEO;
    }

    public MeChangeInfo(String userId, int reqType) {
        this.action = Action.FOLLOWING_USER;
        this.reqType = reqType;
        this.userId = userId;
    }

    public static MeChangeInfo uploadVideo() {
        // value 1 marks a normal upload; createSilentUpload uses -1 and also turns notify off.
        return new MeChangeInfo(Action.UPLOAD_VIDEO, 1);
    }

    public static MeChangeInfo createSilentUpload() {
        MeChangeInfo info = new MeChangeInfo(Action.UPLOAD_VIDEO, -1);
        info.notify = false;
        return info;
    }

    /**
     * The evaluation result travels in value: -1 for failed and 1 for passed.
     */
    public static MeChangeInfo evaluateVideoFailed() {
        return new MeChangeInfo(Action.EVALUATE_VIDEO, -1);
    }

    public static MeChangeInfo evaluateVideoPassed() {
        return new MeChangeInfo(Action.EVALUATE_VIDEO, 1);
    }

    public static MeChangeInfo updateProfile(String profileInfo) {
        return new MeChangeInfo(Action.UPDATE_PROFILE, profileInfo);
    }

    public AfUserInfo getUserInfo() {
        return userInfo;
    }

    public int getValue() {
        return value;
    }

    public boolean isCheckFlag() {
        return checkFlag;
    }

    public boolean isEvaluateVideo() {
        return action == Action.EVALUATE_VIDEO;
    }

    public boolean hasReqType() {
        return reqType != -1;
    }

    public boolean isUnfollowRequest() {
        return reqType == 0;
    }

    public boolean isUploadVideo() {
        return action == Action.UPLOAD_VIDEO;
    }

    public boolean isUpdateCover() {
        return action == Action.UPDATE_COVER;
    }

    public boolean isUpdateProfile() {
        return action == Action.UPDATE_PROFILE;
    }

    public boolean isLikeChange() {
        return action == Action.LIKE_VIDEO;
    }

    /** For a like change, value is the change of the liked-videos count. */
    public int getLikeCount() {
        return value;
    }

    public void setUserInfo(AfUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public static MeChangeInfo fromJson(String json) {
        JSONObject object = JSON.parseObject(json);
        // getIntValue gives 0 when reqType is absent, and isUnfollowRequest reads 0 as an
        // unfollow.
        final int type = object.getIntValue("reqType");
        final String userId = object.getString("userId");
        MeChangeInfo info = new MeChangeInfo(userId, type);
        // Uses the normalized id, so a missing userId updates the entry for "". reqType 0 sets
        // not-following and any other value sets following.
        FollowManager.getInstance().setFollowing(info.getUserId(), !info.isUnfollowRequest());
        return info;
    }

    public static MeChangeInfo fromUserId(String userId, boolean unfollow) {
        // unfollow maps to reqType 0 and follow maps to 1, the same encoding that fromJson reads.
        MeChangeInfo info = new MeChangeInfo(userId, unfollow ? 0 : 1);
        FollowManager.getInstance().setFollowing(info.getUserId(), !info.isUnfollowRequest());
        return info;
    }
}
