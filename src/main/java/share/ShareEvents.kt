/*
 * Builds statistics events through StatisticsManager and hands them to sendOrQueue: play duration
 * uses one event type, and every share report funnels through reportShare with another. Helper
 * entry points fill fixed values such as the "im" channel, and cache clears are only logged.
 */
package share

import com.talriza.chat.data.StatisticsManager
import logging.Logger2
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo

class ShareEvents {

    companion object ShareEventReporter {

        /**
         * Sends counter, duration and the item type as its decimal string; the second sendOrQueue
         * argument is false here but true for shares.
         */
        fun reportPlayDuration(counter: Long, playDuration: Long, itemType: Int) {
            StatisticsManager.getInstance().createEventForType(100302).also {
                it.counter = counter
                it.play_duration = playDuration
                it.item_type = itemType.toString()
            }.let { StatisticsManager.getInstance().sendOrQueue(it, false) }
        }

        /**
         * Each null optional argument leaves that event field untouched rather than writing null;
         * the flag becomes item_id "1" or "0", and the channel name goes into item_type.
         */
        fun reportShare(
            videoId: String?,
            shareChannel: String,
            itemIdFlag: Boolean,
            activityId: String?,
            alg: String?,
            recId: String?,
            scene: String?,
            curvid: String? = null
        ) {
            StatisticsManager.getInstance().createEventForType(100301).also {
                videoId?.let { id -> it.video_id = id }
                it.item_type = shareChannel
                it.item_id = if (itemIdFlag) "1" else "0"
                activityId?.let { id -> it.activity_id = id }
                alg?.let { id -> it.alg = id }
                recId?.let { id -> it.rec_id = id }
                scene?.let { id -> it.scene = id }
                curvid?.let { id -> it.curvid = id }
            }.let { StatisticsManager.getInstance().sendOrQueue(it, true) }
        }

        /**
         * Only two codes map to their own names; any other value, including an unknown one, yields
         * "facebook".
         */
        fun shareChannelName(shareType: Int): String {
            return when (shareType) {
                100005 -> "whatsapp"
                100072 -> "copy_link"
                else -> "facebook"
            }
        }

        /**
         * Same as reportShare with curvid left unset.
         */
        fun reportShareChannel(
            videoId: String?,
            shareChannel: String,
            itemIdFlag: Boolean,
            activityId: String?,
            alg: String?,
            recId: String?,
            scene: String?
        ) {
            reportShare(videoId, shareChannel, itemIdFlag, activityId, alg, recId, scene, null)
        }

        /**
         * A cache clean (settings: 0 = the clear button, 1 = one item): the sizes before and after go to the app log; no
         * statistics event is named for it.
         */
        fun reportCacheClear(before: Long, after: Long, type: Int) {
            Logger2.log("ShareEvents", "cacheClear type=$type before=$before after=$after")
        }

        fun reportDefaultShare() {
            reportShareChannel(null, "im", false, null, null, null, null)
        }

        /**
         * A null info sends the same event as reportDefaultShare: channel "im", item_id "0" and no
         * other fields.
         */
        fun reportVideoShare(info: AfVideoInfo?) {
            reportShareChannel(
                info?.vid,
                "im",
                false,
                null,
                info?.getRecommendAlgorithm(),
                info?.getRecommendId(),
                info?.scene
            )
        }
    }
}
