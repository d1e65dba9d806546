/*
 * Keeps an ordered list of videos to preload, starts their downloads one at a time through
 * VideoCacheManager2, and serves the player's blocking waits for cached bytes. preloadList feeds
 * tasks on an io thread, setBaseIndex or seekToUrl sets the position being watched, and
 * preloadNext walks forward from it, skipping videos already complete, until preloadWindow tasks
 * past the base are reached, then wraps back to the base once. beginPreload pauses and cancels
 * pending downloads; finishPreload resumes from the base. fetchFile blocks until the player's
 * requested range is on disk.
 */
package app.preload;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.google.android.exoplayer2.upstream.DataSpec;
import com.talriza.chat.expose.recommend.bean.Quality;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import executor.AppExecutors;
import quality2.VideoQualityManager;
import testing.MonkeyDetector;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class VideoPreloadManager {

    private static volatile VideoPreloadManager instance = null;
    private static final Object instanceLock = new Object();
    private static final Object listLock = new Object();
    private static final Object pendingLock = new Object();
    private static final Object batchLock = new Object();
    private static final Object urlListLock = new Object();

    /**
     * URLs the player may still fetch; fetchFile gives up once its URL is no longer in a copy of
     * this list.
     */
    private List<String> urlList;
    /**
     * Tasks in enqueue order; currentIndex and baseIndex are positions in this list.
     */
    private List<PreloadTask> tasks = null;
    private List<PreloadTask> activeTasks = null;
    /**
     * Set by beginPreload and cleared by finishPreload; while set, fetchFile requests no
     * downloads.
     */
    private boolean paused;
    /**
     * Set once preloading has wrapped back to the base; a second wrap is refused, which ends
     * preloadNext's recursion, and pickNextTask then keeps task URLs unchanged.
     */
    private volatile boolean busy;

    private ConcurrentHashMap<String, Integer> urlFlags;

    private int baseIndex = -1;
    private final AtomicInteger currentIndex = new AtomicInteger(0);

    private volatile String currentUrl;

    public static VideoPreloadManager getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new VideoPreloadManager();
                }
            }
        }
        return instance;
    }

    private boolean isPreloadBlocked() {
        // beginPreload, setBaseIndex, finishPreload, seekToUrl and enqueueVideo return at once
        // while this is true.
        return MonkeyDetector.isUserMonkey();
    }

    private static void stopDownloads() {
        VideoCacheManager2.getInstance().cancelPending();
    }

    public void onPreloadSucceeded() {
        finishPreload(true);
    }

    /**
     * -1 means no window limit; reset sets it.
     */
    private int preloadWindow = -1;

    public void reset(int size) {
        preloadWindow = size;
        // currentIndex -1 makes the first increment land on task 0.
        baseIndex = -1;
        currentIndex.set(-1);
        busy = false;
        if (tasks != null) {
            synchronized (listLock) {
                tasks.clear();
                tasks = null;
            }
        }
    }

    public void beginPreload() {
        if (isPreloadBlocked()) {
            return;
        }
        try {
            paused = true;
            AppExecutors.getInstance().getVsExecutor().submit(() -> {
                stopDownloads();
            });

        } catch (Exception ignored) {
        }
    }

    public void setBaseIndex(int index) {
        if (isPreloadBlocked()) {
            return;
        }
        // preloadNext increments before picking, so the first task preloaded is index + 1.
        baseIndex = index;
        currentIndex.set(index);
        if (busy) {
            busy = false;
        }
        preloadNext();
    }

    public int getBaseIndex() {
        return baseIndex;
    }

    private PreloadTask pickNextTask() {
        if (tasks == null) {
            return null;
        }
        synchronized (listLock) {
            int position = currentIndex.get();
            // tasks is checked again inside the lock because reset may null it between the two
            // checks.
            if (position < 0 || position >= (tasks == null ? 0 : tasks.size())) {
                return null;
            }
            PreloadTask task = tasks.get(position);
            // Before wrapping, the URL is replaced by the one VideoQualityManager picks for the
            // default quality's definition type; with no default quality or no pick, the URL is
            // kept.
            if (!busy) {
                Quality quality = VideoQualityManager.getInstance().getDefaultQuality();
                int urlType = quality == null ? -1 : quality.getDefinitionType();
                String url = urlType == -1 ? null
                        : VideoQualityManager.getInstance().pickUrl(task.getVideoUrls(), task.getUrl(), urlType, false);
                if (url != null) {
                    task.setUrl(url);
                }
            }
            return task;
        }
    }

    public void incrementIndex() {
        currentIndex.incrementAndGet();
    }

    private boolean isWindowFull() {
        // Example: base 4, window 3 and current 7 gives 7 - 4 = 3 >= 3, so tasks 5, 6 and 7 have
        // been tried.
        return baseIndex >= 0 && preloadWindow >= 0 && currentIndex.get() - baseIndex >= preloadWindow;
    }

    private boolean resetToBase() {
        if (busy) {
            return false;
        }
        currentIndex.set(baseIndex);
        busy = true;
        preloadNext();
        return true;
    }

    /**
     * Does nothing unless beginPreload has paused preloading.
     */
    public void finishPreload(boolean next) {
        if (isPreloadBlocked() == true) {
            return;
        }
        try {
            if (!paused) {
                return;
            }
            paused = false;
            // Stepping to one before the base makes preloadNext's increment land on the base
            // itself: base 3 gives 2 then 3, and base 0 or -1 gives -1 then 0.
            if (baseIndex > 0) {
                currentIndex.set(baseIndex - 1);
            } else {
                currentIndex.set(-1);
            }
            if (next) {
                AppExecutors.getInstance().getVsExecutor().submit(this::preloadNext);
            }
        } catch (Exception ignored) {
        }
    }

    public void seekToUrl(String url) {
        if (isPreloadBlocked() == true) {
            return;
        }
        int index = 0;
        // Counts tasks before the first whose URL equals url; with no match the index is
        // tasks.size() (0 with no tasks), so pickNextTask finds nothing there.
        synchronized (listLock) {
            if (tasks != null) {
                for (PreloadTask request : tasks) {
                    if (!TextUtils.equals(url, request.getUrl())) {
                        index++;
                        continue;
                    }
                    break;
                }
            }
        }
        setBaseIndex(index);
    }

    public void setUrlList(List<String> list) {
        synchronized (urlListLock) {
            urlList = list;
        }
    }

    private List<String> getUrlList() {
        synchronized (urlListLock) {
            // With no list set, the base task's URL alone is used, so the video being watched
            // stays fetchable.
            if (urlList == null && tasks != null && baseIndex >= 0 && baseIndex < tasks.size()) {
                PreloadTask task = tasks.get(baseIndex);
                if (task != null) {
                    urlList = new ArrayList<>();
                    urlList.add(task.url);
                }
            }
            // A copy is returned so callers can scan it while setUrlList replaces the list.
            return urlList == null ? null : new ArrayList<>(urlList);
        }
    }

    public boolean isUrlInList(String url) {
        return containsUrl(url, getUrlList());
    }

    public Map<String, List<String>> getPendingUrls() {
        return null;
    }

    public void enqueueCurrent(AfVideoInfo item) {
        enqueueVideo(-1, item);
    }

    public void enqueueNext(AfVideoInfo item) {
        // 600 * 1024 = 614400 bytes.
        enqueueVideo(600 * 1024, item);
    }

    private void enqueueTask(PreloadTask request) {
        if (request != null && !TextUtils.isEmpty(request.getUrl())) {
            addToList(request);
        }
    }

    private void enqueueVideo(long sizeLimit, AfVideoInfo item) {
        if (isPreloadBlocked() == true) {
            return;
        }
        if (item == null || TextUtils.isEmpty(item.getUrl())) {
            return;
        }
        PreloadTask request = new PreloadTask(sizeLimit, item);
        enqueueTask(request);
    }

    /**
     * Blocks the calling thread until the file holds getChunkSize + params.position bytes or reaches its
     * stored full length. Throws once the URL leaves the list, or at the 10-second check while
     * paused.
     */
    public File fetchFile(DataSpec params, long size) throws IOException {
        currentUrl = params.uri.toString();
        VideoCacheManager2.getInstance().setPlayUrl(currentUrl);
        final File cacheFile = VideoCacheFiles.getCacheFile(params);
        // File length is 0 when the file is missing; the stored length is -1 when unknown.
        long contentLength = VideoCacheManager.getInstance().getFileLength(params);
        long storedLength = VideoCacheManager.getInstance().getStoredLength(params);

        if (!cacheFile.exists()) {
            // A missing file invalidates any stored total.
            VideoCacheManager.getInstance().saveSpecLength(params, -1);
        }

        // Example: stored 500000 but file 600000 means the file has outgrown its recorded total,
        // so it is deleted and the total reset; stored lengths of 1000 or less are ignored by
        // these checks.
        if (contentLength > storedLength && storedLength > 1000L) {
            if (cacheFile.delete()) {
                VideoCacheManager.getInstance().saveSpecLength(params, -1);
            }
        }

        boolean isCompleted = (contentLength == storedLength && storedLength > 1000L);

        // The download is requested only when not paused and the URL is still listed.
        if ((!cacheFile.exists() || isCompleted == false) && paused == false && containsUrl(params.uri.toString(), getUrlList()) == true) {
            VideoCacheManager2.getInstance().requestDownload(new PreloadTask(params), 15, true);
        }

        long lastSeenAt = System.currentTimeMillis();

        // Wait until the file holds enough data, re-requesting the download every 10 seconds
        while (!cacheFile.exists() || cacheFile.length() < getChunkSize(params) + params.position) {
            // A file that has reached its full stored length is returned even if it is shorter
            // than the requested range.
            if (storedLength > 1000L && cacheFile.length() >= storedLength) {
                return cacheFile;
            }

            if (containsUrl(params.uri.toString(), getUrlList()) == false) {
                throw new IOException("break change url");
            }

            long now = System.currentTimeMillis();

            // Example: requested at t = 0 and still short at t = 10001 ms, so the download is
            // requested again and the clock restarts; if paused by then, it throws instead.
            if (now - lastSeenAt > 10000) {
                if (paused == false && containsUrl(params.uri.toString(), getUrlList()) == true) {
                    VideoCacheManager2.getInstance().requestDownload(new PreloadTask(params), 15, true);
                    lastSeenAt = System.currentTimeMillis();
                } else {
                    throw new IOException("break change url stop:" + paused);
                }
            }
        }
        return cacheFile;
    }

    private boolean isUrlFlagged(DataSpec params) {
        return urlFlags != null && params != null && urlFlags.get(params.uri.toString()) != null &&
                urlFlags.get(params.uri.toString()).intValue() == 1;
    }

    private int getChunkSize(DataSpec params) {
        // Example: position 200000 on a URL flagged by markUrl needs 64 KB, so the loop waits for
        // 265536 bytes; unflagged or at position 0 it needs 1 KB.
        return 1024 * (params.position > 0L && isUrlFlagged(params) ? 64 : 1);
    }

    private boolean containsUrl(String url, List<String> urls) {
        return urls != null && url != null && urls.contains(url);
    }

    void removeTask(PreloadTask request) {
        if (activeTasks != null) {
            synchronized (pendingLock) {
                activeTasks.remove(request);
            }
        }
    }

    @SuppressLint("CheckResult")
    public void preloadList(List<AfVideoInfo> items, int position) {
        if (items == null) return;
        ArrayList<AfVideoInfo> preloadList = new ArrayList<AfVideoInfo>(items);
        // The window is updated off the main thread, on the io scheduler.
        io.reactivex.rxjava3.core.Observable.just(preloadList)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .subscribe(data -> updateWindow(position, data));
    }

    void preloadNext() {
        int requests = activeTasks != null ? activeTasks.size() : 0;
        // Only one download runs at a time; a task already in flight blocks the next.
        if (requests >= 1) {
            return;
        }
        // Once the window is used, the walk wraps back to the base once, retrying tasks that are
        // still incomplete.
        if (isWindowFull()) {
            resetToBase();
            return;
        }

        incrementIndex();
        PreloadTask nextRequest = pickNextTask();
        if (nextRequest != null && !TextUtils.isEmpty(nextRequest.getUrl())) {
            if (activeTasks != null && activeTasks.contains(nextRequest)) {
                return;
            }
            boolean isCompleted = VideoCacheManager.getInstance().isComplete(nextRequest.getUrl());
            if (isCompleted) {
                // Tasks already fully cached are skipped by recursing to the next index.
                preloadNext();
            } else {
                VideoCacheManager2.getInstance().requestDownload(nextRequest, 3, false);
            }
        } else {
            // Past the end of tasks it wraps to the base; if already wrapped, the index steps back
            // so a later call retries the same position.
            if (resetToBase() == false) {
                currentIndex.decrementAndGet();
            }
        }
    }

    void addActiveTask(PreloadTask task) {
        if (activeTasks == null) {
            // Created lazily as a synchronized list; adds also take pendingLock, as removeTask
            // does.
            activeTasks = Collections.synchronizedList(new ArrayList<PreloadTask>());
        }
        synchronized (pendingLock) {
            activeTasks.add(task);
        }
    }

    private void addToList(PreloadTask task) {
        if (tasks == null) {
            tasks = new ArrayList<>();
        }
        synchronized (listLock) {
            tasks.add(task);
        }
    }

    public void markUrl(AfVideoInfo item) {
        if (item != null && !TextUtils.isEmpty(item.getUrl())) {
            String url = item.getUrl();
            if (url != null) {
                if (urlFlags == null) {
                    urlFlags = new ConcurrentHashMap<String, Integer>();
                } else if (urlFlags.size() > 2) {
                    urlFlags.clear();
                }
                if (!urlFlags.containsKey(url)) {
                    urlFlags.put(url, 1);
                }
            }
        }
    }

    private static void updateWindow(int index, ArrayList<AfVideoInfo> items) throws Throwable {
        synchronized (batchLock) {
            int n = items.size();
            // The index is wrapped into range: index 5 with 3 items gives (5 + 3) % 3 = 2; a
            // negative index or empty list gives null, which enqueueCurrent ignores.
            AfVideoInfo item = index < 0 || n <= 0 ? null : items.get((index + n) % n % n);
            VideoPreloadManager.getInstance().enqueueCurrent(item);
            // The current item is compared by identity and gets no size limit; every other item is
            // enqueued with the 600 KB limit after it.
            for (AfVideoInfo nextItem : items) {
                if (item == nextItem) {
                    continue;
                }
                VideoPreloadManager.getInstance().enqueueNext(nextItem);
            }
            // Clears the wrap flag and starts preloading from the current index.
            VideoPreloadManager.getInstance().resume();

        }
    }

    public void resume() {
        if (busy) {
            busy = false;
        }
        preloadNext();
    }

    public void release() {
        if (tasks != null) {
            tasks.clear();
        }
        tasks = null;
        if (activeTasks != null) {
            activeTasks.clear();
            activeTasks = null;
        }
        if (urlFlags != null) {
            urlFlags.clear();
            urlFlags = null;
        }
        // Dropping the singleton makes the next getInstance build a new manager with empty state.
        instance = null;
    }

}
