package app.following.bean;

import com.google.gson.annotations.SerializedName;
import com.talriza.chat.recommend.following.bean.UserVideosBean;

import java.util.List;

/**
 * One user card of the following feed: who the user is, their latest videos and whether the
 * current user follows them.
 */
public class FollowingUser {
    @SerializedName(value = "user_id", alternate = {"userid", "userId"})
    public String userId;

    @SerializedName("name")
    public String name;

    @SerializedName(value = "avatar_url", alternate = {"avatarUrl"})
    public String avatarUrl;

    @SerializedName("followers")
    public long followers;

    @SerializedName("latest_video_created_time")
    public long latestVideoCreatedTime;

    @SerializedName(value = "user_type", alternate = {"userType"})
    public int userType;

    @SerializedName("user_videos")
    public List<UserVideosBean> userVideos;

    @SerializedName("followed")
    public boolean followed;

    @SerializedName("exists_other_videos")
    public boolean existsOtherVideos;
}
