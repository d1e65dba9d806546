/*
 * Wraps Glide requests in static helpers that load URLs, files, bitmaps and resources into image
 * views, view backgrounds, text-view badges and notifications, or into futures for callers that
 * want the result without a view. A group of URL-based loaders gets its builder from
 * getDrawableBuilder or getBitmapBuilder. These pass the request through builderDecorator for its
 * disk-cache choice, and turn any setup exception into a reported null that the caller reads as
 * "do not load". Methods that take shouldLog mark the URL unloaded in BitmapLogHelper before the
 * request, then loaded on success or loading on failure. Blurred backgrounds are dimmed and halved
 * by changeToGray, and loadRankIcon also saves that result as a JPEG in the cache directory so
 * later calls read the file instead of blurring again.
 */
package com.talriza.chat.net.glide;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.palette.graphics.Palette;

import com.aliyun.quview.CircularImageView;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.Engine;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.target.NotificationTarget;
import com.bumptech.glide.request.target.Target;
import app.transform.BlurTransformation;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.glide.DrawableMemoryCache;
import com.talriza.chat.base.glide.GlideMemoryHelper;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.camera.recorder.common.util.BitmapFileUtils;
import com.talriza.chat.glide.BitmapListener;
import com.talriza.chat.glide.BitmapLogHelper;
import com.talriza.chat.glide.DimTransformation;
import com.talriza.chat.glide.GlideHelper;
import com.talriza.chat.glide.GlideRequestBuilder;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.utils.CommonUtils;

import app.util2.FileUtils2;
import app.util2.NetworkUtils2;

import com.bumptech.glide.disklrucache.DiskLruCache;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import options.ImageTransitions;

import testing.MonkeyDetector;

import com.bumptech.glide.request.transition.Transition;

public class GlideUtil extends GlideMemoryHelper {

    /**
     * Used only by download. DATA caches the fetched source bytes, which is what an as(File.class)
     * request hands back. skipMemoryCache keeps the File result out of the memory cache.
     */
    private static final RequestOptions DOWNLOAD_IMAGE_OPTIONS = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.DATA)
            .priority(Priority.NORMAL).skipMemoryCache(true);

    /**
     * Only on API 28, and only for URLs ending in ".jpg" or ".jpeg", is DecodeFormat.DEFAULT set
     * with DiskCacheStrategy.DATA. Every other URL, including null, gets DiskCacheStrategy.ALL. The
     * suffix test is case-sensitive and looks at the whole string, so "a.JPG" and "a.jpg?w=1" take
     * the second path.
     */
    private static <T> RequestBuilder<T> builderDecorator(RequestBuilder<T> builder, String url) {
        if (Build.VERSION.SDK_INT == 28 && url != null && (url.endsWith(".jpg") || url.endsWith(".jpeg"))) {
            return builder.diskCacheStrategy(DiskCacheStrategy.DATA).format(DecodeFormat.DEFAULT);
        }
        return builder.diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    /**
     * A null view is ignored. The drawable comes from DrawableMemoryCache, so no Glide request is
     * started for a resource id.
     */
    public static void load(ImageView imageView, int resId) {
        if (imageView == null) {
            return;
        }
        imageView.setImageDrawable(DrawableMemoryCache.getInstance().getDrawable2(imageView.getContext(), resId));
    }

    /**
     * Delegates with logging off and no listener, so only the view, URL and placeholder affect the
     * load.
     */
    public static void loadQuick(ImageView imageView, String url, int placeholderResId) {
        loadQuick(imageView, url, placeholderResId, false, null);
    }

    /**
     * Loads url twice: once as a plain icon into iconView, and once as a blurred background for
     * backgroundView. The background first tries the JPEG that an earlier call saved at
     * getLocalBlurFile. Only when that file is missing or unreadable does it download the bitmap,
     * blur it with BlurTransformation(20, 5), pass it through changeToGray, save the result to
     * that file and set it as the background. If getLocalBlurFile returns null, both the read and
     * the save are skipped, so every call blurs again.
     */
    public static void loadRankIcon(
            final ImageView backgroundView, String url, int placeholderResId, final boolean notChangeBgWH,
            final ImageView iconView) {
        GlideRequestBuilder<Drawable> iconBuilder = GlideHelper.getRequestManager(iconView).load(url).placeholder(placeholderResId);
        DiskCacheStrategy strategy = DiskCacheStrategy.ALL;
        iconBuilder.diskCacheStrategy(strategy).into(iconView);
        final File localBlurFile = getLocalBlurFile(url);
        if (localBlurFile != null && localBlurFile.exists() && localBlurFile.canRead()) {
            GlideHelper.getRequestManager(backgroundView).load(localBlurFile)
                    .diskCacheStrategy(strategy).into(backgroundView);
        } else {
            // A CustomTarget with no size is not bound to backgroundView. The bitmap is therefore
            // decoded without the view's dimensions, and the result is applied to the view by hand
            // below.
            GlideHelper.getRequestManager(backgroundView).asBitmap().load(url).diskCacheStrategy(strategy).transform(new BlurTransformation(20, 5)).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                    // With notChangeBgWH and a measured view, only the top source rows up to the
                    // view height are used before halving. For example, a 1080×1920 bitmap and a
                    // 600-pixel-high view give a 540×300 background. A height of 0, meaning not
                    // yet measured, falls through to the full-height path below.
                    if (notChangeBgWH) {
                        int height = backgroundView.getMeasuredHeight();
                        if (height > 0) {
                            // changeToGray draws from this bitmap, so a recycled one is skipped
                            // and the background is left as it was.
                            if (!bitmap.isRecycled()) {
                                Bitmap bg = changeToGray(bitmap, height);
                                if (localBlurFile != null) {
                                    // The saved file holds the already blurred, dimmed and halved
                                    // image, so the cached branch above sets it as-is with no
                                    // transform.
                                    BitmapFileUtils.saveBitmapAsJpeg(bg, localBlurFile.getAbsolutePath(), false);
                                }
                                backgroundView.setBackground(new BitmapDrawable(backgroundView.getResources(), bg));
                            }
                            return;
                        }
                    }
                    if (!bitmap.isRecycled()) {
                        Bitmap bg = changeToGray(bitmap, 0);
                        if (localBlurFile != null) {
                            BitmapFileUtils.saveBitmapAsJpeg(bg, localBlurFile.getAbsolutePath(), false);
                        }
                        backgroundView.setBackground(new BitmapDrawable(backgroundView.getResources(), bg));
                    }
                }

                // The background set above is kept when Glide clears this target.
                @Override
                public void onLoadCleared(Drawable placeholder) {

                }
            });
        }
    }

    /**
     * Returns the per-URL file in the image_cache_blur folder of the app cache directory. Its name
     * is the MD5 of the URL plus "_blur.0", and the file itself may not exist yet.
     */
    private static File getLocalBlurFile(String url) {
        VshowApplication context = VshowApplication.getInstance();
        File directory = new File(context.getApplicationContext().getCacheDir(), "image_cache_blur");
        // mkdirs returns false both when it fails and when the folder already exists. So null is
        // returned only when the folder could not be created and is still absent.
        if (!directory.mkdirs() && (!directory.exists())) {
            return null;
        }
        String fileName = UseOkHttp.getStringMD5(url) + "_blur.0";
        return new File(directory, fileName);
    }

    /**
     * Returns a bitmap taken from Glide's bitmap pool. It is half the source width and half the
     * possibly capped height, with red, green and blue scaled to 80% and alpha kept, which darkens
     * the image without changing its hue. A positive dstHeight smaller than the bitmap height
     * keeps only the top dstHeight rows; dstHeight 0 keeps the full height. When
     * MonkeyDetector.isUserMonkey() is true, the input is returned at full size and untouched.
     */
    private static Bitmap changeToGray(Bitmap bitmap, int dstHeight) {
        if (MonkeyDetector.isUserMonkey()) {
            return bitmap;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Example: an 800×1200 source with dstHeight 500 caps height to 500, giving a 400×250
        // destination below.
        if (dstHeight > 0 && height > dstHeight) {
            height = dstHeight;
        }
        int dstWidth = width / 2;
        // The parameter is reused for the halved height, since the caller's value has already
        // served its purpose.
        dstHeight = height / 2;

        Bitmap dstBitmap = GlideHelper.getGlide(VshowApplication.getInstance())
                .getBitmapPool().get(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(dstBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        float brightness = 0.8f;
        // The 0.8 diagonal on R, G and B multiplies each channel, so a channel value of 200
        // becomes 160. The last row passes alpha through unchanged.
        ColorMatrix brightnessMat = new ColorMatrix(new float[]
                {brightness, 0, 0, 0, 0,
                        0, brightness, 0, 0, 0,
                        0, 0, brightness, 0, 0,
                        0, 0, 0, 1, 0});
        paint.setColorFilter(new ColorMatrixColorFilter(brightnessMat));
        // Halving the canvas scale draws the whole source at half size. The destination therefore
        // shows the full width, and when height was capped, only the top rows; anything below the
        // halved height falls outside the destination bitmap.
        canvas.scale(0.5f, 0.5f);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return dstBitmap;
    }

    /**
     * Requests through the fragment-based request manager, with builderDecorator's cache choice,
     * HIGH priority and fitCenter. Any exception while building or starting the request is
     * reported through LogUtils, and imageView is left unchanged.
     */
    public static void loadQuick(Fragment fragment, ImageView imageView, String url) {
        try {
            builderDecorator(GlideHelper.getRequestManager(fragment).load(url), url)
                    .priority(Priority.HIGH).fitCenter().into(imageView);
        } catch (Exception exception) {
            LogUtils.reportThrowable(exception);
        }
    }

    /**
     * Glide's NotificationTarget fills view contentViewId inside notification.contentView and
     * reposts the notification under notificationId once the centre-cropped bitmap is ready.
     */
    public static void load(Context context, String url, Notification notification, int notificationId, int contentViewId) {
        NotificationTarget notificationTarget = new NotificationTarget(context, contentViewId, notification.contentView, notification, notificationId);
        GlideHelper.getRequestManager(context).asBitmap().load(url).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().centerCrop().into(notificationTarget);
    }

    public static void LoadImageAndBackground(String url, final ImageView imageView, final View backgroundView) {
        LoadImageAndBackground(url, imageView, backgroundView, false);
    }

    public static void LoadImageAndBackground(final String url, final ImageView imageView, final View backgroundView, final boolean shouldLog) {
        LoadImageAndBackground(url, imageView, backgroundView, shouldLog, null);
    }

    /**
     * Loads url as a centre-cropped bitmap into imageView, then builds a Palette from it
     * asynchronously and paints backgroundView with the swatch chosen by
     * CommonUtils.getDominantSwatch. viewTarget only receives forwarded ready and failed
     * callbacks; it is not the load target, so its own size and clearing play no part. With
     * shouldLog, the URL is marked unloaded before the request, loaded on success and loading on
     * failure.
     */
    public static void LoadImageAndBackground(final String url, final ImageView imageView, final View backgroundView, final boolean shouldLog, final CustomViewTarget<ImageView, Bitmap> viewTarget) {
        if (shouldLog) {
            BitmapLogHelper.INSTANCE.markUnloaded(url);
        }

        // placeholder(0) sets no placeholder resource, and dontAnimate skips any transition when
        // the bitmap is applied.
        GlideHelper.getRequestManager(imageView.getContext()).asBitmap().load(url).placeholder(0).dontAnimate().centerCrop().into(new CustomViewTarget<ImageView, Bitmap>(imageView) {
            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                if (shouldLog) {
                    BitmapLogHelper.INSTANCE.markLoading(url);
                }
                if (viewTarget != null) {
                    viewTarget.onLoadFailed(errorDrawable);
                }
            }

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                if (shouldLog) {
                    BitmapLogHelper.INSTANCE.markLoaded(url);
                }
                if (viewTarget != null) {
                    viewTarget.onResourceReady(resource, transition);
                }

                // The forwarded callback runs first and the image is set afterwards, so anything a
                // forwarded target puts into imageView is replaced by this drawable.
                imageView.setImageDrawable(new BitmapDrawable(imageView.getResources(), resource));
                Palette.from(resource).generate(new Palette.PaletteAsyncListener() {
                    @Override
                    public void onGenerated(Palette palette) {
                        Palette.Swatch dominantSwatch = CommonUtils.getDominantSwatch(palette);
                        // A null swatch or a null backgroundView leaves the background colour
                        // unchanged.
                        if (dominantSwatch != null && backgroundView != null) {
                            backgroundView.setBackgroundColor(dominantSwatch.getRgb());
                        }
                    }
                });
            }

            @Override
            protected void onResourceCleared(Drawable placeholder) {

            }
        });
    }

    /**
     * Sets a cached resource drawable as the view background. Unlike load(ImageView, int) there is
     * no null check, so a null view throws here.
     */
    public static void load(View view, int resId) {
        view.setBackground(DrawableMemoryCache.getInstance().getDrawable2(view.getContext(), resId));
    }

    /**
     * Applies the loaded drawable as the view's background rather than as image content, at
     * IMMEDIATE priority. A null resource or a failed load leaves the current background in place.
     */
    public static void load(View view, String url, final int placeholderResId) {
        GlideHelper.getRequestManager(view.getContext()).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.IMMEDIATE).placeholder(placeholderResId).dontAnimate().centerCrop().into(new CustomViewTarget<View, Drawable>(view) {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                if (resource != null) {
                    view.setBackground(resource);
                }
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
            }

            @Override
            protected void onResourceCleared(Drawable placeholder) {

            }
        });
    }

    /**
     * Delegates with notChangeBgWH false, so the whole image height is always used.
     */
    public static void loadBackground(final View view, String url, final int placeholderResId) {
        loadBackground(view, url, placeholderResId, false);
    }

    /**
     * Follows the same blur, dim and halve path as the uncached branch of loadRankIcon, but bound
     * to view through a CustomViewTarget and without saving a file. A null builder means building
     * the request threw and was already reported, so nothing is loaded.
     */
    public static void loadBackground(final View view, String url, final int placeholderResId, final boolean notChangeBgWH) {
        RequestBuilder<Bitmap> builder = getBitmapBuilder(view, url);
        if (builder == null) {
            return;
        }
        builder.placeholder(placeholderResId).transform(new BlurTransformation(20, 5))
                .into(new CustomViewTarget<View, Bitmap>(view) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        // As in loadRankIcon, a measured height limits the source rows used, and a
                        // height of 0 falls back to the whole image.
                        if (notChangeBgWH) {
                            int height = view.getMeasuredHeight();
                            if (height > 0) {
                                if (!bitmap.isRecycled()) {
                                    view.setBackground(new BitmapDrawable(view.getResources(), changeToGray(bitmap, height)));
                                }
                                return;
                            }
                        }

                        if (!bitmap.isRecycled()) {
                            view.setBackground(new BitmapDrawable(view.getResources(), changeToGray(bitmap, 0)));
                        }
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                    }

                    @Override
                    protected void onResourceCleared(Drawable placeholder) {

                    }

                });
    }

    /**
     * Glide's caches are trimmed only when a context is supplied. The DrawableMemoryCache used by
     * the resource-id loaders is emptied on every call.
     */
    public static void trimMemory(Context context, int level) {
        if (context != null) {
            GlideHelper.getGlide(context).trimMemory(level);
        }
        DrawableMemoryCache.getInstance().clearCache();
    }

    /**
     * Fetches url into Glide's caches with no target, so a later load of the same URL with
     * matching options may be served from cache.
     */
    public static void preload(Context context, String url) {
        GlideHelper.getRequestManager(context).load(url).preload();
    }

    /**
     * Returns the target Glide binds to imageView, or null when building the request threw, so
     * callers must allow for null.
     */
    public static Target load(ImageView imageView, String url, int placeholderResId) {
        RequestBuilder<Drawable> builder = getDrawableBuilder(imageView, url);
        if (builder == null) {
            return null;
        }
        return builder.placeholder(placeholderResId).centerCrop().into(imageView);
    }

    /**
     * Works like the overload above plus a listener. When the builder cannot be made and shouldLog
     * is set, the URL gets the same loading mark used for failures elsewhere; no unloaded mark is
     * made first here.
     */
    public static Target load(ImageView imageView, String url, int placeholderResId, final boolean shouldLog, final RequestListener<Drawable> listener) {
        RequestBuilder<Drawable> builder = getDrawableBuilder(imageView, url);
        if (builder == null) {
            if (shouldLog) {
                BitmapLogHelper.INSTANCE.markLoading(url);
            }
            return null;
        }
        return builder.placeholder(placeholderResId).centerCrop().listener(listener).into(imageView);
    }

    public static Target load(ImageView imageView, String url, Drawable placeholderDrawable) {
        RequestBuilder<Drawable> builder = getDrawableBuilder(imageView, url);
        if (builder == null) {
            return null;
        }
        return builder.placeholder(placeholderDrawable).centerCrop().into(imageView);
    }

    /**
     * fitCenter keeps the whole image inside the view instead of cropping it to fill.
     */
    public static Target loadMusic(ImageView imageView, String url, int placeholderResId) {
        RequestBuilder<Drawable> builder = getDrawableBuilder(imageView, url);
        if (builder == null) {
            return null;
        }
        return builder.placeholder(placeholderResId).fitCenter().into(imageView);
    }

    /**
     * Decodes a local path as a BitmapDrawable with disk caching off, so every miss in the memory
     * cache decodes the file again. A failed load shows the placeholder resource as its error
     * image.
     */
    public static void loadAudioCover(ImageView imageView, String filePath, int placeholderResId) {
        GlideHelper.getRequestManager(imageView.getContext()).as(BitmapDrawable.class).diskCacheStrategy(DiskCacheStrategy.NONE)
                .load(filePath).placeholder(placeholderResId).error(placeholderResId)
                .into(imageView);
    }

    public static void load(Context context, Uri uri, ImageView imageView) {
        GlideHelper.getRequestManager(context).load(uri).into(imageView);
    }

    public static void load(ImageView imageView, String url) {
        GlideHelper.getRequestManager(imageView.getContext()).load(url).centerCrop().into(imageView);
    }

    public static void load(Fragment fragment, ImageView imageView, String url) {
        GlideHelper.getRequestManager(fragment).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().centerCrop().into(imageView);
    }

    /**
     * Uses a bitmap target and calls setImageBitmap directly on the CircularImageView. Failed
     * loads and clears leave the view as it was.
     */
    public static void load(CircularImageView imageView, String url) {
        GlideHelper.getRequestManager(imageView.getContext()).asBitmap().load(url).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate()
                .into(new CustomViewTarget<CircularImageView, Bitmap>(imageView) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        view.setImageBitmap(resource);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {

                    }

                    @Override
                    protected void onResourceCleared(Drawable placeholder) {

                    }
                });
    }

    /**
     * Starts a bitmap load at original size with no view. The returned FutureTarget belongs to the
     * caller: its get() blocks and so must run off the main thread, and it should be cleared
     * through the request manager when no longer needed.
     */
    public static FutureTarget<Bitmap> load(Context context, String url, RequestListener<Bitmap> listener) {
        return GlideHelper.getRequestManager(context).asBitmap().load(url).listener(listener).submit();
    }

    /**
     * Returns a future for the disk-cached source file of url. Integer.MIN_VALUE on both sides is
     * Glide's Target.SIZE_ORIGINAL, so no resize is requested.
     */
    public static FutureTarget<File> download(Context context, String url, RequestListener<File> listener) {
        return GlideHelper.getRequestManager(context).as(File.class).apply(DOWNLOAD_IMAGE_OPTIONS).load(url).listener(listener)
                .submit(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    /**
     * Loads url at HIGH priority with fitCenter, no animation and full disk caching. With
     * shouldLog, the URL is marked unloaded first, then loaded on success or loading on failure,
     * including when building the request threw. Both internal listener methods return false, so
     * Glide still delivers the result to the ImageView target, and the caller's listener is
     * invoked after the internal bookkeeping.
     */
    public static void loadQuick(final ImageView imageView, String url, int placeholderResId, final boolean shouldLog, final RequestListener<Drawable> listener) {
        if (shouldLog) {
            BitmapLogHelper.INSTANCE.markUnloaded(url);
        }
        final RequestBuilder<Drawable> builder = getDrawableBuilder(imageView, url);
        if (builder == null) {
            if (shouldLog) {
                BitmapLogHelper.INSTANCE.markLoading(url);
            }
            return;
        }

        builder.priority(Priority.HIGH).placeholder(placeholderResId)
                .diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate()
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (shouldLog) {
                            BitmapLogHelper.INSTANCE.markLoading(url);
                        }
                        builder.diskCacheStrategy(DiskCacheStrategy.NONE);
                        if (listener != null) {
                            listener.onLoadFailed(e, model, target, isFirstResource);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (shouldLog) {
                            BitmapLogHelper.INSTANCE.markLoaded(url);
                        }
                        // The drawable is set here before the caller's listener runs, so the
                        // listener sees the image already in place. Returning false then lets the
                        // ImageView target apply it as well.
                        imageView.setImageDrawable(resource);
                        if (listener != null) {
                            listener.onResourceReady(resource, model, target, dataSource, isFirstResource);
                        }
                        return false;
                    }
                })
                .fitCenter()
                .into(imageView);
    }

    /**
     * Makes a circle crop, using the defId drawable (or the current image) as placeholder, error
     * image and shaped thumbnail. The radius of 0 is never read on the circle path.
     */
    public static void loadCircleImage(ImageView imageView, String url, int defId) {
        loadImage(imageView, url, true, 0, defId, null);
    }

    public static void loadCircleImage(ImageView imageView, String url, Drawable defDrawable) {
        loadImage(imageView, url, true, 0, defDrawable, null);
    }

    /**
     * Supplies a default listener that records the outcome when shouldLog is set. On success it
     * removes the view's background, so anything shown behind the loading cover disappears once
     * the cover arrives.
     */
    public static void loadMvCover(ImageView imageView, String url, int placeholderResId, boolean shouldLog) {
        loadMvCover(imageView, url, placeholderResId, shouldLog, new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                if (shouldLog) {
                    BitmapLogHelper.INSTANCE.markLoading(url);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (shouldLog) {
                    BitmapLogHelper.INSTANCE.markLoaded(url);
                }
                imageView.setBackground(null);
                return false;
            }
        });
    }

    /**
     * Skips the memory cache, so every call decodes again from the disk cache or the network. Only
     * markUnloaded and the builder-failure mark are logged here; success and failure marks depend
     * on the listener passed in.
     */
    public static void loadMvCover(ImageView imageView, String url, int placeholderResId, boolean shouldLog, RequestListener<Drawable> listener) {
        if (shouldLog) {
            BitmapLogHelper.INSTANCE.markUnloaded(url);
        }
        RequestBuilder<Drawable> builder = getDrawableBuilder(imageView, url);
        if (builder == null) {
            if (shouldLog) {
                BitmapLogHelper.INSTANCE.markLoading(url);
            }
            return;
        }
        builder.placeholder(placeholderResId).skipMemoryCache(true).centerCrop().listener(listener).into(imageView);
    }

    /**
     * Takes a still frame from a local video file at targetTime, which Glide's frameOf reads in
     * microseconds, with the given VideoDecoder frame option and LOW priority.
     */
    public static void loadMediaCover(ImageView imageView, String filePath, int placeholderResId, long targetTime) {
        RequestOptions videoOptions = RequestOptions.frameOf(targetTime).set(VideoDecoder.FRAME_OPTION, 3);
        GlideHelper.getRequestManager(imageView).load(Uri.fromFile(new File(filePath))).placeholder(placeholderResId).priority(Priority.LOW)
                .transition(ImageTransitions.defaultTransition()).apply(videoOptions).into(imageView);
    }

    /**
     * Delegates through the listener overload with a null listener, which ends in a circular load
     * with the ic_userpage_avatar default.
     */
    public static void loadAvatar(ImageView imageView, String avatarUrl) {
        loadAvatar(imageView, avatarUrl, null);
    }

    /**
     * The return value does not report load success. It is true only when the final URL is
     * non-empty and NetworkUtils2 reports a network connection. A null URL becomes an empty string
     * so that the rewrite below runs without null checks; the return value is then false.
     */
    public static boolean loadAvatar(ImageView imageView, String avatarUrl, Drawable defDrawable, RequestListener<Drawable> listener) {
        if (avatarUrl == null) {
            avatarUrl = "";
        }

        try {
            // A URL containing both "asid=" and "&height" is replaced by a large profile-picture
            // URL built from the text between them. For example, "...?asid=123&height=50" yields
            // the id "123". If "&height" comes before "asid=", substring throws and the catch
            // keeps the URL unchanged.
            if (avatarUrl.contains("asid=") && avatarUrl.contains("&height")) {
                String asid = avatarUrl.substring(avatarUrl.indexOf("asid=") + "asid=".length(), avatarUrl.indexOf("&height"));
                if (!TextUtils.isEmpty(asid)) {
                    avatarUrl = "http://graph.facebook.com/" + asid + "/picture?type=large";
                }
            }
        } catch (Exception e) {
        }

        RequestBuilder<Drawable> builder = getDrawableBuilder(imageView, avatarUrl);
        if (builder == null) {
            return false;
        }

        if (listener != null) {
            builder = builder.listener(listener);
        }

        builder.placeholder(defDrawable).dontAnimate().fitCenter().into(imageView);

        // This test uses the possibly rewritten URL and is reached even when the load later fails.
        return !TextUtils.isEmpty(avatarUrl) && NetworkUtils2.isNetworkAvailable(imageView.getContext());
    }

    public static void loadAvatar(ImageView imageView, String avatarUrl, RequestListener listener) {
        loadAvatar(imageView, avatarUrl, true, 0, listener);
    }

    /**
     * Keeps the image already shown as the placeholder, so a previous avatar stays visible while
     * the new one loads. With no current image or an empty URL, it falls back to
     * ic_userpage_avatar. No circle or corner transform is applied on this path; the image is
     * fit-centred.
     */
    public static boolean loadAvatar2(ImageView imageView, String avatarUrl, RequestListener<Drawable> listener) {
        Drawable defDrawable = imageView.getDrawable();

        if (defDrawable == null || TextUtils.isEmpty(avatarUrl)) {
            defDrawable = DrawableMemoryCache.getInstance().getDrawable2(imageView.getContext(), R.drawable.ic_userpage_avatar);
        }
        return loadAvatar(imageView, avatarUrl, defDrawable, listener);
    }

    /**
     * Rounds every corner by radius pixels after a centre crop. RoundedCorners requires a positive
     * radius, so 0 here throws.
     */
    public static void loadRoundImage(ImageView imageView, String url, int radius, int defId) {
        loadImage(imageView, url, false, radius, defId, null);
    }

    /**
     * Uses the view's current drawable as the default unless there is none or the URL is empty, in
     * which case defId is looked up through DrawableMemoryCache.
     */
    public static void loadImage(ImageView imageView, String url, boolean circle, int radius, int defId, RequestListener listener) {
        Drawable defDrawable = imageView.getDrawable();
        if (defDrawable == null || TextUtils.isEmpty(url)) {
            defDrawable = DrawableMemoryCache.getInstance().getDrawable2(imageView.getContext(), defId);
        }
        loadImage(imageView, url, circle, radius, defDrawable, listener);
    }

    /**
     * When url is empty, the default drawable itself becomes the model, so it is cropped and
     * shaped like a real image. CenterCrop runs before the circle or corner transform, so corners
     * are cut from the cropped image. The same default also serves as placeholder, error image and
     * shaped thumbnail request, so the view shows a matching shape before and after a failure.
     */
    public static void loadImage(ImageView imageView, String url, boolean circle, int radius, Drawable defDrawable, RequestListener listener) {
        if (imageView == null) {
            return;
        }
        GlideHelper.getRequestManager(imageView.getContext())
                .load(TextUtils.isEmpty(url) ? defDrawable : url)
                .dontAnimate()
                .transform(new CenterCrop(), circle ? new CircleCrop() : new RoundedCorners(radius))
                .placeholder(defDrawable).error(defDrawable)
                .thumbnail(loadTransform(imageView.getContext(), circle, defDrawable, radius))
                .listener(listener)
                .into(imageView);
    }

    /**
     * Builds the thumbnail request from defDrawable, using centerCrop and the same circle or
     * corner shape as the main request so the two match while loading.
     */
    private static RequestBuilder<Drawable> loadTransform(Context context, boolean circle, Drawable defDrawable, int radius) {
        GlideRequestBuilder<Drawable> builder = GlideHelper.getRequestManager(context).loadDrawable(defDrawable);
        return builder.apply(new RequestOptions().centerCrop()
                .transform(circle ? new CircleCrop() : new RoundedCorners(radius)));
    }

    /**
     * Loads a 200×200 centre-cropped bitmap and reports it to callback. onResult receives a usable
     * bitmap; otherwise onStart is called, both for a failed load and for a null or recycled
     * bitmap. The listener returns false, so the failure also reaches the target, whose default
     * onLoadFailed does nothing, so onStart runs once per failure.
     */
    public static void getNotificationCover(final Context context, String imageUrl, final BitmapListener callback) {
        RequestBuilder<Bitmap> builder = builderDecorator(GlideHelper.getRequestManager(context).asBitmap().load(imageUrl), imageUrl);
        builder.centerCrop().listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                callback.onStart();
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        }).override(200, 200).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                // The bitmap is only handed to onResult when it can still be drawn.
                if (bitmap == null || bitmap.isRecycled()) {
                    callback.onStart();
                } else {
                    callback.onResult(bitmap);
                }
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {

            }
        });
    }

    /**
     * Same as getNotificationCover, but with the caller's width and height in place of 200×200.
     */
    public static void getNotificationCoverLimitSize(final Context context, String imageUrl, int width, int height,
                                                     final BitmapListener callback) {
        RequestBuilder<Bitmap> builder = builderDecorator(GlideHelper.getRequestManager(context).asBitmap().load(imageUrl), imageUrl);
        builder.centerCrop().listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                callback.onStart();
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        }).override(width, height).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                if (bitmap == null || bitmap.isRecycled()) {
                    callback.onStart();
                } else {
                    callback.onResult(bitmap);
                }
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {

            }
        });
    }

    /**
     * No transform is set, so Glide picks one from the ImageView's scale type.
     */
    public static void loadFile(ImageView imageView, String sdCardPath, int placeholderResId) {
        GlideHelper.getRequestManager(imageView.getContext()).load(new File(sdCardPath))
                .placeholder(placeholderResId)
                .into(imageView);
    }

    public static void loadFile(ImageView imageView, File file, int placeholderResId) {
        GlideHelper.getRequestManager(imageView.getContext()).load(file)
                .transform(new CenterCrop())
                .placeholder(placeholderResId)
                .into(imageView);
    }

    /**
     * GranularRoundedCorners takes top-left, top-right, bottom-right, bottom-left, so (radius, 0,
     * 0, radius) rounds only the two left corners after the centre crop.
     */
    public static void loadFileRoundCornerLeft(ImageView imageView, File file, int placeholderResId, int cornerRadius) {
        float radius = cornerRadius;
        GranularRoundedCorners corners = new GranularRoundedCorners(radius, 0.0F, 0.0F, radius);
        GlideHelper.getRequestManager(imageView.getContext()).load(file)
                .transform(new CenterCrop(), corners)
                .placeholder(placeholderResId)
                .into(imageView);
    }

    /**
     * (0, radius, radius, 0) rounds only the top-right and bottom-right corners.
     */
    public static void loadFileRoundCornerRight(ImageView imageView, File file, int placeholderResId, int cornerRadius) {
        float radius = cornerRadius;
        GranularRoundedCorners corners = new GranularRoundedCorners(0.0F, radius, radius, 0.0F);
        GlideHelper.getRequestManager(imageView.getContext()).load(file)
                .transform(new CenterCrop(), corners)
                .placeholder(placeholderResId)
                .into(imageView);
    }

    public static void loadBitmap(ImageView imageView, Bitmap bitmap, int placeholderResId) {
        GlideHelper.getRequestManager(imageView.getContext()).loadBitmap(bitmap)
                .transform(new CenterCrop())
                .placeholder(placeholderResId)
                .into(imageView);
    }

    /**
     * Same left-corner shape as loadFileRoundCornerLeft, applied to an in-memory bitmap.
     */
    public static void loadBitmapRoundCornerLeft(ImageView imageView, Bitmap bitmap, int placeholderResId, int cornerRadius) {
        float radius = cornerRadius;
        GranularRoundedCorners corners = new GranularRoundedCorners(radius, 0.0F, 0.0F, radius);
        GlideHelper.getRequestManager(imageView.getContext()).loadBitmap(bitmap)
                .transform(new CenterCrop(), corners)
                .placeholder(placeholderResId)
                .into(imageView);
    }

    /**
     * Same right-corner shape as loadFileRoundCornerRight, applied to an in-memory bitmap.
     */
    public static void loadBitmapRoundCornerRight(ImageView imageView, Bitmap bitmap, int placeholderResId, int cornerRadius) {
        float radius = cornerRadius;
        GranularRoundedCorners corners = new GranularRoundedCorners(0.0F, radius, radius, 0.0F);
        GlideHelper.getRequestManager(imageView.getContext()).loadBitmap(bitmap)
                .transform(new CenterCrop(), corners)
                .placeholder(placeholderResId)
                .into(imageView);
    }

    /**
     * Removes the background at once, then cancels Glide's request for the view. The cancel is
     * skipped when the view has no context or when its Activity is finishing or destroyed, since
     * Glide refuses a destroyed Activity. Any other failure from the clear is swallowed.
     */
    public static void clear(View view) {
        Context context = view.getContext();
        view.setBackground(null);
        if (context == null) {
            return;
        }
        // Only Activity contexts are checked; an application or wrapped context goes straight to
        // the clear.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
        }
        try {
            GlideHelper.getRequestManager(context).clear(view);
        } catch (Exception ignore) {
        }
    }

    // Reads the size of Glide's disk LRU cache through reflection; falls back to measuring the cache directory.
    public static long getDiskCacheSize(Context context) {
        Class glideClass = GlideHelper.getGlide(context).getClass();
        try {
            // Walks private members by name: Glide's engine field, the engine's diskCacheProvider,
            // its getDiskCache() method, then that cache's diskLruCache field. A missing member
            // raises one of the caught exceptions and leads to the fallback below.
            Field engineField = glideClass.getDeclaredField("engine");
            engineField.setAccessible(true);
            Engine engine = (Engine) engineField.get(GlideHelper.getGlide(context));
            Field providerField = engine.getClass().getDeclaredField("diskCacheProvider");
            providerField.setAccessible(true);
            Object diskCacheProvider = providerField.get(engine);
            Method getDiskCacheMethod = diskCacheProvider.getClass().getDeclaredMethod("getDiskCache");
            getDiskCacheMethod.setAccessible(true);
            Object diskCache = getDiskCacheMethod.invoke(diskCacheProvider);
            Field diskLruCacheField = diskCache.getClass().getDeclaredField("diskLruCache");
            diskLruCacheField.setAccessible(true);
            Object diskLruCache = diskLruCacheField.get(diskCache);
            // Anything other than a DiskLruCache, such as null, also leads to the directory
            // measurement.
            if (diskLruCache instanceof DiskLruCache) {
                return ((DiskLruCache) diskLruCache).size();
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        // Sums the sizes of the files under Glide's photo cache directory.
        return FileUtils2.getTotalSize(GlideHelper.getPhotoCacheDir(context), null);
    }

    /**
     * Any exception while creating the request is reported and turned into null, and each caller
     * in this class checks for null and then loads nothing.
     */
    private static RequestBuilder<Drawable> getDrawableBuilder(View view, String imageUrl) {
        try {
            return builderDecorator(GlideHelper.getRequestManager(view.getContext()).load(imageUrl), imageUrl);
        } catch (Exception exception) {
            LogUtils.reportThrowable(exception);
            return null;
        }
    }

    private static RequestBuilder<Bitmap> getBitmapBuilder(View view, String imageUrl) {
        try {
            return builderDecorator(GlideHelper.getRequestManager(view.getContext()).asBitmap().load(imageUrl), imageUrl);
        } catch (Exception exception) {
            LogUtils.reportThrowable(exception);
            return null;
        }
    }

    /**
     * Both bottom values are 0, so only the top-left and top-right corners are rounded after the
     * centre crop.
     */
    public static void loadTopRoundCorner(ImageView imageView, String imageUrl, int placeholderResId,
                                          int cornerDp) {
        float topLeft = cornerDp;
        float topRight = cornerDp;
        float bottomLeft = 0;
        float bottomRight = 0;
        GranularRoundedCorners granularRoundedCorners = new GranularRoundedCorners(topLeft, topRight, bottomLeft, bottomRight);
        GlideHelper.getRequestManager(imageView.getContext()).load(imageUrl)
                .transform(new CenterCrop(),
                        granularRoundedCorners)
                .placeholder(placeholderResId)
                .into(imageView);
    }

    /**
     * Centre-crops first, then rounds all four corners equally by cornerDp.
     */
    public static void loadRoundCornerWithCenterCrop(ImageView imageView, String imageUrl, int placeholderResId,
                                                     int cornerDp) {
        RoundedCorners transformation = new RoundedCorners(cornerDp);
        GlideHelper.getRequestManager(imageView.getContext()).load(imageUrl)
                .transform(new CenterCrop(), transformation)
                .placeholder(placeholderResId)
                .into(imageView);
    }

    /**
     * The fixed colour is handed to DimTransformation, the only transform here, so this request
     * does not crop the image itself. ALL keeps both source and transformed results on disk.
     */
    public static void loadDim(ImageView imageView, String imageUrl, int placeholderResId) {
        int color = 0xB21A1D2F;

        GlideHelper.getRequestManager(imageView.getContext()).load(imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .transform(new DimTransformation(imageView.getContext(), color))
                .placeholder(placeholderResId)
                .into(imageView);
    }

    /**
     * Puts the loaded drawable at the right end of the text at its intrinsic size. Failed loads
     * and clears leave the existing compound drawables untouched.
     */
    public static void loadBadge(TextView textView, String imageUrl) {
        GlideHelper.getRequestManager(textView.getContext())
                .load(imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .dontAnimate()
                .into(new CustomViewTarget<TextView, Drawable>(textView) {
                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {

                    }

                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        view.setCompoundDrawablesWithIntrinsicBounds(null, null, resource, null);
                    }

                    @Override
                    protected void onResourceCleared(Drawable placeholder) {

                    }
                });
    }

    /**
     * Clears Glide's disk cache on a worker thread, since Glide refuses to do this on the main
     * thread. Returns true when a non-null context is given, and false for a null or empty
     * argument array or a null first context.
     */
    public static class RecycleAsyncTask extends AsyncTask<Context, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Context[] contexts) {
            if (contexts != null && contexts.length > 0) {
                Context context = contexts[0];
                if (context == null) {
                    return false;
                }
                GlideHelper.getGlide(context).clearDiskCache();
                return true;
            }
            return false;
        }

        /**
         * Runs on AsyncTask's shared thread pool instead of its default serial executor, so the
         * clear does not wait behind other queued AsyncTasks.
         */
        AsyncTask<Context, Void, Boolean> executeTask(Context... params) {
            return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        }
    }

    /**
     * Same as loadMvCover with a caller's listener, but with no BitmapLogHelper marks.
     */
    public static void loadCover(ImageView view, String imageUrl, int placeHolderId, RequestListener<Drawable> listener) {
        RequestBuilder<Drawable> builder = getDrawableBuilder(view, imageUrl);
        if (builder == null) {
            return;
        }
        builder.placeholder(placeHolderId).skipMemoryCache(true).centerCrop().listener(listener).into(view);
    }

    /**
     * Starts the bitmap load with no target and skips the memory cache, so the bitmap reaches only
     * listener. The returned future is dropped, so this request cannot be cancelled from here.
     */
    public static void showNotification(Context context, String imageUrl, int placeHolderId, RequestListener<Bitmap> listener) {
        RequestBuilder<Bitmap> builder = builderDecorator(GlideHelper.getRequestManager(context).asBitmap().load(imageUrl), imageUrl);
        builder.placeholder(placeHolderId).error(placeHolderId).skipMemoryCache(true).listener(listener).submit();
    }

    /**
     * Binds to a NotificationTarget, which updates its remote view and reposts its notification
     * when the centre-cropped bitmap is ready.
     */
    public static void showNotification(Context context, String imageUrl, int placeHolderId, NotificationTarget target, RequestListener<Bitmap> listener) {
        RequestBuilder<Bitmap> builder = builderDecorator(GlideHelper.getRequestManager(context).asBitmap().load(imageUrl), imageUrl);
        builder.placeholder(placeHolderId).error(placeHolderId).centerCrop().listener(listener).into(target);
    }

    /**
     * A null placeholderHolderDrawable skips both placeholder and error, leaving whatever the
     * request defaults supply.
     */
    public static void showNotification(Context context, String imageUrl, Drawable placeHolderDrawable, RequestListener<Bitmap> listener) {
        RequestBuilder<Bitmap> builder = builderDecorator(GlideHelper.getRequestManager(context).asBitmap().load(imageUrl), imageUrl);
        if (placeHolderDrawable != null) {
            builder = builder.placeholder(placeHolderDrawable).error(placeHolderDrawable);
        }
        builder.skipMemoryCache(true).listener(listener).submit();
    }

    /**
     * Applies the same asid rewrite as the four-argument loadAvatar, but the load itself is inside
     * the try. Any exception from loadImage, such as a null imageView reaching getDrawable, is
     * therefore swallowed and nothing is loaded. The default is ic_userpage_avatar unless the view
     * already shows a drawable and the URL is non-empty.
     */
    public static void loadAvatar(ImageView imageView, String avatarUrl, boolean circle, int radius, RequestListener listener) {
        if (avatarUrl == null) {
            avatarUrl = "";
        }

        try {
            if (avatarUrl.contains("asid=") && avatarUrl.contains("&height")) {
                String asid = avatarUrl.substring(avatarUrl.indexOf("asid=") + "asid=".length(), avatarUrl.indexOf("&height"));
                if (!TextUtils.isEmpty(asid)) {
                    avatarUrl = "http://graph.facebook.com/" + asid + "/picture?type=large";
                }
            }

            loadImage(imageView, avatarUrl, circle, radius, R.drawable.ic_userpage_avatar, listener);
        } catch (Exception ignore) {
        }
    }
}
