package com.galviza.lannetro.media.decode;

import android.media.MediaFormat;

public interface IDecoder {

    /**
     * prepare
     *
     * @return true if prepare success
     */
    boolean prepare();

    /**
     * start decode
     * 开始解码
     */
    void start();

    /**
     * decode stop
     * 解码停止
     */
    void stop();

    /**
     * release resolve
     * 释放解码器资源
     */
    void release();
    /**
     * Drains and releases one decoded output buffer, blocking until one is available.
     */
    void frameAvailable();

    /**
     * 获取视频初始化配置信息 MediaFormat
     */
    MediaFormat getMediaFormat();

    /**
     * 获取视频时长
     */
    long getDuration();

    /**
     * 获取视频宽度
     */
    int getWidth();

    /**
     * 获取视频高度
     */
    int getHeight();
    /**
     * 获取视频 track
     */
    int getTrack();
}
