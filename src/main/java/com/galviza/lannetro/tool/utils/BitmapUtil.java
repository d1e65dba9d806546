package com.galviza.lannetro.tool.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.galviza.lannetro.camera.utils.Size;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Bitmap helpers of the camera/MV engine: bitmaps from GL pixel buffers and JPEG data, scaling,
 * cropping, flipping, a cheap blur and saving.
 */
public class BitmapUtil {

    /** An ARGB_8888 bitmap holding the RGBA pixels read back from GL (rows as GL returns them). */
    public static Bitmap getBitmapFromBuffer(ByteBuffer buffer, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        buffer.rewind();
        bitmap.copyPixelsFromBuffer(buffer);
        return bitmap;
    }

    /** Decodes a JPEG frame; pixelCount (width * height) is what the caller expects to get. */
    public static Bitmap getBitmapFromJpegBuffer(byte[] data, int pixelCount) {
        if (data == null || data.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /** The bitmap scaled to width x height, kept within maxSize on its longer side. */
    public static Bitmap adjustBitmapSize(Bitmap bitmap, int width, int height, int maxSize, boolean recycle) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        Size size = Size.adjustedSize(width, height, maxSize);
        if (size.getWidth() == bitmap.getWidth() && size.getHeight() == bitmap.getHeight()) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, size.getWidth(), size.getHeight(), true);
        if (recycle && scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /** A blurred copy: scaled down by 8 with filtering and back up to the original size. */
    public static Bitmap blur(Context context, Bitmap bitmap, boolean recycle) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, width / 8), Math.max(1, height / 8), true);
        Bitmap blurred = Bitmap.createScaledBitmap(small, width, height, true);
        if (small != blurred && small != bitmap) {
            small.recycle();
        }
        if (recycle && blurred != bitmap) {
            bitmap.recycle();
        }
        return blurred;
    }

    public static Bitmap cropBitmap(Bitmap bitmap, int x, int y, int width, int height, boolean recycle) {
        if (bitmap == null) {
            return null;
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, x, y, width, height);
        if (recycle && cropped != bitmap) {
            bitmap.recycle();
        }
        return cropped;
    }

    /**
     * The image file decoded near the target size, centre-cropped to the target's aspect ratio
     * and scaled to targetWidth x targetHeight. Null when the file cannot be decoded.
     */
    public static Bitmap cropBitmapFromFile(File file, int targetWidth, int targetHeight) {
        if (file == null || !file.exists() || targetWidth <= 0 || targetHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= targetWidth && options.outHeight / (sample * 2) >= targetHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap source = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (source == null) {
            return null;
        }
        float scale = Math.max((float) targetWidth / source.getWidth(), (float) targetHeight / source.getHeight());
        int cropWidth = Math.min(source.getWidth(), Math.round(targetWidth / scale));
        int cropHeight = Math.min(source.getHeight(), Math.round(targetHeight / scale));
        Bitmap cropped = cropBitmap(source, (source.getWidth() - cropWidth) / 2,
                (source.getHeight() - cropHeight) / 2, cropWidth, cropHeight, true);
        Bitmap scaled = Bitmap.createScaledBitmap(cropped, targetWidth, targetHeight, true);
        if (scaled != cropped) {
            cropped.recycle();
        }
        return scaled;
    }

    public static Bitmap flipBitmap(Bitmap bitmap, boolean horizontal, boolean vertical, boolean recycle) {
        if (bitmap == null || (!horizontal && !vertical)) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(horizontal ? -1f : 1f, vertical ? -1f : 1f);
        Bitmap flipped = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (recycle && flipped != bitmap) {
            bitmap.recycle();
        }
        return flipped;
    }

    /** An empty (transparent) ARGB_8888 bitmap of that size. */
    public static Bitmap getBitmapFromSize(int width, int height) {
        return Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
    }

    /** Writes the bitmap to path: PNG for a .png path, JPEG otherwise. False on failure. */
    public static boolean saveBitmap(String path, Bitmap bitmap) {
        if (path == null || bitmap == null) {
            return false;
        }
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
