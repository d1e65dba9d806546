/*
 * An image view that skips drawing when its BitmapDrawable holds a recycled bitmap, and swallows
 * any exception thrown while drawing, so that frame is left blank instead of failing.
 */
package com.tn.lib.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

open class VsImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {
    override fun onDraw(canvas: Canvas) {
        try {
            val drawable = drawable
            // A null bitmap or any non-bitmap drawable still goes through the normal draw.
            if (drawable is BitmapDrawable && drawable.bitmap?.isRecycled == true) {
                // 位图已回收，跳过绘制
            } else {
                // 安全地调用 onDraw() 方法
                super.onDraw(canvas)
            }
        } catch (e: Exception) {
            // 捕获其他可能的异常
        }
    }
}
