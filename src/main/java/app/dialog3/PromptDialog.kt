/*
 * Shows a cancelable dialog from a fixed layout: the close view dismisses it, and the go view
 * forwards its click to a listener set by the caller.
 */
package app.dialog3

import android.content.Context
import android.os.Bundle
import android.view.View
import com.talriza.chat.net.R
import com.tn.incentives.setSafeClickListener

/**
 * 通用的提示弹窗
 */
class PromptDialog(context: Context) : SafeDialog(context, R.style.subscribe_dialog) {

    private var goClickListener: View.OnClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_video_recode_limit)
        initViews()
        setCancelable(true)
        setCanceledOnTouchOutside(true)
    }

    private fun initViews() {
        findViewById<View>(R.id.iv_close).setSafeClickListener {
            dismiss()
        }
        findViewById<View>(R.id.tv_go).setSafeClickListener {
            // The field is read at tap time, so the listener can be set before or after the dialog
            // is shown; with no listener set, the tap does nothing.
            goClickListener?.onClick(it)
        }
    }

    fun setGoClickListener(listener: View.OnClickListener) {
        goClickListener = listener
    }
}
