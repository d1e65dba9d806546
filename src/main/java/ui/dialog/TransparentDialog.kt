/*
 * Shows a centered, full-width dialog on a transparent background that closes on an outside touch,
 * on the close icon or on the cancel text.
 */
package ui.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import app.dialog3.SafeDialog
import com.talriza.chat.net.R

class TransparentDialog(context: Context) : SafeDialog(context, R.style.TNDialog) {
    init {
        initViews()
    }

    private fun initViews() {
        setContentView(R.layout.dialog_transparent)

        window?.run {
            setGravity(Gravity.CENTER)
            // Stretches the content across the screen width, while the center gravity above keeps
            // it vertically centered.
            attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT
            setBackgroundDrawableResource(R.color.transparent)
        }
        setCanceledOnTouchOutside(true)

        // Both buttons only dismiss the dialog, and neither handler uses its view argument.
        findViewById<View>(R.id.iv_close).setOnClickListener { this.onCloseClick(it) }
        findViewById<View>(R.id.tv_cancel).setOnClickListener { this.onCancelClick(it) }
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    private fun onCancelClick(view: View) {
        dismiss()
    }

}
