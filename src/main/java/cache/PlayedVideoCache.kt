package cache

import com.tn.module.syritro.bean.PlayedVideoInfo
import java.util.Collections

/**
 * What the coin tasks have seen played: the played time per video id / ad id across the tasks
 * (totalPlayedVideos), and each finished task's own map by the task's class simple name
 * (taskPlayedVideos), until VideoListProvider reports them.
 */
object PlayedVideoCache {
    val totalPlayedVideos: MutableMap<String?, PlayedVideoInfo> = Collections.synchronizedMap(HashMap())

    val taskPlayedVideos: MutableMap<String, MutableMap<String, PlayedVideoInfo>> = Collections.synchronizedMap(HashMap())
}
