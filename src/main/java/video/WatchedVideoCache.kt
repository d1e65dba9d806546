package video

import com.tn.module.syritro.bean.ValidVideoInfo
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The videos validly viewed since the last coin report (filled by VideoListProvider, cleared by the
 * tasks once they have taken a copy).
 */
object WatchedVideoCache {
    private val list = CopyOnWriteArrayList<ValidVideoInfo>()

    fun getList(): MutableList<ValidVideoInfo> = list
}
