/*
 * Manages two separate overlays inside one shared singleton. The first is a tab guide: a pulsing
 * icon button, inflated once from a ViewStub, placed over one of five equal tab slots, with an
 * optional pulsing text label. While it shows, that tab's custom view is hidden, and it is
 * restored when the guide hides. The second is an anchored guide: a full-screen FrameLayout into
 * which a highlight view, a sliding text, a Lottie hand animation and a transparent hit area over
 * the anchor are added. It closes on a click or about 1.5 s after the animation ends, and reports
 * through GuideActionListener. The `vid` field gates later show and hide calls to the owner that
 * last showed the tab guide.
 */
package guide

import logging.Logger2
import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.view.ViewStub
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.GravityCompat
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.tabs.TabLayout
import com.talriza.chat.R
import com.talriza.chat.glide.GlideHelper
import com.talriza.chat.main.guide.GuideView
import app.util2.AndroidUtils
import app.dialog3.RoundedOutlineProvider

class MainGuideManager {
    /**
     * Makes the Lottie view visible only once the text slide-in animator ends or is cancelled, so
     * the hand animation does not appear before the text is in place.
     */
    class ShowViewOnAnimEnd(private val view: LottieAnimationView) : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator) {
        }

        override fun onAnimationEnd(animation: Animator) {
            view.visibility = View.VISIBLE
        }

        override fun onAnimationCancel(animation: Animator) {
            view.visibility = View.VISIBLE
        }

        override fun onAnimationStart(animation: Animator) {
        }
    }

    companion object {
        /**
         * The singleton holds references to inflated views, so `releaseInstance` must be called to
         * drop them.
         */
        @SuppressLint("StaticFieldLeak")
        private var instance: MainGuideManager? = null

        /**
         * Only looks at the anchored-guide container, because `isShowing` checks `container`,
         * never `guideView`.
         */
        fun hideIfShowing() {
            instance?.apply {
                if (isShowing()) {
                    clearGuide()
                }
            }
        }
        /**
         * Clears the anchored guide before dropping the singleton, so no listeners or views stay
         * attached to the old container.
         */
        fun releaseInstance() {
            hideIfShowing()
            instance = null
        }

        /**
         * [clearGuide]
         */
        fun dismissIfShowing() : Boolean  {
            // Returns true only when an anchored guide was actually visible and has been cleared,
            // so a caller such as a back handler can tell whether the event was used.
            instance?.let {
                if (it.isShowing()) {
                    it.clearGuide()
                    return true
                }
            }
            return false
        }

        fun getOrCreate() : MainGuideManager {
            instance?.let {
                return it
            }

            return MainGuideManager().also {
                instance = it
            }
        }
    }

    /**
     * Root of the tab guide, inflated from the ViewStub on the first `showGuide` and reused after
     * that.
     */
    private var guideView: View? = null
    /**
     * FrameLayout for the anchored guide, inflated once and emptied with `removeAllViews` each
     * time a guide is shown or cleared.
     */
    private var container: FrameLayout? = null
    /**
     * Zero-based tab index the guide button currently covers, used to hide and restore that tab's
     * custom view; it stays null until the first `showGuide`.
     */
    private var position: Int? = null;
    /**
     * Owner key of the current tab guide. When it is non-null and non-empty, show and hide calls
     * with a different key are ignored.
     */
    private var vid: String? = null;

    private fun slideIn(textView: View, lottieAnimationView: LottieAnimationView) {
        // Measures with UNSPECIFIED specs because the text view is not laid out yet, so
        // `measuredWidth` is the only width available to start the slide from fully off-screen.
        textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        // Slides the view from its own width to the left back to its laid-out place; for example,
        // a 300 px wide label moves from -300 to 0 over 300 ms.
        val objectAnimator: ObjectAnimator = ObjectAnimator.ofFloat(
            textView, "translationX",
            -textView.measuredWidth.toFloat(),
            0f
        )
        objectAnimator.setDuration(300)
        objectAnimator.addListener(ShowViewOnAnimEnd(lottieAnimationView))
        objectAnimator.start()
    }

    fun isShowing() : Boolean {
        return container?.run {
            visibility == View.VISIBLE
        } ?: false
    }

    fun isShowingFor(vid: String) : Boolean {
        return guideView?.run {
            // Elvis binds tighter than `&&`, so this reads as (guide view visible, or false when
            // not inflated) AND the stored `vid` equals the argument.
            visibility == View.VISIBLE
        } ?: false && this.vid == vid
    }

    private fun startPulse(view: View?) {
        // Returns without restarting when an animation is already attached, so repeated
        // `showGuideView` calls do not reset the pulse phase.
        if(view?.animation != null) {
            return
        }
        view?.clearAnimation()
        // Scales 100% to 80% around the view's center, reversing every 800 ms forever, so one full
        // in-and-out breath takes 1.6 s.
        val mHideGuideAnim = ScaleAnimation(
            1.0f,
            0.8f,
            1.0f,
            0.8f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
        mHideGuideAnim.duration = 800
        mHideGuideAnim.startOffset = 0
        mHideGuideAnim.repeatCount = Animation.INFINITE
        mHideGuideAnim.repeatMode = Animation.REVERSE
        view?.startAnimation(mHideGuideAnim)
    }

    private fun startSoftPulse(view: View?) {
        if(view?.animation != null) {
            return
        }
        view?.clearAnimation()
        // A gentler 100% to 90% version of `startPulse`, used for the text label so it moves less
        // than the button.
        val mHideGuideAnim = ScaleAnimation(
            1.0f,
            0.9f,
            1.0f,
            0.9f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
        mHideGuideAnim.duration = 800
        mHideGuideAnim.startOffset = 0
        mHideGuideAnim.repeatCount = Animation.INFINITE
        mHideGuideAnim.repeatMode = Animation.REVERSE
        view?.startAnimation(mHideGuideAnim)
    }

    private fun setTabGuideVisible(tab: TabLayout?, visible: Boolean) {
        Logger2.log(
            "GUIDE_TAG",
            "showAnimation tab = $tab, visible = $visible , position = $position"
        )
        // Does nothing until a position is stored. INVISIBLE is used rather than GONE so the tab
        // keeps its layout space while the guide button sits over it.
        position?.let {
            tab?.getTabAt(it)?.customView?.visibility = if(visible) View.VISIBLE else View.INVISIBLE
        }
    }

    private fun invalidateView(view: View) {
        view.invalidate()
    }

    /**
     * Called from the transparent area over the anchor and reports `clickedOutside` = true.
     * Listeners are removed before `cancelAnimation`, so the cancel cannot reach `onAnimationEnd`
     * and schedule the delayed auto-dismiss.
     */
    private fun dismissOnClick(listener: GuideActionListener?, mode: Int, lottieAnimationView: LottieAnimationView, container: FrameLayout, view: View) {
        listener?.onGuideResult(mode, true)
        lottieAnimationView.removeAllAnimatorListeners()
        lottieAnimationView.cancelAnimation()
        // Only hides the container; its children remain until the next `clearGuide` or
        // `showAnchoredGuide` removes them.
        container.visibility = View.GONE
    }

    /**
     * Same as `dismissOnClick`, but it is wired to the container background and reports
     * `clickedOutside` = false.
     */
    private fun dismissOnOuterClick(listener: GuideActionListener?, mode: Int, lottieAnimationView: LottieAnimationView, container: FrameLayout, view: View) {
        listener?.onGuideResult(mode, false)
        lottieAnimationView.removeAllAnimatorListeners()
        lottieAnimationView.cancelAnimation()
        container.visibility = View.GONE
    }

    fun clearGuide() {
        container?.apply {
            try {
                visibility = View.GONE
                // Strips listeners from every Lottie child so that a pending end callback cannot
                // run `clearGuide` or report a result after the guide is gone.
                repeat(childCount) { index ->
                    getChildAt(index)?.let {
                        if(it is LottieAnimationView) {
                            it.removeAllAnimatorListeners()
                            it.removeAllUpdateListeners()
                        }
                    }
                }
            } catch (t: Exception) {
                t.printStackTrace()
            } finally {
                // Runs in `finally` so the overlay is emptied even if listener removal throws.
                removeAllViews()
            }
        }
    }



    fun dismissMainGuide(tab: TabLayout?,
                         vid: String?) {
        guideView?.apply {
            // The button is looked up again after the view is hidden; both lookups resolve the
            // same id within `guideView`.
            var scBtnLeft = findViewById<ImageView>(R.id.id_guide_main_btn)
            val textContainer = findViewById<View>(R.id.id_guide_main_text_container)
            scBtnLeft?.clearAnimation()
            textContainer?.clearAnimation()
            visibility = View.GONE
            scBtnLeft = findViewById(R.id.id_guide_main_btn)
            scBtnLeft?.setOnClickListener(null)
            // Restores the tab that the guide button covered, using the stored `position`.
            setTabGuideVisible(tab, true)
        }
    }

    fun hideTextHint(vid: String?) {
        // With no stored owner, any caller may hide the label; otherwise only the matching `vid`
        // may.
        if(!this.vid.isNullOrEmpty() && this.vid != vid) {
            return
        }
        guideView?.apply {
            findViewById<View>(R.id.id_guide_main_text_container)?.run {
                clearAnimation()
                visibility = View.GONE
            }
        }
    }

    fun hideGuideView(tab: TabLayout?, vid: String?) {
        if(!this.vid.isNullOrEmpty() && this.vid != vid) {
            return
        }
        guideView?.apply {
            visibility = View.GONE
        }
        // Runs even when `guideView` is null, so the tab is still restored if the stub never
        // inflated.
        setTabGuideVisible(tab, true)
    }

    fun showGuideView(tab: TabLayout?, vid: String?) {
        if(!this.vid.isNullOrEmpty() && this.vid != vid) {
            return
        }
        guideView?.apply {
            visibility = View.VISIBLE
            startPulse(findViewById<ImageView>(R.id.id_guide_main_btn))
            val labelText = findViewById<View>(R.id.id_guide_main_text_container)
            // The label is pulsed only if `showGuide` left it visible, meaning a text resource was
            // given.
            if (labelText.visibility == View.VISIBLE) {
                startSoftPulse(labelText)
            }
        }
        setTabGuideVisible(tab, false)
    }

    fun dismissGuide(tab: TabLayout?) {
        dismissMainGuide(tab, vid)
    }

    /**
     * @param position 从0开始
     */
    fun showGuide(
        mainGuideVs: ViewStub?, position: Int, tab: TabLayout?,
        @StringRes textRes: Int?,
        @DrawableRes iconRes: Int?,
        iconUrl: String?,
        vid: String?,
        listener: View.OnClickListener?
    ) {
        // The ViewStub is inflated only once; on failure the exception is printed, `guideView`
        // stays null and the rest of the method does nothing.
        if (guideView == null) {
            var inflate: View?;
            try {
                inflate = mainGuideVs?.inflate();
                if(inflate != null) {
                    guideView = inflate;
                }
            } catch (e : IllegalArgumentException) {
                e.printStackTrace()
            }
        }
        guideView?.apply {
            // Tears down the previous owner's guide first. `position` is still the old index here,
            // so the old tab gets restored before the new index is stored below.
            if (this@MainGuideManager.vid != vid) {
                dismissGuide(tab)
            }
            this@MainGuideManager.vid = vid

            val scBtnLeft = findViewById<ImageView>(R.id.id_guide_main_btn)
            val scTag = findViewById<TextView>(R.id.id_guide_main_text)
            val scText = findViewById<View>(R.id.id_guide_main_text_container)
            scBtnLeft?.run {
                setOnClickListener(listener);
                // Splits the screen into five equal tab slots; for example, a 1080 px wide screen
                // gives 216 px per slot.
                val itemWidth = AndroidUtils.getScreenWidth(this@apply.context) / 5;
                this.clipToOutline = true
                outlineProvider = RoundedOutlineProvider(AndroidUtils.dpToPxInt(this@apply.context, 21).toFloat())
                val guideBtnLayoutParams = this.layoutParams
                if (guideBtnLayoutParams is ConstraintLayout.LayoutParams) {
                    // Centers the 42 dp button in its slot. At density 3 with a 216 px slot,
                    // position 2 gives 216·2 + (216 − 126)/2 = 477 px.
                    guideBtnLayoutParams.marginStart =
                        itemWidth * position + (itemWidth - AndroidUtils.dpToPxInt(
                            this@apply.context,
                            42
                        )) / 2
                    this.layoutParams = guideBtnLayoutParams
                }

                // A positive drawable id takes priority. The URL is used only when no id is given,
                // and it shows a placeholder while loading. With neither, the current image stays.
                if (iconRes != null && iconRes > 0) {
                    GlideHelper.getRequestManager(this)
                        .load(iconRes)
                        .into(this)
                } else if (!iconUrl.isNullOrEmpty()) {
                    GlideHelper.getRequestManager(this)
                        .load(iconUrl)
                        .placeholder(R.drawable.ic_place_holder)
                        .into(this)
                }
                startPulse(this)
            }
            // The label is shown and pulsed only for a positive string id; otherwise it is removed
            // from layout.
            if (textRes != null && textRes > 0) {
                scText?.visibility = View.VISIBLE
                scTag?.setText(textRes)
                startSoftPulse(scText)
            } else {
                scText?.visibility = View.GONE
            }
            if (this.visibility != View.VISIBLE) {
                this.visibility = View.VISIBLE
            }
            this@MainGuideManager.position = position
            setTabGuideVisible(tab, false)
            // Posts the invalidate so the redraw happens after the margin and visibility changes
            // above have gone through a layout pass.
            post {
                invalidateView(this)
            }
        }
    }

    /**
     * [mode] == 0时，[view]为矩形锚点，指引在[view]之下<br>
     * [mode] == 1时，[view]为细长矩形锚点，指引靠近[view]顶部<br>
     * [listener]回调时[GuideActionListener.onGuideResult]<br>
     */
    fun showAnchoredGuide(mainGuideVs: ViewStub?, view: View, mode: Int, listener: GuideActionListener?) : Boolean {
        // Without a stub there is nothing to inflate, so the guide cannot show.
        if(mainGuideVs == null) {
            return false;
        }

        if(container == null) {
            try {
                mainGuideVs.setLayoutResource(R.layout.layout_guide_main)
                // Swaps the stub's layout before inflating it. If that layout's root is not a
                // FrameLayout, the cast throws, the exception is printed, and `container` stays
                // null so the method returns false.
                container = mainGuideVs.inflate() as FrameLayout;
            } catch (e : Exception) {
                e.printStackTrace()
            }
        }

        return container?.run {
            if(childCount > 0) {
                removeAllViews()
            }

            val rect = Rect()
            view.let { anchor ->
                if(!anchor.getGlobalVisibleRect(rect)) {
                    visibility = View.GONE;
                    return false;
                }
                if(mode == 0) {
                    // Mode 0 rejects anchors that are wider than tall, and mode 1 rejects anchors
                    // wider than ten times their height. For example, a 100×20 px anchor fails
                    // mode 0 but passes mode 1, since 100 ≤ 200.
                    if (rect.width() > rect.height()) {
                        visibility = View.GONE;
                        return false
                    }
                } else if(mode == 1) {
                    if (rect.width() > 10 * rect.height()) {
                        visibility = View.GONE;
                        return false
                    }
                }
            }

            val guideView = GuideView(context!!)
            val guideBtnWidth = AndroidUtils.dpToPxInt(context, 110)
            val guideBtnHeight = AndroidUtils.dpToPxInt(context, 92)
            var guideYScale = 0f
            var guideViewTextRes = 0
            var top = 0

            when(mode) {
                0 -> {
                    guideYScale = AndroidUtils.dpToPxInt(context, 5).toFloat()
                    guideViewTextRes = R.string.common_guide_main_swipe
                    // Puts the vertical middle of the 92 dp animation box on the anchor's bottom
                    // edge.
                    top = rect.bottom - guideBtnHeight / 2

                }
                1 -> {
                    guideYScale = AndroidUtils.dpToPxInt(context, 50).toFloat()
                    guideViewTextRes = R.string.left_all_guide
                    // Centers the box on the anchor's top edge and then moves it 30 dp down, so it
                    // overlaps the thin anchor.
                    top = rect.top - guideBtnHeight / 2
                    top += AndroidUtils.dpToPxInt(context, 30);
                }
                else -> {
                    // An unknown mode returns false without adding views and leaves the
                    // container's visibility as it was.
                    return false
                }
            }

            // The text starts 5 dp below the bottom of the animation box, whichever mode set
            // `top`.
            val guideViewTextTop = top + guideBtnHeight + AndroidUtils.dpToPxInt(context, 5)

            val isRtlLayout = AndroidUtils.isRtlLayout()

            // Passes the anchor rectangle and the mode's dp value (5 dp or 50 dp) as both scale
            // arguments.
            guideView.update(rect, guideYScale, guideYScale)
            addView(guideView, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT))

            val guideTextView = TextView(context)
            guideTextView.setText(guideViewTextRes)
            guideTextView.setTextColor(Color.WHITE)
            guideTextView.setTextSize(16f);
            guideTextView.gravity = Gravity.CENTER
            val textViewLp =
                FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT)
            textViewLp.gravity = Gravity.CENTER_HORIZONTAL
            textViewLp.topMargin = guideViewTextTop
            addView(guideTextView, textViewLp)

            val lottieAnimationView =
                LottieAnimationView(context)
            lottieAnimationView.bringToFront()
            lottieAnimationView.setAnimation("trending_guide.json")
            // A repeat count of 1 means the animation plays twice before `onAnimationEnd` fires.
            lottieAnimationView.repeatCount = 1
            // Stays hidden until `ShowViewOnAnimEnd` reveals it when the text slide finishes.
            lottieAnimationView.visibility = View.INVISIBLE
            lottieAnimationView.addAnimatorListener(object : Animator.AnimatorListener {
                private fun hideAfterDelay(listener: GuideActionListener?, mode: Int, mainGuideManager: MainGuideManager) {
                    listener?.onGuideResult(mode, false)
                    mainGuideManager.clearGuide()
                }



                override fun onAnimationStart(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    // Auto-dismisses 1.5 s after playback ends. Both checks run again inside the
                    // delayed block because a click or `clearGuide` may have closed or emptied the
                    // container in the meantime.
                    if (isShowing()) {
                        lottieAnimationView.postDelayed({
                            if (isShowing() && lottieAnimationView.parent != null) {
                                hideAfterDelay(listener, mode, this@MainGuideManager)
                            }
                        }, 1500)

                    }
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
            lottieAnimationView.playAnimation()
            val lottieAnimParam = FrameLayout.LayoutParams(guideBtnWidth, guideBtnHeight)
            // The box's start edge is placed at the anchor's horizontal center; for example, an
            // anchor spanning x = 200–400 gives a 300 px start margin.
            lottieAnimParam.marginStart = rect.left + rect.width() / 2
            lottieAnimParam.topMargin = top
            // In RTL the same offset is applied from the end edge, with END gravity, instead of
            // the start edge.
            if (isRtlLayout) {
                lottieAnimParam.gravity = GravityCompat.END
                lottieAnimParam.marginEnd = lottieAnimParam.marginStart
                lottieAnimParam.marginStart = 0
            }
            addView(lottieAnimationView, lottieAnimParam)

            slideIn(guideTextView, lottieAnimationView)
            // A transparent view sized and placed exactly over the anchor rectangle, so a tap on
            // the anchor is told apart from a tap elsewhere on the container.
            val guideArea = View(context)
            guideArea.setBackgroundColor(Color.TRANSPARENT)
            guideArea.setOnClickListener {
                dismissOnClick(listener, mode, lottieAnimationView, this, it)
            }
            val areaWidth = rect.width()
            val areaHeight = rect.height()
            val areaLp = FrameLayout.LayoutParams(areaWidth, areaHeight)
            areaLp.marginStart = rect.left
            areaLp.topMargin = rect.top
            if (isRtlLayout) {
                areaLp.gravity = GravityCompat.END
                areaLp.marginEnd = areaLp.marginStart
                areaLp.marginStart = 0
            }
            addView(guideArea, areaLp)

            // Any tap on the container outside the anchor area counts as an outer click.
            setOnClickListener {
                dismissOnOuterClick(listener, mode, lottieAnimationView, this, it)
            }

            if (visibility != View.VISIBLE) {
                visibility = View.VISIBLE
            }
            return true
        }?: let {
            return false;
        }
    }
}
