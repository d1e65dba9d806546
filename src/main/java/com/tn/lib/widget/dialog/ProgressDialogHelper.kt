/*
 * Wraps an AlertDialog that uses a custom layout holding a progress bar, a message text and a
 * cancel view. The constructor builds the dialog and binds those views. If building fails, the
 * error is logged, any field not yet set stays null, and calls through it do nothing. show()
 * displays the dialog, blocks outside-touch cancel and routes the back key to the cancel view, so
 * the listener from setCancelClickListener also decides what back does.
 */
package com.tn.lib.widget.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.tn.lib.view.YuanProgressBar
import com.talriza.chat.R

class ProgressDialogHelper(context: Context) {

    private var progressBar: YuanProgressBar? = null
    private var progressText: TextView? = null
    private var cancelView: View? = null
    private var dialog: AlertDialog? = null

    init {
        try {
            val builder = AlertDialog.Builder(context, R.style.progressDialog)
            dialog = builder.create()

            // 解析 XML 布局
            val dialogView = LayoutInflater.from(context).inflate(R.layout.libui_dialog_progress, null)
            // Views are bound before setView, so the setters work even before the dialog is shown.
            bindViews(dialogView)

            dialog?.setView(dialogView)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun bindViews(dialogView: View?) {
        progressBar = dialogView?.findViewById(R.id.yuan_progress_bar)
        progressText = dialogView?.findViewById(R.id.yuan_txt_progress)
        cancelView = dialogView?.findViewById(R.id.fl_cancel)
    }

    private fun handleBackKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        // 只捕获返回键事件
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            // The back key is consumed even when cancelView is null, so back never closes the
            // dialog by itself.
            cancelView?.performClick()
            return true
        }
        return false
    }

    fun dismiss() {
        // 检查对话框是否正在显示，防止崩溃
        if (dialog?.isShowing == true) {
            try {
                dialog?.dismiss()
            } catch (e: IllegalArgumentException) {
                // 对话框窗口可能已经不存在
                e.printStackTrace()
            }
        }
    }

    fun setProgress(progress: Int) {
        progressBar?.setProgress(progress)
        // 进度不超过 100% 时，显示百分比文字
        if (progress <= 100) {
            progressBar?.setText("$progress%")
        }
    }

    fun show() {
        dialog?.apply {
            show()
            setCanceledOnTouchOutside(false)

            // 设置按键监听，只处理返回键
            setOnKeyListener { dialog, keyCode, event ->
                handleBackKey(dialog, keyCode, event)
            }
        }
    }

    fun setCancelVisibility(visible: Boolean) {
        cancelView?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun isShowing(): Boolean = dialog?.isShowing == true

    fun setCancelClickListener(listener: View.OnClickListener?) {
        cancelView?.setOnClickListener(listener)
    }

    fun setMessage(stringId: Int) {
        progressText?.setText(stringId)
    }
}
