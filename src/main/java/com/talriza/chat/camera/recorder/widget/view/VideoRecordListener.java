package com.talriza.chat.camera.recorder.widget.view;

/**
 * 视频录制事件监听接口
 */

public interface VideoRecordListener {

    /**
     * 开始
     */
    default void onVideoStart(){
    }

    /**
     * 暂停
     */
    default void onVideoPause(){

    }
    /**
     * 结束
     */
    default void onVideoStop(){
    }
}
