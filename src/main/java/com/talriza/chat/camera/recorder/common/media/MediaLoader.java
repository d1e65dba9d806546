/*
 * A load runs on its own worker thread: it queries the video and/or image tables of MediaStore,
 * drops missing files and videos outside the duration range, merges and sorts the rows, trims them
 * to count, and indexes them by parent folder. Batches and the final result reach the listeners
 * through the main-thread handler, where the final step also selects the current folder again so
 * that mediaList holds its media. allMedia, dirs and the folder map are filled by the worker and
 * read from the main thread. release drops every callback and pending post.
 */
package com.talriza.chat.camera.recorder.common.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.talriza.chat.camera.recorder.media.MediaDir;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Loads the device's videos and images from MediaStore on a background thread, newest first, and
 * groups them by folder. Results, counts and the end of a load are reported on the main thread.
 * Media types: 0 video, 1 image, 2 both (MediaInfo.type is 0 for a video, 1 for an image).
 */
public class MediaLoader {

    /**
     * mediaType picks which MediaStore tables load() reads; TYPE_ALL reads both and mixes them by
     * date.
     */
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_ALL = 2;

    /** Results are handed on in batches of this size while the cursor is read. */
    private static final int BATCH_SIZE = 50;

    public interface DirChangeListener {
        void onDirChanged(MediaDir dir);
    }

    public interface MediaSelectListener {
        void onSelectChanged(MediaInfo mediaInfo);

        void onMediaClicked(MediaInfo mediaInfo);
    }

    public interface ModuleQueryListener {
        void onQueryFinish(List<MediaInfo> moduleList);
    }

    public interface OnMediaListListener {
        void onMediaList(List<MediaInfo> list);
    }

    public interface OnCountChangedListener {
        void onCountChanged(int count);
    }

    /**
     * The application context, so a running load keeps no screen's context alive.
     */
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * allMedia is the whole last load; mediaList is the part of it that belongs to the current
     * folder and is cleared and refilled on each selectDir.
     */
    private final List<MediaInfo> allMedia = new CopyOnWriteArrayList<>();
    private final List<MediaInfo> mediaList = new CopyOnWriteArrayList<>();
    private final List<MediaDir> dirs = new CopyOnWriteArrayList<>();
    /**
     * Parent folder path to that folder's media, in the order the folders were first met;
     * selectDir looks folders up here by VideoDirPath.
     */
    private final Map<String, List<MediaInfo>> mediaByDir = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<DirChangeListener> dirChangeListeners = new CopyOnWriteArrayList<>();

    private int mediaType = TYPE_ALL;
    private int sortMode;
    private int count = -1;
    private long minDuration;
    private long maxDuration = Long.MAX_VALUE;
    private MediaDir currentDir;
    /**
     * Checked by the worker on every cursor row and once after the queries, so a cancel takes
     * effect within one row.
     */
    private volatile boolean cancelled;
    private volatile boolean finished;
    private Thread loadThread;

    /**
     * onFinish is set by both setOnFinish and setOnFinishListener, onResult below by three
     * setters; in each case the last call wins.
     */
    private Runnable onFinish;
    private Runnable onIdle;
    private Runnable onComplete;
    private Runnable onDirChanged;
    private OnMediaListListener onResult;
    private OnCountChangedListener onCountChanged;
    private MediaSelectListener mediaSelectListener;
    private ModuleQueryListener queryListener;

    /**
     * @param jsonSupport the JSON support the media module was built with; the loader reads
     *                    MediaStore directly and needs none of it.
     */
    public MediaLoader(Context context, Object jsonSupport) {
        this.context = context.getApplicationContext();
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    /** 0 lists the newest first, any other value the oldest first. */
    public void setSortMode(int sortMode) {
        this.sortMode = sortMode;
    }

    /** Only the newest count items are read; a value of 0 or less reads all. */
    public void setCount(int count) {
        this.count = count;
    }

    /** Videos shorter than min or longer than max milliseconds are left out. */
    public void setDurationRange(long min, long max) {
        this.minDuration = min;
        // A max of 0 or less means no upper bound: setDurationRange(3000, 0) keeps every video of
        // at least 3 s.
        this.maxDuration = max <= 0 ? Long.MAX_VALUE : max;
    }

    public void setDurationLimit(long min, long max) {
        setDurationRange(min, max);
    }

    public void setOnFinish(Runnable onFinish) {
        this.onFinish = onFinish;
    }

    public void setOnFinishListener(Runnable onFinish) {
        this.onFinish = onFinish;
    }

    public void setOnIdleListener(Runnable onIdle) {
        this.onIdle = onIdle;
    }

    public void setOnCompleteListener(Runnable onComplete) {
        this.onComplete = onComplete;
    }

    public void setOnResult(OnMediaListListener onResult) {
        this.onResult = onResult;
    }

    public void setOnLoadListener(OnMediaListListener onResult) {
        this.onResult = onResult;
    }

    public void setOnMediaLoadedListener(OnMediaListListener onResult) {
        this.onResult = onResult;
    }

    public void setOnCountChangedListener(OnCountChangedListener listener) {
        this.onCountChanged = listener;
    }

    public void setOnDirChangedListener(Runnable onDirChanged) {
        this.onDirChanged = onDirChanged;
    }

    public void setOnMediaSelectListener(MediaSelectListener listener) {
        this.mediaSelectListener = listener;
    }

    /** A media was selected or unselected in the list. */
    public void notifySelectChanged(MediaInfo mediaInfo) {
        if (mediaSelectListener != null) {
            mediaSelectListener.onSelectChanged(mediaInfo);
        }
    }

    /** A media was tapped in the list. */
    public void notifyMediaClicked(MediaInfo mediaInfo) {
        if (mediaSelectListener != null) {
            mediaSelectListener.onMediaClicked(mediaInfo);
        }
    }

    public void addDirChangeListener(DirChangeListener listener) {
        dirChangeListeners.add(listener);
    }

    /** The media of the current folder (all media until a folder is selected). */
    public List<MediaInfo> getMediaList() {
        return mediaList;
    }

    /** The folders found so far; the first one stands for all media. */
    public List<MediaDir> getDirs() {
        return dirs;
    }

    public MediaDir getCurrentDir() {
        return currentDir;
    }

    /**
     * A null folder or the one with id 0, which buildDirs makes for all media, shows everything;
     * any other folder is looked up by path, and one not found leaves the list empty.
     */
    public void selectDir(MediaDir dir) {
        currentDir = dir;
        mediaList.clear();
        if (dir == null || dir.id == 0) {
            mediaList.addAll(allMedia);
        } else {
            List<MediaInfo> inDir = mediaByDir.get(dir.VideoDirPath);
            if (inDir != null) {
                mediaList.addAll(inDir);
            }
        }
        notifyDirChanged();
    }

    /** The folder chooser's anchor was tapped: listeners refresh the folder list. */
    public void onAnchorClicked() {
        for (DirChangeListener listener : dirChangeListeners) {
            listener.onDirChanged(currentDir);
        }
    }

    /**
     * Only stores the listener; it gets the full sorted list at the end of the next load.
     */
    public void queryImages(ModuleQueryListener listener) {
        this.queryListener = listener;
    }

    public void startQuery() {
        startLoading();
    }

    /**
     * true also cancels a running load; false neither clears the cancel nor starts anything.
     */
    public void setFinished(boolean finished) {
        this.finished = finished;
        if (finished) {
            cancelled = true;
        }
    }

    public void start() {
        startLoading();
    }

    public void startLoad() {
        startLoading();
    }

    public void loadMedia() {
        startLoading();
    }

    /**
     * A call while the worker is still alive is ignored rather than restarting it; otherwise the
     * cancel flag is cleared and a new worker starts.
     */
    public synchronized void startLoading() {
        if (loadThread != null && loadThread.isAlive()) {
            return;
        }
        cancelled = false;
        loadThread = new Thread(this::load, "MediaLoader");
        loadThread.start();
    }

    /**
     * A cancelled load posts nothing; allMedia and the folder map it cleared at its start stay
     * empty until a later load.
     */
    public void cancel() {
        cancelled = true;
    }

    public void cancelLoading() {
        cancel();
    }

    /**
     * Also removes batches and final results already posted to the main thread but not yet run.
     * The lists keep their contents.
     */
    public void release() {
        cancelled = true;
        mainHandler.removeCallbacksAndMessages(null);
        dirChangeListeners.clear();
        onFinish = null;
        onIdle = null;
        onComplete = null;
        onResult = null;
        onCountChanged = null;
        onDirChanged = null;
        queryListener = null;
        mediaSelectListener = null;
    }

    private void load() {
        allMedia.clear();
        mediaByDir.clear();
        List<MediaInfo> loaded = new ArrayList<>();
        List<MediaInfo> batch = new ArrayList<>();
        // With TYPE_ALL the videos and images go into one list, so the order is set by the sorts
        // below.
        if (mediaType == TYPE_VIDEO || mediaType == TYPE_ALL) {
            query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, TYPE_VIDEO, loaded);
        }
        if (mediaType == TYPE_IMAGE || mediaType == TYPE_ALL) {
            query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, TYPE_IMAGE, loaded);
        }
        // A cancel during the queries discards the partial list.
        if (cancelled) {
            return;
        }
        // Newest first even when oldest first is wanted, so the trim keeps the newest: with count
        // 100 and 150 rows the 100 newest stay, then sortMode 1 turns them oldest first.
        loaded.sort((a, b) -> Long.compare(b.addTime, a.addTime));
        if (count > 0 && loaded.size() > count) {
            loaded = new ArrayList<>(loaded.subList(0, count));
        }
        if (sortMode != 0) {
            loaded.sort((a, b) -> Long.compare(a.addTime, b.addTime));
        }
        allMedia.addAll(loaded);
        buildDirs(loaded);
        // Batches are cut every 50 items and at the last one: 120 items arrive as 50, 50 and 20,
        // with running totals 50, 100 and 120. Each batch is copied because the buffer is cleared
        // for reuse.
        for (int i = 0; i < loaded.size(); i++) {
            batch.add(loaded.get(i));
            if (batch.size() == BATCH_SIZE || i == loaded.size() - 1) {
                deliverBatch(new ArrayList<>(batch), i + 1);
                batch.clear();
            }
        }
        final List<MediaInfo> result = new ArrayList<>(loaded);
        mainHandler.post(() -> {
            if (queryListener != null) {
                queryListener.onQueryFinish(result);
            }
            // The first load selects dirs' first entry, the all-media folder; later loads select
            // the current folder again, matched by path in the new map, so mediaList follows fresh
            // data. This happens before onFinish, onComplete and onIdle run.
            if (currentDir == null) {
                selectDir(dirs.isEmpty() ? null : dirs.get(0));
            } else {
                selectDir(currentDir);
            }
            if (onFinish != null) {
                onFinish.run();
            }
            if (onComplete != null) {
                onComplete.run();
            }
            if (onIdle != null) {
                onIdle.run();
            }
        });
    }

    /**
     * total is the number of items handed on so far, not the batch size.
     */
    private void deliverBatch(final List<MediaInfo> batch, final int total) {
        mainHandler.post(() -> {
            if (onResult != null) {
                onResult.onMediaList(batch);
            }
            if (onCountChanged != null) {
                onCountChanged.onCountChanged(total);
            }
        });
    }

    private void query(Uri uri, int type, List<MediaInfo> out) {
        // The column order fixes the indexes read below; duration, index 7, exists only for
        // videos.
        String[] projection = type == TYPE_VIDEO
                ? new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.WIDTH,
                MediaStore.MediaColumns.HEIGHT, MediaStore.Video.Media.DURATION}
                : new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.WIDTH,
                MediaStore.MediaColumns.HEIGHT};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, null, null,
                    MediaStore.MediaColumns.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext() && !cancelled) {
                MediaInfo info = new MediaInfo();
                info.id = cursor.getInt(0);
                info.setFilePath(cursor.getString(1));
                info.title = cursor.getString(2);
                info.mimeType = cursor.getString(3);
                // DATE_ADDED is in seconds; times here are kept in ms.
                info.addTime = cursor.getLong(4) * 1000L;
                info.width = cursor.getInt(5);
                info.height = cursor.getInt(6);
                info.type = type;
                if (type == TYPE_VIDEO) {
                    info.duration = cursor.getInt(7);
                    // Only videos are filtered by duration; images pass whatever the range.
                    if (info.duration < minDuration || info.duration > maxDuration) {
                        continue;
                    }
                }
                // Rows whose file has no path or is gone from disk are left out.
                if (TextUtils.isEmpty(info.filePath) || !new File(info.filePath).exists()) {
                    continue;
                }
                out.add(info);
            }
        } catch (RuntimeException e) {
            // No storage permission or no media provider: what was read so far is kept.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void buildDirs(List<MediaInfo> loaded) {
        List<MediaDir> found = new ArrayList<>();
        // Entry 0 stands for all media: its count is the whole list and its cover the list's first
        // item, the newest unless sortMode is non-zero.
        MediaDir all = new MediaDir();
        all.id = 0;
        all.dirName = "";
        all.type = mediaType;
        all.fileCount = loaded.size();
        all.thumbnailUrl = loaded.isEmpty() ? null : loaded.get(0).filePath;
        found.add(all);
        Map<String, MediaDir> byPath = new LinkedHashMap<>();
        for (MediaInfo info : loaded) {
            File parent = new File(info.filePath).getParentFile();
            String path = parent == null ? "" : parent.getAbsolutePath();
            MediaDir dir = byPath.get(path);
            if (dir == null) {
                dir = new MediaDir();
                // Folders get ids 1, 2, ... in the order their first media appear, and take that
                // media's type and path as their type and cover.
                dir.id = byPath.size() + 1;
                dir.type = info.type;
                dir.dirName = parent == null ? "" : parent.getName();
                dir.VideoDirPath = path;
                dir.thumbnailUrl = info.filePath;
                byPath.put(path, dir);
                mediaByDir.put(path, new CopyOnWriteArrayList<>());
            }
            dir.fileCount++;
            mediaByDir.get(path).add(info);
        }
        found.addAll(byPath.values());
        dirs.clear();
        dirs.addAll(found);
    }

    private void notifyDirChanged() {
        for (DirChangeListener listener : dirChangeListeners) {
            listener.onDirChanged(currentDir);
        }
        if (onDirChanged != null) {
            onDirChanged.run();
        }
    }
}
