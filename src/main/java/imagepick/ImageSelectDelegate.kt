/*
 * Plugs image-select cells into the item delegate list. It claims any ImageSelectInfo, supplies
 * the cell layout, and builds ImageSelectViewHolders that share the possibly null view model,
 * which receives each cell's taps.
 */
package imagepick

import android.view.View
import chat.viewholder.BaseItemViewHolder
import com.talriza.chat.R
import com.talriza.chat.ui.activity.image.entry.ImageSelectInfo
import imageselect.ImageSelectViewModel
import im.chat.items.ItemDelegate

class ImageSelectDelegate (private val viewModel: ImageSelectViewModel?) : ItemDelegate<ImageSelectInfo>() {

    override fun isForData(data: Any?): Boolean {
       return data is ImageSelectInfo
    }

    override fun getLayoutId(): Int = R.layout.imageselect_item_image

    override fun createViewHolder(itemView: View): BaseItemViewHolder<ImageSelectInfo> {
        return ImageSelectViewHolder(itemView, viewModel)
    }
}
