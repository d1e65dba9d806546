/*
 * Shows a bubble popup beside an anchor view and hides it by itself five seconds later.
 * Construction inflates the layout, wraps it in a non-focusable PopupWindow and prepares a single
 * hide runnable. show fills in the text, measures the views, arms the timer and drops the popup
 * next to the anchor. Both the timer and hideNow run dismissAll on the handler. dismissAll calls
 * the caller's DismissCallback first, then tears the window down and drops it, so an instance
 * displays at most once.
 */
package gold.guide

import logging.Logger
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.ConvertUtils
import com.tn.module.syritro.CoinSurpriseView
import com.tn.module.syritro.SyriTroId
import com.tn.module.syritro.SyriTroLayout
import com.tn.module.syritro.SyriTroStyle

class GoldFloatView(context: Context) {
    private var contentView: View? = null
    private var topImage: ImageView? = null
    private var contentText: TextView? = null
    private var layout: RelativeLayout? = null
    private var popupWindow: PopupWindow? = null
    /**
     * Auto-hide delay in milliseconds, counted from each accepted show call.
     */
    private val duration: Long = 5000

    private var callback: DismissCallback? = null

    /**
     * Bound to the constructing thread's looper. myLooper() is null on a thread without one, so
     * the object must be built on a looper thread. All hide work runs here.
     */
    private val handler = Handler(Looper.myLooper()!!)
    private var hideRunnable: Runnable? = null

    private val tag = "GoldFloatView"

    init {
        init(context)
    }

    private fun init(context: Context) {
        // Order matters: the popup wraps contentView, so the views must be inflated before
        // createPopupWindow runs.
        inflateViews(context)
        createPopupWindow()
        createHideRunnable()
    }

    private fun createHideRunnable() {
        hideRunnable = Runnable {
            dismissAll()
        }
    }

    private fun createPopupWindow() {
        // Not focusable and not outside-touchable, so the bubble takes taps on itself but leaves
        // focus and other touches to the window below.
        popupWindow = PopupWindow(contentView, WRAP_CONTENT, WRAP_CONTENT, false).apply {
            isTouchable = true
            isFocusable = false
            isOutsideTouchable = false
            // Inside apply, this is the PopupWindow itself. Any dismissal, including one the
            // system starts, goes through dismissWindow.
            setOnDismissListener {
                dismissWindow(this)
            }
        }
    }

    private fun inflateViews(context: Context) {
        val contentView = View.inflate(context, SyriTroLayout.gold_guide_float_layout, null)
        layout = contentView.findViewById(SyriTroId.rl_layout)
        contentText = contentView.findViewById(SyriTroId.tv_content)
        topImage = contentView.findViewById(SyriTroId.iv_top)
        this.contentView = contentView
    }

    /**
     * Cancels the pending five-second hide and reposts the same runnable to run on the next
     * handler turn, so the hide happens after this call returns, not within it.
     */
    fun hideNow() {
        hideRunnable?.let {
            Logger.debug("GoldGuideManager", "lastPopupWindow removeCallbacks")
            handler.removeCallbacks(it)
            handler.post(it)
        }
    }

    fun show(view: View, sloganText: String?, callback: DismissCallback) {
        // Returns while already visible or when the text is null or empty, leaving the stored
        // callback and the timer untouched.
        if (popupWindow?.isShowing == true) return
        if (TextUtils.isEmpty(sloganText)) return

        this.callback = callback

        // Any earlier pending hide is removed before a new one is scheduled 5000 ms out, so at
        // most one timer is pending.
        hideRunnable?.let {
            handler.removeCallbacks(it)
            handler.postDelayed(it, duration)
        }

        layout?.visibility = View.VISIBLE
        contentText?.text = sloganText
        // measure(0, 0) passes UNSPECIFIED specs, so the views compute their natural size before
        // the popup is placed.
        layout?.measure(0, 0)
        contentView?.measure(0, 0)

        popupWindow?.animationStyle = SyriTroStyle.gold_bubble_guide_style
        // An x offset of view.width puts the bubble's left edge at the anchor's right edge. The
        // negative y offset from getYOffset lifts it from below the anchor upward.
        popupWindow?.showAsDropDown(view, view.width, getYOffset(view))
    }

    val isShowing: Boolean
        get() = popupWindow?.isShowing == true

    /**
     * For a CoinSurpriseView anchor, the common offset is used unless the view is in a surprise
     * round or at least 165 px tall. In a surprise round, a nonzero surpriseHeight is added. Other
     * anchors switch to getSurprisedYOffset at 165 px or more. Example: a plain view 120 px tall
     * takes getCommonYOffset.
     */
    private fun getYOffset(view: View): Int {
        return if (view is CoinSurpriseView) {
            if (!view.isSurpriseRound() && view.height < 165) {
                Logger.info(tag, "getCommonHeight.")
                getCommonYOffset(view)
            } else {
                Logger.info(
                    tag,
                    "getSurprisedHeight. height:" + view.getSurpriseHeight() + ",isSurpriseRound:" + view.isSurpriseRound()
                )
                if (view.isSurpriseRound()) {
                    val surpriseHeight = view.getSurpriseHeight()
                    if (surpriseHeight == 0) {
                        return getCommonYOffset(view)
                    }
                    Logger.info(tag, "isSurpriseHeight.")
                    // Example: height 150 with surpriseHeight 40 gives -(150 + 40 + 10) = -200.
                    return -(view.height + surpriseHeight!! + 10)
                }
                // Reached by a CoinSurpriseView that is 165 px or taller but not in a surprise
                // round.
                getCommonYOffset(view)
            }
        } else {
            if (view.height >= 165) {
                Logger.info(tag, "getSurprisedHeight")
                getSurprisedYOffset(view)
            } else {
                Logger.info(tag, "getCommonHeight")
                getCommonYOffset(view)
            }
        }
    }

    private fun getCommonYOffset(view: View): Int {
        Logger.info(tag, "getCommonHeight " + view.height)
        // Example: height 100, with dp2px(26f) giving 78 px on a density of 3, yields -178.
        return -(view.height + ConvertUtils.dp2px(26f))
    }

    /**
     * 按视图高度选择额外的上移距离
     */
    private fun getSurprisedYOffset(view: View): Int {
        Logger.info(tag, "getSurprisedHeight " + view.height)
        // Heights from 165 to 199 add ConvertUtils.dp2px(40f). Heights of 200 or more add ConvertUtils.dp2px(30f).
        return if (view.height < 200) {
            -(view.height + ConvertUtils.dp2px(40f))
        } else {
            -(view.height + ConvertUtils.dp2px(30f))
        }
    }

    /**
     * The callback runs before any teardown, so the owner updates its state first. Then the
     * content is emptied and hidden, style 0 turns off the exit animation, and the window is
     * dismissed and released.
     */
    private fun dismissAll() {
        callback?.dismiss()
        contentText?.text = ""
        layout?.visibility = View.GONE
        contentView?.clearAnimation()
        popupWindow?.animationStyle = 0
        popupWindow?.dismiss()
        // Every later popupWindow use is null-safe, so after this a show call arms the timer but
        // displays nothing.
        popupWindow = null
        Logger.debug("GoldGuideManager", "lastPopupWindow removeCallbacks")
    }

    /**
     * Works on the window passed in by the listener, not the field, which dismissAll may already
     * have set to null.
     */
    private fun dismissWindow(popupWindow: PopupWindow) {
        popupWindow.contentView?.clearAnimation()
        popupWindow.dismiss()
    }
}
