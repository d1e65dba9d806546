/*
 * Once the red-packet SVGA asset is parsed, this callback builds a dynamic entity that hides two
 * layers and writes "+" with the award coin amount into the "number" layer. It then hands the
 * drawable to the manager's pocketSvga view and starts playback. CommonPlayManager creates it in
 * showAwardAnimation with the latest report. It reaches back through manager.binding, so nothing
 * is shown once that binding is null.
 */
package com.tn.module.syritro.manager

import android.content.res.Resources
import android.graphics.Color
import android.graphics.Paint
import android.text.TextPaint
import com.blankj.utilcode.util.SizeUtils
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGADynamicEntity
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.tn.module.syritro.bean.ReportResponse

internal class AwardCallback(
    private val response: ReportResponse?,
    private val manager: CommonPlayManager
) : SVGAParser.ParseCompletion {
    override fun onComplete(videoItem: SVGAVideoEntity) {
        val dynamicEntity = SVGADynamicEntity()
        // Both named layers are skipped for this playback, so only the remaining layers and the
        // injected number are drawn.
        dynamicEntity.setHidden(true, "abnormal")
        dynamicEntity.setHidden(true, "goldcoin")
        val textPaint = TextPaint()
        textPaint.color = Color.YELLOW
        // Screens at least 1080 px wide get the smaller argument to SizeUtils.dp2px, 7 instead of 10.
        if (Resources.getSystem().displayMetrics.widthPixels >= 1080) {
            textPaint.textSize = SizeUtils.dp2px(7f).toFloat()
        } else {
            textPaint.textSize = SizeUtils.dp2px(10f).toFloat()
        }
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.style = Paint.Style.FILL_AND_STROKE
        textPaint.isFakeBoldText = true
        // The text replaces the image layer keyed "number"; with a 50-coin award it reads "+50".
        dynamicEntity.setDynamicText("+${response?.award_coin}", textPaint, "number")
        val drawable = SVGADrawable(videoItem, dynamicEntity)
        manager.binding?.pocketSvga?.setImageDrawable(drawable)
        manager.binding?.pocketSvga?.startAnimation()
    }

    override fun onError() {
    }
}
