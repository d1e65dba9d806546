/*
 * Fetches operation messages newer than the stored last message id, parses the JSON response,
 * prepares and caches each item, and returns the items as a list. The network request runs only
 * when the returned flow is collected. The first map stamps each item and caches it. The second
 * map copies the response configId onto the items and turns missing data into an empty list. The
 * final cast is unchecked, so collectors receive that list whatever T is.
 */
package com.tn.module.push.cache.pull

import com.blankj.utilcode.util.GsonUtils
import com.tn.module.push.cache.CmsDataCache
import com.tn.module.push.pull.PullManager
import com.tn.module.push.pull.PullMmkv
import com.tn.module.push.pull.bean.PullOperationMessageV2
import com.tn.module.push.room.PushDBManager
import com.tn.module.push.room.PushOperationMsgHelper
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlin.math.abs

class OperationMsgPullProvider : PullProvider {
    private val tag = OperationMsgPullProvider::class.java.simpleName

    override suspend fun <T> pull(clazz: Class<T>): Flow<T> {
        // Read once when pull is called, not when the flow runs, so collecting the same flow twice
        // sends the same id.
        val lastMessageId = PullMmkv.lastMessageId
        return flow {
            val pullOperationJson = PullManager.mPullApi.pullMessages(lastMessageId)
            emit(GsonUtils.fromJson(pullOperationJson, PullOperationMessageV2::class.java))
        }.map {
            // Runs for every parsed response before any item is stamped, even when data is null.
            PushOperationMsgHelper.dao.updateStatus(3, 1)

            it.data?.forEach { item ->
                item.msgType = 1
                item.showStatus = 1
                // A null msgId hashes to 0; abs keeps other ids non-negative.
                item.notifyId = abs(item.msgId.hashCode())

                // For example, "COF_12" gets 0 because case is ignored, while "op_12" or a null id
                // gets 1.
                item.networkStatus =
                    if (item.msgId?.startsWith("cof_", true) == true) 0 else 1

                item.msgId?.let { id ->
                    val message = PushDBManager.getMessageById(id)
                    // Stored messages are only cached again while they are still shown
                    if (message == null || message.showStatus == 1) {
                        CmsDataCache.cacheOperationMessage(item)
                    }
                }
            }
            it
        }.map {
            var configId = it.configId
            var dataList = it.data

            // When the response configId is null or empty, items keep their own configId.
            if (!configId.isNullOrEmpty() && dataList != null) {
                for (data in dataList) {
                    data.configId = configId
                }
            }

            dataList = dataList ?: emptyList()
            dataList
        } as Flow<T>
    }

}
