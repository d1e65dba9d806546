/*
 * Acts as a single upload draft store by holding one photo store and one video store behind the
 * same interface. Calls that carry an info are routed by its runtime type through getHandlerFor,
 * while the other calls go to both stores in list order, photo first. Lookups that return one
 * value stop at the first store that yields one, so the photo store wins ties. init must run
 * first: before it the list is empty and both handlers are null, so every call does nothing or
 * returns empty results.
 */
package com.talriza.chat.data.uploadmanager

import android.content.Context
import com.talriza.chat.VshowApplication
import com.talriza.chat.base.log.LogUtils
import com.talriza.chat.data.FileTransportIntentService
import com.talriza.chat.data.PublishManager
import com.talriza.chat.eventbusmodel.EventBeanUploadVideo
import com.talriza.chat.ui.activity.home.bean.AfUploadInfo
import com.talriza.chat.ui.activity.home.bean.AfUploadPhotoInfo
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import de.greenrobot.event.EventBus
import java.util.concurrent.CopyOnWriteArrayList

object UploadDraftManager : UploadDraftStore {
    private var videoDraft: UploadDraftStore? = null
    private var photoDraft: UploadDraftStore? = null
    /**
     * Iteration order here decides which store answers first in findByUri, resumeNext, hasPending,
     * hasUnfinished and getVideoInfo.
     */
    private val services = CopyOnWriteArrayList<UploadDraftStore>()

    override fun init(context: Context) {
        videoDraft = UploadVideoDraftService()
        photoDraft = UploadPhotoDraftService()
        // Photo is added before video on purpose of ordering; the merged results in getList and
        // getAll depend on this order too.
        services.add(photoDraft!!)
        services.add(videoDraft!!)
        services.forEach {
            it.init(context)
        }
    }

    override fun flush() {
        services.forEach {
            it.flush()
        }
    }

    override fun save(info: AfUploadVideoInfo?) {
        // A null info, or an info of neither type, finds no handler and the save is silently
        // skipped.
        getHandlerFor(info)?.save(info)
    }

    override fun put(path: String?, info: AfUploadVideoInfo?) {
        getHandlerFor(info)?.put(path, info)
        // Posted even when no handler matched, for example when info is null.
        EventBus.getDefault()
            .post(EventBeanUploadVideo(info, 3))
    }

    /**
     * Not routed by type: every store receives the same status change.
     */
    override fun updateStatus(status: Int, videoInfo: AfUploadVideoInfo) {
        services.forEach {
            it.updateStatus(status, videoInfo)
        }
    }

    override fun add(info: AfUploadVideoInfo?) {
        services.forEach {
            it.add(info)
        }
    }

    override fun remove(path: String?) {
        services.forEach {
            it.remove(path)
        }
    }

    override fun removeByPath(path: String?) {
        services.forEach {
            it.removeByPath(path)
        }
    }

    /**
     * Photo entries come before video entries; a store returning null or an empty list adds
     * nothing.
     */
    override fun getList(): List<AfUploadVideoInfo> {
        val list = mutableListOf<AfUploadVideoInfo>()
        services.forEach {
            val l = it.getList()
            if (!l.isNullOrEmpty()) {
                list.addAll(l)
            }
        }
        return list
    }

    override fun addAll(list: List<AfUploadVideoInfo>?) {
        // The whole list goes to one store chosen by its first element, so a mixed list is not
        // split: [photo, video] all lands in the photo store.
        if (list.isNullOrEmpty()) return
        // Photo infos are also video infos, so the photo check comes first
        if (list[0] is AfUploadPhotoInfo) {
            photoDraft?.addAll(list)
        } else if (list[0] is AfUploadVideoInfo) {
            videoDraft?.addAll(list)
        }
    }

    override fun updateInfo(key: String?, value: String?, info: AfUploadVideoInfo?) {
        // If any of the three arguments is null, nothing is updated.
        if (key != null && value != null && info != null) {
            getHandlerFor(info)?.updateInfo(key, value, info)
        }
    }

    override fun upload(context: Context?, info: AfUploadVideoInfo?, append: Boolean) {
        getHandlerFor(info)?.upload(context, info, append)
    }

    override fun findByUri(uri: String?): AfUploadVideoInfo? {
        services.forEach {
            val info = it.findByUri(uri)
            if (info != null) {
                return info
            }
        }
        return null
    }

    /**
     * Synchronized on the manager, so concurrent callers run one at a time and each takes and
     * starts its own next item.
     */
    @Synchronized
    override fun resumeNext(): AfUploadVideoInfo? {
        // At most one item is started per call, taken from the first store that offers one.
        services.forEach {
            val next = it.resumeNext()
            if (next != null) {
                next.setResumed()
                next.setUploadTimestamp()
                try {
                    FileTransportIntentService.startUpload(
                        VshowApplication.getInstance(),
                        next
                    )
                    // Runs only after the service start did not throw, and markStarted is called
                    // only on the store that yielded the item.
                    PublishManager.getInstance().markUploadStarted(next)
                    it.markStarted()
                } catch (e: Exception) {
                    // The item is still returned below even though its start failed, so a non-null
                    // result does not mean the upload is running.
                    next.setFailed()
                    PublishManager.getInstance().dispatchFinishError(
                        57568,
                        "startServiceError:${e.message}",
                        next
                    )
                    LogUtils.reportThrowable(e)
                }
                return next
            }
        }
        return null
    }

    override fun setPaused(paused: Boolean) {
        services.forEach {
            it.setPaused(paused)
        }
    }

    override fun discard(info: AfUploadVideoInfo?) {
        services.forEach {
            it.discard(info)
        }
    }

    override fun getAll(): Map<String, AfUploadVideoInfo?> {
        val map = HashMap<String, AfUploadVideoInfo?>()
        services.forEach {
            // On a key present in both stores, the video store's value overwrites the photo
            // store's because it is merged later.
            map.putAll(it.getAll())
        }
        return map
    }

    override fun hasPending(): Boolean {
        services.forEach {
            val b = it.hasPending()
            if (b) return b
        }
        return false
    }

    override fun getLatest(): AfUploadVideoInfo? {
        var latest: AfUploadVideoInfo? = null
        services.forEach {
            val n = it.getLatest()
            // A newer timestamp replaces the current pick, and equal timestamps keep the photo
            // entry: photo ts 100 and video ts 200 yield the video entry. A null current pick is
            // replaced even by a null.
            if (latest == null || (n != null && latest!!.ts < n.ts)) {
                latest = n
            }
        }
        return latest
    }

    override fun clear() {
        services.forEach {
            it.clear()
        }
    }

    override fun markStarted() {
        services.forEach {
            it.markStarted()
        }
    }

    override fun hasUnfinished(): Boolean {
        services.forEach {
            val unfinished = it.hasUnfinished()
            if (unfinished) return unfinished
        }
        return false
    }

    override fun getVideoInfo(videoId: String?): AfVideoInfo? {
        services.forEach {
            val vi = it.getVideoInfo(videoId)
            if (vi != null) return vi
        }
        return null
    }

    override fun reset() {
        services.forEach {
            it.reset()
        }
    }

    fun getHandlerFor(info: AfUploadInfo?): UploadDraftStore? {
        // The photo test must come first, as in addAll; any other AfUploadInfo subtype or null
        // maps to no handler.
        if (info is AfUploadPhotoInfo) return photoDraft
        if (info is AfUploadVideoInfo) return videoDraft
        return null
    }

    fun getHandlerByType(type: String): UploadDraftStore? {
        // Exact, case-sensitive match; any other string returns null.
        if (type == "TYPE_PHOTO") return photoDraft
        if (type == "TYPE_VIDEO") return videoDraft
        return null
    }

}
