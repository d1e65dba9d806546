/*
 * Represents one camera sticker as read by Gson, where most fields accept several JSON key
 * spellings through SerializedName alternates. It also holds local download state, which
 * updateDownloadStatus fills from a StickerDownloadStatus. Each read through getPath checks the
 * file on disk; when the file is gone, the path is dropped and downStatus is reset to 0. A sticker
 * may carry a sub_list of child stickers, and reading or setting that list stamps each child's
 * logParentStickerId with this sticker's id. cloneSticker copies a subset of fields into a new
 * instance, and equals(Sticker) matches by id or chartletId.
 */
package com.talriza.chat.expose.camera.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class Sticker implements Serializable {

    /**
     * Gson reads this from "autoId", "id" or "auto_id" and always writes it as "autoId".
     */
    @SerializedName(alternate = {"id", "auto_id"}, value = "autoId")
    public int id;

    /**
     * The written key is "chartlet_id"; "chartletId" is accepted only on read.
     */
    @SerializedName(alternate = "chartletId", value = "chartlet_id")
    public String chartletId;

    public int type;

    /**
     * Defaults to 1 when the JSON lacks the key; this int is unrelated to the String platformType
     * below, which has its own key.
     */
    public int platform_type = 1;

    /**
     * The icon field is read from "chartletUrl", "icon" or "chartlet_url", while url below is read
     * from "chartletIconUrl", "chartlet_icon_url" or "url".
     */
    @SerializedName(alternate = {"icon", "chartlet_url"}, value = "chartletUrl")
    public String icon;

    @SerializedName(alternate = {"chartlet_icon_url", "url"}, value = "chartletIconUrl")
    public String url;

    public String md5;

    @SerializedName(alternate = "name", value = "title")
    public String name;

    @SerializedName(alternate = "create_time", value = "createTime")
    public long createTime;

    public boolean isLocalRes;

    public long localUpdateTime;

    public int download;

    /**
     * Stays an empty string when the JSON omits the key, because Gson keeps the field initializer
     * of the no-argument construction.
     */
    @SerializedName(alternate = "chartlet_desc", value = "chartletDesc")
    public String chartletDesc = "";

    public int position;

    /**
     * Transient, so both Java serialization and Gson's default settings skip it; cloneSticker does
     * not copy it either.
     */
    public transient boolean isPasterUse = false;

    @SerializedName(alternate = "music_id", value = "musicId")
    public String musicId;

    /**
     * Written as "desc_image"; "descImage" is accepted on read.
     */
    @SerializedName(alternate = "descImage", value = "desc_image")
    public String desc_image;

    @SerializedName(alternate = "isBeauty", value = "is_beauty")
    public int is_beauty;

    @SerializedName("platformType")
    public String platformType;

    @SerializedName("activity_id")
    public String activityId;
    @SerializedName("activity_title")
    public String activityTitle;

    @SerializedName(alternate = "minAndroidVersion", value = "min_android_version")
    public String min_android_version;
    @SerializedName("minAndroidDisplayVersion")
    public String minAndroidDisplayVersion;
    @SerializedName(value = "androidScopeMemory")
    public String androidScopeMemory;

    @SerializedName(alternate = "face_detect_notice_type", value = "faceDetectNoticeType")
    public int faceDetectNoticeType;

    @SerializedName(alternate = "chartletJoinNum", value = "chartlet_join_num")
    public long chartletJoinNum;

    /**
     * Read only through getPath, which may clear it when the file no longer exists.
     */
    private String path;

    private int progress;
    private int downStatus;
    private long useTime;
    private String configpath;
    private String musicPath;

    public boolean logSmallIconLoadSuccess;    //小图标加载成功
    public boolean logBigIconLoadSuccess;      //大图标加载成功
    public boolean logRecordIconLoadSuccess;   //推荐操作界面加载成功

    @SerializedName(alternate = "chartletSource", value = "chartlet_source")
    public int chartletSource;
    private int sourceType = 0;

    /**
     * 操作贴纸速度
     */
    public long costTime;
    public String logAlg;
    public String logRecId;
    /**
     * Filled lazily by getLogParentStickerId with this sticker's own id, or from outside by a
     * parent's initParentId.
     */
    private String logParentStickerId = null;

    @SerializedName("_status")
    public int status = 0;

    @SerializedName("rec_id")
    public String rec_id;

    @SerializedName("alg")
    public String alg;


    /**
     * 贴纸复位方式，默认0
     */
    @SerializedName("shoot_reset_mode")
    private int shootResetMode = 0;

    /**
     * Only setStickerList writes this field; isStickerList() ignores it and looks at
     * subStickerBeanList instead.
     */
    @Deprecated
    protected boolean isStickerList = false;

    @SerializedName("sub_list")
    protected List<Sticker> subStickerBeanList;

    @SerializedName("author_avatar_url")
    public String authorAvatarUrl;

    @SerializedName("author_name")
    public String authorName;

    @SerializedName("author_user_id")
    public String authorUserId;

    @SerializedName("chartlet_rec_url")
    private String chartletRecUrl;

    @SerializedName("chartlet_entry_url")
    private String chartletEntryUrl;

    /**
     * Leaves out, among others, costTime, the log fields, status, rec_id, alg, the author fields,
     * chartletEntryUrl, isPasterUse and subStickerBeanList, so the copy has defaults there.
     * Copying the path goes through getPath, so a missing file also clears path and downStatus on
     * this original before the copy is made.
     */
    public Sticker cloneSticker() {
        Sticker sticker = new Sticker();
        sticker.setId(this.getId());
        sticker.setChartletId(this.getChartletId());
        sticker.setType(this.getType());
        sticker.setPlatform_type(this.getPlatform_type());
        sticker.setIcon(this.getIcon());
        sticker.setUrl(this.getUrl());
        sticker.setMd5(this.getMd5());
        sticker.setName(this.getName());
        sticker.setCreateTime(this.getCreateTime());
        sticker.setLocalRes(this.isLocalRes());
        sticker.setDownload(this.getDownload());
        sticker.setChartletDesc(this.getChartletDesc());
        sticker.setPosition(this.getPosition());
        sticker.setMusicId(this.getMusicId());
        sticker.setDesc_image(this.getDesc_image());
        sticker.setIs_beauty(this.getIs_beauty());
        sticker.setPlatformType(this.getPlatformType());
        sticker.setMinAndroidDisplayVersion(this.getMinAndroidDisplayVersion());
        sticker.setMin_android_version(this.getMin_android_version());
        sticker.setAndroidScopeMemory(this.getAndroidScopeMemory());
        sticker.setActivityId(this.getActivityId());
        sticker.setActivityTitle(this.getActivityTitle());
        sticker.setFaceDetectNoticeType(this.getFaceDetectNoticeType());
        sticker.setChartletJoinNum(this.getChartletJoinNum());
        sticker.setPath(this.getPath());
        sticker.setProgress(this.getProgress());
        sticker.setDownStatus(this.getDownStatus());
        sticker.setConfigpath(this.getConfigpath());
        sticker.setMusicPath(this.getMusicPath());
        sticker.setUseTime(this.getUseTime());
        sticker.setChartletRecUrl(this.getChartletRecUrl());
        sticker.setSourceType(this.getSourceType());
        sticker.setChartletSource(this.getChartletSource());
        sticker.setShootResetMode(this.getShootResetMode());
        return sticker;
    }

    /**
     * This overloads equals rather than overriding it, so it runs only when the argument's static
     * type is Sticker. Ids match when equal or negated, e.g. 7 matches -7; an id of 0 is not
     * compared, so such stickers match only by chartletId. Otherwise a null chartletId on this
     * side never matches.
     */
    public boolean equals(Sticker sticker) {
        if (sticker == null) {
            return false;
        }

        if (getId() != 0 && ((getId() == sticker.getId())
                || (getId() == -sticker.getId()))) {
            return true;
        }

        // Reached when this id is 0 or the ids differ; for example, ids 5 and 0 fall through to
        // the chartletId check.
        if (getChartletId() == null) {
            return false;
        }
        // TextUtils.equals returns false when only the other chartletId is null.
        if (TextUtils.equals(getChartletId(), sticker.getChartletId())) {
            return true;
        }

        return false;
    }

    /**
     * When the value is empty, it caches this sticker's id as a string, so an id of 12 yields
     * "12". A later setId does not change the cached value.
     */
    public String getLogParentStickerId() {
        if (TextUtils.isEmpty(logParentStickerId))
            logParentStickerId = id + "";
        return logParentStickerId;
    }

    /**
     * Only a non-empty path is checked, and each call hits the file system. A deleted file makes
     * the sticker read as not downloaded by clearing path and setting downStatus to 0.
     */
    private void checkPathAvailable() {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (!file.exists()) {
                //当文件不存在，删除path路径
                path = null;
                if (downStatus != 0) {
                    downStatus = 0;
                }
            }
        }
    }

    public String getPath() {
        checkPathAvailable();
        return path;
    }

    /**
     * Gson fills the list field directly without calling the setter, so parent ids are stamped
     * here on each read.
     */
    public List<Sticker> getSubStickerBeanList() {
        initParentId();
        return subStickerBeanList;
    }

    /**
     * True only for a non-null, non-empty list; the deprecated isStickerList field has no effect
     * here.
     */
    public boolean isStickerList() {
        return subStickerBeanList != null && !subStickerBeanList.isEmpty();
    }

    public void setSubStickerBeanList(List<Sticker> subStickerBeanList) {
        this.subStickerBeanList = subStickerBeanList;
        initParentId();
    }

    /**
     * The loop stops before touching any child when this sticker's own logParentStickerId is
     * already non-empty. That happens when it is itself a child, or after getLogParentStickerId
     * has cached its own id. Otherwise every child gets this id as a string, replacing any earlier
     * value; a parent with id 40 gives each child "40".
     */
    private void initParentId() {
        if (subStickerBeanList != null) {
            for (Sticker sticker : subStickerBeanList) {
                if (!TextUtils.isEmpty(logParentStickerId)) {
                    break;
                }
                sticker.setLogParentStickerId(id + "");
            }
        }
    }

    /**
     * The path is stored without checking the disk; the next getPath call checks it and may reset
     * downStatus to 0.
     */
    public void updateDownloadStatus(StickerDownloadStatus stickerDownloadStatus) {
        setPath(stickerDownloadStatus.getPath());
        setDownStatus(stickerDownloadStatus.getDownStatus());
        setProgress(stickerDownloadStatus.getProgress());
        setConfigpath(stickerDownloadStatus.getConfigpath());
        setMusicPath(stickerDownloadStatus.getMusicPath());
        setCostTime(stickerDownloadStatus.getCostTime());
    }

    public String getActivityId() {
        return activityId;
    }

    public String getActivityTitle() {
        return activityTitle;
    }

    public String getAndroidScopeMemory() {
        return androidScopeMemory;
    }

    public String getChartletDesc() {
        return chartletDesc;
    }

    public String getChartletEntryUrl() {
        return chartletEntryUrl;
    }

    public String getChartletId() {
        return chartletId;
    }

    public long getChartletJoinNum() {
        return chartletJoinNum;
    }

    public String getChartletRecUrl() {
        return chartletRecUrl;
    }

    public int getChartletSource() {
        return chartletSource;
    }

    public String getConfigpath() {
        return configpath;
    }

    public long getCostTime() {
        return costTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getDesc_image() {
        return desc_image;
    }

    public int getDownStatus() {
        return downStatus;
    }

    public int getDownload() {
        return download;
    }

    public int getFaceDetectNoticeType() {
        return faceDetectNoticeType;
    }

    public String getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public int getIs_beauty() {
        return is_beauty;
    }

    public String getMd5() {
        return md5;
    }

    public String getMinAndroidDisplayVersion() {
        return minAndroidDisplayVersion;
    }

    public String getMin_android_version() {
        return min_android_version;
    }

    public String getMusicId() {
        return musicId;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public String getName() {
        return name;
    }

    public String getPlatformType() {
        return platformType;
    }

    public int getPlatform_type() {
        return platform_type;
    }

    public int getPosition() {
        return position;
    }

    public int getProgress() {
        return progress;
    }

    public int getShootResetMode() {
        return shootResetMode;
    }

    public int getSourceType() {
        return sourceType;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public long getUseTime() {
        return useTime;
    }

    public boolean isLocalRes() {
        return isLocalRes;
    }

    public boolean isPasterUse() {
        return isPasterUse;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setActivityTitle(String activityTitle) {
        this.activityTitle = activityTitle;
    }

    public void setAndroidScopeMemory(String androidScopeMemory) {
        this.androidScopeMemory = androidScopeMemory;
    }

    public void setChartletDesc(String chartletDesc) {
        this.chartletDesc = chartletDesc;
    }

    public void setChartletEntryUrl(String chartletEntryUrl) {
        this.chartletEntryUrl = chartletEntryUrl;
    }

    public void setChartletId(String chartletId) {
        this.chartletId = chartletId;
    }

    public void setChartletJoinNum(long chartletJoinNum) {
        this.chartletJoinNum = chartletJoinNum;
    }

    public void setChartletRecUrl(String chartletRecUrl) {
        this.chartletRecUrl = chartletRecUrl;
    }

    public void setChartletSource(int chartletSource) {
        this.chartletSource = chartletSource;
    }

    public void setConfigpath(String configpath) {
        this.configpath = configpath;
    }

    public void setCostTime(long costTime) {
        this.costTime = costTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDesc_image(String desc_image) {
        this.desc_image = desc_image;
    }

    /**
     * getPath can later force this back to 0 when the stored path no longer points to an existing
     * file.
     */
    public void setDownStatus(int downStatus) {
        this.downStatus = downStatus;
    }

    public void setDownload(int download) {
        this.download = download;
    }

    public void setFaceDetectNoticeType(int faceDetectNoticeType) {
        this.faceDetectNoticeType = faceDetectNoticeType;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIs_beauty(int is_beauty) {
        this.is_beauty = is_beauty;
    }

    public void setLocalRes(boolean localRes) {
        isLocalRes = localRes;
    }

    /**
     * A non-empty value stops getLogParentStickerId from falling back to the id. On a parent, it
     * also makes initParentId leave the children unstamped.
     */
    public void setLogParentStickerId(String logParentStickerId) {
        this.logParentStickerId = logParentStickerId;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setMinAndroidDisplayVersion(String minAndroidDisplayVersion) {
        this.minAndroidDisplayVersion = minAndroidDisplayVersion;
    }

    public void setMin_android_version(String min_android_version) {
        this.min_android_version = min_android_version;
    }

    public void setMusicId(String musicId) {
        this.musicId = musicId;
    }

    public void setMusicPath(String musicPath) {
        this.musicPath = musicPath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPasterUse(boolean pasterUse) {
        isPasterUse = pasterUse;
    }

    /**
     * No existence check happens here; the path is validated lazily on each getPath call.
     */
    public void setPath(String path) {
        this.path = path;
    }

    public void setPlatformType(String platformType) {
        this.platformType = platformType;
    }

    public void setPlatform_type(int platform_type) {
        this.platform_type = platform_type;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setShootResetMode(int shootResetMode) {
        this.shootResetMode = shootResetMode;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Writes only the deprecated field, so isStickerList() still reports on subStickerBeanList
     * alone.
     */
    public void setStickerList(boolean stickerList) {
        isStickerList = stickerList;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUseTime(long useTime) {
        this.useTime = useTime;
    }
}
