/*
 * Works out where a bitmap of a given size lands inside a view for an ImageView.ScaleType, as
 * per-axis scale factors plus a top-left offset in view coordinates. compute() clears the previous
 * result, then fills scaleX, scaleY, offsetX, offsetY and fitWidth for the chosen type, and
 * callers read those properties afterwards. Results stay until the next compute call with all
 * sizes non-zero.
 */
package ui.imagefit

import android.widget.ImageView
import kotlin.math.max

/**
 * 图片缩放计算核心
 * 根据 ScaleType 计算图片的缩放比例和偏移量
 */
class ImageScaler {

    private var scale = 1f
    /**
     * True when the image width is scaled to exactly the view width, for example a wide image
     * under FIT_CENTER.
     */
    var fitWidth = false
        private set

    // 偏移量 (控件坐标系)
    var offsetX = 0f
        private set
    var offsetY = 0f
        private set
    var scaleX = 1f  // 用于 FIT_XY / 非等比缩放
        private set
    var scaleY = 1f
        private set

    private fun reset() {
        offsetX = 0f
        offsetY = 0f
        scaleX = 1f
        scaleY = 1f
        scale = 1f
        fitWidth = false
    }

    /**
     * 计算缩放参数
     * @param viewW View 宽度
     * @param viewH View 高度
     * @param imgW 原图宽度
     * @param imgH 原图高度
     * @param scaleType ImageView 的 ScaleType
     */
    fun compute(viewW: Float, viewH: Float, imgW: Float, imgH: Float, scaleType: ImageView.ScaleType) {
        // Any zero size returns before reset, so the previous values stay in place. This also
        // avoids dividing by zero in the ratios below.
        if (viewW == 0f || viewH == 0f || imgW == 0f || imgH == 0f) return
        reset()

        // Unscaled centring offsets, used only by CENTER and by CENTER_INSIDE when the image
        // already fits.
        val hOffset = (viewW - imgW) / 2
        val vOffset = (viewH - imgH) / 2

        val imgRatio = imgW / imgH
        val viewRatio = viewW / viewH
        val heightScale = viewH / imgH
        val widthScale = viewW / imgW

        when (scaleType) {
            ImageView.ScaleType.CENTER_CROP -> {
                // 居中裁剪：取较大的缩放比例
                if (imgRatio > viewRatio) {
                    scale = heightScale
                    fitWidth = false
                    scaleX = heightScale
                    scaleY = heightScale
                    offsetX = (viewW - imgW * heightScale) / 2
                } else {
                    scale = widthScale
                    fitWidth = true
                    scaleX = widthScale
                    scaleY = widthScale
                    offsetY = (viewH - imgH * widthScale) / 2
                }
            }

            ImageView.ScaleType.CENTER -> {
                // 居中显示：不缩放
                offsetX = hOffset
                offsetY = vOffset
            }

            ImageView.ScaleType.CENTER_INSIDE -> {
                // 居中显示：若图片小于控件尺寸则居中显示，大于控件尺寸则缩小图片至完全显示
                if (imgW < viewW && imgH < viewH) {
                    offsetX = hOffset
                    offsetY = vOffset
                } else if (imgRatio > viewRatio) {
                    scale = widthScale
                    fitWidth = true
                    scaleX = widthScale
                    scaleY = widthScale
                    offsetY = (viewH - imgH * widthScale) / 2
                } else {
                    scale = heightScale
                    fitWidth = false
                    scaleX = heightScale
                    scaleY = heightScale
                    offsetX = (viewW - imgW * heightScale) / 2
                }
            }

            ImageView.ScaleType.FIT_CENTER -> {
                // 完整显示 + 居中：取较小的缩放比例
                if (imgRatio > viewRatio) {
                    scale = widthScale
                    fitWidth = true
                    scaleX = widthScale
                    scaleY = widthScale
                    offsetY = (viewH - imgH * widthScale) / 2
                } else {
                    scale = heightScale
                    fitWidth = false
                    scaleX = heightScale
                    scaleY = heightScale
                    offsetX = (viewW - imgW * heightScale) / 2
                }
            }

            ImageView.ScaleType.FIT_XY -> {
                // 拉伸填充满控件：x 和 y 方向独立缩放
                scale = max(widthScale, heightScale)
                fitWidth = widthScale > heightScale
                scaleX = widthScale
                scaleY = heightScale
            }

            ImageView.ScaleType.FIT_START -> {
                // 完整显示 + 顶部对齐
                if (imgRatio > viewRatio) {
                    scale = widthScale
                    fitWidth = true
                    scaleX = widthScale
                    scaleY = widthScale
                } else {
                    scale = heightScale
                    fitWidth = false
                    scaleX = heightScale
                    scaleY = heightScale
                }
                // 默认 offset = 0，即顶部对齐
            }

            ImageView.ScaleType.FIT_END -> {
                // 完整显示 + 底部对齐
                if (imgRatio > viewRatio) {
                    scale = widthScale
                    fitWidth = true
                    scaleX = widthScale
                    scaleY = widthScale
                    // The offset is the whole free space, so the scaled image ends at the bottom
                    // or right edge of the view.
                    offsetY = viewH - imgH * widthScale
                } else {
                    scale = heightScale
                    fitWidth = false
                    scaleX = heightScale
                    scaleY = heightScale
                    offsetX = viewW - imgW * heightScale
                }
            }

            else -> {
                // 其他类型：按宽度等比缩放，不偏移
                scale = widthScale
                // Covers MATRIX, the one ScaleType not listed above. The image is scaled to the
                // view width whatever its height.
                fitWidth = true
                scaleX = widthScale
                scaleY = widthScale
            }
        }
    }
}
