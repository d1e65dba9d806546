/*
 * Lays a list of clip segments end to end on a single frame grid spaced interval ms apart and
 * turns timeline frame indexes into per-segment requests to a ThumbnailManager. setItems computes
 * how much of its last frame slot each segment fills, numbers segments by their first frame, hands
 * the list to the manager and starts loading every segment. Manager progress comes back through
 * per-item listeners and is re-sent to FrameListeners with timeline-wide indexes. Frame counts,
 * time offsets and cache keys are all derived from interval and cumulativeEnds, so these must
 * agree with what was passed to the manager.
 */
package app.clip;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.exoplayer2.util.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 缩略图（帧）数据的管理者
 * 负责计算缩略图（帧）的偏移值，包括两方面：
 * 1. 片段在时间轴上的位置 ={@link ClipSegment#setOrder(int)}
 * 当片段的进行分割、移动等变化后，需要重新计算偏移值
 * 2. item在加载缩略图的时候，需要根据每一个ClipVideo#startTime来计算偏移值
 * 被用在UI层，需要协调多个资源加载的任务
 */
public class ThumbnailProvider {

    private CopyOnWriteArrayList<FrameListener> frameListeners;
    private volatile List<ClipSegment> items;

    /**
     * An entry marks a segment whose load has been requested; notifyItemDone removes it, and
     * loadItem skips segments that still have one.
     */
    private Map<ClipSegment, ThumbnailListener> itemListeners;
    private ThumbnailManager manager;
    /**
     * Spacing of grid frames, in milliseconds.
     */
    private long interval = 1000L;
    private volatile boolean dirty = false;

    /**
     * For each segment, how much of the timeline's last frame slot is filled after that segment,
     * in ms, within (0, interval]. A segment at index i reads entry i-1.
     */
    private long[] cumulativeEnds;

    /**
     * @param context 用来读取资源
     */
    public ThumbnailProvider(Context context) {
        int width = context.getResources().getDimensionPixelSize(2131165985);
        int height = context.getResources().getDimensionPixelSize(2131165983);
        frameListeners = new CopyOnWriteArrayList();
        // The size from the dimension resources is applied to the shared default manager, so it
        // affects every user of that instance.
        manager = ThumbnailManager.getInstance();
        manager.setThumbnailSize(width, height);
        itemListeners = new ConcurrentHashMap<>();
    }

    /**
     * Must fill entries in order, because computeOffset for item i reads entry i-1 written in the
     * previous iteration.
     */
    private void updateOffsets() {
        if (items == null) {
            return;
        }
        cumulativeEnds = new long[items.size()];
        for (int i = 0; i < items.size(); i++) {
            ClipSegment clip = items.get(i);
            cumulativeEnds[i] = computeOffset(clip);
        }
    }

    /**
     * Sum of the frame counts of all earlier items; an item not in the list starts at 0.
     */
    private int getStartFrame(ClipSegment clip) {
        int index = items.indexOf(clip);
        if (index == -1) {
            return 0;
        }
        int start = 0;
        for (int i = 0; i < index; i++) {
            start += getFrameCount(items.get(i));
        }
        return start;
    }

    /**
     * An item not in the list has index -1, so nothing is added and localPos is returned as it is.
     */
    private int getGlobalFrame(ClipSegment clip, int localPos) {
        int index = items.indexOf(clip);
        int start = 0;
        for (int i = 0; i < index; i++) {
            start += getFrameCount(items.get(i));
        }
        return start + localPos;
    }

    /**
     * With interval 1000: a first clip of 2500 gives 500. A second clip of 1800 gives
     * (1800-1000+500)%1000 = 300. A third of 300 gives -400, which returns -400+1000 = 600. An
     * exact multiple yields interval, not 0.
     */
    private long computeOffset(ClipSegment clip) {
        if (clip == null || interval == 0) {
            return 0;
        }
        int index = items.indexOf(clip);
        long offset;
        if (index == 0) {
            offset = clip.getDuration() % interval;
            if (offset == 0) {
                offset = interval;
            }
        } else {
            offset = clip.getDuration() - interval + Math.abs(cumulativeEnds[index - 1]);
            if (offset < 0) {
                return offset + interval;
            } else {
                offset = offset % interval;
                if (offset == 0) {
                    offset = interval;
                }
            }
        }
        return offset;
    }

    /**
     * Example with counts 3 and 2: global 4 passes the first item (running total 3), then falls
     * under 5 and returns 4-5+2 = 1. Positions past the end return 0.
     */
    private int getLocalFrame(int globalPos) {
        int start = 0;
        for (int i = 0; i < items.size(); i++) {
            int count = getFrameCount(items.get(i));
            start += count;
            if (globalPos < start) {
                return globalPos - start + count;
            }
        }
        return 0;
    }

    /**
     * The result is in microseconds despite the name. For a later item it is interval minus the
     * previous end, plus startTime: with a previous end of 500 and startTime 0, 500 ms gives
     * 500000, which matches the manager's time for position 0.
     */
    private long getStartTimeMs(ClipSegment clip) {
        int index = items.indexOf(clip);
        if (index < 0) {
            return 0;
        }
        long startMs;
        if (index == 0) {
            startMs = clip.getStartTime(); // origin start time
        } else {
            // interval - last offset + clip startMs
            startMs = interval - cumulativeEnds[index - 1] + clip.getStartTime();
        }
        startMs *= 1000;
        return startMs;
    }

    /**
     * 如果要显示某一帧的缩略图，保证之前的帧的缩略图是显示状态
     *
     */
    private void prefetchFrames(ClipSegment clip, int fromPos, int toPos) {
        for (int pos = 0, max = Math.max(toPos, fromPos); pos < max; pos++) {
            notifyFrame(clip, pos);
        }
    }

    /**
     * The time is built the same way as extractFrames' timeUs, so the key finds the bitmap stored
     * for this local position.
     */
    private void notifyFrame(ClipSegment clip, int pos) {
        int index = items.indexOf(clip);
        if (index == -1) {
            return;
        }
        long offset = 0;
        if (index != 0) {
            offset = interval - cumulativeEnds[index - 1];
        }

        long t = offset + (long) (pos * interval * clip.getSpeed()) + clip.getStartTime();

        t *= 1000;
        String key = ThumbnailManager.buildItemKey(clip, t);
        for (FrameListener l : frameListeners) {
            l.onFrame(manager.getPool().get(key), getGlobalFrame(clip, pos));
        }
    }

    /**
     * Removing the item's listener is what lets a later loadItem request the item again.
     */
    private void notifyItemDone(ClipSegment clip) {
        for (FrameListener l : frameListeners) {
            l.onItemDone(clip);
        }
        if (itemListeners.get(clip) != null) {
            itemListeners.remove(clip);
        }
    }

    /**
     * cumulativeEnds are not recomputed here; they change on the next setItems.
     */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    /**
     * 此方法会顺序加载所有片段的缩略图，资源开销比较大
     */
    private void preloadAll() {
        if (items == null) {
            return;
        }
        for (ClipSegment clip : items) {
            loadItem(clip, true);
        }
    }

    /**
     * 为每个片段设置它在时间轴上的起始帧序号
     */
    public void cancelAll() {
        if (items == null) {
            return;
        }
        for (ClipSegment clip : items) {
            applyOffset(clip);
        }
    }

    /**
     * 确定要加载哪一帧的缩略图
     */
    public void requestFrame(int pos) {
        ClipSegment clip = getItemAt(pos);
        if (clip == null) {
            return;
        }
        loadItem(clip, false);
    }

    /**
     * 加载某一个item的缩略图,它会异步调用{@link ThumbnailManager#requestThumbnails}
     * 此方法会做一些判断，因为实际上它是顺序加载的item，所以在某一个时刻此处理流程是幂等的，但是在多线程流程下需要特别注意
     */
    public void loadItem(ClipSegment item, boolean forcePreload) {
        if (item == null || items == null) {
            return;
        }
        int index = items.indexOf(item);
        if (index == -1) {
            Log.d("ThumbnailProvider","index == -1 and return");
            return;
        }
        ThumbnailListener listener;
        if (itemListeners.get(item) != null) {
            return;
        }

        // 获取片段的缩略图数量（本地缓存帧数）
        int frameFrom = manager.countFrames(item, interval, getStartTimeMs(item));
        int frameTo = getFrameCount(item);
        // 同步加载
        if (forcePreload && !item.isEnabled()) {
            prefetchFrames(item, frameFrom, frameTo);
            dirty = true;
        }
        if (item.isEnabled()) {
            // reset if disable video
            item.setEnabled(false);
            frameFrom = 0;
        }
        // frameFrom == frameTo, might be current item is cached
        if (frameFrom == frameTo) {
            notifyItemDone(item);
            return;
        }

        listener = createListener();

        if (index == 0) {
            manager.requestThumbnails(item, 0, frameTo, interval, (int) interval, listener);
        } else {
            manager.requestThumbnails(item, 0, frameTo, cumulativeEnds[index - 1], (int) interval, listener);
        }
        itemListeners.put(item, listener);
    }

    /**
     * Uses the same time formula as notifyFrame. Returns null when the position maps to no item or
     * when the frame is not pooled.
     */
    public Bitmap getFrame(int position) {
        ClipSegment item = getItemAt(position);
        if (item == null) {
            return null;
        }
        int index = items.indexOf(item);
        int frameIndex = getLocalFrame(position);
        long offset;
        if (index == 0) {
            offset = 0;
        } else {
            offset = interval - cumulativeEnds[index - 1];
        }

        long t = offset + (long) (frameIndex * interval * item.getSpeed()) + item.getStartTime();

        t *= 1000;

        String key = ThumbnailManager.buildItemKey(item, t);
        return manager.getPool().get(key);
    }

    /**
     * Fraction of the last slot filled by the total duration: a total of 4300 with interval 1000
     * gives 0.3. An exact multiple gives 0 and then returns 1; an empty list also returns 1.
     */
    public float getProgress() {
        int totalDuration = 0;
        if (items == null || items.size() == 0) {
            return 1;
        }
        for (ClipSegment cs : items) {
            totalDuration += cs.getDuration();
        }
        float progress = (totalDuration * 1.f) % interval / interval;
        if (progress > 1 || progress == 0) {
            progress = 1;
        }
        return progress < 0 ? 0 : progress;
    }

    public int getTotalFrames() {
        if (items == null) {
            return 0;
        }
        int count = 0;
        for (ClipSegment cs : items) {
            count += getFrameCount(cs);
        }
        return count;
    }

    /**
     * The first item needs ceil(duration/interval) frames. A later item adds ceil((duration -
     * interval + previous end)/interval) frames, or 0 when that is negative. Example: 2500 gives
     * 3, then 1800 after an end of 500 gives ceil(1.3) = 2, so 4300 ms of material spans 5 frames.
     */
    public int getFrameCount(ClipSegment item) {
        // 直接计算即可
        int index = items.indexOf(item);
        double frameCount;
        if (index == 0) {
            frameCount = Math.ceil(1.f * item.getDuration() / interval);
        } else {
            // 缩略图数目与一组长度的差值
            double distance = (item.getDuration() - interval + cumulativeEnds[index - 1]) * 1.f / interval;
            if (distance < 0) {
                // 不足1个帧
                return 0;
            } else {
                frameCount = Math.ceil(distance);
            }
        }
        return (int) frameCount;
    }

    /**
     * Example with counts 3 and 2: pos 3 fails against the first total (3) and matches the second
     * (5), so the second item is returned. Items with 0 frames never match, and positions past the
     * end return null.
     */
    public ClipSegment getItemAt(int pos) {
        // position < distance + count
        int distance = 0;
        for (ClipSegment cs : items) {
            distance += getFrameCount(cs);
            if (pos <= distance - 1) {
                return cs;
            }
        }
        return null;
    }

    /**
     * The order matters: frame counts need the offsets, numbering needs the counts, and the
     * manager must know the active list before loading so it can drop tasks for segments no longer
     * present.
     */
    public void setItems(List<ClipSegment> list) {
        if (list == null) {
            return;
        }
        this.items = list;
        updateOffsets();
        cancelAll();
        manager.setVideoItems(items);
        preloadAll();
    }

    private void applyOffset(ClipSegment item) {
        item.setOrder(getStartFrame(item));
    }

    /**
     * Bridges the manager's callbacks: its local progress positions become FrameListener calls
     * with timeline-wide indexes.
     */
    private ThumbnailListener createListener() {
        return new ThumbnailListener() {

            @Override
            public void onItemDone(ClipSegment info) {
                notifyItemDone(info);
            }

            @Override
            public void onProgress(ClipSegment info, int position) {
                notifyFrame(info, position);
            }
        };
    }

    public void addListener(FrameListener listener) {
        frameListeners.add(listener);
    }

    public void clearListeners() {
        frameListeners.clear();
    }

    public void removeListener(FrameListener listener) {
        frameListeners.remove(listener);
    }

    /**
     * The thumbnail size set in the constructor was applied only to the default instance, not to a
     * manager passed here.
     */
    public void setManager(ThumbnailManager manager) {
        this.manager = manager;
    }
}
