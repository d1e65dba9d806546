/*
 * Wraps a newly inflated ImageListBinding in ProgressViewHolder, which extends
 * VideoFeedAdapter.ViewHolder without adding any members.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import app.ui2.ImageListBinding
import video.feed2.VideoFeedAdapter

internal object ProgressViewHolderFactory {

    fun createViewHolder(parent: ViewGroup, viewType: Int): VideoFeedAdapter.ViewHolder {
        // Inflating with parent but attachToRoot false yields correct layout params and a detached
        // view.
        val binding = ImageListBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ProgressViewHolder(binding)
    }

    class ProgressViewHolder(binding: ImageListBinding) : VideoFeedAdapter.ViewHolder(binding) {
    }

}
