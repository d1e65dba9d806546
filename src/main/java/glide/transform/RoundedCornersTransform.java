/*
 * Glide bitmap transformation that rounds only the top two corners of an image. The radius is
 * converted from dp to pixels once at construction. transform draws the source through a
 * BitmapShader into a same-size ARGB_8888 bitmap from the pool, paints a rounded rectangle, then
 * paints square patches over the bottom corners. The disk cache key includes the radius, so
 * different radii are cached apart.
 */
package glide.transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

/**
 * 圆角处理
 */
public class RoundedCornersTransform  extends BitmapTransformation {
    /**
     * Radius in pixels, used for both the x and y corner radii and the size of the bottom patches.
     */
    private float radius = 0f;

    public RoundedCornersTransform(int radius) {
        super();

        // The dp value is scaled by the screen density, so the same argument gives larger corners
        // on denser screens.
        this.radius = SizeUtils.dp2px(radius);
    }

    /**
     * 只保留顶部两个圆角
     */
    private Bitmap roundCorners(BitmapPool pool, Bitmap source) {
        if (source == null) {
            return null;
        }

        // 创建与资源图片尺寸相同的空的目标图片
        Bitmap bitmap = pool.get(source.getWidth(), source.getHeight(),Bitmap.Config.ARGB_8888);

        // The pool may have no bitmap of this size and config, so a new one is allocated.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(source.getWidth(),
                    source.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // The shader maps source pixels one to one onto the same-size canvas, so every shape drawn
        // copies the image at that spot.
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        // 按资源图片的尺寸画一个圆角矩形
        RectF rect = new RectF(0, 0, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rect, this.radius, this.radius, paint);

        // 将目标图片底部的两个角填充为方形，只保留顶部圆角
        canvas.drawRect(0, canvas.getHeight() - this.radius, this.radius,
                canvas.getHeight(), paint);
        canvas.drawRect(canvas.getWidth() - this.radius,
                canvas.getHeight() - this.radius, canvas.getWidth(),
                canvas.getHeight(), paint);
        return bitmap;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Appending the radius makes transforms with different radii produce different cache keys.
        messageDigest.update(("glide.transform.RoundedCornersTransform" + this.radius).getBytes(Key.CHARSET));
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are ignored, so the result keeps the source's size.
        return this.roundCorners(pool, toTransform);
    }
}
