/*
 * Shared binding for chat message rows, called by subclasses from their bindItem. bindHead places
 * and loads the sender avatar, updateStatus toggles the failure icon and the progress spinner,
 * sizeImage fits media into a dp box, and bindItemClicks wires one child view to the listener.
 * Views are looked up once per holder. The warning icon and spinner are nullable, so layouts
 * without them still bind. For the avatar, the chat info given to the constructor takes precedence
 * over info derived from each message.
 */
package chat.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import app.provider.ItemEventListener
import app.res5.DimenIds
import app.res5.DrawableRes2
import app.res5.ImChatManager
import app.res5.ResId
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.talriza.chat.im.model.message.IMMessage
import com.talriza.chat.im.model.user.IMChatInfo
import com.talriza.chat.im.model.util.ChatUtils
import com.talriza.chat.im.model.util.MessageConverter

/**
 * 将消息通用的部分抽取出来，比如头像
 */
open class ChatMessageViewHolder(
    itemView: View, itemClickListener: ItemEventListener<IMMessage>?, protected val userInfo: IMChatInfo?
) : BaseItemViewHolder<IMMessage>(itemView, itemClickListener) {

    companion object {
        /**
         * These sizes are in dp and are turned into pixels in sizeImage. This minimum applies to
         * whichever side comes out short, width or height.
         */
        private const val DEF_IMG_AREA_MIN_WIDTH = 56

        private const val DEF_IMG_AREA_MAX_WIDTH = 240

        private const val DEF_IMG_AREA_MAX_HEIGHT = 320
    }

    protected val headAvatar: ImageView = itemView.findViewById(ResId.im_chat_head)
    protected val warningIcon: ImageView? = itemView.findViewById(ResId.im_chat_warning)
    private val progressBar: ProgressBar? = itemView.findViewById(ResId.im_chat_progress)

    /**
     * Both flags are reset first so a recycled view starts inert. At bind time, the listener's
     * onItemChildClick and onItemLongClick decide whether each handler is attached. The result of
     * onContentLongClick becomes the long click's consumed flag.
     */
    protected open fun bindItemClicks(targetView: View, contentView: View, pos: Int, message: IMMessage?) {
        targetView.isClickable = false
        targetView.isLongClickable = false
        itemClickListener?.let {
            if (it.onItemChildClick(targetView, pos, message)) {
                targetView.setOnClickListener { v -> it.onItemClick(v, pos, message) }
            }
            if (it.onItemLongClick(targetView, pos, message)) {
                targetView.setOnLongClickListener { v ->
                    return@setOnLongClickListener it.onContentLongClick(v, contentView, itemView, pos, message)
                }
            }
        }
    }

    /**
     * Received messages show the avatar pinned to the parent's start with a left margin. Sent
     * messages hide it and move its constraint to the parent's end, with a right margin from the
     * same dimension. Reassigning layoutParams makes the view lay out again.
     */
    protected fun bindHead(isReceived: Boolean, message: IMMessage?) {
        if (isReceived) {
            headAvatar.visibility = View.VISIBLE
            //处理布局
            val params = headAvatar.layoutParams as ConstraintLayout.LayoutParams
            params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            params.endToEnd = ConstraintLayout.LayoutParams.UNSET
            params.leftMargin = headAvatar.resources.getDimensionPixelOffset(DimenIds.im_chat_head_left_margin)
            headAvatar.layoutParams = params
            //加载头像
            val info = userInfo ?: MessageConverter.toChatInfo(message)
            // With no chat info, any pending load is cleared and the default avatar is shown.
            if (info != null) {
                Glide.with(headAvatar).load(info.avatar).placeholder(DrawableRes2.im_user_def_head)
                    .error(DrawableRes2.im_user_def_head).transform(CircleCrop()).into(headAvatar)
            } else {
                Glide.with(headAvatar).clear(headAvatar)
                headAvatar.setImageResource(DrawableRes2.im_user_def_head)
            }

        } else {
            //处理布局
            headAvatar.visibility = View.GONE
            val params = headAvatar.layoutParams as ConstraintLayout.LayoutParams
            params.startToStart = ConstraintLayout.LayoutParams.UNSET
            params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            params.rightMargin = headAvatar.resources.getDimensionPixelOffset(DimenIds.im_chat_head_left_margin)
            headAvatar.layoutParams = params
        }
        // Avatar clicks reach onItemClick with position -1 rather than the row position.
        if (headAvatar.visibility == View.VISIBLE) {
            headAvatar.setOnClickListener { view: View ->
                itemClickListener?.onItemClick(view, -1, message)
            }
        }else{
            headAvatar.isClickable = false
        }

    }

    /**
     * Received rows hide both indicators. Sent rows show the warning on FAIL, the spinner for
     * CREATE or INPROGRESS, and nothing for any other status.
     */
    protected fun updateStatus(isReceived: Boolean, imMessage: IMMessage) {
        val status = imMessage.status()
        //接收到的消息，不用显示发送状态
        if (isReceived) {
            warningIcon?.visibility = View.GONE
            progressBar?.visibility = View.GONE
        } else {
            if (status == IMMessage.Status.FAIL) {
                //发送失败
                warningIcon?.setImageResource(DrawableRes2.im_icon_chat_warning)
                warningIcon?.visibility = View.VISIBLE
                progressBar?.visibility = View.GONE
            } else if (status == IMMessage.Status.INPROGRESS || status == IMMessage.Status.CREATE) {
                //消息正在发送
                if ((System.currentTimeMillis() - imMessage.localTime()) >= 1000L) {
                    warningIcon?.visibility = View.GONE
                    progressBar?.visibility = View.VISIBLE
                } else {
                    warningIcon?.visibility = View.GONE
                    progressBar?.visibility = View.GONE
                }
            } else {
                //消息发送成功了
                warningIcon?.visibility = View.GONE
                progressBar?.visibility = View.GONE
            }
        }
    }

    /**
     * The result is just isReceived; the current-user lookup does not affect it.
     */
    protected fun checkImIdPresent(isReceived: Boolean): Boolean {
        return if (isReceived) {
            val myImId = ImChatManager.instance.getCurrentUserId()
            if (myImId != null) {
                userInfo?.imId
            }
            true
        } else {
            false
        }
    }

    /**
     * Fits the image within 240 dp wide and 320 dp tall, keeping the aspect ratio, except that a
     * side below 56 dp is raised to 56 without changing the other side. The pixel sizes are
     * written into params but not applied here; the caller assigns params to the view.
     */
    protected fun sizeImage(originW: Int, originH: Int, params: ConstraintLayout.LayoutParams) {
        var showW: Int
        var showH: Int
        val originWF = originW.toFloat()
        val originHF = originH.toFloat()
        val defMaxSize = DEF_IMG_AREA_MAX_WIDTH.toFloat()
        val defMaxH = DEF_IMG_AREA_MAX_HEIGHT.toFloat()
        if (originWF > originHF) {
            //以 240 来算
            showW = defMaxSize.toInt()
            // Landscape example: 1000x500 gives 240x120 dp. 2000x200 gives a height of 24, raised
            // to 56, so 240x56. A zero height with a positive width also lands here and becomes
            // 56.
            showH = (defMaxSize * originHF / originWF).toInt()
            if (showH < DEF_IMG_AREA_MIN_WIDTH) {
                //以 56 来算
                showH = DEF_IMG_AREA_MIN_WIDTH
            } else if (showH > DEF_IMG_AREA_MAX_HEIGHT) {
                //以 320来算
                showH = defMaxH.toInt()
                showW = (defMaxH * originWF / originHF).toInt()
            }
        } else if (originWF < originHF) {
            //以 320 来算
            showW = (defMaxH * originWF / originHF).toInt()
            showH = defMaxH.toInt()
            if (showW < DEF_IMG_AREA_MIN_WIDTH) {
                //以 56 来算
                showW = DEF_IMG_AREA_MIN_WIDTH
            } else if (showW > DEF_IMG_AREA_MAX_WIDTH) {
                //以 240来算
                showW = defMaxSize.toInt()
                showH = (defMaxSize * originHF / originWF).toInt()
            }
        } else {
            // Equal sides, including 0x0, give a 240x240 dp square.
            showW = defMaxSize.toInt()
            showH = defMaxSize.toInt()
        }
        val chatUtils = ChatUtils.Helper
        params.width = chatUtils.dpToPx(itemView.context, showW.toFloat())
        params.height = chatUtils.dpToPx(itemView.context, showH.toFloat())
    }
}
