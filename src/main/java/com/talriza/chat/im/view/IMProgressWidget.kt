/*
 * Wraps an IMProgressView and a percentage label from an inflated layout, keeping both in step
 * through one progress call; the child views are looked up on the first call and cached.
 */
package com.talriza.chat.im.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import app.res5.ResId
import app.res5.ResLayout
import kotlin.math.roundToInt

class IMProgressWidget : FrameLayout {

	@JvmOverloads
	constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
		LayoutInflater.from(context).inflate(ResLayout.im_progress_widget, this, true)
	}

	private var progressView: IMProgressView? = null

	private var progressText: TextView? = null

	/**
	 * 37 becomes 0.37, shown as "37%".
	 */
	fun progress(p: Int) {
		progress(p / 100f)
	}

	fun progress(progress: Float) {
		if (progressView == null) {
			progressView = findViewById(ResId.im_progress_view)
		}
		if (progressText == null) {
			progressText = findViewById(ResId.im_progress_txt)
		}
		progressView?.progress(progress)
		progressText?.text = formatProgress(progress)
		invalidate()
	}

	private fun formatProgress(progress: Float): String {
		// 0.456 gives 45.6, rounded to 46, so "46%".
		return (progress * 100).roundToInt().toString() + "%"
	}

}
