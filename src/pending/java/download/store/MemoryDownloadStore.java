/*
 * Keeps download records in memory only, so nothing survives a restart and no recovered info is
 * ever offered. obtainId hands out ids: it first looks for a known task, then an existing info,
 * then a reserved task, and only then allocates the smallest free id, which it records in
 * sortedIds, tasks and the index. createInfo turns a reserved id into a DownloadInfo. remove frees
 * the id again unless a reservation still holds it. Most maps are guarded by the store's monitor,
 * while runningIds uses its own lock.
 */
package download.store;

import android.util.SparseArray;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.IdentifiedTask;
import com.liulishuo.okdownload.core.cause.EndCause;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MemoryDownloadStore implements MutableDownloadStore {

    private final SparseArray<DownloadInfo> infos;
    /**
     * Holds ids that obtainId has reserved but that do not yet have a DownloadInfo; createInfo
     * clears the entry.
     */
    private final SparseArray<IdentifiedTask> tasks = new SparseArray<>();
    private final HashMap<String, String> filenames;
    private final List<Integer> runningIds;
    private final IdKeyIndex idIndex;

    public MemoryDownloadStore() {
        this(new SparseArray<>(), new ArrayList<>(), new HashMap<>());
    }

    @Override
    public boolean updateInfo(DownloadInfo info) {
        String filename = info.getFilename();
        if (info.shouldCacheFilename() && filename != null) {
            filenames.put(info.getUrl(), filename);
        }

        DownloadInfo existingInfo = infos.get(info.id);
        if (existingInfo != null) {
            if (existingInfo == info) return true;

            synchronized (this) {
                infos.put(info.id, info.copy());
            }
            return true;
        }

        return false;
    }

    @Override
    public void onTaskFinished(int id, EndCause cause, Exception e) {
        // remove the cache after task ended and the task has been completed.
        if (cause == EndCause.COMPLETED) {
            remove(id);
        }
    }

    @Override
    public DownloadInfo findAnotherInfo(DownloadTask task, DownloadInfo excludeInfo) {
        final SparseArray<DownloadInfo> cloneInfos;
        synchronized (this) {
            // The scan runs on a snapshot, so it can go without holding the lock while other
            // threads change infos.
            cloneInfos = infos.clone();
        }

        final int size = cloneInfos.size();
        for (int i = 0; i < size; i++) {
            final DownloadInfo info = cloneInfos.valueAt(i);
            if (info != excludeInfo && info.isSameTask(task)) return info;
        }

        return null;
    }

    @Override
    public boolean markRunning(int id) {
        if (!runningIds.contains(id)) {
            synchronized (runningIds) {
                if (!runningIds.contains(id)) {
                    runningIds.add(id);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public DownloadInfo createInfo(DownloadTask task) {
        final int id = task.getId();
        final DownloadInfo info = new DownloadInfo(id, task.getUrl(),
                task.getParentFile(), task.getFilename());
        synchronized (this) {
            infos.put(id, info);
            tasks.remove(id);
        }
        return info;
    }

    @Override
    public boolean markStopped(int id) {
        synchronized (runningIds) {
            // Integer.valueOf makes this remove by value instead of by list index.
            return runningIds.remove(Integer.valueOf(id));
        }
    }

    @Override
    public boolean containsId(int id) {
        return runningIds.contains(id);
    }

    @Override
    public void onTaskStart(int id) {

    }

    @Override
    public synchronized int obtainId(DownloadTask task) {
        // find id.
        final Integer id = idIndex.findId(task);
        if (id != null) return id;

        // find another
        final int infoSize = infos.size();
        for (int i = 0; i < infoSize; i++) {
            final DownloadInfo info = infos.valueAt(i);
            if (info == null) continue;
            if (info.isSameTask(task)) return info.id;
        }

        // find another in the caches.
        final int taskSize = tasks.size();
        for (int i = 0; i < taskSize; i++) {
            final IdentifiedTask cacheTask = tasks.valueAt(i);
            if (cacheTask == null) continue;
            if (cacheTask.matches(task))
                return cacheTask.getId();
        }

        final int nextId = allocateId();
        tasks.put(nextId, task.toIdentifiedTask(nextId));
        idIndex.bind(task, nextId);
        return nextId;
    }

    @Override
    public String getFilename(String url) {
        return filenames.get(url);
    }

    @Override
    public void addProgress(DownloadInfo info, int blockIndex, long increaseLen) throws IOException {
        final DownloadInfo existedInfo = infos.get(info.id);
        // Progress is applied only when the caller passes the exact instance held here, such as
        // the one that createInfo or get returns.
        if (info != existedInfo)
            throw new IOException("Info not on store!");
        existedInfo.getBlock(blockIndex)
                .advance(increaseLen);
    }

    @Override
    public DownloadInfo get(int id) {
        return infos.get(id);
    }

    @Override
    public DownloadInfo getRecoveredInfo(int id) {
        return null;
    }

    @Override
    public boolean isPersistent() {
        return false;
    }

    // takes the smallest free id and inserts it so that the list stays sorted
    synchronized int allocateId() {
        // Scans the sorted ids for the first gap. For [1,2,4] the scan stops at 4 with previous
        // raised to 3, so 3 is inserted at index 2. For [2,3] the first id is not 1, so 1 goes to
        // index 0. For [1,2] no gap is found and 3 is appended, and an empty list gives 1.
        final List<Integer> ids = sortedIds;

        int currentId = 0;
        int index = 0;
        int previous = 0;
        for (int i = 0, size = ids.size(); i < size; ++i) {
            final Integer id = ids.get(i);

            if (id == null) {
                currentId = previous + 1;
                index = i;
                break;
            }

            if (previous == 0) {
                if (id != 1) {
                    currentId = 1;
                    break;
                }
            } else if (id != ++previous) {
                currentId = previous;
                index = i;
                break;
            }

            previous = id;
        }

        // A currentId of zero means no gap was found, since ids start at 1.
        if (currentId == 0) {
            if (!ids.isEmpty()) {
                currentId = ids.get(ids.size() - 1) + 1;
                index = ids.size();
            } else {
                currentId = 1;
            }
        }

        ids.add(index, currentId);

        return currentId;
    }

    @Override
    public synchronized void remove(int id) {
        infos.remove(id);
        // The id stays allocated while a reservation in tasks still refers to it, so allocateId
        // cannot hand it out twice.
        if (tasks.get(id) == null) {
            sortedIds.remove(Integer.valueOf(id));
        }
        idIndex.unbind(id);
    }

    private final List<Integer> sortedIds;

    public MemoryDownloadStore(SparseArray<DownloadInfo> infos,
                               List<Integer> runningIds,
                               HashMap<String, String> filenames) {
        this.infos = infos;
        this.runningIds = runningIds;
        this.filenames = filenames;
        idIndex = new IdKeyIndex();

        final int size = infos.size();
        // Ids already in the given infos are taken into sortedIds and sorted, because allocateId
        // relies on ascending order to find gaps.
        sortedIds = new ArrayList<>(size);
        for (int i = 0; i < size; ++i) {
            final DownloadInfo downloadInfo = infos.valueAt(i);
            sortedIds.add(downloadInfo.id);
        }
        Collections.sort(sortedIds);
    }
}
