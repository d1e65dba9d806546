/*
 * Binds a shared photo card message. The cover image, description, creator avatar and creator name
 * are read from the custom body's params through PhotoShareInfo. The cover is sized with sizeImage
 * and aligned left or right by message direction, and every child view is wired to the listener.
 * Rounded clipping is set once in init because it does not depend on the message. Avatar and send
 * status come from the shared helpers before the content is filled.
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
import chat.im.share.PhotoShareInfo
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.talriza.chat.im.model.message.IMMessage
import com.talriza.chat.im.model.message.body.IMCustomMessageBody
import com.talriza.chat.im.model.user.IMChatInfo
import com.talriza.chat.im.model.util.OutlineOffsetProvider

class VideoCardMessageViewHolder(
    itemView: View, itemClickListener: ItemEventListener<IMMessage>?, userInfo: IMChatInfo?
) : ChatMessageViewHolder(itemView, itemClickListener, userInfo) {

    private val coverImage: ImageView = itemView.findViewById(ResId.im_chat_image)
    private val videoDesc: TextView = itemView.findViewById(ResId.im_chat_video_desc)
    private val playIcon: ImageView = itemView.findViewById(ResId.im_chat_play)
    private val creatorAvatar: ImageView = itemView.findViewById(ResId.video_creator_avatar)
    private val creatorName: TextView = itemView.findViewById(ResId.video_creator_name)
    private val background: View = itemView.findViewById(ResId.im_bg)

    /**
     * The background and the cover both clip to an outline built from the image-radius dimension;
     * the cover's provider also receives the argument 3.
     */
    init {
        background.outlineProvider =
            OutlineOffsetProvider(coverImage.resources.getDimensionPixelOffset(DimenIds.im_chat_image_radius).toFloat())
        background.clipToOutline = true
        coverImage.outlineProvider = OutlineOffsetProvider(
            coverImage.resources.getDimensionPixelOffset(DimenIds.im_chat_image_radius).toFloat(),
            3
        )
        coverImage.clipToOutline = true
    }

    /**
     * Same wiring as the shared version, except that a long click passes the card background, not
     * the pressed view, as the first argument to onContentLongClick.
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

    override fun bindItem(message: IMMessage?, pos: Int) {
        super.bindItem(message, pos)
        message?.let { t->
            val body = t.body() ?: return
            val isReceived = t.direct() == IMMessage.Direct.RECEIVE
            bindHead(isReceived, t)
            updateStatus(isReceived, t)
            val params = coverImage.layoutParams as ConstraintLayout.LayoutParams
            // Only custom bodies with non-null params fill content; other bodies still get
            // alignment and click wiring below.
            if (body is IMCustomMessageBody) {
                body.params?.run {
                    PhotoShareInfo.readDesc(this).let {
                        videoDesc.text = it
                        // An empty description is hidden with GONE so it takes no space.
                        if (it.isEmpty()) videoDesc.visibility = View.GONE
                        else videoDesc.visibility = View.VISIBLE
                    }
                    // sizeImage only edits params. They reach the cover at the assignment after
                    // the alignment change, so size and constraints apply in one step.
                    sizeImage(PhotoShareInfo.readWidth(this), PhotoShareInfo.readHeight(this), params)
                    Glide.with(coverImage).load(
                        PhotoShareInfo.readCover(this)
                    ).placeholder(ColorRes.color_default_6)
                        .error(ColorRes.im_receiver_bg_color).into(coverImage)

                    Glide.with(creatorAvatar).load(PhotoShareInfo.readCreatorAvatar(this))
                        .placeholder(DrawableRes2.im_user_def_head).error(DrawableRes2.im_user_def_head)
                        .transform(CircleCrop()).into(creatorAvatar)

                    creatorName.text = PhotoShareInfo.readCreatorName(this)

                }
            }
            // Received cards start right after the avatar with a start margin; sent cards are
            // pinned to the parent's end with the same margin on the right.
            if (isReceived) {
                //adjust layout param
                params.startToEnd = ResId.im_chat_head
                params.endToEnd = ConstraintLayout.LayoutParams.UNSET
                params.leftMargin = coverImage.resources.getDimensionPixelOffset(DimenIds.im_chat_image_start_margin)
            } else {
                //adjust layout param
                params.startToEnd = ConstraintLayout.LayoutParams.UNSET
                params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                params.rightMargin = coverImage.resources.getDimensionPixelOffset(DimenIds.im_chat_image_start_margin)
            }
            coverImage.layoutParams = params
            // Every child, the background and the warning icon (when present) pass the cover as
            // contentView, so a press anywhere on the card reaches the listener with the same
            // content view.
            bindItemClicks(coverImage, coverImage, pos, t)
            bindItemClicks(videoDesc, coverImage, pos, t)
            bindItemClicks(creatorAvatar, coverImage, pos, t)
            bindItemClicks(creatorName, coverImage, pos, t)
            bindItemClicks(playIcon, coverImage, pos, t)
            bindItemClicks(background, coverImage, pos, t)
            warningIcon?.run {
                bindItemClicks(this, coverImage, pos, t)
            }
        }
    }
}
