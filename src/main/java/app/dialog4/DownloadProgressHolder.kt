/*
 * Wraps a progress overlay view. bind() looks up the progress bar, cancel icon, cancel frame and
 * text label inside a given root view and caches them, and every other method works on those
 * cached references through safe calls. Until bind() gets a non-null view, or after reset(), each
 * call does nothing and isShowing() returns false. The icon and its surrounding frame share one
 * click listener and are shown or hidden together.
 */
package app.dialog4

import android.annotation.SuppressLint
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.talriza.chat.net.R
import com.tn.lib.view.YuanProgressBar

class DownloadProgressHolder {
    private var rootView: View? = null
    private var progressBar: YuanProgressBar? = null
    private var imageView: ImageView? = null
    private var progressText: TextView? = null
    private var cancelLayout:FrameLayout? = null

    /**
     * A null view is ignored, so the earlier references stay in place; a non-null view replaces
     * all five, and the icon is forced visible on each bind.
     */
    fun bind(view: View?) {
        if (view == null) return
        rootView = view
        progressBar = view.findViewById(R.id.yuan_progress_bar)
        imageView = view.findViewById(R.id.btn_cancel)
        progressText = view.findViewById(R.id.yuan_txt_progress)
        cancelLayout = view.findViewById(R.id.fl_cancel)
        imageView?.visibility = View.VISIBLE
    }

    /**
     * 设置点击监听器。
     */
    fun setClickListener(listener: View.OnClickListener?) {
        imageView?.setOnClickListener(listener)
        cancelLayout?.setOnClickListener(listener)
    }

    /**
     * 设置当前下载进度百分比。
     */
    @SuppressLint("SetTextI18n")
    fun setProgress(percent: Int) {
        // The value is passed through unchanged, with no clamping, and the bar also shows it as
        // text, e.g. 45 becomes "45%".
        progressBar?.setProgress(percent)
        progressBar?.text = "${percent}%"
    }

    /**
     * 设置“取消”按钮是否可见。
     */
    fun setCancelVisible(visible: Boolean) {
        imageView?.visibility = if (visible) View.VISIBLE else View.GONE
        cancelLayout?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** 隐藏进度条视图。 */
    fun hide() {
        rootView?.visibility = View.GONE
    }

    /** 隐藏图标（只显示进度）。 */
    fun hideIcon() {
        imageView?.visibility = View.GONE
    }

    /** 判断当前是否为显示状态。 */
    fun isShowing(): Boolean = rootView?.visibility == View.VISIBLE

    /** 主动触发一次图标点击逻辑。 */
    fun triggerIconClick(listener: View.OnClickListener?) {
        // Calls the listener directly, with the icon as the clicked view and no real touch; a null
        // listener does nothing.
        listener?.onClick(imageView)
    }

    /** 设置背景 drawable 资源。*/
    fun setBackground(resId: Int) {
        rootView?.setBackgroundResource(resId)
    }

    /** 根据资源 ID 设置进度文字内容。 */
    @SuppressLint("SetTextI18n")
    fun setProgressText(resId: Int) {
        progressText?.let {
            // The fetched string is turned into text with toString(); if no label is bound, the
            // block is skipped.
            it.text = it.context?.getString(resId).toString()
        }
    }

    /** 显示进度条视图。 */
    fun show() {
        rootView?.visibility = View.VISIBLE
    }

    /**
     * 重置所有引用。
     */
    fun reset() {
        // After this, every method is a no-op until bind() is called again.
        rootView = null
        progressBar = null
        imageView = null
        progressText = null
        cancelLayout = null
    }
}
