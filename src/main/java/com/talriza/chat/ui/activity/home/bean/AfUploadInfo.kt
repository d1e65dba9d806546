/*
 * Serializable open base class that only defines the shared upload state codes 0 to 5 for its
 * subclasses.
 */
package com.talriza.chat.ui.activity.home.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
open class AfUploadInfo : Serializable {

    companion object {
        /**
         * 上传失败
         */
        const val UPLOAD_FAILED = 0

        /**
         * 上传中
         */
        const val UPLOAD_GOING = 1

        /**
         * 上传成功
         */
        const val UPLOAD_SUCCESS = 2

        /**
         * 取消上传
         */
        const val UPLOAD_CANCEL = 3

        /**
         * 合成阶段
         */
        const val UPLOAD_COMPOSE = 4

        /**
         * 合成失败
         */
        const val UPLOAD_COMPOSE_ERROR = 5

    }
}
