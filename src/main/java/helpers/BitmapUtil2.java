package helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Bitmap sizing for notification images. scaleBitmap stretches to the exact size; resizeBitmap
 * fills the size keeping the aspect ratio and cuts the overflow from the centre. With recycleSource the source is
 * recycled once a new bitmap was made. A null source or a non-positive size gives the source back.
 */
public final class BitmapUtil2 {

    private BitmapUtil2() {
    }

    public static Bitmap scaleBitmap(Context context, Bitmap source, int width, int height, boolean recycleSource) {
        if (source == null || source.isRecycled() || width <= 0 || height <= 0) {
            return source;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
        if (recycleSource && scaled != source) {
            source.recycle();
        }
        return scaled;
    }

    public static Bitmap resizeBitmap(Context context, Bitmap source, int width, int height, boolean recycleSource) {
        if (source == null || source.isRecycled() || width <= 0 || height <= 0) {
            return source;
        }
        float scale = Math.max(width / (float) source.getWidth(), height / (float) source.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - source.getWidth() * scale) / 2f, (height - source.getHeight() * scale) / 2f);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
        if (recycleSource) {
            source.recycle();
        }
        return result;
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
