/*
 * Holds one feed item's video data as parsed by Gson from server JSON, with alternate key names
 * letting several payload shapes fill the same fields. The private is_draft field is overloaded: 1
 * marks a draft, and the set-as methods write fixed marker values that the is-query methods
 * compare against, so a placeholder, metadata stub or preview item can travel through the same
 * lists as real videos. Identity is the vid alone, shared by equals and hashCode. update refreshes
 * counters and music data from a newer copy. Share links are built from vid, the user's id and
 * ShareConfig base URLs.
 */
package com.talriza.chat.ui.activity.home.bean;

import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.Keep;

import com.talriza.chat.ad.room.AdStreamInfo;
import com.talriza.chat.camera.recorder.bean.AfPasterInfo;
import com.talriza.chat.collect.common.bean.AfMusicColletInfo;
import com.talriza.chat.data.bean.HashTagInfo;
import com.talriza.chat.data.bean.MvDetailInfo;

import com.google.gson.annotations.SerializedName;

import json.JsonUtils;

import app.hosts.HostUrls;

import app.norvolin.ShareConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Keep
public class AfVideoInfo extends VideoCacheItem {
    public String waterUrl;
    public String insWaterUrl;
    public String commonWaterUrl;
    public String shareTips;
    @SerializedName("chartlet_detail")
    public AfPasterInfo chartlet_detail;
    public static final int VIDEO_NORMAL = 0;
    public static final int VIDEO_INVEST = 1;
    public static final int PUBLISH_AUTH_AUTH_EVERYONE = 0;
    public static final int PUBLISH_AUTH_AUTH_ME = 1;

    /**
     * 元数据
     */
    private static final int TYPE_META_DATA = -354770944;
    /**
     * 占位字符
     */
    private static final int TYPE_DUMMY_DATA = -576061440;
    /**
     * 秒开网络版
     */
    private static final int TYPE_NET_VIEW = -301989888;
    /**
     * 草稿
     */
    private static final int TYPE_DRAFT_BOX = -621080012;
    /**
     * Cache filled lazily by getVideoUrlSparseArray; transient, so Java serialization skips it.
     */
    private transient SparseArray<String> videoSparseArray;
    /**
     * 视频ID
     */
    @SerializedName(value = "video_id", alternate = "vid")
    public String vid;
    /**
     * Reads activity_list, or hashTags as an alternate key; hasNoneHashTags treats a null list and
     * an empty list alike.
     */
    @SerializedName(alternate = "hashTags", value = "activity_list")

    public List<HashTagInfo> hashTags;
    /**
     * 视频地址
     */
    @SerializedName(value = "video_url", alternate = "url")
    private String url;

    /**
     * 原始视频地址
     */
    @SerializedName("rawl_video_url")
    public String rawlVideoUrl;
    /**
     * 视频名称
     */
    @SerializedName(alternate = "tips", value = "title")
    public String tips;
    /**
     * 点赞数
     */
    @SerializedName(alternate = "likecount", value = "likes")
    public long likecount = 0;
    /**
     * 观看数
     */
    @SerializedName(alternate = "viewcount", value = "views")
    public long viewcount = 0;
    /**
     * 分享数
     */
    @SerializedName(alternate = "sharecount", value = "shares")
    public long sharecount = 0;
    /**
     * 是否点赞过 1：已点赞 0：未点赞 -1：未知
     */
    @SerializedName(value = "like_flag")
    public int like_flag = -1;
    /**
     * 是否为草稿箱，1：草稿箱
     */
    @SerializedName(value = "is_draft")
    private int is_draft = 0;

    @SerializedName(value = "video_status")
    public int video_status = 0;

    /**
     * 封面图
     */
    @SerializedName(value = "popular_picture_url")
    public String popular_picture_url;

    @SerializedName(value = "is_real_user")
    public boolean realUser;
    @SerializedName(value = "my_following")
    public boolean myFollowing;
    @SerializedName(value = "my_follower")
    public boolean myFollower;
    @SerializedName(value = "user_age")
    public int userAge;
    @SerializedName(value = "user_country")
    public String userCountry;
    @SerializedName(value = "sex")
    public String userSex;
    @SerializedName("user_id")
    public String userId;
    @SerializedName("name")
    public String userName;
    @SerializedName("avatar_url")
    public String avatarUrl;

    /**
     * 分辨率
     */
    @SerializedName(alternate = "width", value = "video_width")
    public int width;
    @SerializedName(alternate = "heigh", value = "video_height")
    public int heigh;

    @SerializedName("video_type")
    public int videoType;
    @SerializedName(alternate = "uploadtime", value = "created_time")
    public long uploadtime;
    @SerializedName(alternate = "liketime", value = "like_time")
    public long liketime;
    /**
     * 评论数
     */
    @SerializedName("comment_count")
    public long comment_count = 0;

    @SerializedName(alternate = "recommendId", value = "rec_id")
    public String recommendId = null;
    @SerializedName(alternate = "recommendAlgorithm", value = "alg")
    public String recommendAlgorithm = null;

    @SerializedName("scene")
    public String scene = null;
    public String playerId;
    @SerializedName("message_id")
    public String messageId = null;
    public long data;
    /**
     * 此条视频来源于那里
     */
    public String videoFrom = "6";

    public String initializationFrom = "0";
    /**
     * mv信息
     */
    @SerializedName("mv_detail")
    public MvDetailInfo mv_detail;

    /**
     * Nested item for duet content, parsed with this same class, so it carries its own vid,
     * counters and user.
     */
    @SerializedName(value = "duet_video_detail")
    public AfVideoInfo mDuetViedoinfo;
    public String duet_title;
    public long duet_join_num;
    @SerializedName(value = "duet_camera_type", alternate = {"duetCameraType"})
    public int duetCameraType;

    public String exposure_tag = "";
    /**
     * 在图片list中的位置
     */
    public int imageListPosition = 0;
    /**
     * 统计用，记录视频进入场景标识
     */
    public String logExtra1 = "request_video";
    public int presetType = 0;
    public long logPageDuration = 0;
    /**
     * 是否是需要下载的视频，默认false
     */
    public boolean needDownload;
    /**
     *图片列表
     */
    @SerializedName(value = "picture_album")
    public List<ImageDetail> imageUrlList;
    /**
     * 上报需要
     */
    public String logData = null;

    /**
     * 是否已经看过了
     */
    public boolean iSsee = false;
    /**
     * 网络速度
     */
    public int netSpeed;

    /**
     * 封面图
     */
    @SerializedName(alternate = "img_url", value = "picture_url")
    public String img_url;

    /**
     * 音乐详情
     */
    @SerializedName(value = "music_detail")
    public AfMusicColletInfo music_detail;

    /**
     * 活动页面Id
     */
    @SerializedName(alternate = "invest_id", value = "activity_id")
    public String invest_id;

    /**
     * 活动页面标题
     */
    @SerializedName(alternate = "invest_title", value = "activity_title")
    public String  invest_title;

    /**
     * 是否点赞
     */
    @SerializedName("like_status")
    public boolean like_status;

    /**
     * 是否关注
     */
    @SerializedName("follow_status")
    public boolean follow_status;

    /**
     * lead视频
     */
    @SerializedName("lead_video")
    public boolean leadVideo;

    /**
     * 账户是否有图片
     */
    @SerializedName("user_photo_album_nonempty")
    public boolean userPhotoAlbumNonempty;

    /**
     * 在线状态
     */
    @SerializedName("online_status")
    public int onlineStatus;

    /**
     * 按类型区分的视频地址列表
     */
    @SerializedName(value = "video_url_list")
    private List<VideoUrlList> videoUrlList;
    /**
     * True only after setAsMetaData, or when the parsed is_draft already holds the same marker
     * value.
     */
    public boolean isMetaData() {
        return is_draft == TYPE_META_DATA;
    }

    public boolean isShowNetData(){
        return is_draft == TYPE_NET_VIEW;
    }

    /**
     * Only the value 1 counts; the marker values written by the other set-as methods are not
     * drafts.
     */
    public boolean isDraftVideo(){
        return is_draft == 1;
    }

    public boolean hasNoneHashTags() {
        return hashTags == null || hashTags.size() == 0;
    }

    public boolean isPined() {
        return pinned == 1;
    }

    /**
     * Returns an empty string rather than null when there is no mv_detail; getMvName does the
     * same.
     */
    public String getMvId() {
        if (mv_detail != null) {
            return mv_detail.getMv_id();
        }
        return "";
    }

    public String getMvName() {
        if (mv_detail != null) {
            return mv_detail.getTitle();
        }
        return "";
    }

    @Override
    public boolean equals(Object obj) {
        // Two items are equal when their vid strings match, including when both are null;
        // counters, URLs and every other field are ignored, so a refreshed copy of a video matches
        // the old one in collections.
        if (obj == null) {
            return false;
        }
        if (obj instanceof AfVideoInfo) {
            return TextUtils.equals(vid, ((AfVideoInfo) obj).vid);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Derived from vid alone, matching equals, so equal items share a hash.
        return vid == null ? 0 : vid.hashCode();
    }

    /**
     * Returns -1 when chartlet_detail is absent, while the string getters below return empty
     * strings in that case.
     */
    public int getCharletId() {
        return chartlet_detail != null ? chartlet_detail.id : -1;
    }

    public String getCharletImage() {
        return chartlet_detail != null ? chartlet_detail.icon : "";
    }

    public String getCharletName() {
        return chartlet_detail != null ? chartlet_detail.name : "";
    }

    public String getCharletUuid() {
        return chartlet_detail != null ? chartlet_detail.chartletId : "";
    }

    public long getChartletJoinNum() {
        return chartlet_detail != null ? chartlet_detail.chartletJoinNum : -1;
    }

    public boolean isLiked() {
        return like_flag == 1;
    }

    public String getUrl() {
        // Falls back to rawlVideoUrl when url is null or empty; that fallback may itself be null.
        if (TextUtils.isEmpty(url)) {
            return rawlVideoUrl;
        }
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Liking is allowed in the not-liked (0) and unknown (-1) states; only 1, written by setLike,
     * turns it off.
     */
    public boolean isLikeEnable(){
        return like_flag == 0 || like_flag == -1;
    }

    public void setLike() {
        like_flag = 1;
    }

    public void cancelLike() {
        like_flag = 0;
    }

    public String getCoverUrl() {
        return popular_picture_url;
    }

    public String getCoverShareUrl(boolean islowspec) {
        // An empty img_url gives an empty string. With no cover share base configured, low-spec
        // callers get an empty string and others get img_url unchanged.
        if (TextUtils.isEmpty(img_url)) {
            return "";
        }
        if (TextUtils.isEmpty(ShareConfig.coverShareBaseUrl)) {
            return islowspec ? "" : img_url;
        }

        Uri uri = Uri.parse(ShareConfig.coverShareBaseUrl);
        // String.replace swaps every occurrence of the fixed CDN host text in img_url for the
        // configured base's host; a base that parses without a host, or an img_url without that
        // text, leaves img_url as is.
        if (!TextUtils.isEmpty(uri.getHost())) {
            return img_url.replace("cdn.videoshare.example", uri.getHost());
        }
        return img_url;
    }

    public int getDefaultType() {
        return defaultType;
    }

    public void setDefaultType(int defaultType) {
        this.defaultType = defaultType;
    }

    public void setUser(AfUserInfo userinfo) {
        mUserinfo = userinfo;
    }

    /**
     * Returns an empty string when there is no user.
     */
    public String getCreater() {
        if (mUserinfo != null) {
            return mUserinfo.name;
        }
        return "";
    }

    public boolean isSecretVideo(){
        return visibility == 1;
    }

    public String getEncodeVideoShareUrl(int sharetype){
        // Encodes the whole share URL, so its colon, slashes, ? and & are escaped as well and the
        // result can sit inside another URL as one value. If encoding throws, the unencoded URL is
        // returned.
        String url = getVideoShareUrl(sharetype);
        String encodeUrl = url;
        try {
            encodeUrl = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodeUrl;
    }

    public String getVideoShareUrl(int sharetype) {
        // mUserinfo must be non-null here. Example: vid 42, share type 3 and user id u7 give
        // ?videoid=42&type=3&userid=u7, appended to the video share base URL, or to the push
        // endpoint when that base is empty; the values are concatenated without encoding.
        String shareurl = "?videoid=" + vid
                + "&type=" + sharetype
                + "&userid=" + mUserinfo.userid;
        if (TextUtils.isEmpty(ShareConfig.videoShareBaseUrl)) {
            return HostUrls.Companion.getPushEndpoint() + shareurl;
        } else {
            return ShareConfig.videoShareBaseUrl + shareurl;
        }
    }

    public void update(AfVideoInfo info) {
        // Copies only the four counters and music_detail from the newer copy. setMusicUserinfo
        // then gives the new music_detail this item's user when it has none.
        viewcount = info.viewcount;
        likecount = info.likecount;
        sharecount = info.sharecount;
        comment_count = info.comment_count;
        music_detail = info.music_detail;
        setMusicUserinfo();
    }

    public void setAsDraftVideo(){
        is_draft = 1;
    }

    public void setAsDummyData(){
        // Overwrites tips and the user's name so the item displays as dummy content; the name is
        // left alone when mUserinfo is null.
        tips = "#dummy video";
        is_draft = TYPE_DUMMY_DATA;
        if (mUserinfo != null){
            mUserinfo.name = "Dummy";
        }
    }

    public void setAsMetaData(String vid){
        // Replaces the user with a fresh empty AfUserInfo, dropping any earlier user data. Setting
        // vid makes equals match the real item with the same id.
        is_draft = TYPE_META_DATA;
        this.vid = vid;
        mUserinfo = new AfUserInfo();
    }

    public void setAsShowNetData(){
        // Every preview item gets the same fixed vid, so equals and hashCode treat all of them as
        // one item, and a set holds at most one.
        is_draft = TYPE_NET_VIEW;
        this.vid = "-110";
    }


    public String getTips() {
        // Never returns null: a missing title becomes an empty string.
        return tips == null ? "" : tips;
    }

    public void setMusicUserinfo() {
        // Does nothing without music_detail and never overwrites an owner that is already set.
        if (music_detail != null && music_detail.userInfo == null) {
            music_detail.userInfo = mUserinfo;
        }
    }

    public long getLikeCount() {
        return likecount;
    }

    /**
     * Defaults to an empty AfUserInfo instead of null; read from the userinfo key, with mUserinfo
     * as an alternate.
     */
    @SerializedName(alternate = "mUserinfo", value = "userinfo")
    public AfUserInfo mUserinfo = new AfUserInfo();
    public List<HashTagInfo> getHashTags() {
        return hashTags;
    }

    public List<VideoUrlList> getVideoUrlList() {
        return videoUrlList;
    }

    public void setVideoUrlList(List<VideoUrlList> videoUrlList) {
        this.videoUrlList = videoUrlList;
    }

    public SparseArray<String> getVideoUrlSparseArray() {
        // Built once, on the first call that finds videoUrlList non-null, keyed by each entry's
        // type; a repeated type keeps the last URL. A later setVideoUrlList does not rebuild it,
        // and the result stays null while the list is null.
        if (videoSparseArray == null && videoUrlList != null) {
            videoSparseArray = new SparseArray<>();
            for (VideoUrlList item : videoUrlList) {
                videoSparseArray.put(item.getType(), item.getUrl());
            }
        }
        return videoSparseArray;
    }

    public String getVideoWithWaterUrl(String url, boolean isVerticalWater) {
        if (url == null) {
            return "";
        }
        // The pattern is anchored to the end and case-sensitive, so only a trailing lowercase .mp4
        // is replaced. For example, v/a.mp4 becomes v/a_water.mp4, or v/a_water1.mp4 when
        // vertical, and a URL without that suffix comes back unchanged.
        Pattern pattern = Pattern.compile("\\.mp4$");
        Matcher matcher = pattern.matcher(url);
        if (isVerticalWater) {
            return matcher.replaceAll("_water1.mp4");
        }
        return matcher.replaceAll("_water.mp4");
    }

    @SerializedName("duration")
    public long duration;
    @SerializedName("visibility")
    public int visibility;

    @SerializedName("animation_start_duration")
    public int animationStartDuration;

    public String getRecommendId() {
        return recommendId;
    }

    public String getRecommendAlgorithm() {
        return recommendAlgorithm;
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }

    @Override
    public String toString() {
        // Prints the raw url field, not the getUrl fallback, so it can show null while getUrl
        // returns rawlVideoUrl.
        return "AfVideoInfo:[vid=" + vid + ", url=" + url + ", duration=" + duration + "]";
    }

    /**
     * 置顶 1：置顶，0：未置顶
     */
    public int pinned;


    /**
     * 默认清晰度类型
     */
    @SerializedName(value = "default_definition_type")
    private int defaultType;

    @SerializedName("relation_tag")
    public int relationTag;

    @SerializedName("scene_type")
    public int sceneType;
    @SerializedName("nearby_info")
    public NearbyInfo nearbyInfo = null;
    @SerializedName("native")
    public NativeWebAd nativeWebAd;

    @SerializedName("deeplink")
    public String deeplink;
    @SerializedName("deeplink_title")
    public String deeplinkTitle;

    @SerializedName("mention_list")
    public List<MentionList> mentionList;

    public int followOrLikeStatus;

    public int multiItemType = 0;

    @SerializedName("ext")
    public AdStreamInfo adStreamInfo;
}
