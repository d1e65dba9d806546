/*
 * Inflates VideoDefaultBinding against parent and returns it wrapped in HeaderViewHolder, a plain
 * subclass of VideoFeedAdapter.ViewHolder.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import app.ui2.VideoDefaultBinding
import video.feed2.VideoFeedAdapter

internal object HeaderViewHolderFactory {

    fun createViewHolder(parent: ViewGroup, viewType: Int): VideoFeedAdapter.ViewHolder {
        // The false flag means parent shapes the layout params but does not receive the view.
        val binding = VideoDefaultBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return HeaderViewHolder(binding)
    }

    class HeaderViewHolder(binding: VideoDefaultBinding) : VideoFeedAdapter.ViewHolder(binding) {
    }

}
