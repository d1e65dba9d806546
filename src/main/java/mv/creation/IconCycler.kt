/*
 * Loops an icon without end: it shrinks the current image to nothing, swaps in the next resource,
 * grows it back, waits three seconds and repeats with the position one higher. Both controllers
 * run 500 ms animations, and their progress values drive scaleX and scaleY directly.
 */
package mv.creation

import android.view.View
import android.widget.ImageView
import app.animation.AnimationCallback
import app.animation.AnimatorController

/**
 * 这里使用定时器进行更新，使用动画进行展示
 */
class IconCycler {

    companion object {

        @JvmName("cycleIcons")
        internal fun cycle(
            icon: ImageView?,
            animatorOut: AnimatorController?, animatorIn: AnimatorController?, icons: IntArray,
            position: Int
        ) {
            // An exception thrown while the animation is being set up is swallowed, so that
            // failure ends the loop instead of reaching the caller.
            try {
                animateIcon(icon, animatorOut, animatorIn, icons, position)
            } catch (e: Exception) {
            }
        }

        private fun animateIcon(
            icon: ImageView?,
            animatorOut: AnimatorController?,
            animatorIn: AnimatorController?,
            icons: IntArray, position: Int
        ) {
            icon ?: return
            if (icon.visibility != View.VISIBLE) {
                icon.visibility = View.VISIBLE
            }
            // With a null animatorOut nothing runs and the cycle stops here. A null animatorIn
            // stops it after the shrink.
            animatorOut?.start(1f, 0f, 500, object : AnimationCallback {
                override fun start() {
                    // 更新图片
                    val index = position % icons.size
                    icon.setImageResource(icons[index])
                }

                override fun onProgress(value: Float) {
                    icon.scaleX = value
                    icon.scaleY = value
                }

                override fun onEnd() {
                    animatorIn?.start(0f, 1f, 500, object : AnimationCallback {
                        override fun start() {
                            // 放大前切换到下一张图标
                            icon.setImageResource(icons[(position + 1) % icons.size])
                        }

                        override fun onProgress(value: Float) {
                            icon.scaleX = value
                            icon.scaleY = value
                        }

                        override fun onEnd() {
                            // 停留后开始下一轮
                            icon.postDelayed({
                                cycle(icon, animatorOut, animatorIn, icons, position + 1)
                            }, 3000L)

                        }
                    })
                }
            })
        }
    }
}
