/*
 * Puts a 48dp image view at the bottom centre of a given ConstraintLayout and loads a drawable
 * resource into it through Glide. When the loaded drawable is a GIF, the request listener sets its
 * loop count from the tab index argument and registers an animation callback, and that callback
 * removes the view once the loops finish. The layout passed in is remembered so that dismiss() can
 * remove the view later, whether it is called by that callback or by outside code.
 */
package com.talriza.chat.main.tab.guide

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.vectordrawable.graphics.drawable.Animatable2Compat.AnimationCallback
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.talriza.chat.R
import com.bumptech.glide.load.resource.gif.GifDrawable

class MainIncentivesGuideView : AppCompatImageView, View.OnClickListener {

    /**
     * Layout the view was last added to by showTabGuideView; dismiss() removes the view through
     * it, so dismiss() does nothing while this is null.
     */
    private var container : ConstraintLayout? = null

    constructor(context : Context): super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun showTabGuideView(parent: ConstraintLayout?, tabIndex : Int = 2) {
        if (parent == null) return
        container = parent
        // The view is added only when it is not attached yet, so repeated calls keep its current
        // placement and only reload the image.
        if (this.parent == null) {
            // With start and end both tied to the parent and no top constraint, the square is
            // centred horizontally and sits at the parent's bottom edge.
            val width = SizeUtils.dp2px(48.0f)
            val layoutParams = ConstraintLayout.LayoutParams(width, width)
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            parent.addView(this, layoutParams)
        }

        scaleType = ImageView.ScaleType.CENTER_CROP
        visibility = VISIBLE
        // tabIndex goes to ResourceReadyListener, where it becomes the GIF loop count.
        Glide.with(this).load(R.drawable.ic_finger_tap).addListener(ResourceReadyListener(tabIndex, this))
            .into(this)
    }

    fun dismiss() {
        if (this.parent != null) {
            container?.removeView(this)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Starting a new Glide request into this view on detach replaces the request that was
        // playing the drawable.
        Glide.with(this).load("").into(this)
    }

    override fun onClick(v: View?) {

    }

    /**
     * position is used as the GIF loop count, and view is the guide that is dismissed when the
     * animation ends.
     */
    private class ResourceReadyListener(private val position: Int, private val view : MainIncentivesGuideView) : RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any,
            target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            // Returning false leaves the failure to Glide's default handling of the target.
            return false
        }

        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            // Only a GifDrawable loops a limited number of times and dismisses the view. A
            // static drawable stays until dismiss() is called.
            if (resource is GifDrawable) {
                val drawable = resource as? GifDrawable
                // With the default tabIndex of 2 the GIF plays twice before onAnimationEnd fires;
                // showGuideIfNeeded passes 1 for a single play.
                drawable?.setLoopCount(position)
                drawable?.registerAnimationCallback(DismissDrawableCallback(view, resource))
            }
            // False, so Glide still sets the drawable on the view and starts it.
            return false
        }

        private class DismissDrawableCallback(
            private val view: MainIncentivesGuideView,
            private val resource: Drawable
        ) : AnimationCallback() {
            /**
             * The callback unregisters itself after dismissing, so it runs at most once for this
             * drawable.
             */
            override fun onAnimationEnd(drawable: Drawable) {
                super.onAnimationEnd(drawable)
                view.dismiss()
                if (resource is GifDrawable) {
                    (resource as? GifDrawable)?.unregisterAnimationCallback(this)
                }
            }
        }
    }
}
