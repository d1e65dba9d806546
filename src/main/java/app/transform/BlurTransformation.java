/*
 * Shrinks the source by the sampling factor onto a pooled ARGB_8888 bitmap, then blurs it with
 * StackBlur at the set radius. The output size follows the source size and sampling, not the
 * requested outWidth and outHeight. Radius and sampling also feed the disk cache key, equals and
 * hashCode, so instances with the same pair share cached results.
 */
package app.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.security.MessageDigest;

import app.image2.StackBlur;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public class BlurTransformation extends BitmapTransformation {

    private static int DEFAULT_RADIUS = 25;
    private static int DEFAULT_SAMPLING = 1;

    private int radius;
    private int sampling;

    public BlurTransformation() {

        this(DEFAULT_RADIUS, DEFAULT_SAMPLING);
    }

    public BlurTransformation(int radius, int sampling) {

        this.radius = radius;
        this.sampling = sampling;
    }

    @Override
    protected Bitmap transform(Context context,
                               BitmapPool pool,
                               Bitmap toTransform,
                               int outWidth, int outHeight) {

        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // Integer division, so a 1001 by 500 source at sampling 2 gives 500 by 250. A sampling of
        // zero throws ArithmeticException here.
        int scaledWidth = width / sampling;
        int scaledHeight = height / sampling;

        Bitmap bitmap = pool.get(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        // Scaling by 1/sampling fits the whole source into the smaller bitmap, and bitmap
        // filtering smooths the downscale.
        canvas.scale(1 / (float) sampling, 1 / (float) sampling);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(toTransform, 0, 0, paint);
        return StackBlur.blurBitmap(bitmap, radius, true);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

        // A fixed prefix is joined with radius and sampling, so changing either value makes Glide
        // look up a different cache entry.
        String string = "jp.wasabeef.glide.transformations.BlurTransformation.1" + radius + sampling;
        messageDigest.update(string.getBytes(Key.CHARSET));
    }

    @Override
    public boolean equals(Object o) {

        if (o instanceof BlurTransformation) {

            BlurTransformation other = (BlurTransformation) o;
            return other.radius == radius && other.sampling == sampling;
        }
        return false;
    }

    @Override
    public int hashCode() {

        return 737513610 + radius * 1000 + sampling * 10;
    }

    @Override
    public String toString() {
        return "BlurTransformation(radius=" + radius + ", sampling=" + sampling + ")";
    }
}
