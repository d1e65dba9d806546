/*
 * Produces a FooterViewHolder by inflating AdContentBinding under parent; the holder adds nothing
 * to VideoFeedAdapter.ViewHolder.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import app.ui2.AdContentBinding
import video.feed2.VideoFeedAdapter

internal object FooterViewHolderFactory {

    fun createViewHolder(parent: ViewGroup, viewType: Int): VideoFeedAdapter.ViewHolder {
        // Parent is passed for layout params only; attachToRoot false leaves the view unattached.
        val binding = AdContentBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return FooterViewHolder(binding)
    }

    class FooterViewHolder(binding: AdContentBinding) : VideoFeedAdapter.ViewHolder(binding) {
    }

}
