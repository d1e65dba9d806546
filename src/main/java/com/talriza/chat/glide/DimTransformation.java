/*
 * A Glide bitmap transformation that copies the source into a pooled bitmap of the same size and
 * paints one colour over it. The colour feeds the disk cache key, equals and hashCode, so each dim
 * colour is cached and compared as its own transformation.
 */
package com.talriza.chat.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Dims an image by drawing a translucent colour (ARGB, e.g. 0xB21A1D2F) over it (GlideUtil.loadDim).
 */
public class DimTransformation extends BitmapTransformation {

    private static final String ID = "com.talriza.chat.glide.DimTransformation";

    private final int color;

    public DimTransformation(Context context, int color) {
        this.color = color;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap.Config config = toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888;
        // Sized to the source bitmap, not to outWidth and outHeight; a source without a config
        // gets ARGB_8888.
        Bitmap result = pool.get(toTransform.getWidth(), toTransform.getHeight(), config);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(toTransform, 0, 0, null);
        // drawColor blends by the colour's alpha, so for 0xB21A1D2F the alpha 0xB2 (178 of 255)
        // lets about 30% of the image show through.
        canvas.drawColor(color);
        return result;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The ID then the colour as four big-endian bytes, e.g. 0xB21A1D2F gives B2 1A 1D 2F, so
        // each colour gets its own key.
        messageDigest.update(ID.getBytes(StandardCharsets.UTF_8));
        messageDigest.update(ByteBuffer.allocate(4).putInt(color).array());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DimTransformation && ((DimTransformation) o).color == color;
    }

    @Override
    public int hashCode() {
        // Built from the same colour that equals compares, so equal transformations hash alike.
        return ID.hashCode() * 31 + color;
    }
}
