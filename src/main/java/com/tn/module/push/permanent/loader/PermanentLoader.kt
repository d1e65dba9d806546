/*
 * Reads the permanent notification to show from persisted storage, on the imported scope's
 * coroutine context. The offline path returns the head of a stored JSON list and, when the init
 * data asks for it, saves the rest, so each call moves the queue forward. The online path restores
 * the last received notification.
 */
package com.tn.module.push.permanent.loader

import android.content.Context
import com.blankj.utilcode.util.GsonUtils
import com.tn.module.push.bean.InitPushBean
import com.tn.module.push.ext.scope
import com.tn.module.push.permanent.PermanentMmkv
import com.tn.module.push.permanent.bean.PermanentNotification
import json.JsonUtils
import kotlinx.coroutines.withContext

class PermanentLoader {
    companion object {
        /**
         * 读取离线消息
         */
        suspend fun loadOfflineNoticeData(
            context: Context,
            initData: InitPushBean
        ): PermanentNotification? = withContext(scope.coroutineContext) {
            //读取旧的离线消息
            PermanentMmkv.offlineNotice
                ?.let {
                    // Passing the subclass's type keeps the List element type, which a plain class
                    // reference would erase.
                    GsonUtils.fromJson<List<PermanentNotification>>(it, OfflineNoticeListType().type)
                        ?.takeIf { it.isNotEmpty() }
                        ?.also { permanents ->
                            val keyRemoveLast =
                                initData.pushMap?.get("KEY_REMOVE_LAST")?.toBoolean()
                                    ?: false
                            // With three stored notices and the flag on, the first is returned and
                            // two are saved. With the flag off, later calls return the same first
                            // notice.
                            if (keyRemoveLast) {
                                //删除第一条，需要保存剩下的离线消息
                                val offlinerNotice = JsonUtils.toJson(permanents.subList(1, permanents.size))
                                PermanentMmkv.setOfflineNotice(offlinerNotice)
                            }
                            // The labelled return leaves the whole block from inside also.
                            return@withContext permanents[0]
                        }
                }
            // Reached when nothing is stored, parsing yields null, or the list is empty.
            return@withContext null
        }

        /**
         * 读取上次已收到的常驻通知
         */
        suspend fun loadOnlineNoticeData(
            context: Context,
            initData: InitPushBean
        ): PermanentNotification? = withContext(scope.coroutineContext) {
            PermanentMmkv.lastPermanentNotification
                ?.let {
                    // A malformed stored string gives null instead of throwing.
                    try {
                        GsonUtils.fromJson(it, PermanentNotification::class.java)
                    } catch (e: Exception) {
                        null
                    }
                }
        }
    }

}
