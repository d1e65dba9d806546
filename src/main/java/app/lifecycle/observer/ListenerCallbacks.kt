/*
 * Declares two callbacks for a feed view holder that may be null; one of them also receives a
 * FeedItem.
 */
package app.lifecycle.observer

import ad.model.FeedItem
import video.feed2.VideoFeedAdapter

interface ListenerCallbacks {
    fun notifyListenerWithData(holder: VideoFeedAdapter.ViewHolder?, item: FeedItem)
    fun notifyListener(holder: VideoFeedAdapter.ViewHolder?)
}
