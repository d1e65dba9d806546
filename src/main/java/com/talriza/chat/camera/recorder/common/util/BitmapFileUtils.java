/*
 * Decodes, resamples, rotates, composites and writes Android bitmaps through static helpers that
 * share no state. File-based paths decode twice: a bounds-only pass fills the width, height and
 * MIME type, a sample size is computed from those, and a second pass decodes pixels. The decoded
 * bitmap is then optionally rotated by its EXIF orientation or scaled by a Matrix and compressed
 * to a JPEG, PNG or WEBP file. Most writers recycle the bitmap they are given, so callers must not
 * draw or reuse it afterwards. Failures come back as "" or null paths, swallowed logs, or an
 * IllegalStateException from the WEBP writer.
 */
package com.talriza.chat.camera.recorder.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;

import com.talriza.chat.base.log.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class BitmapFileUtils {

    /**
     * Needs outWidth and outHeight already filled by a bounds-only decode. Takes the smaller of
     * the two ratios and truncates it. For example, a 4000x3000 image with a 1000x1000 request
     * gives ratios 3.0 and 4.0, so the result is 3.
     */
    private static int computeInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final float heightRatio = (float) height / reqHeight;
            final float widthRatio = (float) width / reqWidth;

            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = (int)Math.min(heightRatio, widthRatio);
        }

        // The floor of 1 covers one side being under its request. For a 2000x500 image against
        // 1000x1000, min(2.0, 0.5) truncates to 0 and becomes 1.
        return Math.max(1,inSampleSize);
    }


    /**
     * Returns a new ARGB_8888 bitmap the size of the base image, and neither input is recycled. An
     * overlay larger than the base gets negative offsets and is cropped evenly on both sides. For
     * example, a 100x100 base with a 40x20 overlay draws the overlay at (30, 40).
     */
    public static Bitmap overlayCentered(Bitmap bitmap, Bitmap overlay) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int w = overlay.getWidth();
        int h = overlay.getHeight();
        Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);

        canvas.drawBitmap(bitmap, 0 , 0, null);
        // Multiplying by 1.0f keeps half-pixel offsets: an odd difference such as 101 - 40 places
        // the overlay at 30.5 rather than 30.
        canvas.drawBitmap(overlay, ( width - w ) * 1.0f /2, ( height - h ) * 1.0f /2 , null);
        canvas.save();
        canvas.restore();
        return resultBitmap;
    }




    /**
     * Encodes the bitmap to PNG in memory and re-encodes it while the output exceeds 100 whole
     * kilobytes. The bytes are then decoded into a new bitmap, which is null if decoding fails.
     * The input bitmap is left untouched and not recycled.
     */
    public static Bitmap compressBitmapToSize(Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        //  最大大小不超过100KB
        int maxLen = 100;
        // 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到bos中
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        // The first retry uses 90, because the decrement comes after each compress call.
        int options = 90;
        //循环判断如果压缩后图片是否大于100kb,大于继续压缩
        while (bos.toByteArray().length / 1024 > maxLen) {
            //如果压缩到了50，就不能在压缩了
            if (options <= 50) {
                // By the time options reaches 50, the qualities 90, 80, 70 and 60 have been tried,
                // so the loop re-encodes at most four times.
                break;
            }
            // 重置bos即清空bos
            bos.reset();
            // 这里压缩options%，把压缩后的数据存放到bos中
            bitmap.compress(Bitmap.CompressFormat.PNG, options, bos);
            options -= 10;// 每次都减少10
        }
        // 把压缩后的数据存放到bis中
        ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
        // 把ByteArrayInputStream数据生成图片
        return BitmapFactory.decodeStream(bis, null, null);
    }


    // 适合裁剪的缩放算法
    private static int computeFitSampleSize(BitmapFactory.Options options, int targetWidth, int targetHeight) {
        // Raw height and width of image
        final int width = options.outWidth;
        final int height = options.outHeight;

        // The integer division happens before the cast, so the ratios are already truncated: 2500
        // / 1000 gives 2.0, not 2.5.
        float wSampleScale = (float) (width / targetWidth);
        float hSampleScale = (float) (height / targetHeight);
        // Unlike computeInSampleSize, this starts from the larger ratio and then steps back. For
        // 3000x1000 into 1000x800, the ratios are 3 and 1, giving 3. Width 3000 / 3 = 1000 is not
        // below 1000, so the width check leaves it. Height 1000 / 3 ≈ 333 is below 800, so the
        // height check lowers it to 2.
        float inSampleScale = Math.max(wSampleScale, hSampleScale);
        // Both sides at or below their targets give ratios of 0, so no sampling is applied.
        if (inSampleScale == 0) {
            return 1;
        }
        // 如果目标宽或者高，其中一个大于0，大于采样率的情况下，会产生一个小于targetWidth或者targetHeight的bitmap
        if (inSampleScale > 1 && width > targetWidth && width / inSampleScale < targetWidth) {
            inSampleScale--;
        }
        if (inSampleScale > 1 && height > targetHeight && height / inSampleScale < targetHeight) {
            inSampleScale--;
        }
        // Each of the two checks lowers the value by at most one.
        return (int) inSampleScale;
    }

    /**
     * Fills a fixed 540x960 canvas with one color and writes it as JPEG at quality 100. The bitmap
     * is recycled by saveBitmapAsJpeg. The returned path is ignored, so a failed write goes
     * unnoticed here.
     */
    public static void saveSolidColorImage(int color, String filePath) {
        int width = 540, height = 960;
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);

        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rect, paint);
        saveBitmapAsJpeg(bitmap,filePath,true);
    }


    /**
     * Reads only the image header, so no pixel memory is allocated; the result is {width, height}.
     * A null, empty or nonexistent path gives {0, 0}. An unreadable image returns whatever values
     * the decoder left in the options.
     */
    public static int[] getImageSize(String sourcePath) {
        if (sourcePath == null || sourcePath.length() == 0) {
            return new int[]{0, 0};
        }
        File sourceFile = new File(sourcePath);
        if (!sourceFile.exists()) {
            return new int[]{0, 0};
        }
        // Decode image size
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeFile(sourcePath, options);
        } catch (IllegalArgumentException e){
            e.printStackTrace();
        }
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * Two-pass decode: the bounds pass feeds computeInSampleSize, then the pixels are decoded as
     * RGB_565 through applyDecodeOptions.
     */
    private static Bitmap decodeScaledBitmap(String sourcePath, int targetWidth, int targetHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sourcePath, options);

        options.inSampleSize = computeInSampleSize(options, targetWidth, targetHeight);
        // applyDecodeOptions also clears inJustDecodeBounds; without that, the second decode would
        // again return no pixels.
        applyDecodeOptions(options);

        return BitmapFactory.decodeFile(sourcePath, options);
    }

    /**
     * Landscape images wider than 480 are sampled by width / 480, and portrait images taller than
     * 800 by height / 800, both truncated. Square images match neither branch and keep a sample
     * size of 1. For example, 1920x1080 samples by 4, and 1080x1920 samples by 2 (from 2.4). The
     * sampled bitmap is then size-capped by compressBitmapToSize.
     */
    public static Bitmap decodeAndCompress(String pathName) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call yields no bitmap; it only fills outWidth and
        // outHeight.
        Bitmap bitmap = BitmapFactory.decodeFile(pathName, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        int m = 0, n = 0;
        if (w > h && w > 480) {
            float be = w / 480f;  // sample by width
            m = (int) (be);
        } else if (w < h && h > 800) {
            float be = h / 800f;   // sample by height
            n = (int) (be);
        }
        if (m > 0)
            newOpts.inSampleSize = m;
        else if (n > 0)
            newOpts.inSampleSize = n;
        else
            newOpts.inSampleSize = 1;
        bitmap = BitmapFactory.decodeFile(pathName, newOpts);
        // A file that cannot be decoded returns null before any compression is attempted.
        if (bitmap == null) {
            return null;
        }
        return compressBitmapToSize(bitmap);

    }

    /**
     * Stretches the bitmap to exactly width x height, without keeping the aspect ratio, and writes
     * WEBP at quality 30. Any exception, including the IllegalStateException saveBitmapWebp throws
     * when the file cannot be opened, yields null. The scaled copy is recycled by saveBitmapWebp.
     */
    public static String  scaleAndSaveBitmap(Bitmap sourceBitmap, String filePath, int width, int height) {
        if(sourceBitmap == null){
            return null;
        }
        try {
            Bitmap scaled = Bitmap.createScaledBitmap(sourceBitmap, width, height, true);
            saveBitmapWebp(scaled, new File(filePath), 30);
        } catch (Exception e) {
            return null;
        }
        return filePath;
    }

    /**
     * The output is sample-reduced by decodeScaledBitmap rather than sized exactly. A source that
     * fails to decode makes saveBitmapWebp throw, and the catch turns that into a null return.
     */
    public static String resizeAndSaveFile(String sourcePath, String dstPath, int maxWidth, int maxHeight) {
        try {
            Bitmap scaled = decodeScaledBitmap(sourcePath, maxWidth, maxHeight);
            saveBitmapWebp(scaled, new File(dstPath), 30);
        } catch (Exception e) {
            return null;
        }
        return dstPath;
    }

    /**
     * Decodes the whole stream at full resolution as RGB_565 and writes it in WEBP format at
     * quality 70. The stream is neither reset nor closed here; it stays with the caller.
     */
    public static void saveStreamAsJpeg(InputStream is, File dstFile) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options = applyDecodeOptions(options);
        Bitmap scaled = BitmapFactory.decodeStream(is, null, options);

        saveBitmapWebp(scaled, dstFile,70);
    }

    /**
     * Full-resolution RGB_565 decode from a path, written as WEBP at quality 30. A decode failure
     * surfaces as an exception to the caller, because nothing here catches it.
     */
    public static void saveDecodedFile(String sourcePath, File dstFile) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options = applyDecodeOptions(options);
        Bitmap scaled = BitmapFactory.decodeFile(sourcePath, options);
            saveBitmapWebp(scaled, dstFile, 30);
    }

    /**
     * Mutates and returns the same Options object. RGB_565 stores 2 bytes per pixel instead of 4
     * and drops alpha, which halves decode memory.
     */
    private static BitmapFactory.Options applyDecodeOptions(BitmapFactory.Options options) {
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return options;
    }

    /**
     * Decodes with the fit sample size as ARGB_8888, turns the image upright from its EXIF
     * orientation, and writes it at quality 100. The output format follows the source MIME type.
     * Returns dstPath on success. It returns "" when decoding fails, on any exception, or when
     * closing the stream fails, and null on OutOfMemoryError.
     */
    public static String compressAndRotateFile(String srcPath, String dstPath, int targetWidth, int targetHeight) {
        FileOutputStream fileOutputStream = null;
        String outputPath = dstPath;
        try {
            // 设置inJustDecodeBounds为true后，decodeFile并不分配空间，此时计算原始图片的长度和宽度
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            options.inJustDecodeBounds = true;
            // Returns no bitmap in bounds mode; bit is only assigned real pixels by the second
            // decode.
            Bitmap bit = BitmapFactory.decodeFile(srcPath, options);
            // 计算缩放比
            int simpleSize = computeFitSampleSize(options, targetWidth, targetHeight);
            options.inSampleSize = simpleSize;//缩放比
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap.CompressFormat compressFormat = null;
            // outMimeType is a string such as "image/png", so suffix matching picks the format; an
            // unrecognized or null type falls back to JPEG.
            if (options.outMimeType != null) {
                // 根据图片类型选择压缩格式，未知类型使用jpg
                String type = options.outMimeType.toLowerCase(Locale.ROOT);
                if (type.endsWith("png")) {
                    compressFormat = Bitmap.CompressFormat.PNG;
                } else if (type.endsWith("jpeg") || type.endsWith("jpg")) {
                    compressFormat = Bitmap.CompressFormat.JPEG;
                } else if (type.endsWith("webp")) {
                    compressFormat = Bitmap.CompressFormat.WEBP;
                }
            }
            if (compressFormat == null) {
                compressFormat = Bitmap.CompressFormat.JPEG;
            }

            bit = BitmapFactory.decodeFile(srcPath, options);
            //对于一些照片需要旋转
            if (bit != null) {
                int orientation = getExifRotation(srcPath);
                // Rotation happens only for 90, 180 or 270; a 90 or 270 turn swaps the result's
                // width and height.
                if (orientation != 0) {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(orientation);
                    Bitmap newBitmap = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(),
                            bit.getHeight(), matrix, true);
                    // The original is recycled only once its rotated copy exists, so bit always
                    // refers to a live bitmap.
                    if (newBitmap != null) {
                        if (!bit.isRecycled()) {
                            bit.recycle();
                        }
                        bit = newBitmap;
                    }
                }
            }
            File file = new File(dstPath);
            // Returning here comes before the stream is opened, so no destination file is created.
            if (bit == null) {
                return "";
            }
            fileOutputStream = new FileOutputStream(file);
            bit.compress(compressFormat, 100, fileOutputStream);// 把数据写入文件
            fileOutputStream.flush();
            bit.recycle();
        } catch (Exception e1) {
            outputPath = "";
            e1.printStackTrace();
        } catch (OutOfMemoryError e2) {
            outputPath = null;
            e2.printStackTrace();
        } finally {
            // A return inside finally replaces outputPath, so a close failure reports "" even
            // after a successful write.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return "";
                }
            }
        }
        return outputPath;
    }

    /**
     * Behaves like compressAndRotateFile, but also shrinks the decoded image with the same Matrix
     * so that its shorter upright side meets its target. A decode failure makes getWidth throw,
     * and the catch turns that into "". A close failure is only logged here and still returns
     * dstPath.
     */
    public static String scaleImageFile(String srcPath, String dstPath, int targetWidth, int targetHeight) {
        FileOutputStream fileOutputStream = null;
        String outputPath = dstPath;
        try {
            // 设置inJustDecodeBounds为true后，decodeFile并不分配空间，此时计算原始图片的长度和宽度
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            options.inJustDecodeBounds = true;
            Bitmap bit = BitmapFactory.decodeFile(srcPath, options);
            // 计算缩放比
            int simpleSize = computeFitSampleSize(options, targetWidth, targetHeight);
            options.inSampleSize = simpleSize;//缩放比
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap.CompressFormat compressFormat = null;
            if (options.outMimeType != null) {
                // 根据图片类型选择压缩格式，未知类型使用jpg
                String type = options.outMimeType.toLowerCase(Locale.ROOT);
                if (type.endsWith("png")) {
                    compressFormat = Bitmap.CompressFormat.PNG;
                } else if (type.endsWith("jpeg") || type.endsWith("jpg")) {
                    compressFormat = Bitmap.CompressFormat.JPEG;
                } else if (type.endsWith("webp")) {
                    compressFormat = Bitmap.CompressFormat.WEBP;
                }
            }
            if (compressFormat == null) {
                compressFormat = Bitmap.CompressFormat.JPEG;
            }

            bit = BitmapFactory.decodeFile(srcPath, options);
            float targetScale = 1.0f;
            //因为bitmap的返回值可能是大图，需要缩小到合适的大小,尽量小省空间
            float mWidth = bit.getWidth();
            float mHeight = bit.getHeight();
            int orientation = getExifRotation(srcPath);
            // Scaling applies only when both sides exceed the target. For 90 or 270 the sides are
            // swapped so they describe the upright image. For example, 2000x1500 with orientation
            // 0 and a 720x1280 target is landscape, so the scale is 1280 / 1500 ≈ 0.853, giving
            // about 1707x1280.
            if (mWidth > targetWidth && mHeight > targetHeight) {
                if (orientation == 90 || orientation == 270) {
                    float temp = mHeight;
                    mHeight = mWidth;
                    mWidth = temp;
                }
                if (mWidth > mHeight) {
                    targetScale = targetHeight / mHeight;
                } else {
                    targetScale = targetWidth / mWidth;
                }
            }

            // With no rotation and a scale of 1, the Matrix copy is skipped and the decoded bitmap
            // is written as is.
            if (orientation != 0 || targetScale != 1.0f) {
                Matrix matrix = new Matrix();
                matrix.setRotate(orientation);
                // The scale is uniform, so applying it after the rotation gives the same size as
                // applying it before.
                matrix.postScale(targetScale, targetScale);
                Bitmap newMap = Bitmap.createBitmap(bit, 0, 0,
                        bit.getWidth(), bit.getHeight(), matrix, true);
                if (newMap != null) {
                    if (!bit.isRecycled()) {
                        bit.recycle();
                    }
                    bit = newMap;
                }
            }
            File file = new File(dstPath);
            fileOutputStream = new FileOutputStream(file);
            bit.compress(compressFormat, 100, fileOutputStream);// 把数据写入文件
            fileOutputStream.flush();
            bit.recycle();
        } catch (Exception e1) {
            outputPath = "";
            e1.printStackTrace();
        } catch (OutOfMemoryError e2) {
            outputPath = null;
            e2.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return outputPath;
    }

    /**
     * Writes JPEG at quality 100 and returns filePath. It returns "" for a null bitmap, a write
     * exception or a close failure. On OutOfMemoryError it still returns filePath. The bitmap is
     * recycled only when recycle is true and the write path completes.
     */
    public static String saveBitmapAsJpeg(final Bitmap bitmap, String filePath, boolean recycle) {
        FileOutputStream fileOutputStream = null;
        String outputPath = filePath;
        try {
            File file = new File(filePath);
            if (bitmap == null) {
                return "";
            }
            fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);// 把数据写入文件
            fileOutputStream.flush();
            if (recycle) {
                bitmap.recycle();
            }
        } catch (Exception e1) {
            outputPath = "";
            e1.printStackTrace();
        } catch (OutOfMemoryError e2) {
            e2.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return "";
                }
            }
        }
        return outputPath;
    }

    /**
     * Converts the EXIF orientation tag to degrees. Only the three plain rotation values map to
     * 90, 180 or 270; a missing tag, normal or mirrored orientations, and read errors all give 0.
     */
    public static int getExifRotation(String path) {
        int orientation = 0;
        try {
            int rot;
            rot = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (rot) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientation = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return orientation;
    }

    /**
     * Recycles the bitmap in every completed path, so callers hand over ownership. A failure to
     * open the file is reported, then thrown as IllegalStateException; a flush failure is only
     * reported.
     */
    private static void saveBitmapWebp(Bitmap bitmap, File file,int quality) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.WEBP, quality, out);
            try {
                out.flush();
            } catch (IOException e) {
                LogUtils.reportThrowable(e);
            }
        } catch (FileNotFoundException e) {
            LogUtils.reportThrowable(e);
            // Recycling happens before the throw, because the throw skips the recycle call at the
            // end of the method.
            bitmap.recycle();
            throw new IllegalStateException(e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        bitmap.recycle();
    }

    /**
     * Unlike saveBitmapWebp, a file that cannot be opened is only reported. The bitmap is still
     * recycled, and the caller gets no error signal.
     */
    public static void saveBitmapJpeg(Bitmap bitmap, File file, int quality) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            try {
                out.flush();
            } catch (IOException e) {
                LogUtils.reportThrowable(e);
            }
        } catch (FileNotFoundException e) {
            LogUtils.reportThrowable(e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        bitmap.recycle();
    }

}
