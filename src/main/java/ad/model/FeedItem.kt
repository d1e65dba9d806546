/*
 * Models each kind of feed row as a subtype of one sealed class, so a `when` over FeedItem can
 * cover every kind. Each subtype fixes its own viewType, from 2 through 7, and no two share a
 * value.
 */
package ad.model

import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import com.talriza.chat.ui.activity.home.bean.ImageUrl

sealed class FeedItem : FeedItemType {
    data class VideoItem(val videoItemBean: AfVideoInfo) : FeedItem() {
        /**
         * Only another name for videoItemBean. Being a body property, it takes no part in equals
         * or hashCode.
         */
        val videoItem: AfVideoInfo get() = videoItemBean

        override val viewType: Int get() = 2
    }

    /**
     * This wraps the same AfVideoInfo as VideoItem and differs only by viewType.
     */
    data class ImageListItem(val videoItemBean: AfVideoInfo) : FeedItem() {
        val videoItem: AfVideoInfo get() = videoItemBean

        override val viewType: Int get() = 3
    }

    data class ImageItem(val image: ImageUrl) : FeedItem() {
        override val viewType: Int get() = 4
    }

    data class NoNetItem(val isNonePage: Boolean) : FeedItem() {
        override val viewType: Int get() = 5
    }

    data class TornetraItem(val adDataInfo: AdDataInfo) : FeedItem() {
        override val viewType: Int get() = 6
    }

    data class StimulateItem(val stimulate: AfVideoInfo) : FeedItem() {
        override val viewType: Int get() = 7
    }

    companion object
}
