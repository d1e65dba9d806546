/*
 * Scales bitmaps and redraws them with rounded corners and an optional stroked border, optionally
 * recycling the input once a separate output exists. scaleBitmap and roundCornersPerCorner do the
 * work. The other rounding methods only fill in a uniform radius array or a zero border, and
 * createRoundedThumbnail chains scaling into rounding. A null or zero-sized bitmap yields null,
 * and that null passes through the chain.
 */
package notification;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import app.res2.Dimens;

public class BitmapUtils {

  public static Bitmap scaleBitmap(Bitmap bitmap, int reqWidth, int reqHeight,
      boolean recycleOriginal) {
    if (isInvalid(bitmap)) {
      return null;
    }

    Bitmap result = Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, true /* filter */);
    // createScaledBitmap can return the input itself when the size already matches, so the
    // identity check keeps a returned bitmap from being recycled.
    if (recycleOriginal && !bitmap.isRecycled() && result != bitmap) {
      bitmap.recycle();
    }
    return result;
  }

  private static boolean isInvalid(Bitmap bitmap) {
    return bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0;
  }

  public static Bitmap roundCorners(Bitmap original, final float radius, final float borderWidth,
      final int borderColor,
      boolean recycleOriginal) {
    // Eight values, an x and y radius for each of the four corners, as Path.addRoundRect expects.
    return roundCornersPerCorner(original,
        new float[]{
            radius, radius,
            radius, radius,
            radius, radius,
            radius, radius
        },
        borderWidth, borderColor,
        recycleOriginal);
  }

  public static Bitmap roundCornersNoBorder(Bitmap original, final float radius,
      boolean recycleOriginal) {
    return roundCorners(original, radius, 0, 0, recycleOriginal);
  }

  public static Bitmap roundCornersPerCorner(Bitmap original, float[] radius, float borderWidth,
      int borderColor, boolean recycleOriginal) {
    if (isInvalid(original)) {
      return null;
    }

    int width = original.getWidth();
    int height = original.getHeight();

    int x = 0;
    int y = 0;
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    BitmapShader shader = new BitmapShader(original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    paint.setShader(shader);

    Bitmap output = Bitmap.createBitmap(width, height, original.getConfig());

    Canvas canvas = new Canvas(output);
    RectF bounds = new RectF(x, y, x + width, y + height);
    float halfBorder = borderWidth / 2.0f;
    // The stroke is centred on the path, so insetting by half its width keeps it inside the
    // bitmap: a 100x100 image with a 4px border gets bounds 2..98, and the stroke covers 0..100.
    bounds.inset(halfBorder, halfBorder);

    Path path = new Path();
    path.addRoundRect(bounds, radius, Path.Direction.CW);
    canvas.drawPath(path, paint);

    if (borderWidth > 0) {
      paint.setShader(null);
      paint.setColor(borderColor);
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(borderWidth);
      paint.setStrokeCap(Paint.Cap.ROUND);

      canvas.drawPath(path, paint);
    }

    if (recycleOriginal && !original.isRecycled() && original != output) {
      original.recycle();
    }

    return output;
  }

  public static Bitmap createRoundedThumbnail(Context context, Bitmap source, int width,
      int height) {
    int radius = (int) context.getResources()
        .getDimension(Dimens.push_notification_transition_normal_large_radius);
    // Both steps recycle their input, so a valid source ends up recycled either way: by scaling,
    // or, if scaling returned it unchanged, by rounding.
    Bitmap scaled = scaleBitmap(source, width, height, true /* recycleOriginal */);
    return roundCornersNoBorder(scaled, radius, true /* recycleOriginal */);
  }
}
