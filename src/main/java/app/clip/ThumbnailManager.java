/*
 * Extracts video frames for clip segments on a background thread, scales them into a bitmap pool,
 * and reports per-segment progress on the main thread. requestThumbnails registers a listener and,
 * if the segment has no retriever, opens one on a new thread and enqueues a task. Tasks run one at
 * a time: startTask launches extractFrames, and processNext starts the next task once the current
 * one completes or fails. The loop skips frames already pooled, stops once a segment leaves the
 * list given to setVideoItems, and blocks on a lock while paused. Each of the three lazily created
 * instances has its own queue, retrievers and pool.
 */
package app.clip;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.text.TextUtils;

import com.google.android.exoplayer2.util.Log;

import executor.AppExecutors;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class ThumbnailManager {

    /**
     * Holders for three independent instances, each created on first request by double-checked
     * locking; volatile keeps another thread from seeing a partly built object.
     */
    private static volatile ThumbnailManager instance;
    private static volatile ThumbnailManager secondInstance;
    private static volatile ThumbnailManager thirdInstance;
    /**
     * Active segments, matched with ClipSegment.equals. The reference is stored as given. While it
     * is null, startTask does not skip tasks, but isActive is false, so extractFrames completes
     * each task before extracting a single frame.
     */
    private volatile List<ClipSegment> videoItems;

    /**
     * True from startTask until processNext. enqueue starts a task directly only while this is
     * false, which keeps runs strictly one at a time.
     */
    private AtomicBoolean processing = new AtomicBoolean(false);

    /**
     * Set when a task's subscription starts and cleared in processNext.
     */
    private volatile ThumbnailTask currentTask = null;

    /**
     * Receives every newly extracted thumbnail together with its file key.
     */
    private ThumbnailCacheListener listener;

    // default thumbnailWidth
    private int width = 80;
    /**
     * Frames are scaled to width by height; setThumbnailSize replaces both values.
     */
    private int height = 90;

    /**
     * Read under lock once per frame, so a pause takes effect before the next frame, not in the
     * middle of a decode.
     */
    private volatile boolean paused = false;
    /**
     * Monitor for the pause wait and the resume notifyAll. The extraction loop holds it while
     * decoding each frame.
     */
    private final Object lock = new Object();

    /**
     * One retriever per segment. An entry exists from createRetriever until releaseRetriever,
     * which covers the whole time its task is queued or running. requestThumbnails starts a new
     * retriever only when the segment has no entry.
     */
    private Map<ClipSegment, MediaMetadataRetriever> mediaMetadataRetrieverMap;
    /**
     * Listeners collected per segment by requestThumbnails; duplicates are kept, so a listener
     * added twice is called twice.
     */
    private Map<ClipSegment, List<ThumbnailListener>> thumbnailListenerMap;

    /**
     * Collects the subscription of each started task.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    /**
     * FIFO of tasks waiting for the running one to finish.
     */
    private Queue<ThumbnailTask> taskList;

    private volatile ThumbnailPool pool;

    private volatile boolean fastSeek = false;

    /**
     * The pool is built with divider 8, which gives a byte budget of one eighth of the maximum
     * heap.
     */
    private ThumbnailManager() {
        mediaMetadataRetrieverMap = new ConcurrentHashMap<>();
        thumbnailListenerMap = new ConcurrentHashMap<>();
        taskList = new ArrayDeque<>();
        pool = new ThumbnailPool(8);
    }

    private boolean isActive(ClipSegment clipSegment) {
        return videoItems != null && videoItems.contains(clipSegment);
    }

    /**
     * Called only inside createRetriever's synchronized block. When nothing is running, the head
     * of the queue is polled at once, so the oldest waiting task starts.
     */
    private void enqueue(ThumbnailTask task) {
        taskList.offer(task);
        if (!processing.get()) {
            startTask(taskList.poll());
        }
    }

    /**
     * Resets the running state before polling, so startTask can mark the next task as running.
     * Called from the observer callbacks and from startTask's skip path, so stale tasks are
     * skipped one after another through startTask and processNext.
     */
    private synchronized void processNext() {
        currentTask = null;
        processing.set(false);
        if (taskList.peek() != null) {
            startTask(taskList.poll());
        }
    }

    public static ThumbnailManager getInstance() {
        if (instance == null) {
            synchronized (ThumbnailManager.class) {
                if (instance == null) {
                    instance = new ThumbnailManager();
                }
            }
        }
        return instance;
    }

    public static ThumbnailManager getThirdInstance() {
        if (thirdInstance == null) {
            synchronized (ThumbnailManager.class) {
                if (thirdInstance == null) {
                    thirdInstance = new ThumbnailManager();
                }
            }
        }
        return thirdInstance;
    }

    public static ThumbnailManager getSecondInstance() {
        if (secondInstance == null) {
            synchronized (ThumbnailManager.class) {
                if (secondInstance == null) {
                    secondInstance = new ThumbnailManager();
                }
            }
        }
        return secondInstance;
    }

    /**
     * Gives "Thumbnail_", then 527 plus the path's hashCode, then "_", then the position. A null
     * or empty path uses hash 1, so an empty path at position 3000000 gives
     * "Thumbnail_528_3000000". The sum is long, so a hash of Integer.MAX_VALUE yields 2147484174
     * without overflowing.
     */
    public static String buildFileKey(String path, long position) {

        StringBuilder sb = new StringBuilder();
        sb.append("Thumbnail_");
        int hashcode = 1;
        if (!TextUtils.isEmpty(path))
            hashcode = path.hashCode();
        sb.append(527L + hashcode);
        sb.append("_");
        sb.append(position);

        return sb.toString();
    }

    /**
     * Same format as buildFileKey, taking the path from the segment. A null segment or an empty
     * path gives the 528 prefix. For the same path and time value, both builders produce the same
     * string.
     */
    public static String buildItemKey(ClipSegment clipSegment, long position) {

        StringBuilder sb = new StringBuilder();
        sb.append("Thumbnail_");
        int hashcode = 1;
        if (clipSegment != null && !TextUtils.isEmpty(clipSegment.getPath()))
            hashcode = clipSegment.getPath().hashCode();
        sb.append(527L + hashcode);
        sb.append("_");
        sb.append(position);

        return sb.toString();
    }

    /**
     * Describes one extraction run: local positions from startPosition up to count, with offset
     * and timeSpace in milliseconds feeding the frame-time formula in extractFrames.
     */
    public static class ThumbnailTask {

        private ClipSegment item;
        private int startPosition;
        private int count;
        private long offset;
        private int timeSpace;

        ThumbnailTask(ClipSegment info, int startPosition, int count, long offset, int timeSpace) {
            this.item = info;
            this.startPosition = startPosition;
            this.count = count;
            this.offset = offset;
            this.timeSpace = timeSpace;
        }

        public int getCount() {
            return count;
        }

        public long getOffset() {
            return offset;
        }

        public int getStartPosition() {
            return startPosition;
        }

        public int getTimeSpace() {
            return timeSpace;
        }

        public ClipSegment getItem() {
            return item;
        }

        @Override
        public String toString() {
            return "mVideoInfo:" + item.toString() +
                    " mStartPosition:" + startPosition +
                    " mCount:" + count +
                    " mOffset:" + offset +
                    " mTimeSpace : " + timeSpace;
        }
    }

    /**
     * Runs on a thread started by requestThumbnails. If setDataSource throws, the retriever is
     * released and no task is queued, so the segment's listeners receive nothing. The containsKey
     * check is done under the instance lock, so when two requests race for one segment, only the
     * first retriever is kept and only one task is enqueued.
     */
    private void createRetriever(ClipSegment info, int start, int count, long offset, int timeSpace) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(info.getPath());
        } catch (Exception e) {
            e.printStackTrace();
            releaseQuietly(mediaMetadataRetriever);
            return;
        }
        synchronized (this) {
            try {
                if (mediaMetadataRetrieverMap.containsKey(info)) {
                    releaseQuietly(mediaMetadataRetriever);
                    return;
                }
                mediaMetadataRetrieverMap.put(info, mediaMetadataRetriever);

                enqueue(new ThumbnailTask(info, start, count, offset, timeSpace));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Release failures are swallowed so the callers can always continue.
     */
    private static void releaseQuietly(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception ignored) {
        }
    }

    /**
     * start to extract frames.
     */
    private synchronized void startTask(ThumbnailTask task) {
        // poll returns null when the queue is empty, and then there is nothing to start.
        if(task == null){
            return;
        }
        processing.set(true);
        // If the segment was dropped from the active list while queued, its retriever is freed and
        // the next task is tried. A null list does not trigger this skip.
        if (videoItems != null && !videoItems.contains(task.getItem())) {
            releaseRetriever(task.getItem());
            processNext();
            return;
        }
        // extractFrames runs on the io scheduler, and all observer callbacks are delivered on the
        // Android main thread.
        Observable.<Integer>create(emitter ->
                extractFrames(task, emitter))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Integer>() {

                    private Disposable disposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        mCompositeDisposable.add(d);
                        this.disposable = d;
                        currentTask = task;
                    }

                    @Override
                    public void onNext(Integer value) {
                        // Emissions that arrive after disposal are dropped.
                        if (disposable.isDisposed()) {
                            return;
                        }
                        notifyProgress(task.getItem(), value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        releaseRetriever(task.getItem());
                        processNext();
                    }

                    @Override
                    public void onComplete() {
                        notifyComplete(task.getItem());
                        releaseRetriever(task.getItem());
                        processNext();
                    }
                });
    }

    /**
     * Decodes one frame per local position while holding lock, skipping any already pooled, and
     * emits each position as progress. Decode failures fall back to sync frames and then to
     * earlier pooled frames. Exceptions thrown here reach onError through Observable.create.
     */
    private void extractFrames(ThumbnailTask task, ObservableEmitter<Integer> emitter) throws Throwable {
        MediaMetadataRetriever retriever = mediaMetadataRetrieverMap.get(task.getItem());
        if (retriever == null) {
            emitter.onError(new IllegalStateException("retriever not init"));
            return;
        }
        // A duration above 60000 counts as long; see the seek-flag comment below.
        final boolean longVideo = task.getItem().getDuration() > 1 * 60 * 1000;
        // An empty range is reported as an error, so the onError path runs and no onItemDone is
        // sent.
        if (task.getStartPosition() >= task.getCount()) {
            emitter.onError(new IllegalStateException("task.getStartPosition() >= task.getCount()"));
            return;
        }
        for (int position = task.getStartPosition(); position < task.getCount(); position++) {
            synchronized (lock) {
                // Waits once until resume's notifyAll, then continues with this frame.
                if (paused) {
                    lock.wait();
                }
                // Checked after any wait, so a segment removed while paused stops here. This
                // completes normally, so its listeners still get onItemDone.
                if (!isActive(task.getItem())) {
                    emitter.onComplete();
                    return;
                }
                // timeUs : 微秒
                long timeUs = ((long) (task.getTimeSpace() * position * task.getItem().getSpeed())
                        + (task.getTimeSpace() - task.getOffset() + task.getItem().getStartTime())) * 1000L;

                // timeUs is (timeSpace*position*speed, truncated to whole ms, + timeSpace - offset
                // + startTime) * 1000. With timeSpace 1000, speed 1, startTime 0: offset 1000 at
                // position 2 gives 2000000 µs, and offset 400 gives 2600000 µs.
                String itemKey = buildItemKey(task.getItem(), timeUs);
                // A frame already pooled still counts as progress but is not decoded again.
                if (pool.get(itemKey) != null) {
                    emitter.onNext(position);
                    continue;
                }
                // OPTION_CLOSEST is exact but slow. OPTION_CLOSEST_SYNC, the nearest key frame, is
                // used for long clips or when fastSeek is set.
                int seekFlag = !longVideo && !fastSeek ? MediaMetadataRetriever.OPTION_CLOSEST : MediaMetadataRetriever.OPTION_CLOSEST_SYNC;
                Bitmap frame = null;
                // If the chosen flag throws, frame stays null and the fallbacks below run.
                try {
                    frame = retriever.getFrameAtTime(timeUs, seekFlag);
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
                // Tries the nearest sync frame, then the previous one. These calls are outside the
                // try, so an exception from them ends the task through onError.
                if (frame == null) {
                    frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    if (frame == null) {
                        frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
                    }
                }
                // Steps back timeSpace ms at a time until the time goes below zero. Each
                // non-recycled pooled hit replaces frame, so the earliest hit is kept. Example:
                // from 3000000 µs, the times 2000000, 1000000 and 0 are probed; if both 2000000
                // and 0 are pooled, the 0 frame wins.
                if (frame == null) {
                    long earlierTimeUs = timeUs;
                    do {
                        earlierTimeUs = earlierTimeUs - task.getTimeSpace() * 1000;
                        String earlierKey = buildItemKey(task.getItem(), earlierTimeUs);
                        Bitmap b = pool.get(earlierKey);
                        if (earlierTimeUs < 0) {
                            break;
                        }
                        if (b != null && !b.isRecycled())
                            frame = b;
                    } while (true);
                }
                // Scales and centre-crops the frame to width by height.
                frame = ThumbnailUtils.extractThumbnail(frame, width, height);
                // The file key shifts timeUs by (offset - 1000) ms. With offset 400, 2600000
                // becomes 2000000; with offset 1000 it stays the same.
                String key = buildFileKey(task.getItem().getPath(), timeUs + (task.getOffset() - 1000) * 1000);
                // Stores the frame under itemKey and records the file key as an alias for it.
                pool.put(itemKey, key, frame);
                // Read once, so the null check and the call use the same reference.
                ThumbnailCacheListener cacheListener = listener;
                if (cacheListener != null) {
                    cacheListener.onThumbnailCached(key, frame);
                }
                emitter.onNext(position);
            }
        }
        emitter.onComplete();
    }

    private void notifyResumed() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /**
     * Runs on the main thread. Iterating over a copy means listeners added during a callback do
     * not disturb the loop. The lock is the class object, which all three instances share.
     */
    private void notifyProgress(ClipSegment info, int position) {
        synchronized (ThumbnailManager.class) {
            List<ThumbnailListener> listeners = thumbnailListenerMap.get(info);
            if (listeners != null) {
                for (ThumbnailListener listener :
                        new ArrayList<>(listeners)) {
                    listener.onProgress(info, position);
                }
            }
        }
    }

    private void notifyComplete(ClipSegment info) {
        synchronized (ThumbnailManager.class) {
            List<ThumbnailListener> listeners = thumbnailListenerMap.get(info);
            if (listeners != null) {
                for (ThumbnailListener listener :
                        new ArrayList<>(listeners)) {
                    listener.onItemDone(info);
                }
            }
        }
    }

    /**
     * Removing the entry is what allows requestThumbnails to start a new run for this segment
     * later.
     */
    public synchronized void releaseRetriever(ClipSegment info) {
        MediaMetadataRetriever retriever = mediaMetadataRetrieverMap.get(info);
        if (retriever != null) {
            mediaMetadataRetrieverMap.remove(info);
            releaseQuietly(retriever);
        }
    }

    /**
     * The wake-up is submitted to an executor, so resume returns without waiting for lock, which
     * the loop may hold during a decode.
     */
    public void resume() {
        paused = false;
        AppExecutors.getInstance().getFixedExecutor().submit(() -> {
            notifyResumed();
        });
    }

    /**
     * Takes effect when the loop next enters lock for a frame.
     */
    public void pause() {
        paused = true;
    }

    /**
     * Applies only to frames extracted afterwards; bitmaps already pooled keep their size.
     */
    public void setThumbnailSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Always registers the listener first, even if the file turns out to be missing. If the
     * segment already has a retriever, only the listener is added, and it receives progress from
     * the run already queued, which keeps the parameters of the first request. Otherwise
     * setDataSource runs on a new thread rather than on the caller's.
     */
    public synchronized void requestThumbnails(ClipSegment clipSegment, int startPosition, int count,
                                               long offset,
                                               int timeSpace,
                                               ThumbnailListener listener) {
        // A present key mapped to null is treated the same as a missing key.
        if (!thumbnailListenerMap.containsKey(clipSegment)
                ||
                thumbnailListenerMap.get(clipSegment) == null) {
            List<ThumbnailListener> list = new ArrayList<>();
            list.add(listener);
            thumbnailListenerMap.put(clipSegment, list);
        } else {
            List<ThumbnailListener> list = thumbnailListenerMap.get(clipSegment);
            if (list != null)
                list.add(listener);
        }
        if (!mediaMetadataRetrieverMap.containsKey(clipSegment)) {
            try {
                File file = new File(clipSegment.getPath());
                // A missing file is only logged: no task starts, and the listener stays
                // registered.
                if (!file.exists()) {
                    Log.e("ThumbnailManager", "file not exist : " + clipSegment.getPath());
                    return;
                }
                new Thread(() -> createRetriever(clipSegment, startPosition, count, offset, timeSpace)).start();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("ThumbnailManager", "mediaMetadataRetriever set Source Error : " + clipSegment.getPath());
            }
        }
    }

    /**
     * Read for every frame, so a change also affects a run already in progress.
     */
    public void setFastSeek(boolean fastSeek) {
        this.fastSeek = fastSeek;
    }

    public void setListener(ThumbnailCacheListener listener) {
        this.listener = listener;
    }

    public void setVideoItems(List<ClipSegment> videoItems) {
        this.videoItems = videoItems;
    }

    /**
     * startMs is compared with file-key times in microseconds; see
     * ThumbnailPool.countCachedFrames.
     */
    public int countFrames(ClipSegment clipSegment, long interval, long startMs) {
        return pool.countCachedFrames(clipSegment, interval, startMs);
    }

    public ThumbnailPool getPool() {
        return pool;
    }
}
