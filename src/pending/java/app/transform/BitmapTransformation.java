package app.transform;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.c_2;
import com.bumptech.glide.load.engine.q_2;
import com.bumptech.glide.load.resource.bitmap.e_2;

import k3.k_2;

import s2.h_2;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

/**
 * Subclasses implement only transform(). Size checks, pool access and result wrapping happen here.
 */
public abstract class BitmapTransformation implements h_2<Bitmap> {

    @Override
    public final q_2<Bitmap> b(Context context, q_2<Bitmap> resource,
                                int outWidth, int outHeight) {

        if (!k_2.t(outWidth, outHeight)) {

            throw new IllegalArgumentException("Cannot apply transformation on width: " + outWidth + " or height: "
                            + outHeight + " less than or equal to zero and not Target.SIZE_ORIGINAL");
        }
        BitmapPool bitmapPool = c_2.d(context).g();
        Bitmap toTransform = resource.get();
        // Integer.MIN_VALUE marks the original-size request, as the exception message says. In
        // that case the source bitmap's own dimension is used.
        int targetWidth = outWidth == Integer.MIN_VALUE ? toTransform.getWidth() : outWidth;
        int targetHeight = outHeight == Integer.MIN_VALUE ? toTransform.getHeight() : outHeight;
        Bitmap transformed = transform(context.getApplicationContext(), bitmapPool, toTransform, targetWidth,
                targetHeight);
        final q_2<Bitmap> result;
        // When the subclass returns its input unchanged, the existing resource is passed back
        // instead of wrapping the same bitmap again.
        if (toTransform.equals(transformed)) {

            result = resource;
        } else {

            result = e_2.e(transformed, bitmapPool);
        }

        return result;
    }

    protected abstract Bitmap transform(Context context, BitmapPool pool,
                                        Bitmap toTransform, int outWidth, int outHeight);
}
