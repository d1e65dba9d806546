/*
 * Loads bitmaps through Glide synchronously by blocking on the returned future, so neither loader
 * may be called on the main thread. loadBitmapSync limits the size to 200×200, bypasses the memory
 * cache and returns null on any failure. loadBitmapOrDefault loads at full size with cache
 * settings from applyDecodeFormat and falls back to decoding a resource.
 */
package app.image.glide

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.FutureTarget

object BitmapLoader {
    /**
     * Android P 上加载 jpg/jpeg 时使用 DecodeFormat.DEFAULT
     */
    private fun <T> applyDecodeFormat(builder: RequestBuilder<T>, url: String?): RequestBuilder<T> {
        // Applies only on Android 9 (API 28) and only to URLs ending in .jpg or .jpeg: these cache
        // just the source data and use the default decode format. Every other case caches all
        // variants.
        return if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P && url != null && (url.endsWith(
                ".jpg"
            ) || url.endsWith(".jpeg"))
        ) {
            builder.diskCacheStrategy(DiskCacheStrategy.DATA).format(DecodeFormat.DEFAULT) as RequestBuilder<T>
        } else {
            builder.diskCacheStrategy(DiskCacheStrategy.ALL) as RequestBuilder<T>
        }
    }

    /**
     * 同步加载图片，如果加载失败 则 返回 null
     * 加载默认的大小限制为 200 * 200
     */
    fun loadBitmapSync(context: Context, url: String?): Bitmap?{
        return try {
            val submit: FutureTarget<Bitmap> = Glide.with(context).asBitmap().load(url)
                .skipMemoryCache(true)
                .override(200, 200)
                .submit()
            submit.get()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 同步加载图片，如果加载失败 则 加载指定的 图片
     */
    fun loadBitmapOrDefault(context: Context, url: String?, defaultResId: Int): Bitmap {
        return try {
            val submit: FutureTarget<Bitmap> = applyDecodeFormat(Glide.with(context).asBitmap().load(url), url)
                .submit()
            submit.get()
        } catch (e: Exception) {
            BitmapFactory.decodeResource(context.resources, defaultResId)
        }
    }
}
