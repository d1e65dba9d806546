/*
 * Draws a circular progress ring: a filled disc, an outline circle, a clockwise arc from the top
 * sweeping the progress fraction times 360 degrees, and a dot at the arc's end. The constructor
 * reads colors from styled attributes and configures the four paints once. onDraw caches the size
 * and arc bounds on its first pass. Both progress overloads store the fraction and invalidate to
 * redraw.
 */
package com.talriza.chat.im.view

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.talriza.chat.R.styleable as ResStyleable
import com.talriza.chat.im.model.util.ChatUtils
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

class IMProgressView : View {

	@JvmOverloads
	constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
		val a: TypedArray = context.theme.obtainStyledAttributes(attrs, ResStyleable.IMProgressView, defStyleAttr, 0)
		bgColor = a.getColor(ResStyleable.IMProgressView_IM_Progress_bg_color, bgColor)
		edgeColor = a.getColor(ResStyleable.IMProgressView_IM_Progress_edge_color, edgeColor)
		progressColor = a.getColor(ResStyleable.IMProgressView_IM_Progress_progress_color, progressColor)
		a.recycle()
		strokeWidth = ChatUtils.dpToPx(context, 2f).toFloat()
		thumbRadius = strokeWidth
		bgPaint.strokeCap = Paint.Cap.ROUND
		bgPaint.style = Paint.Style.FILL
		bgPaint.color = bgColor
		edgePaint.strokeCap = Paint.Cap.ROUND
		edgePaint.style = Paint.Style.STROKE
		edgePaint.color = edgeColor
		progressPaint.strokeCap = Paint.Cap.ROUND
		progressPaint.style = Paint.Style.STROKE
		progressPaint.color = progressColor
		progressPaint.strokeWidth = strokeWidth
		thumbPaint.strokeCap = Paint.Cap.ROUND
		thumbPaint.style = Paint.Style.FILL
		thumbPaint.color = progressColor
	}

	private var progressFraction = 0f

	private var viewWidth = 0

	private var viewHeight = 0

	private var bgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
	private var edgePaint = Paint(Paint.ANTI_ALIAS_FLAG)
	private var progressPaint = Paint(Paint.ANTI_ALIAS_FLAG)
	private var thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG)

	private val arcRect = RectF()

	private var bgColor = 0
	private var edgeColor = 0
	private var progressColor = 0
	private var strokeWidth = 0f
	private var thumbRadius = 0f

	override fun onDraw(canvas: Canvas?) {
		super.onDraw(canvas)
		// Size is read only while both cached dimensions are still 0, i.e. on the first draw after
		// layout.
		if (viewWidth == 0 && viewHeight == 0) {
			viewWidth = width
			viewHeight = height

			// Inset by strokeWidth on each side: for a 100 px square with a 4 px stroke it spans
			// 4..96, so the arc radius is 46, matching radius below.
			arcRect.apply {
				left = strokeWidth
				top = strokeWidth
				right = (viewWidth - strokeWidth)
				bottom = (viewHeight - strokeWidth)
			}
		}

		val cX = viewWidth / 2f
		val cY = viewHeight / 2f
		val radius = min(cX, cY) - strokeWidth
		canvas?.save()
		// 背景圈
		canvas?.drawCircle(cX, cY, radius, bgPaint)
		// 边缘
		canvas?.drawCircle(cX, cY, radius, edgePaint)
		// 进度圈
		val sweepAngle = progressFraction * 360
		// Starting at -90 degrees puts the arc's beginning at the top; a positive sweep runs
		// clockwise.
		canvas?.drawArc(arcRect, -90f, sweepAngle, false, progressPaint)
		// 进度端点计算
		val radians = Math.toRadians(sweepAngle.toDouble())
		// With sweep 90 (progress 25), radians is pi/2, giving thumbX = cX + radius and thumbY =
		// cY, the rightmost point of the ring.
		var thumbX = cX + radius * sin(radians) // 中心点横坐标 + 圆半径乘以正弦
		var thumbY = cY - radius * cos(radians) // 中心点纵坐标 - 圆半径乘以余弦
		thumbX = when {
			radians < 90 -> {
				cX + radius * sin(radians)
			}
			radians < 180 -> {
				cX + radius * cos(radians - 90f)
			}
			radians < 270 -> {
				cX - radius * sin(radians - 180f)
			}
			radians < 360 -> {
				cX - radius * cos(radians - 270f)
			}
			else -> {
				thumbX
			}
		}
		thumbY = when {
			radians < 90 -> {
				cY - radius * cos(radians)
			}
			radians < 180 -> {
				cY + radius * sin(radians - 90f)
			}
			radians < 270 -> {
				cY + radius * cos(radians - 180f)
			}
			radians < 360 -> {
				cY - radius * sin(radians - 270f)
			}
			else -> {
				thumbY
			}
		}
		// 进度端点
		canvas?.drawCircle(thumbX.toFloat(), thumbY.toFloat(), thumbRadius, thumbPaint)

		canvas?.restore()
	}

	fun progress(p: Int) {
		// Integer input is a percentage: 50 becomes 0.5, a half ring.
		progressFraction = (p / 100f)
		invalidate()
	}

	/**
	 * Float input is used as is, so it is expected as a fraction where 1 is a full circle.
	 */
	fun progress(p: Float) {
		progressFraction = p
		invalidate()
	}
}
