/*
 * A serializable upload event that carries a state code, progress, a message, the upload item and
 * an isPhoto flag.
 */
package com.talriza.chat.eventbusmodel;

import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;

import java.io.Serializable;

public class EventBeanUploadVideo implements Serializable {
    public static final int UPLOAD_FAILED = -1; //上传失败
    public static final int UPLOAD_SUCCESS = 0; //上传成功
    public static final int UPLOAD_START = 1; //上传开始
    public static final int UPLOAD_PROGRESS = 2; //显示上传进度
    public static final int ADD_DRAFT = 3; //添加草稿
    public static final int DELETE_DRAFT = 4; //删除草稿
    public static final int REMOVE_DRAFT = 5; //移除草稿

    public static final int CLEAR_ALL_DRAFT = 6; //删除所有上传草稿

    public int code;
    public int progress;
    public int tempState;
    public AfUploadVideoInfo videoInfo; //上传对象
    public String msg;
    public boolean isPhoto;

    /**
     * Leaves isPhoto false. code keeps its default 0, which equals UPLOAD_SUCCESS until a sender
     * assigns it.
     */
    public EventBeanUploadVideo(AfUploadVideoInfo videoInfo, int tempState) {
        this.videoInfo = videoInfo;
        this.tempState = tempState;
    }

    /**
     * The only constructor that sets isPhoto.
     */
    public EventBeanUploadVideo(AfUploadVideoInfo videoInfo, int tempState, boolean isPhoto) {
        this.videoInfo = videoInfo;
        this.tempState = tempState;
        this.isPhoto = isPhoto;
    }

    /**
     * Filled only through setVideoId and null until then.
     */
    private String videoId;

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

}
