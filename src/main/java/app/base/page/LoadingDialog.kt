/*
 * Shows a full-screen, transparent modal dialog with a loading animation. onCreate inflates the
 * layout, adds the animation view to its FrameLayout, and sizes the window to the screen with no
 * dimming or transition animation. show, cancel and dismiss start or stop that animation after the
 * base call. Dialog.show runs onCreate on the first show, so loadingView exists before
 * playAnimation is called. The null-safe calls still cover a dialog that was never shown.
 */
package app.base.page

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatDialog
import app.res.BaseLayouts
import app.res.BaseResIds
import app.res.BaseThemes
import app.res.ColorRes
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import com.tn.lib.view.LoadingAnimView
import app.util2.AndroidUtils

/**
 * 设置全屏模态dialog
 */
class LoadingDialog(context: Context) :
    AppCompatDialog(context, BaseThemes.BaseTranslucentDialogStyle) {

    /**
     * Returns the dialog already showing, so the caller only keeps it in order to dismiss it
     * later.
     */
    companion object LoadingDialogFactory {
        fun createAndShow(context: Context): Dialog {
            val loadingDialog = LoadingDialog(context)
            loadingDialog.show()
            return loadingDialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(BaseLayouts.base_dialog_loading_)

        val rootFL = findViewById<FrameLayout>(BaseResIds.fl)
        loadingView = LoadingAnimView(context)
        // A 72dp square, horizontally centred and placed vertically by the top margin.
        val size = AndroidUtils.dpToPx(context, 72f)
        val lp = FrameLayout.LayoutParams(size, size)
        lp.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        // With a screen height of 2000, a status bar of 60 and 54dp = 162px, the top margin is 1000 - 60 - 162 =
        // 778px.
        lp.topMargin = ScreenUtils.getScreenHeight() / 2 - BarUtils.getStatusBarHeight() - AndroidUtils.dpToPx(context, 54f)
        // If the layout has no view with that id, nothing is added, but loadingView stays set and
        // its animation calls still run.
        rootFL?.addView(loadingView, lp)

        window?.let { w ->
            w.setBackgroundDrawable(ColorDrawable(0))
            w.setGravity(Gravity.CENTER)
            w.setWindowAnimations(0)            // 去除进出动画
            w.setBackgroundDrawableResource(ColorRes.transparent)
            w.setDimAmount(0.0f)
            w.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)  // 背景不变暗
            // 调整大小
            val wlp = w.attributes
            // The window spans the full screen width and height, the same height used for the top
            // margin above.
            wlp.width = ScreenUtils.getScreenWidth()
            wlp.height = ScreenUtils.getScreenHeight()
            w.attributes = wlp
        }
    }

    private var loadingView: LoadingAnimView? = null

    override fun cancel() {
        super.cancel()
        loadingView?.cancelAnimation()
    }

    override fun dismiss() {
        super.dismiss()
        loadingView?.cancelAnimation()
    }

    override fun show() {
        super.show()
        loadingView?.playAnimation()
    }
}
