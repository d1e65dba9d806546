package video

import cache.PlayedVideoCache
import com.tn.module.syritro.bean.ValidVideoInfo

/**
 * The list a coin report sends: every finished task's played videos move from
 * PlayedVideoCache.taskPlayedVideos into WatchedVideoCache (type 2 for the surprise task's, else 1),
 * and a copy of the whole list is returned.
 */
object VideoListProvider {

    private const val SURPRISE_TASK = "FullSurprisePlayTask"

    fun getViewVideoList(): List<ValidVideoInfo> {
        val tasks = PlayedVideoCache.taskPlayedVideos
        synchronized(tasks) {
            for ((taskName, played) in tasks) {
                for ((vid, info) in played) {
                    WatchedVideoCache.getList().add(ValidVideoInfo().apply {
                        video_id = vid
                        view_duration = info.playedTime
                        type = if (taskName == SURPRISE_TASK) 2 else 1
                    })
                }
            }
            tasks.clear()
        }
        return ArrayList(WatchedVideoCache.getList())
    }
}
