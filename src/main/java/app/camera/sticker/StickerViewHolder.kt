/*
 * Binds one sticker row: a checkbox that mirrors the item's holderFlagChecked, a cover image
 * loaded through Glide, and a formatted size label. Tapping anywhere on the container toggles the
 * checkbox, and each toggle is reported to the listener with the item bound at that moment. Once a
 * cover image arrives, the item's logIconLoadSuccess is set, whichever loader was used.
 */
package app.camera.sticker

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.talriza.chat.R
import com.talriza.chat.camera.edit.bean.RearSticker
import com.talriza.chat.glide.GlideHelper
import com.talriza.chat.me.setting.settings.cache.VsSpaceManager
import com.talriza.chat.net.glide.GlideUtil
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation

internal class StickerViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView) {

    private var icon: ImageView? = itemView.findViewById(R.id.icon)
    private var checkBox: AppCompatCheckBox? = itemView.findViewById(R.id.checkbox)
    private var sizeText: TextView? = itemView.findViewById(R.id.tv_size)
    private var container: View? = itemView.findViewById(R.id.container)

    fun bind(sticker: RearSticker?, listener: OnItemCheckedListener?) {
        // reset listener
        checkBox?.setOnCheckedChangeListener { _, isChecked ->
            listener?.onItemCheckedChanged(isChecked, sticker)
        }
        container?.setOnClickListener { checkBox?.let { it.isChecked = !it.isChecked } }
        // A null sticker or a null flag both show as unchecked.
        if (sticker?.holderFlagChecked == true) {
            checkBox?.isChecked = true
        } else {
            checkBox?.isChecked = false
        }

        icon?.let {
            loadCover(it, sticker)
        }
        // When holderFlagSize is null, the size text is cleared.
        sizeText?.text = ""
        // The flag is converted to Long before formatting, so a non-null value replaces the blank
        // text set just above.
        sticker?.holderFlagSize?.toLong()?.let {
            sizeText?.text = VsSpaceManager.getInstance().formatSize(it)
        }

    }

    private fun loadCover(cover: ImageView, item: RearSticker?) {
        // With no item, nothing is loaded and no success flag is touched.
        item ?: return
        val coverUrl = item.coverUrl
        // A URL ending in .webp goes through GlideHelper with a WebpDrawable transform, so
        // WebpDrawable results are center-cropped as well. Any other URL, including null, goes to
        // GlideUtil.load.
        if (coverUrl != null && coverUrl.endsWith(".webp")) {
            GlideHelper.with(cover)
                .load(coverUrl)
                .placeholder(R.drawable.bg_sf_soild_888)
                .optionalTransform(WebpDrawable::class.java, WebpDrawableTransformation(CenterCrop()))
                .addListener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Returning false lets Glide carry on with its normal failure handling.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any,
                        target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean
                    ): Boolean {
                        // The flag is set on the item object itself, so it stays set when the same
                        // sticker is bound again. Returning false still lets Glide put the image
                        // into the view.
                        item.logIconLoadSuccess = true
                        return false
                    }
                })
                .into(cover)
        } else {
            GlideUtil.load(cover, coverUrl, R.drawable.bg_sf_soild_888, false, object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any,
                    target: Target<Drawable>,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    // This sets the same success flag as the WebP path.
                    item.logIconLoadSuccess = true
                    return false
                }
            })
        }
    }

}
