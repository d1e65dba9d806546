package bitmaps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talriza.chat.R;

import notification.BitmapUtils;

/**
 * Bitmaps for the permanent / new-style notification views. The boolean each method takes is the scaling filter
 * (smooth scaling when true), as in Bitmap.createScaledBitmap. The input bitmap is never recycled: callers hand in
 * Glide-owned or decoded resources that may still be in use; only the intermediate scaled copy is recycled after rounding.
 * Rounded bitmaps use R.dimen.new_style_notify_corner_size as the corner radius.
 */
public final class NotificationBitmapUtil {

    private NotificationBitmapUtil() {
    }

    /** Scales {@code source} to width x height and rounds its corners; null for a null / empty source or size. */
    public static Bitmap createRoundedBitmap(Context context, Bitmap source, int width, int height, boolean filter) {
        Bitmap scaled = scale(source, width, height, filter);
        if (scaled == null) {
            return null;
        }
        float radius = context.getResources().getDimension(R.dimen.new_style_notify_corner_size);
        return BitmapUtils.roundCornersNoBorder(scaled, radius, scaled != source);
    }

    /** The same rounding for the default drawable (decoded by the caller); a null drawable bitmap gives null. */
    public static Bitmap createRoundedDefaultBitmap(Context context, Bitmap source, int width, int height, boolean filter) {
        return createRoundedBitmap(context, source, width, height, filter);
    }

    /**
     * Scales {@code source} to width x height; when it is null / empty (or cannot be scaled) the drawable
     * {@code defaultResId} is decoded and scaled instead. Null only when that also fails.
     */
    public static Bitmap scaleOrDefault(Context context, Bitmap source, int width, int height, boolean filter,
                                        int defaultResId) {
        Bitmap scaled = scale(source, width, height, filter);
        if (scaled != null) {
            return scaled;
        }
        Bitmap fallback = BitmapFactory.decodeResource(context.getResources(), defaultResId);
        return scale(fallback, width, height, filter);
    }

    private static Bitmap scale(Bitmap source, int width, int height, boolean filter) {
        if (source == null || source.isRecycled() || source.getWidth() == 0 || source.getHeight() == 0
                || width <= 0 || height <= 0) {
            return null;
        }
        try {
            return Bitmap.createScaledBitmap(source, width, height, filter);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
