/*
 * Draws a filled circle centered horizontally in the content area and, while isLongPress is true,
 * a ring just inside its edge. The fill radius switches between normalWidth and pressWidth on the
 * same flag. Sizes, the flag and the fill color come from the CircleView styleable at
 * construction. The setters and public fields only take effect on the next draw.
 */
package com.talriza.chat.camera.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.talriza.chat.R

class CircleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var normalWidth: Int = 0

    private var pressWidth: Int = 0

    // Color resource id; when not set, fillColor is drawn instead
    var color: Int = 0

    private var strokeWidth: Int = 0

    var isLongPress = false

    private var fillColor: Int = Color.BLACK

    init {
        if (attrs != null) {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.CircleView)
            try {
                // Attributes are read by styleable index: 0 fill color, 1 long-press flag, 2
                // normal radius, 3 stroke width, 4 press radius.
                normalWidth = ta.getDimensionPixelSize(2, normalWidth)
                pressWidth = ta.getDimensionPixelSize(4, pressWidth)
                strokeWidth = ta.getDimensionPixelSize(3, strokeWidth)

                isLongPress = ta.getBoolean(1, isLongPress)
                fillColor = ta.getColor(0, fillColor)
            } finally {
                ta.recycle()
            }
        }
    }


    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        val view = this@CircleView
        val width = (view.width - paddingStart - paddingEnd)

        val cx: Int = view.paddingStart + width / 2
        // cy is offset by half the width, so the circle is centered vertically only when the
        // content area is square.
        val cy: Int = view.paddingTop + width / 2

        val r = if (isLongPress) pressWidth else normalWidth

        // A positive color is treated as a color resource id and resolved on each draw; the
        // default 0 falls back to fillColor.
        if (color > 0) {
            paint.color = resources.getColor(color)
        } else {
            paint.color = fillColor
        }

        paint.strokeWidth = 0f
        paint.style = Paint.Style.FILL
        canvas?.drawCircle(cx.toFloat(), cy.toFloat(), r.toFloat(), paint)

        if (isLongPress) {
            // The stroke is centered on its path, so with width 100 and strokeWidth 4 the radius
            // is 46 and the ring spans 44 to 48, inside the content edge.
            val strokeR = width / 2 - strokeWidth
            paint.strokeWidth = strokeWidth.toFloat()
            paint.style = Paint.Style.STROKE
            canvas?.drawCircle(cx.toFloat(), cy.toFloat(), strokeR.toFloat(), paint)
        }
    }

    fun setNormalWidth(normalWidth: Int) {
        this.normalWidth = normalWidth
    }

    fun setPressWidth(pressWidth: Int) {
        this.pressWidth = pressWidth
    }

}
