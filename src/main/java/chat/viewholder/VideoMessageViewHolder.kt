/*
 * Binds a shared video message. The description, cover, creator avatar and creator name come from
 * the custom body's params via VideoShareInfo. The bindItem image view is sized with sizeImage and
 * placed by message direction, and all child views are wired through bindItemClicks. Rounded
 * clipping is configured once in init. Avatar and send-status indicators are set by the shared
 * helpers before the content.
 */
package chat.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.provider.ItemEventListener
import app.res5.ColorRes
import app.res5.DimenIds
import app.res5.DrawableRes2
import app.res5.ResId
import chat.im.share.VideoShareInfo
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.talriza.chat.im.model.message.IMMessage
import com.talriza.chat.im.model.message.body.IMCustomMessageBody
import com.talriza.chat.im.model.user.IMChatInfo
import com.talriza.chat.im.model.util.OutlineOffsetProvider

class VideoMessageViewHolder(
    itemView: View, itemClickListener: ItemEventListener<IMMessage>?, userInfo: IMChatInfo?
) : ChatMessageViewHolder(itemView, itemClickListener, userInfo) {

    private val bindItem: ImageView = itemView.findViewById(ResId.im_chat_image)
    private val videoDesc: TextView = itemView.findViewById(ResId.im_chat_video_desc)
    private val playIcon: ImageView = itemView.findViewById(ResId.im_chat_play)
    private val creatorAvatar: ImageView = itemView.findViewById(ResId.video_creator_avatar)
    private val creatorName: TextView = itemView.findViewById(ResId.video_creator_name)
    private val background: View = itemView.findViewById(ResId.im_bg)

    /**
     * The background and the bindItem image view clip to rounded outlines from the image-radius
     * dimension; the image's provider also takes the argument 3.
     */
    init {
        background.outlineProvider =
            OutlineOffsetProvider(bindItem.resources.getDimensionPixelOffset(DimenIds.im_chat_image_radius).toFloat())
        background.clipToOutline = true
        bindItem.outlineProvider = OutlineOffsetProvider(
            bindItem.resources.getDimensionPixelOffset(DimenIds.im_chat_image_radius).toFloat(),
            3
        )
        bindItem.clipToOutline = true
    }

    /**
     * Differs from the shared wiring only in the long click, which hands the background view
     * instead of the pressed view to onContentLongClick.
     */
    override fun bindItemClicks(targetView: View, contentView: View, pos: Int, message: IMMessage?) {
        targetView.isClickable = false
        targetView.isLongClickable = false
        itemClickListener?.let {
            if (it.onItemChildClick(targetView, pos, message)) {
                targetView.setOnClickListener { v -> it.onItemClick(v, pos, message) }
            }
            if (it.onItemLongClick(targetView, pos, message)) {
                targetView.setOnLongClickListener { v ->
                    return@setOnLongClickListener it.onContentLongClick(
                        background, contentView, itemView, pos, message
                    )
                }
            }
        }
    }

    override fun bindItem(t: IMMessage?, pos: Int) {
        super.bindItem(t, pos)
        t?.let { message ->
            val body = message.body() ?: return
            val isReceived = message.direct() == IMMessage.Direct.RECEIVE
            bindHead(isReceived, message)
            updateStatus(isReceived, message)
            val params = bindItem.layoutParams as ConstraintLayout.LayoutParams
            // Content is filled only for a custom body whose params are non-null; any other body
            // still gets placement and click wiring.
            if (body is IMCustomMessageBody) {
                body.params?.run {
                    VideoShareInfo.readDesc(this).let {
                        videoDesc.text = it
                        // An empty description uses GONE, not INVISIBLE, so the row does not
                        // reserve its space.
                        if (it.isEmpty()) videoDesc.visibility = View.GONE
                        else videoDesc.visibility = View.VISIBLE
                    }
                    // The size is written into params now but reaches the view only at the
                    // assignment after the direction constraints, so both take effect together.
                    sizeImage(VideoShareInfo.readWidth(this), VideoShareInfo.readHeight(this), params)
                    // The cover load shows one color while pending and another on error. The
                    // creator avatar is circle-cropped, with the default head as both placeholder
                    // and error image.
                    Glide.with(bindItem).load(VideoShareInfo.readCover(this)).placeholder(ColorRes.color_default_6)
                        .error(ColorRes.im_receiver_bg_color).into(bindItem)

                    Glide.with(creatorAvatar).load(VideoShareInfo.readCreatorAvatar(this))
                        .placeholder(DrawableRes2.im_user_def_head).error(DrawableRes2.im_user_def_head)
                        .transform(CircleCrop()).into(creatorAvatar)

                    creatorName.text = VideoShareInfo.readCreatorName(this)

                }
            }
            // Received: start constrained to the avatar's end with a left margin. Sent: end
            // constrained to the parent with a right margin.
            if (isReceived) {
                //adjust layout param
                params.startToEnd = ResId.im_chat_head
                params.endToEnd = ConstraintLayout.LayoutParams.UNSET
                params.leftMargin = bindItem.resources.getDimensionPixelOffset(DimenIds.im_chat_image_start_margin)
            } else {
                //adjust layout param
                params.startToEnd = ConstraintLayout.LayoutParams.UNSET
                params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                params.rightMargin = bindItem.resources.getDimensionPixelOffset(DimenIds.im_chat_image_start_margin)
            }
            bindItem.layoutParams = params
            // All children, the background and any warning icon use the bindItem image view as
            // contentView, so the listener sees the same content whichever part is pressed.
            bindItemClicks(bindItem, bindItem, pos, message)
            bindItemClicks(videoDesc, bindItem, pos, message)
            bindItemClicks(creatorAvatar, bindItem, pos, message)
            bindItemClicks(creatorName, bindItem, pos, message)
            bindItemClicks(playIcon, bindItem, pos, message)
            bindItemClicks(background, bindItem, pos, message)
            warningIcon?.run {
                bindItemClicks(this, bindItem, pos, message)
            }
        }
    }
}
