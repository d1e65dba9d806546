/*
 * Builds a two-button confirmation dialog from a layout and reports the choice through
 * ConfirmListener. The show overload here fills the content, sizes both buttons and the window
 * from the screen width, highlights one button according to styleParam, and wires the click,
 * back-key and cancel handlers; it does not call Dialog.show() itself. Button clicks call the
 * listener directly. Back key and cancel go through dispatchResult, which checks callbackEnabled
 * and uses positiveAction to choose onPositive or onNegative.
 */
package app.util2

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.res.BaseLayouts
import app.res.BaseResIds
import app.res.BaseThemes
import app.res.ColorRes
import app.res.DrawableRes

open class ConfirmDialog(context: Context, themeResId: Int) :
    Dialog(context, themeResId) {

    /**
     * Styled only by applyButtonStyle, which does nothing while this or context is null.
     */
    private var dialogButton: Button? = null
    private var leftView: TextView? = null
    private var rightView: TextView? = null
    private var context: Context? = null

    // true- left, false-right
    private var positiveAction = true

    /**
     * Checked by dispatchResult; it is private and is never set to false in this class, so
     * back-key and cancel results are always dispatched.
     */
    private var callbackEnabled = true

    /**
     * Uses the base dialog theme when no theme is given.
     */
    constructor(context: Context) : this(context, BaseThemes.Theme_Hold_Dialog_Base)

    init {
        // A touch outside the dialog cancels it, and that fires the cancel listener set in show,
        // which leads to dispatchResult.
        setCanceledOnTouchOutside(true)
    }

    /**
     * Handles only the back key: it dismisses the dialog, dispatches the current result and
     * returns true to consume the event, so the dialog's own back handling, which would cancel, is
     * skipped. Any other key returns false and gets default handling.
     */
    private fun onBackKey(
        listener: ConfirmListener?,
        dialog: DialogInterface,
        keyCode: Int,
        event: KeyEvent
    ): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss()
            dispatchResult(listener)
            return true
        }
        return false
    }

    /**
     * positiveAction is initialised to true and never reassigned, so a back press or cancel
     * reports onPositive. Nothing is sent when callbackEnabled is false or the listener is null.
     */
    private fun dispatchResult(listener: ConfirmListener?) {
        if (!callbackEnabled) {
            return
        }

        if (listener != null) {
            if (positiveAction) listener.onPositive() else listener.onNegative()
        }
    }

    /**
     * A titleResId, leftStrResId or rightStrResId of 0 keeps the layout's own text, and a null
     * msgStr keeps the layout's message. styleParam 1 highlights the left button, 2 highlights the
     * right one, and any other value highlights neither.
     */
    open fun show(
        context: Context,
        titleResId: Int,
        msgStr: String?,
        leftStrResId: Int,
        rightStrResId: Int,
        styleParam: Int,
        listener: ConfirmListener?
    ) {
        this.context = context
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dView: View = inflater.inflate(BaseLayouts.dialog_new_confirm_layout, null)
        val mMsg: TextView = dView.findViewById(BaseResIds.tv_msg)
        val mTitle: TextView = dView.findViewById(BaseResIds.tv_title)
        if (msgStr != null) {
            mMsg.text = msgStr
        }

        if (titleResId != 0) {
            mTitle.visibility = View.VISIBLE
            mTitle.text = context.getString(titleResId)

        } else {
            // The cast requires the title's parent to be a RelativeLayout. The title is shrunk to
            // 1px and made INVISIBLE rather than GONE, so it still holds that 1px slot in the
            // layout.
            val params = mTitle.layoutParams as RelativeLayout.LayoutParams
            params.height = 1
            mTitle.layoutParams = params
            mTitle.visibility = View.INVISIBLE
        }

        leftView = dView.findViewById(BaseResIds.tv_left)
        var lp = leftView!!.layoutParams as LinearLayout.LayoutParams
        // Each button is screen width / 3.21 wide: on a 1080px screen, 1080 / 3.21 = 336.4, which
        // is truncated to 336px.
        lp.width = (AndroidUtils.getScreenWidth(context) / 3.21).toInt()
        leftView!!.layoutParams = lp

        if (leftStrResId != 0) {
            leftView!!.text = context.getString(leftStrResId)
        }

        rightView = dView.findViewById(BaseResIds.tv_right)
        if (rightStrResId != 0 && rightView != null) {
            rightView!!.text = context.getString(rightStrResId)
        }
        lp = rightView!!.layoutParams as LinearLayout.LayoutParams
        lp.width = (AndroidUtils.getScreenWidth(context) / 3.21).toInt()
        rightView!!.layoutParams = lp

        // Clicks report straight to the listener. They neither dismiss the dialog nor consult
        // callbackEnabled.
        leftView!!.setOnClickListener { onLeftClick(listener, it) }
        rightView!!.setOnClickListener { onRightClick(listener, it) }

        when (styleParam) {
            1 -> {
                leftView!!.setTextColor(context.resources.getColor(ColorRes.white))
                leftView!!.isSelected = true
            }
            2 -> {
                rightView!!.setTextColor(context.resources.getColor(ColorRes.white))
                rightView!!.isSelected = true
            }
        }
        setOnKeyListener { dialog, keyCode, event ->
            onBackKey(listener, dialog, keyCode, event)
        }
        setOnCancelListener { dialog ->
            onCancel(listener, dialog)
        }
        dView.minimumWidth = (AndroidUtils.getScaledWidth(context, 0.8f))
        setContentView(dView)
        val dialogWindow = this.window
        dialogWindow!!.setGravity(Gravity.CENTER)
        dialogWindow.setWindowAnimations(BaseThemes.BaseCustomDialog) //style 动画

        val windowParams = dialogWindow.attributes
        // The window is screen width / 1.29 wide, so 1080 / 1.29 = 837.2, truncated to 837px; its
        // height wraps the content.
        windowParams.width = (AndroidUtils.getScreenWidth(context) / 1.29).toInt()
        windowParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialogWindow.attributes = windowParams
    }

    /**
     * Does nothing until both dialogButton and context are set, and context is only set by show.
     */
    open fun applyButtonStyle() {
        if (dialogButton == null || context == null) {
            return
        }
        dialogButton!!.setBackgroundResource(DrawableRes.dialog_selector)
        dialogButton!!.setTextColor(context!!.resources.getColor(ColorRes.color_000000))
    }

    /**
     * Left maps to onPositive and right to onNegative, matching the true-means-left convention of
     * positiveAction.
     */
    private fun onLeftClick(listener: ConfirmListener?, view: View?) {
        if (listener != null) {
            listener.onPositive()
        }
    }

    private fun onRightClick(listener: ConfirmListener?, view: View?) {
        if (listener != null) {
            listener.onNegative()
        }
    }

    /**
     * A cancel, from an outside touch or Dialog.cancel, goes through dispatchResult, so unlike the
     * button clicks it respects callbackEnabled.
     */
    private fun onCancel(listener: ConfirmListener?, dialog: DialogInterface?) {
        dispatchResult(listener)
    }

    interface ConfirmListener {
        fun onPositive()
        fun onNegative()
    }
}
