/*
 * Displays each MediaInfo's filePath full-size in a list, loading it through GlideHelper's request
 * manager with ARGB_8888 decoding. Each load gets a new LoadListener. The listener's callbacks
 * return false, so Glide keeps its normal handling: it sets the loaded drawable into the target on
 * success, and on failure it applies whatever the request defines.
 */
package com.talriza.chat.camera.upload.adapter

import android.graphics.drawable.Drawable
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.talriza.chat.R
import com.talriza.chat.camera.recorder.common.media.MediaInfo
import com.talriza.chat.glide.GlideHelper

class SelectedPhotoAdapter constructor(private val selectedList: List<MediaInfo>) :
        RecyclerView.Adapter<PhotoViewHolder>() {
    private var parentView: ViewGroup? = null

    override fun onBindViewHolder(holder: PhotoViewHolder, i: Int) {
        val selectItem = selectedList[i]
        // Requests ARGB_8888 so the photo is decoded at full colour depth rather than in a smaller
        // pixel format.
        GlideHelper.getRequestManager(holder.imageView)
                .load(selectItem.filePath)
                .format(DecodeFormat.PREFER_ARGB_8888)
                .listener(LoadListener())
                .into(holder.imageView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoViewHolder {
        parentView = parent
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_photo_per_view, parent, false)
        return PhotoViewHolder(view)
    }

    override fun getItemCount(): Int {
        return selectedList.size
    }
    /**
     * Returning false from either callback tells Glide the event was not consumed, so the image
     * view is still updated as usual.
     */
    class LoadListener : RequestListener<Drawable> {
        override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>?,
                isFirstResource: Boolean
        ): Boolean {
            return false
        }

        override fun onResourceReady(
                resource: Drawable?,
                model: Any?,
                target: Target<Drawable>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
        ): Boolean {
            Log.e("yy", "resource:$resource")
            // The log line only records the ready drawable; false still lets Glide set it into the
            // target.
            return false
        }
    }
}
