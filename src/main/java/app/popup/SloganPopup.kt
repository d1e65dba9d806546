/*
 * Shows a slogan in a non-focusable PopupWindow centred below an anchor view, slides it in and
 * hides it after a fixed delay. All hiding goes through the single hideTask posted on handler; any
 * dismissal then runs onDismissed, which clears the animation and removes that task.
 */
package app.popup

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.TranslateAnimation
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import app.R

class SloganPopup(activity: Activity) {

    /**
     * Needs a looper on the constructing thread; without one the !! throws.
     */
    private val handler: Handler = Handler(Looper.myLooper()!!)
    private var context: Context? = null
    /**
     * Milliseconds that pass before the posted hideTask runs.
     */
    private val showDuration: Long = 8000
    private var contentView: View? = null
    private var popupWindow: PopupWindow? = null
    private var sloganView: TextView? = null
    private var hideTask: Runnable? = null
    private var container: RelativeLayout? = null

    init {
        initialize(activity)
    }

    private fun initialize(activity: Activity) {
        context = activity
        contentView = activity.layoutInflater.inflate(R.layout.layout_slogan, null)
        container = contentView?.findViewById(R.id.slogan_container)
        sloganView = contentView?.findViewById(R.id.slogan_text)
        // One shared instance, so removeCallbacks in show, hideNow and cancelHide can find it.
        hideTask = Runnable {
            resetAndDismiss(this@SloganPopup)
        }
        popupWindow = PopupWindow(
            contentView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            false
        ).apply {
            isOutsideTouchable = true
        }
        popupWindow?.setOnDismissListener {
            onDismissed(this@SloganPopup)
        }
    }

    private fun resetAndDismiss(popup: SloganPopup) {
        popup.sloganView?.text = ""
        popup.container?.visibility = View.GONE
        popup.contentView?.clearAnimation()
        // Dismissing fires the dismiss listener, so onDismissed runs as well.
        popup.popupWindow?.dismiss()
    }

    private fun onDismissed(popup: SloganPopup) {
        popup.contentView?.clearAnimation()
        popup.cancelHide()
    }

    // Measures the view's width with a wrap-content, at-most width spec
    @SuppressLint("Range")
    private fun measureWidth(view: View?): Int {
        view?.measure(
            View.MeasureSpec.makeMeasureSpec(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                View.MeasureSpec.AT_MOST
            ), 20
        )
        return view?.measuredWidth ?: 0
    }

    fun hideNow() {
        // Reposting instead of running directly hides on a later loop pass, never inside this
        // call.
        hideTask?.let { h ->
            handler.removeCallbacks(h)
            handler.post(h)
        }
    }

    fun destroy() {
        cancelHide()
        // Cancels the pending hide and dismisses the window.
        popupWindow?.dismiss()
        context = null
    }

    fun show(view: View, slogan: String) {
        // A popup that is already showing keeps its place and timer, and an empty slogan shows
        // nothing.
        if (popupWindow?.isShowing == true || TextUtils.isEmpty(slogan)) {
            return
        }
        val task = hideTask!!
        // Removing first leaves exactly one pending hide, due 8000 ms from now.
        handler.removeCallbacks(task)
        handler.postDelayed(task, showDuration)
        container?.visibility = View.VISIBLE
        sloganView?.text = slogan
        container?.measure(0, 0)
        contentView!!.measure(0, 0)
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        // Centres the popup on the anchor: with content 300 px and anchor 100 px, offs is 200 and
        // xoff 100, so the window shifts 100 px left.
        val offs = measureWidth(contentView) - view.width
        val xoff = offs / 2
        popupWindow?.showAsDropDown(view, -xoff, 0, Gravity.START)
        val anim = AnimationUtils.loadAnimation(context, R.anim.slogan_show) as TranslateAnimation
        contentView?.startAnimation(anim)
    }

    fun cancelHide() {
        // initialize always sets hideTask during construction, so this !! holds on any constructed
        // instance.
        handler.removeCallbacks(hideTask!!)
    }

    fun isShowing(): Boolean {
        return popupWindow?.isShowing == true
    }

}
