/*
 * Adapts a Glide RequestListener<Drawable> to two optional callbacks, one for a successful load
 * and one for a failed one, and each does nothing by default.
 */
package com.talriza.chat.camera.mvcut.list

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class SimpleRequestListener(
    private val url: String,
    private val successBlock: () -> Unit = {},
    private val failedBlock: () -> Unit = {}
) : RequestListener<Drawable> {

    override fun onResourceReady(
        resource: Drawable?,
        model: Any?,
        target: Target<Drawable?>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        successBlock.invoke()
        // Returning false lets Glide set the resource on the target as it normally would.
        return false
    }

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable?>?,
        isFirstResource: Boolean
    ): Boolean {
        failedBlock.invoke()
        // Returning false lets Glide go on with its usual failure handling.
        return false
    }
}
