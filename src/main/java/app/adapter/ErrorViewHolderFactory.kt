/*
 * Builds an ErrorViewHolder around a freshly inflated NetworkItemBinding, giving VideoFeedAdapter
 * a holder that keeps only the base behaviour.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import app.ui2.NetworkItemBinding
import video.feed2.VideoFeedAdapter

internal object ErrorViewHolderFactory {

    fun createViewHolder(parent: ViewGroup, viewType: Int): VideoFeedAdapter.ViewHolder {
        // False keeps the inflated root detached while still taking layout params from parent.
        val binding = NetworkItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ErrorViewHolder(binding)
    }

    class ErrorViewHolder(binding: NetworkItemBinding) : VideoFeedAdapter.ViewHolder(binding) {
    }

}
