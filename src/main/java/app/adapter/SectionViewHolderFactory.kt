/*
 * Inflates StimulateAdBinding under parent and returns it as a SectionViewHolder, a
 * VideoFeedAdapter.ViewHolder with no extra behaviour.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import app.ui2.StimulateAdBinding
import video.feed2.VideoFeedAdapter

object SectionViewHolderFactory {

    fun createViewHolder(parent: ViewGroup, viewType: Int): VideoFeedAdapter.ViewHolder {
        // Parent supplies layout params only; with false the view is not attached to it.
        val binding = StimulateAdBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return SectionViewHolder(binding)
    }

    class SectionViewHolder(binding: StimulateAdBinding) : VideoFeedAdapter.ViewHolder(binding) {
    }

}
