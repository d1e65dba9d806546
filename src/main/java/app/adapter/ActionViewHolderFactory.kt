/*
 * Inflates VideoItemBinding under parent and wraps it in ActionViewHolder, a
 * VideoFeedAdapter.ViewHolder that adds no behaviour of its own.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import app.ui2.VideoItemBinding
import video.feed2.VideoFeedAdapter

internal object ActionViewHolderFactory {

    fun createViewHolder(parent: ViewGroup, viewType: Int): VideoFeedAdapter.ViewHolder {
        // Passing false lets parent supply layout params without attaching the view.
        val binding = VideoItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ActionViewHolder(binding)
    }

    class ActionViewHolder(binding: VideoItemBinding) : VideoFeedAdapter.ViewHolder(binding) {
    }

}
