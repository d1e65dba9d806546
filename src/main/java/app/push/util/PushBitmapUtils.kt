/*
 * Prepares bitmaps for push notifications. Glide preloads remote images into its cache. The other
 * methods scale a bitmap and round its corners, using a radius from a push dimension resource and
 * Glide's bitmap pool. When the input is null or recycled, several paths decode the launcher icon
 * instead. The recycle flag lets a method recycle the caller's source once a new bitmap exists,
 * while intermediate scaled copies are recycled as soon as the rounded result is drawn.
 */
package app.push.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.webkit.URLUtil
import logging.Logger2
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.Utils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import com.tn.module.push.PushDimen
import com.tn.module.push.PushMipmap
import com.tn.module.push.bean.PushOperationMessage

object PushBitmapUtils {
    //预加载Image
    fun preloadMessageImage(itemBean: PushOperationMessage) {
        preloadImage(itemBean.imageUrl)
    }

    //预加载Image
    fun preloadImage(url: String?) {
        // URLUtil rejects null or malformed urls, so only well-formed ones reach Glide; preload
        // just fills the cache and hands nothing back.
        if (URLUtil.isValidUrl(url)) {
            Glide.with(Utils.getApp()).load(url).preload()
        }
    }

    /**
     * Inputs smaller than the target in either dimension are scaled to exactly width x height.
     * Larger ones are fitted inside it with centerInside, keeping the aspect ratio. Any exception
     * falls back to a plain scale with no rounding.
     */
    fun createRoundedBitmap(context: Context, inBitmap: Bitmap?,width: Int, height: Int, recycle: Boolean, defaultIcon: Int = PushMipmap.ic_launcher): Bitmap? {
        try {
            if (inBitmap == null || inBitmap.isRecycled) {
                return BitmapFactory.decodeResource(context.resources, defaultIcon)
            }
            val leftRight =context.resources.getDimension(PushDimen.new_push_notification_transition_normal_large_radius).toInt()
            val bitmapPool = Glide.get(context).bitmapPool
            // Example: a 50x50 input for 100x100 goes through ImageUtils.scale, while a 400x200
            // input goes through centerInside and comes out 100x50.
            val scaleBitmap = if (inBitmap.width < width || inBitmap.height < height) {
                ImageUtils.scale(inBitmap, width, height, recycle)
            } else {
                TransformationUtils.centerInside(bitmapPool, inBitmap, width, height)
            }
            val roundedBitmap: Bitmap = TransformationUtils.roundedCorners(bitmapPool, scaleBitmap,leftRight)
            // The identity check keeps this step from recycling the caller's own bitmap when no
            // new scaled copy was made; that case is left to the recycle flag.
            if (scaleBitmap !== inBitmap) recycleBitmap(scaleBitmap)
            if (recycle) {
                recycleBitmap(inBitmap)
            }
            return roundedBitmap
        } catch (e: Throwable) {
            return ImageUtils.scale(inBitmap, width, height, recycle)
        }
    }


    fun recycleBitmap(bitmap: Bitmap?) {
        if (bitmap === null || bitmap.isRecycled) return
        bitmap.recycle()
    }


    /**
     * Stretches to exactly iconWidth x iconHeight with filtering, ignoring aspect ratio. It
     * returns null for a zero-sized input instead of a default icon.
     */
    fun getRoundedIcon(context: Context, inBitmap: Bitmap, iconWidth: Int, iconHeight: Int, recycle: Boolean = true): Bitmap? {
        val leftRight =
            context.resources.getDimension(PushDimen.new_push_notification_transition_normal_large_radius)
                .toInt()
        val retBitmap = scaleBitmap(inBitmap, iconWidth, iconHeight, recycle)
        if(retBitmap !== null){
            val bitmapPool = Glide.get(context).bitmapPool
            return TransformationUtils.roundedCorners(bitmapPool, retBitmap, leftRight)
        }
        return retBitmap

    }

    /**
     * Both arguments are force-unwrapped, so a null context or bitmap throws; the
     * scaleWithRoundCorners methods call this inside their try blocks.
     */
    fun roundCorners(context: Context?, toTransform: Bitmap?, radius: Int): Bitmap {
        val bitmapPool = Glide.get(context!!).bitmapPool //图片池
        return TransformationUtils.roundedCorners(bitmapPool, toTransform!!,radius)
    }



    /**
     * Always scales to exactly width x height, then rounds. On failure it logs a warning and
     * returns null rather than an unrounded copy.
     */
    fun scaleWithRoundCorners(context: Context, inBitmap: Bitmap?, width: Int, height: Int, recycle: Boolean): Bitmap? {
        var result: Bitmap?
        if (inBitmap != null && !inBitmap.isRecycled) {
            try {
                val leftRight =context.resources.getDimension(PushDimen.new_push_notification_transition_normal_large_radius).toInt()
                var scaleBitmap = ImageUtils.scale(inBitmap, width, height, recycle)
                result = roundCorners(context, scaleBitmap, leftRight)
                if (scaleBitmap !== inBitmap) recycleBitmap(scaleBitmap)
            } catch (e: Throwable) {
                Logger2.w("BitmapRoundUtils", "scaleRoundedCorners:", e)
                result = null
            }
        } else {
            result = BitmapFactory.decodeResource(context.resources, PushMipmap.ic_launcher)
        }
        return result
    }

    /**
     * Same steps as scaleWithRoundCorners, except that a failure is logged at error level.
     */
    fun scaleWithRoundCornersQuiet(context: Context, inBitmap: Bitmap?, width: Int, height: Int, recycle: Boolean): Bitmap? {
        var result: Bitmap?
        if (inBitmap != null && !inBitmap.isRecycled) {
            try {
                val leftRight =context.resources.getDimension(PushDimen.new_push_notification_transition_normal_large_radius).toInt()
                var scaleBitmap = ImageUtils.scale(inBitmap, width, height, recycle)
                result = roundCorners(context, scaleBitmap, leftRight)
                if (scaleBitmap !== inBitmap) recycleBitmap(scaleBitmap)
            } catch (e: Throwable) {
                Logger2.e("BitmapRoundUtils", "scaleRoundedCorners:", e)
                result = null
            }
        } else {
            result = BitmapFactory.decodeResource(context.resources, PushMipmap.ic_launcher)
        }
        return result
    }


    private fun isEmptyBitmap(src: Bitmap?): Boolean {
        return src == null || src.width == 0 || src.height == 0
    }

    /**
     * Returns null for null or zero-sized sources. The source is recycled only when asked and when
     * createScaledBitmap returned a different bitmap, which it does not when the size already
     * matches.
     */
    private fun scaleBitmap( src: Bitmap, newWidth: Int, newHeight: Int, recycle: Boolean): Bitmap? {
        val ret: Bitmap?
        if (isEmptyBitmap(src)) {
            return null
        }
        ret = Bitmap.createScaledBitmap(src, newWidth, newHeight, true)
        if (recycle && !src.isRecycled && ret != src) {
            src.recycle()
        }
        return ret
    }

    /**
     * Both sizes are pixel dimensions read from resources and truncated to Int.
     */
    fun getSquareImageWidth(context: Context): Int {
        return context.resources.getDimension(PushDimen.new_push_notification_transition_square_img_width).toInt()
    }
    fun getSquareImageHeight(context: Context): Int{
        return context.resources.getDimension(PushDimen.new_push_notification_transition_square_img_height).toInt()
    }

}
