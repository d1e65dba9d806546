/*
 * Matches any PreviewInfo item, inflates it from the preview-image layout and binds it through a
 * PreviewImageViewHolder that receives the optional click listener.
 */
package preview.image

import android.view.View
import app.provider.ItemEventListener
import app.res5.ResLayout
import com.talriza.chat.im.media.preview.PreviewInfo
import im.chat.items.ItemDelegate
import chat.viewholder.BaseItemViewHolder

class PreviewImageDelegate(
    private val clickListener: ItemEventListener<PreviewInfo>?
) : ItemDelegate<PreviewInfo>() {

    /**
     * With no argument, holders get no listener and report no clicks.
     */
    constructor() : this(null)

    override fun isForData(t: Any?): Boolean = t is PreviewInfo

    override fun getLayoutId(): Int = ResLayout.im_item_preview_image

    override fun createViewHolder(itemView: View): BaseItemViewHolder<PreviewInfo> =
        PreviewImageViewHolder(itemView, clickListener)
}
