/*
 * Shows a modal dialog that asks whether to keep going with or give up a reward task. It shows the
 * task's coin amount and a countdown message with part of it highlighted. onCreate sizes the
 * window, wires the buttons and then draws any countdown value stored before it ran. Every exit
 * dismisses the dialog and reports to clickListener: false for giving up, true for back, close or
 * continue.
 */
package com.tn.incentives

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ScreenUtils
import com.tn.incentives.bean.TaskStatusBean

class TaskCancelDialog(
    context: Context,
    private val taskStatus: TaskStatusBean,
    private val clickListener: (Boolean) -> Unit
) : Dialog(context) {

    /**
     * Holds the latest count so that a value passed in before onCreate can still be drawn once the
     * views exist.
     */
    private var countdown = 0

    private var descView: TextView? = null

    override fun onBackPressed() {
        super.onBackPressed()
        dismiss()
        // Back counts as a choice to continue, so the listener gets true.
        clickListener(true)
    }

    fun updateCountdown(count: Int) {
        countdown = count
        // descView stays null until onCreate, so an earlier call only stores the count.
        descView?.let {
            val message = context.getString(R.string.incentives_just_watch, count)
            val spannableString = android.text.SpannableStringBuilder(message)
            // Highlight from the countdown number up to the first comma
            val startIndex = message.indexOf(count.toString())
            // setSpan needs both indexes to be found, with the comma after the number; otherwise
            // it throws.
            val endIndex = message.indexOf(",")
            spannableString.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_B14C0C)),
                startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            it.text = spannableString
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.incentives_dialog_task_cancel)
        // Touching outside does nothing, so the buttons and back are the only ways out.
        setCanceledOnTouchOutside(false)
        window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setGravity(Gravity.CENTER)
            setBackgroundDrawableResource(R.color.transparent)
            val lp = attributes
            // The dialog takes the full screen width and only as much height as its content needs.
            lp.width = ScreenUtils.getScreenWidth()
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            attributes = lp
        }
        descView = findViewById(R.id.tv_desc)
        findViewById<TextView>(R.id.tv_coin).text =
            context.getString(R.string.incentives_add, taskStatus.coin)

        findViewById<View>(R.id.tv_give_up).setOnClickListener {
            dismiss()
            clickListener(false)
        }
        findViewById<View>(R.id.btn_close).setOnClickListener {
            dismiss()
            clickListener(true)
        }

        findViewById<View>(R.id.tv_continue).setOnClickListener {
            dismiss()
            clickListener(true)
        }

        // Draws a countdown that was set before the views were created.
        updateCountdown(countdown)
    }
}
