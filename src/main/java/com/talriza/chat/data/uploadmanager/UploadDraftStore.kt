/*
 * Declares the operations every upload draft store offers and adds helper functions that work on
 * any store. Each helper reads the values of store.getAll() and looks only at the entries, so it
 * works on every implementation alike. Null entries never count as a match and are skipped by the
 * recovery pass as well.
 */
package com.talriza.chat.data.uploadmanager

import android.content.Context
import android.text.TextUtils
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo

interface UploadDraftStore {
    fun init(context: Context)
    fun flush()
    fun save(info: AfUploadVideoInfo?)
    fun put(path: String?, info: AfUploadVideoInfo?)
    fun updateStatus(status: Int, videoInfo: AfUploadVideoInfo)
    fun add(info: AfUploadVideoInfo?)
    fun remove(path: String?)
    fun removeByPath(path: String?)
    fun getList(): List<AfUploadVideoInfo>
    fun addAll(list: List<AfUploadVideoInfo>?)
    fun updateInfo(key: String?, value: String?, info: AfUploadVideoInfo?)
    fun upload(context: Context?, info: AfUploadVideoInfo?, append: Boolean)
    fun findByUri(uri: String?): AfUploadVideoInfo?
    fun resumeNext(): AfUploadVideoInfo?
    fun setPaused(paused: Boolean)
    fun discard(info: AfUploadVideoInfo?)
    fun getAll(): Map<String, AfUploadVideoInfo?>
    fun hasPending(): Boolean
    fun getLatest(): AfUploadVideoInfo?
    fun clear()
    fun markStarted()
    fun hasUnfinished(): Boolean
    fun getVideoInfo(videoId: String?): AfVideoInfo?
    fun reset()

    object UploadDraftHelper {

        // Only entries whose isUploadDone() is false qualify; the strict comparison keeps the
        // first entry seen on equal timestamps, and since ts starts at -1 an entry with ts -1 or
        // lower is never picked.
        fun findLatestUnfinished(store: UploadDraftStore): AfUploadVideoInfo? {
            var target: AfUploadVideoInfo? = null
            var ts = -1L
            store.getAll().values.forEach {
                // For a null entry the safe call yields null, which is not equal to false, so null
                // entries are skipped.
                val notDone = it?.isUploadDone() == false
                if (notDone && it!!.ts > ts) {
                    ts = it.ts
                    target = it
                }
            }
            return target
        }

        fun findByFile(store: UploadDraftStore, videoFile: String?): AfUploadVideoInfo? {
            // The early return stops a null or empty query from matching entries whose videoFile
            // is also null.
            if (TextUtils.isEmpty(videoFile)) return null
            store.getAll().values.forEach {
                if (it?.videoFile == videoFile) return it
            }
            return null
        }

        fun hasUnfinished(store: UploadDraftStore): Boolean {
            store.getAll().values.forEach {
                val b = it?.isUploadDone() == false
                if (b) return true
            }
            return false
        }

        fun hasUnderHandling(store: UploadDraftStore): Boolean {
            store.getAll().values.forEach {
                if (it?.isUnderHandling() == true) return true
            }
            return false
        }

        // Only entries with a non-empty videoFile are touched. Among those, an entry under
        // handling is first set failed, then any entry that is not a draft is set as one.
        fun recoverDrafts(store: UploadDraftStore) {
            store.getAll().values.forEach {
                if (!TextUtils.isEmpty(it?.videoFile)) {
                    if (it?.isUnderHandling() == true) {
                        it.setFailed()
                    }
                    if (it?.isDraft() == false) {
                        it.setAsDraft()
                    }
                }
            }
        }
    }
}
