/*
 * Shows a popup menu of copy, remove and recall actions over a long-pressed chat message.
 * showLongPressMenu inflates the layout and hides the actions that do not fit the message's type,
 * direction, age or status. It then measures the popup and places it above the pressed view, or
 * below the item when it would reach the title area, moving the triangle pointer to match. Every
 * action dismisses the window before it acts: remove dispatches at once or first asks through a
 * ConfirmDialog, and recall posts the message. The object keeps one shared dismiss listener and a
 * showing flag, which is set on show and cleared on dismiss.
 */
package chatmenu

import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import app.res5.DimenIds
import app.res5.ImChatManager
import app.res5.ResId
import app.res5.ResLayout
import app.res5.StringRes
import com.talriza.chat.im.model.message.IMMessage
import com.talriza.chat.im.model.message.body.IMCustomMessageBody
import com.talriza.chat.im.model.message.body.IMTxtMessageBody
import com.talriza.chat.im.model.util.ChatUtils
import com.talriza.chat.im.view.IMTriangleView
import app.util2.AndroidUtils
import app.util2.ConfirmDialog
import app.util2.ToastUtils2
import kotlin.math.min

object LongPressMenu {

    /**
     * Called from onWindowDismiss after every popup dismissal, and replaced by setDismissListener.
     */
    private var dismissListener: PopupWindow.OnDismissListener? = null
    /**
     * True from showAtLocation until the popup dismisses or a new listener is set.
     */
    private var showing = false


    /**
     * The window is dismissed before the body type is checked, so a non-text message just closes
     * the menu. The toast appears only when copyToClipboard reports success.
     */
    private fun onCopyClick(window: PopupWindow, data: IMMessage, view: View) {
        window.dismiss()

        val body = data.body()
        if (body !is IMTxtMessageBody) {
            return
        }
        val content = body.content
        if (ChatUtils.copyToClipboard(view.context, content)) {
            ToastUtils2.getInstance().show(view.context, StringRes.im_copy_ed)
        }
    }

    /**
     * With no fragment or context, the message is dispatched straight away with no confirmation.
     * Otherwise a ConfirmDialog asks first, and dispatch happens in RemoveConfirmCallback.
     */
    private fun onRemoveClick(window: PopupWindow, fragment: Fragment?, data: IMMessage, view: View) {
        window.dismiss()

        val context = fragment?.context
        if (fragment == null || context == null) {
            ImChatManager.instance.dispatchMessage(data, true)
        } else {
            val dialog = ConfirmDialog(context)

            // A failed message gets its own title text; any other status uses the general remove
            // prompt.
            val titleResId = if (data.status() == IMMessage.Status.FAIL)
                StringRes.im_tip_remove_msg_failed
            else
                StringRes.im_tip_remove_msg
            val title = fragment.resources.getString(titleResId)

            dialog.show(context,
                0,
                title,
                StringRes.cancel,
                StringRes._ok,
                0,
                RemoveConfirmCallback(dialog, data)
            )
            dialog.show()
        }
    }

    /**
     * Tells which child view ids count for a warning tap: text only on the warning icon, and image
     * on the image, the warning or the preview button. Custom messages always match, while null
     * data or any other type never does.
     */
    fun isWarningClickable(view: View, index: Int, data: IMMessage?) = when (data?.type()) {
        IMMessage.Type.TXT -> view.id == ResId.im_chat_warning
        IMMessage.Type.IMAGE -> view.id == ResId.im_chat_image || view.id == ResId.im_chat_warning || view.id == ResId.im_preview_tip_button
        IMMessage.Type.CUSTOM -> true
        else -> false
    }

    /**
     * Same rule for content taps: the text content view or the image view. Custom is always true,
     * and null or other types are false.
     */
    fun isContentClickable(view: View, index: Int, data: IMMessage?) = when (data?.type()) {
        IMMessage.Type.TXT -> view.id == ResId.im_chat_content
        IMMessage.Type.IMAGE -> view.id == ResId.im_chat_image
        IMMessage.Type.CUSTOM -> true
        else -> false
    }
    
    /**
     * Returns false only for null data; otherwise it shows the popup and returns true. The view
     * gives the screen anchor, contentView gives the width used for alignment, and itemView gives
     * the height used when the menu drops below. The last two use measured sizes, so they must
     * already be laid out.
     */
    fun showLongPressMenu(fragment: Fragment?, view: View, contentView: View, itemView: View, index: Int, data: IMMessage?): Boolean {
        if (data == null) {
            return false
        }
        val moreView = View.inflate(view.context, ResLayout.im_chat_long_press_layout, null)
        val copy = moreView.findViewById<TextView>(ResId.im_long_press_copy)
        val verticalLine1 = moreView.findViewById<View>(ResId.im_chat_vertical_line_1)
        val remove = moreView.findViewById<TextView>(ResId.im_long_press_remove)
        val verticalLine2 = moreView.findViewById<View>(ResId.im_chat_vertical_line_2)
        val recall = moreView.findViewById<TextView>(ResId.im_long_press_recall)

        // Copy and its divider are offered only for text messages.
        if (data.type() != IMMessage.Type.TXT) {
            copy.visibility = View.GONE
            verticalLine1.visibility=View.GONE
        } else {
            copy.visibility = View.VISIBLE
            verticalLine1.visibility=View.VISIBLE
        }

        //发送方 时间差不能大于2分钟
        if (data.direct() == IMMessage.Direct.RECEIVE || System.currentTimeMillis() - data.localTime() > 2 * 60 * 1000 ||
            data.status() != IMMessage.Status.SUCCESS
        ) {
            // 接收端 没有操作
            verticalLine2.visibility=View.GONE
            // Recall stays only for sent, successful messages at most 120000 ms old. For example,
            // a message sent 3 minutes ago gives 180000 > 120000, so recall and its divider are
            // hidden.
            recall.visibility = View.GONE
        }

        // A custom message with the "_recall" event can only be removed, so copy and recall are
        // hidden even if the checks above kept them.
        if (data.type() == IMMessage.Type.CUSTOM) {
            val body = data.body()
            if (body is IMCustomMessageBody) {
                if (body.event == "_recall") {
                    recall.visibility = View.GONE
                    copy.visibility = View.GONE
                    remove.visibility = View.VISIBLE
                }
            }
        }

        // The popup is not focusable. Outside touches are allowed and it has a transparent
        // background, so a tap outside dismisses it.
        val popupWindow = PopupWindow(moreView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, false)
        popupWindow.isOutsideTouchable = true
        popupWindow.setBackgroundDrawable(ColorDrawable(0))
        popupWindow.update()

        // An unspecified measure gives the popup's natural size before it is shown, which the
        // placement math below needs.
        moreView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)

        val popupWidth = moreView.measuredWidth
        val popupHeight = moreView.measuredHeight
        var itemHeight = itemView.measuredHeight
        var contentWidth = contentView.measuredWidth

        val position = IntArray(2)

        // position holds the pressed view's top-left corner in screen pixels.
        view.getLocationOnScreen(position)

        val background = moreView.findViewById<LinearLayout>(ResId.im_long_press_bg)
        val triangle = moreView.findViewById<IMTriangleView>(ResId.im_chat_triangle)
        val triangleEntity = triangle.layoutParams as ConstraintLayout.LayoutParams

        // Lowest y the popup top may take: the chat title bar height plus the status bar height.
        val topWillBeY = moreView.resources.getDimensionPixelOffset(DimenIds.im_input_title_height) +
                AndroidUtils.getStatusBarHeight(view.context)

        // The default spot is left-aligned with the view, with the popup's bottom edge on the
        // view's top.
        var relativeX = position[0]
        var relativeY = position[1] - popupHeight

        // full screen width
        val windowMaxX = AndroidUtils.getScreenWidth(view.context)
        val gap = background.resources.getDimensionPixelOffset(DimenIds.im_chat_image_start_margin)

        // If the right edge would pass the screen width minus gap, right-align to the content
        // instead. For example, with x=700, content 300, popup 400, screen 1080 and gap 30: 1100 ≥
        // 1050, so x becomes 600. The triangle margin becomes 400-150=250, which puts it at screen
        // x 850, the content's centre.
        if ((relativeX + popupWidth) >= windowMaxX - gap) {
            // put menu window right edge to content view right edge
            relativeX = (relativeX+contentWidth) - popupWidth

            val offset = popupWidth - contentWidth / 2

            triangleEntity.leftMargin = offset
        } else {
            // When left-aligned, the triangle sits gap pixels in, or at half the content width if
            // that is smaller, so it stays over narrow content.
            val offset = min(gap, contentWidth / 2)

            triangleEntity.leftMargin = offset
        }


        // A top edge at or above topWillBeY would overlap the title bar or status bar.
        if (relativeY <= topWillBeY) {
            // no room above: show the menu below the item view and flip the triangle
            relativeY = position[1] + itemHeight

            // The triangle is moved to the popup's top, above the background, and the background
            // is re-anchored under the triangle.
            triangleEntity.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            triangleEntity.topToBottom = ConstraintLayout.LayoutParams.UNSET
            triangleEntity.bottomToTop = background.id

            triangle.setDirection(1)
            // The params are assigned again so the constraint and margin changes take effect.
            triangle.layoutParams = triangleEntity
            triangle.invalidate()

            val bgEntity = background.layoutParams as ConstraintLayout.LayoutParams

            bgEntity.topToTop = ConstraintLayout.LayoutParams.UNSET
            bgEntity.topToBottom = triangle.id

            background.layoutParams = bgEntity
        } else {
            // This assignment still matters here, because it applies the leftMargin set above.
            triangle.layoutParams = triangleEntity
        }

        // Listeners are attached only to actions that stayed visible.
        if (copy.visibility == View.VISIBLE) {
            copy.setOnClickListener { onCopyClick(popupWindow, data, it) }
        }
        if (remove.visibility == View.VISIBLE) {
            remove.setOnClickListener { onRemoveClick(popupWindow, fragment, data, it) }
        }
        if (recall.visibility == View.VISIBLE) {
            recall.setOnClickListener { onRecallClick(popupWindow, data, it) }
        }
        // Every dismissal, from an action or an outside tap, goes through onWindowDismiss.
        popupWindow.setOnDismissListener { onWindowDismiss() }

        // With NO_GRAVITY, relativeX and relativeY are used as the popup's top-left in screen
        // coordinates.
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY,relativeX, relativeY)
        showing = true

        return true
    }

    /**
     * Shows a failure toast when postMessage returns false; the menu is already closed either way.
     */
    private fun onRecallClick(window: PopupWindow, data: IMMessage, view: View) {
        window.dismiss()

        val result = ImChatManager.instance.postMessage(data)
        if (!result) {
            ToastUtils2.getInstance().show(view.context, StringRes.im_recall_failed)
        }
    }

    /**
     * Clears the flag before notifying the listener, so the listener sees the menu as closed.
     */
    private fun onWindowDismiss() {
        showing = false
        dismissListener?.onDismiss()
    }

    /**
     * Passing null stops forwarding dismissals; either way showing is reset.
     */
    fun setDismissListener(listener: PopupWindow.OnDismissListener?) {
        showing = false
        dismissListener = listener
    }

    /**
     * Confirmation handler for remove; it holds the dialog so it can close it itself.
     */
    private class RemoveConfirmCallback(private val dialog: ConfirmDialog, private val data: IMMessage) : ConfirmDialog.ConfirmListener {

        // ConfirmDialog reports its right button (OK here) as onNegative and its left one (cancel) as onPositive.
        override fun onNegative() {
            // If dispatch returns false, the dialog stays open.
            if (ImChatManager.instance.dispatchMessage(data, true)) {
                dialog.dismiss()
            }
        }

        override fun onPositive() {
            dialog.dismiss()
        }

    }
}
