/*
 * Base loader for permanent notifications. loadPush launches on the module's scope, gets data from
 * the subclass's loadNoticeData and, when both that data and a displayer from createDisplayer
 * exist, passes the data to the displayer and then calls onLastPush with an empty LastPushBean.
 * Any exception in loading or display is caught and logged, so a failure only skips showing.
 * Subclasses can call preloadPermanentImage to fetch the image through Glide before the
 * notification is shown.
 */
package com.tn.module.push.permanent.loader

import logging.Logger

import android.content.Context
import android.text.TextUtils

import com.tn.module.push.bean.InitPushBean
import com.tn.module.push.bean.LastPushBean
import com.tn.module.push.common.CommonPushLoader
import com.tn.module.push.common.CommonPushNotificationBuilder
import com.tn.module.push.ext.getScope
import com.tn.module.push.permanent.bean.PermanentNotification

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class PermanentCommonPushLoader<T> : CommonPushLoader() {

    companion object {}

    fun loadPush(context: Context, initData: InitPushBean) {
        getScope().launch {
            try {
                val permanentData = loadNoticeData(context, initData)
                if (permanentData != null) {
                    val displayer = createDisplayer(context, initData)
                    if (displayer != null) {
                        Logger.i("PermanentLoader", "显示常驻消息 :$permanentData")
                        displayer.onPushData(context, permanentData)
                        // onLastPush runs only after onPushData has received the data. With a null
                        // displayer nothing is shown and nothing is logged.
                        displayer.onLastPush(context, LastPushBean())
                    }
                } else {
                    Logger.i("PermanentLoader", "常驻为空")
                }
            } catch (e: Exception) {
                Logger.i("PermanentLoader", "loadNoticeData err:" + e.message)
            }
        }
    }

    abstract fun createDisplayer(
        context: Context,
        initData: InitPushBean?,
    ): CommonPushNotificationBuilder<in T>?

    abstract suspend fun loadNoticeData(context: Context, initData: InitPushBean): T?


    // ============================================================
    // 协程工具函数
    // ============================================================

    /**
     * 预加载常驻图片
     *
     * @param context 上下文
     * @param permanentNotification [com.tn.module.push.permanent.bean.PermanentNotification]
     * @return PermanentNotification? 如果图片加载失败，不会影响 permanentNotification 对象本身
     */
    suspend fun preloadPermanentImage(
        context: Context,
        permanentNotification: PermanentNotification?,
    ): PermanentNotification? {
        // Switches to the scope's coroutine context before the blocking target.get() call. The
        // same notification object is returned whether or not the image loads.
        return withContext(getScope().coroutineContext) {
            if (permanentNotification != null) {
                // An image is fetched when image is non-empty or when the notice uses emoji style.
                // The URL comes from loadImage, not from image.
                if (!TextUtils.isEmpty(permanentNotification.image) || permanentNotification.isEmojiStyle) {
                    val imageUrl: String = permanentNotification.loadImage
                    try {
                        val target = com.bumptech.glide.Glide.with(context)
                            .asBitmap()
                            .load(imageUrl)
                            .submit()
                        try {
                            target.get()
                        } finally {
                            // The target is cleared after get() returns or throws, which releases
                            // the request. The bitmap result is not kept.
                            com.bumptech.glide.Glide.with(context).clear(target)
                        }
                    } catch (e: Exception) {
                        Logger.i("PermanentLoader", "preloadPermanentImage:err" + e.message)
                    }
                }
            }
            permanentNotification
        }
    }
}
