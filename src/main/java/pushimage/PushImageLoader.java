/*
 * Fetches a message's notification images in the background, then either stores them on the
 * message or falls back to a plain style, running a completion action in both cases. loadImages
 * decides how many URLs to fetch and wraps each URL in an Observable backed by BitmapObservable,
 * which blocks on a Glide download. It merges these on the io scheduler and observes them on the
 * main thread through MergeDownloadObserver. That observer passes the gathered list, or the first
 * error, to ImageLoaderCallback. A single shared instance is created lazily through
 * InstanceHolder.
 */
package pushimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.melvirex.sdk.model.MessageBitmap;
import com.melvirex.sdk.model.MessageModel;
import com.melvirex.sdk.model.NotificationStyle;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

public class PushImageLoader {

    private final Handler mainHandler;

    private PushImageLoader() {
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public static PushImageLoader getInstance() {
        // The holder class is loaded on the first call, so the instance is created once without
        // explicit locking.
        return InstanceHolder.INSTANCE;
    }

    public void loadImages(Context context,
                           MessageModel message,
                           Runnable completion) {
        ImageLoaderCallback callback = new ImageLoaderCallback(context, message, completion);
        int loadCount = countImagesToLoad(message);
        // With nothing to load, the fallback runs synchronously on the caller's thread: the style
        // becomes PLAIN and completion runs before this method returns.
        if (loadCount == 0) {
            callback.onError(new NullPointerException("no image need to load"));
            return;
        }
        List<Observable<MessageBitmap>> bitmapRequests = new ArrayList<>();
        String[] imageUrls = message.getImageUrls();
        // Only the first loadCount URLs are used, and countImagesToLoad never returns more than
        // the array length, so the index stays in range.
        for (int i = 0; i < loadCount; i++) {
            bitmapRequests.add(loadBitmap(context, imageUrls[i]));
        }
        // Because the sources are merged, one failed download ends the whole batch with onError,
        // so the message falls back to PLAIN even if other images loaded. subscribeOn moves the
        // subscription, and with it each blocking download, onto an io thread. observeOn brings
        // the callbacks back to the main thread.
        Observable.merge(bitmapRequests)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MergeDownloadObserver<>(
                        context,
                        callback
                ));
    }

    private int countImagesToLoad(MessageModel message) {
        String[] urls = message.getImageUrls();
        if (urls == null || urls.length == 0) {
            return 0;
        }
        // An OS-style message in debug mode loads only the first image, whatever its style's
        // category.
        if (message.hasOsStyle() && message.isDebug()) {
            return 1;
        }
        // Otherwise the style's category caps the count. Category 3 with 5 URLs loads 3, category
        // 3 with 2 URLs loads 2, and category 0 yields 0 and takes the fallback path.
        int categoryImageCount = message.getStyle().getCategory();
        return Math.min(categoryImageCount, urls.length);
    }

    private Observable<MessageBitmap> loadBitmap(Context context,
                                                         String url) {
        return Observable.create(new BitmapObservable(
                context,
                url
        ));
    }

    private static class BitmapObservable implements ObservableOnSubscribe<MessageBitmap> {
        private final WeakReference<Context> contextReference;
        private final String url;

        public BitmapObservable(Context context, String url) {
            this.contextReference = new WeakReference<>(context);
            this.url = url;
        }

        @Override
        public void subscribe(ObservableEmitter<MessageBitmap> e) throws Exception {
            if (e == null) {
                return;
            }
            // If the context has been collected, the source returns without emitting an item, an
            // error or completion.
            Context context = this.contextReference.get();
            if (context == null) {
                return;
            }
            try {
                RequestBuilder<Bitmap> request = Glide.with(context)
                        .asBitmap()
                        .load(url);
                // submit().get() blocks until Glide finishes. Glide refuses this blocking call on
                // the main thread, so the source relies on running on the io scheduler.
                Future<Bitmap> future = request.submit();
                Bitmap bitmap = future.get();
                // If the returned bitmap is already recycled, the request is repeated with the
                // memory cache skipped, so the emitted bitmap is decoded afresh.
                if (bitmap.isRecycled()) {
                    request = request.apply(new RequestOptions()
                            .skipMemoryCache(true));
                    future = request.submit();
                    bitmap = future.get();
                }
                e.onNext(new MessageBitmap(
                        url,
                        bitmap
                ));
                e.onComplete();
            } catch (Exception exception) {
                Log.e("push_ImageLoader", "BitmapObservable", exception);
                e.onError(exception);
            }
        }
    }

    /**
     * Final step of loadImages. On success the bitmaps are cached on the message; on failure the
     * message's style becomes PLAIN; either way completion runs afterwards. When the context has
     * been collected, neither the message change nor completion happens.
     */
    public static class ImageLoaderCallback implements LoadCallback<List<MessageBitmap>> {
        private final WeakReference<Context> contextReference;
        private final MessageModel message;
        private final Runnable completion;

        public ImageLoaderCallback(Context context, MessageModel message, Runnable completion) {
            this.contextReference = new WeakReference<>(context);
            this.message = message;
            this.completion = completion;
        }

        private void runCompletion() {
            if (completion == null) {
                return;
            }
            completion.run();
        }

        @Override
        public void onSuccess(List<MessageBitmap> messageBitmaps) {
            Context context = contextReference.get();
            if (context == null) {
                return;
            }
            message.cacheBitmaps(messageBitmaps);
            runCompletion();
        }

        @Override
        public void onError(Throwable e) {
            Log.e("ImageLoaderCallback", "onError", e);
            Context context = this.contextReference.get();
            if (context == null) {
                return;
            }
            message.setStyle(NotificationStyle.Styles.PLAIN);
            runCompletion();
        }
    }

    private static class InstanceHolder {
        private static final PushImageLoader INSTANCE = new PushImageLoader();
    }
}
