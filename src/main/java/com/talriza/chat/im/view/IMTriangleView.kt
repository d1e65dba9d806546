/*
 * Draws a solid triangle behind the view's children, filling its measured bounds with the tip at
 * the middle of the edge named by direction and the base along the opposite edge. dispatchDraw
 * draws it before the children using DST_OVER; color and direction come from styled attributes or
 * the setters.
 */
package com.talriza.chat.im.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.widget.FrameLayout
import com.talriza.chat.R.styleable as ResStyleable

class IMTriangleView : FrameLayout {

	@JvmOverloads
	constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
		val a = context.theme.obtainStyledAttributes(attrs, ResStyleable.IMTriangleView, defStyleAttr, 0)
		// Values map to the companion constants; an unset attribute gives START.
		direction = a.getInt(ResStyleable.IMTriangleView_IM_direction, START)
		color = a.getColor(ResStyleable.IMTriangleView_IM_color, color)
		a.recycle()
	}

	companion object {
		const val START = 0
		const val TOP = 1
		const val END = 2
		const val BOTTOM = 3
	}

	private var color = Color.parseColor("#AAAAAA")

	private var direction = START

	override fun dispatchDraw(canvas: Canvas?) {
		setLayerType(LAYER_TYPE_HARDWARE, null)
		val paint = Paint().apply {
			isAntiAlias = true
			color = this@IMTriangleView.color
			style = Paint.Style.FILL
			// DST_OVER places the triangle beneath pixels already on the layer.
			xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OVER)
			pathEffect = CornerPathEffect(0f)
		}
		val w = measuredWidth.toFloat()
		val h = measuredHeight.toFloat()
		val path = Path()
		when (direction) {
			// Tip at the left edge's midpoint, base along the right edge; for a 40x20 view the
			// points are (0,10), (40,0), (40,20).
			START -> {
				path.moveTo(0f, h / 2)
				path.lineTo(w, 0f)
				path.lineTo(w, h)
			}
			TOP -> {
				path.moveTo(0f, h)
				path.lineTo(w / 2, 0f)
				path.lineTo(w, h)
			}
			END -> {
				path.moveTo(0f, 0f)
				path.lineTo(w, h / 2)
				path.lineTo(0f, h)
			}
			BOTTOM -> {
				path.moveTo(0f, 0f)
				path.lineTo(w, 0f)
				path.lineTo(w / 2, h)
			}
		}
		path.close()
		canvas?.drawPath(path, paint)

		super.dispatchDraw(canvas)
	}

	fun setColor(color: Int) {
		this.color = color
	}

	fun setDirection(d: Int) {
		// Wraps larger values: 5 becomes 1 (TOP).
		this.direction = d % 4
	}
}
