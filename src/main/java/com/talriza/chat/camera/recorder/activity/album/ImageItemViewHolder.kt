/*
 * Binds one image cell in a picker grid by loading the file's thumbnail, forwarding taps on the
 * image and its edit icon to the listener, and setting a cover to match the item's selection
 * state. Rounded corners are set once per holder when it is built. bind runs again each time the
 * holder is reused, so it resets the click handlers and every visibility it controls.
 */
package com.talriza.chat.camera.recorder.activity.album

import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.talriza.chat.ui.activity.image.entry.ImageSelectInfo
import app.dialog3.RoundedOutlineProvider
import app.util2.AndroidUtils
import com.tn.incentives.setSafeClickListener
import java.io.File

class ImageItemViewHolder(
    itemView: View,
    private val listener: ImageItemListener?
) : RecyclerView.ViewHolder(itemView) {

    private val thumbnail: ImageView
    private val selectedIcon: ImageView
    private val editIcon: ImageView
    private val cover: View

    init {

        thumbnail = itemView.findViewById(R.id.aliyun_draft_thumbnail)
        selectedIcon = itemView.findViewById(R.id.iv_selected)
        editIcon = itemView.findViewById(R.id.iv_edit)
        cover = itemView.findViewById(R.id.cover)

        // Converts 4 dp to pixels for the screen density. The thumbnail and the cover share this
        // radius so their corners match, and clipToOutline makes each view actually clip to that
        // outline.
        val corner = AndroidUtils.dpToPxInt(itemView.context, 4).toFloat()
        thumbnail.outlineProvider = RoundedOutlineProvider(corner)
        thumbnail.clipToOutline = true

        cover.outlineProvider = RoundedOutlineProvider(corner)
        cover.clipToOutline = true
    }

    fun bind(info: ImageSelectInfo, index: Int) {
        // A null path is replaced before it reaches File, whose constructor throws on null.
        val file = File(info.mediaInfo.filePath ?: "")
        Glide.with(thumbnail)
            .load(Uri.fromFile(file))
            .placeholder(0)
            .into(thumbnail)

        // Click handlers are rebound on every bind so that the captured index and item belong to
        // the current position after the holder is recycled.
        thumbnail.setSafeClickListener {
            listener?.onItemClick(index, info)
        }

        editIcon.setSafeClickListener {
            listener?.onItemEditClick(index, info)
        }

        // A selected item shows the check, the edit icon and a dark cover. An unselected one hides
        // both icons.
        if (info.haveselected) {
            cover.setBackgroundColor(Color.parseColor("#7D000000"))
            selectedIcon.visibility = View.VISIBLE
            cover.visibility = View.VISIBLE
            editIcon.visibility = View.VISIBLE
        } else {
            selectedIcon.visibility = View.GONE
            editIcon.visibility = View.GONE
            // When there is no listener, every unselected item counts as selectable and stays
            // uncovered. A lighter cover marks items that the listener refuses.
            if (listener != null && !listener.isSelectable(index, info)) {
                cover.setBackgroundColor(Color.parseColor("#b3ffffff"))
                cover.visibility = View.VISIBLE
            } else {
                cover.visibility = View.GONE
            }
        }
    }
}
