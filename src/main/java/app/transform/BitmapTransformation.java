/*
 * Turns Glide's resource-based transformation into a bitmap-in, bitmap-out hook for subclasses. It
 * checks the requested size, resolves the target size, calls the subclass, and wraps the result
 * back into a Glide resource.
 */
package app.transform;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import com.bumptech.glide.util.Util;

import com.bumptech.glide.load.Transformation;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public abstract class BitmapTransformation implements Transformation<Bitmap> {

    @Override
    public final Resource<Bitmap> transform(Context context, Resource<Bitmap> resource,
                                int outWidth, int outHeight) {

        if (!Util.isValidDimensions(outWidth, outHeight)) {

            throw new IllegalArgumentException("Cannot apply transformation on width: " + outWidth + " or height: "
                            + outHeight + " less than or equal to zero and not Target.SIZE_ORIGINAL");
        }
        BitmapPool bitmapPool = Glide.get(context).getBitmapPool();
        Bitmap toTransform = resource.get();
        // Integer.MIN_VALUE is Glide's Target.SIZE_ORIGINAL, which passes the check above. Here it
        // is replaced by the source bitmap's own width or height.
        int targetWidth = outWidth == Integer.MIN_VALUE ? toTransform.getWidth() : outWidth;
        int targetHeight = outHeight == Integer.MIN_VALUE ? toTransform.getHeight() : outHeight;
        Bitmap transformed = transform(context.getApplicationContext(), bitmapPool, toTransform, targetWidth,
                targetHeight);
        final Resource<Bitmap> result;
        // If the subclass returns the same bitmap, the incoming resource is returned unchanged
        // rather than wrapped again. Otherwise the new bitmap is wrapped with the pool, so it
        // returns to the pool when released.
        if (toTransform.equals(transformed)) {

            result = resource;
        } else {

            result = BitmapResource.obtain(transformed, bitmapPool);
        }

        return result;
    }

    protected abstract Bitmap transform(Context context, BitmapPool pool,
                                        Bitmap toTransform, int outWidth, int outHeight);
}
