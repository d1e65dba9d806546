package com.talriza.chat.camera.mvcut.download

/**
 * Chinese comments name the states: succeeded, still downloading, failed.
 */
enum class ResultType {

    /**
     * 下载成功
     */
    SUCCESS,

    /**
     * 下载中
     */
    LOADING,

    /**
     * 下载失败
     */
    FAILED

}
