/*
 * Binds one ImageSelectInfo to a grid cell: it loads a thumbnail from a local file, shows the
 * duration for videos, and shades the cell by selection state. A thumbnail tap asks the view model
 * to select the item, and a tap on the selection background asks it for a preview unless the cell
 * is disabled. The clickable flag is reset on every bind and cleared when the view model says the
 * item cannot be selected. A null item, or one without media info, hides the whole cell.
 */
package imagepick

import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.dialog3.RoundedOutlineProvider
import chat.viewholder.BaseItemViewHolder
import com.bumptech.glide.Glide
import com.talriza.chat.R
import com.talriza.chat.ui.activity.image.entry.ImageSelectInfo
import app.util2.AndroidUtils
import imageselect.ImageSelectViewModel
import java.io.File

class ImageSelectViewHolder (itemView: View, private val viewModel: ImageSelectViewModel?) : BaseItemViewHolder<ImageSelectInfo>(itemView, null) {

    private var thumbnail: ImageView? = itemView.findViewById(R.id.thumbnail)
    private var duration: TextView? = itemView.findViewById(R.id.duration)
    private var coverView: View? = itemView.findViewById(2131361968)
    private var selectBg: ImageView? = itemView.findViewById(R.id.id_select_bg)
    private var selectedbg: ImageView? = itemView.findViewById(R.id.imageselect_cornor_flag)
    private var maskView: View? = itemView.findViewById(R.id.mask_view)

    /**
     * Gates the preview tap; false only while the bound item is unselectable.
     */
    private var clickable = true

    init {
        // A 4 dp rounded clip is applied to both the thumbnail and the mask, so the overlay's
        // corners match the image.
        val radius = AndroidUtils.dpToPxInt(itemView.context, 4)
        thumbnail?.outlineProvider = RoundedOutlineProvider(radius.toFloat())
        thumbnail?.clipToOutline = true
        maskView?.outlineProvider = RoundedOutlineProvider(radius.toFloat())
        maskView?.clipToOutline = true
        // Lets code holding only the item view get back to this holder.
        itemView.tag = this
    }




    /**
     * A null view model makes the tap do nothing.
     */
    private fun onThumbnailClick(info: ImageSelectInfo) {
        viewModel?.selectItem(info)
    }

    private fun onSelectClick(info: ImageSelectInfo) {
        if (!clickable) return
        viewModel?.showPreview(info)
    }


    /**
     * Holders are reused, so every visibility, listener and mask state is set on each bind rather
     * than assumed.
     */
    override fun bindItem(item: ImageSelectInfo?, index: Int) {
        item?.let { imageInfo ->
            imageInfo.mediaInfo?.let {
                itemView.visibility = View.VISIBLE
                thumbnail?.visibility = View.VISIBLE
                // The type is found by a substring check on the MIME type. An image wins; a type
                // that is neither image nor video gets no duration.
                val isImage = item.mediaInfo.mimeType.contains("image")
                val isVideo = !isImage && item.mediaInfo.mimeType.contains("video")
               if(isVideo){
                   item.mediaInfo.duration.let{
                       // A zero duration hides the label but keeps its space, since INVISIBLE is
                       // used.
                       if(it == 0)
                           duration?.visibility = View.INVISIBLE
                       else {
                           duration?.visibility = View.VISIBLE
                           AndroidUtils.setDurationText(duration,it)
                       }

                   }

               }
               else{
                   duration?.visibility = View.INVISIBLE
               }
                // Clears a listener left from an earlier item; it is attached again only when a
                // file path is present.
                thumbnail?.setOnClickListener(null)
                (imageInfo.mediaInfo.filePath ?: "")
                    .takeIf { path -> path.isNotEmpty() }
                    ?.let { path ->
                        val uri = File(path)
                        // The thumbnail is loaded from the local file with no placeholder image.
                        Glide.with(thumbnail!!)
                            .load(Uri.fromFile(uri))
                            .placeholder(0)
                            .into(thumbnail!!)
                        thumbnail?.setOnClickListener {
                            onThumbnailClick(item)
                        }
                    }
                    ?: run {
                        // With a null or empty path, no image is loaded and no tap listener is
                        // set.
                        thumbnail?.background = null
                    }

                selectBg?.setOnClickListener {
                    onSelectClick(item)
                }

                // Reset first, so a disabled state from a previous item does not carry over.
                clickable = true
                // A selected item gets a dark mask. Its order badge is shown only when
                // getOrderBadgeRes returns a drawable.
                if (imageInfo.haveselected) {
                    maskView?.setBackgroundColor(Color.parseColor("#7D000000"))
                    maskView?.visibility = View.VISIBLE
                    selectedbg?.visibility=View.GONE

                    getOrderBadgeRes(item.orderPosition)?.let {
                        selectedbg?.visibility=View.VISIBLE
                        selectedbg?.setBackgroundResource(it)
                    }

                } else if (viewModel?.canSelect(item) == false) {
                    // Only an explicit false disables the cell; with a null view model the
                    // comparison fails and the plain branch runs.
                    clickable = false
                    maskView?.setBackgroundColor(Color.parseColor("#b3ffffff"))
                    maskView?.visibility = View.VISIBLE

                } else {
                    maskView?.visibility = View.GONE
                }
                // Clears any badge left from an earlier selected item.
                if(!imageInfo.haveselected){
                    selectedbg?.visibility=View.GONE
                    selectedbg?.background = null
                }

                // A video longer than 1800000 ms (30 minutes) gets the dark mask and no badge in
                // any state, overriding the light mask. The clickable flag is left as set above.
                if (imageInfo.mediaInfo.duration >1800000&&isVideo) {
                    maskView?.setBackgroundColor(Color.parseColor("#7D000000"))
                    maskView?.visibility = View.VISIBLE
                    selectedbg?.visibility=View.GONE
                }

            } ?: run {
                // An item without media info is hidden entirely, and the rest of the bind is
                // skipped.
                thumbnail?.visibility = View.GONE
                maskView?.visibility = View.GONE
                itemView.visibility = View.GONE
                return
            }


        } ?: run {
            thumbnail?.visibility = View.GONE
            maskView?.visibility = View.GONE
            itemView.visibility = View.GONE
            return
        }
    }

    /**
     * Maps order positions 0 to 8 to badge drawables. Any other value, such as 9 or -1, returns
     * null, so a selected item with it shows no badge.
     */
    private fun getOrderBadgeRes(orderPosition: Int): Int? {
        return when (orderPosition) {
            0 -> R.drawable.imageselect_select_order0
            1 -> R.drawable.imageselect_select_order1
            2 -> R.drawable.imageselect_select_order2
            3 -> R.drawable.imageselect_select_order3
            4 -> R.drawable.imageselect_select_order4
            5 -> R.drawable.imageselect_select_order5
            6 -> R.drawable.imageselect_select_order6
            7 -> R.drawable.imageselect_select_order7
            8 -> R.drawable.imageselect_select_order8
            else -> null
        }

    }

    


}
