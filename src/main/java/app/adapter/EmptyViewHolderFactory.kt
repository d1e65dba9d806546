/*
 * Inflates ImageItemBinding under parent and wraps it in EmptyViewHolder, a
 * VideoFeedAdapter.ViewHolder with no members beyond the base holder.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import app.ui2.ImageItemBinding
import video.feed2.VideoFeedAdapter

object EmptyViewHolderFactory {

    fun createViewHolder(parent: ViewGroup, viewType: Int): VideoFeedAdapter.ViewHolder {
        // With attachToRoot false, parent only shapes the layout params; the view is not added to
        // it.
        val binding = ImageItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return EmptyViewHolder(binding)
    }

    class EmptyViewHolder(binding: ImageItemBinding) : VideoFeedAdapter.ViewHolder(binding) {
    }

}
