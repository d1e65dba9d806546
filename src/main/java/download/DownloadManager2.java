/*
 * Runs DownLoadSource requests as DownloadTask workers, capped by the concurrency limit in
 * NetworkConfig. Sources wait in a queue filled by setItems. Each call to clear starts at most one
 * of them if a slot is free, and each finished task frees its slot and calls clear again. Task
 * updates come back through onTaskUpdated, which restarts failed sources while the network is up
 * and retries remain. Every update that is not turned into a retry is forwarded to the registered
 * CacheListeners. findRelated cancels running tasks, keeping only those that share a given
 * source's path, and empties the queue.
 */
package download;

import logging.Logger2;

import android.os.SystemClock;
import android.text.TextUtils;

import com.talriza.chat.VshowApplication;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import app.cache3.CacheListener;
import app.cache3.MediaCache;
import app.util2.NetworkUtils2;
import app.download2.DownloadTask;
import app.download.source.DownLoadSource;
import app.download.source.NetworkConfig;
import app.download.source.RequestTiming;

public class DownloadManager2 implements MediaCache {

    private final String tag = getClass().getSimpleName();
    private NetworkConfig config;
    private CopyOnWriteArrayList<CacheListener> listeners;
    private ConcurrentLinkedQueue<DownLoadSource> waitingTasks;
    private AtomicInteger activeCount; // 正在下载的任务数
    /**
     * Keyed by source. A retried source is removed and then put back with its new task.
     */
    private ConcurrentHashMap<DownLoadSource, DownloadTask> runningWorkers;
    private CacheListener workerCallback = this::onTaskUpdated;

    public DownloadManager2(NetworkConfig config) {
        this.waitingTasks = new ConcurrentLinkedQueue<>();
        this.runningWorkers = new ConcurrentHashMap<>();
        this.listeners = new CopyOnWriteArrayList<>();
        this.activeCount = new AtomicInteger(0);
        this.config = config;
    }

    // 开始任务
    private void startTask(DownLoadSource request) {
        if (TextUtils.isEmpty(request.getLocalPath())) {
            request.setLocalPath(getDirPath(config.getUrl()));
        }
        if (request.getStartTime() == 0) {
            request.setStartTime(SystemClock.elapsedRealtime());
        }

        DownloadTask runnable = new DownloadTask(config.getClient(), request);
        runnable.start(workerCallback);
        runningWorkers.put(request, runnable);
    }

    // 回调
    private void onTaskUpdated(RequestTiming timing) {
        DownLoadSource request = timing.getRequest();
        // Stage 5 is treated as a failure. With a retry count of 2, the source is restarted with
        // counts 1 and then 0, and a third failure gives -1 and falls through to finish. A restart
        // keeps its slot in activeCount. With no network, the count is left as it is and the
        // failure finishes the task.
        if (timing.getStage() ==5) {
            timing = prepareRetry(timing);
            if (NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
                DownLoadSource failed = timing.getRequest();
                int reTryCount = failed.getReTryCount() - 1;
                failed.setReTryCount(reTryCount);
                if (reTryCount >= 0) {
                    runningWorkers.remove(request);
                    Logger2.INSTANCE.log(tag, "retry  failed code:" + timing.getErrorCode() + "   " + failed);
                    startTask(failed);
                    return;
                }
            }
        }
        // Stage 3 or above ends the task: its slot is freed and clear may start the next queued
        // source. The update is still dispatched afterwards.
        if (timing.getStage() >=3) {
            runningWorkers.remove(request);
            activeCount.decrementAndGet();
            Logger2.INSTANCE.log(tag, "down load finish status=:" + timing.getStage() + "  failed code:" + timing.getErrorCode() + "   " + request);
            clear();
        }
        dispatchUpdate(timing);
    }

    /**
     * Before a failed source is retried it keeps the failure's code (DownLoadSource.lastFailCode,
     * which the sticker and makeup downloads report when a task is given up).
     */
    private RequestTiming prepareRetry(RequestTiming timing) {
        timing.getRequest().setLastFailCode(timing.getErrorCode());
        return timing;
    }

    private void dispatchUpdate(RequestTiming timing) {
        for (CacheListener listener : listeners) {
            if (listener != null) {
                listener.onChanged(timing);
            }
        }
    }

    public boolean hasActiveTasks() {
        return activeCount.get() > 0;
    }

    @Override
    public synchronized List<DownLoadSource> findRelated(DownLoadSource request) {
        List<DownLoadSource> result= new ArrayList<>();
        waitingTasks.clear();
        Iterator<Map.Entry<DownLoadSource, DownloadTask>> iterator = runningWorkers.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<DownLoadSource, DownloadTask> entry = iterator.next();
            DownLoadSource r = entry.getKey();
            if (request == null || r == request || !TextUtils.equals(r.getSourcePath(), request.getSourcePath())) {
                DownloadTask task = entry.getValue();
                task.cancel();
                iterator.remove();
            } else {
                result.add(r);
            }
        }
        return result;
    }

    @Override
    public synchronized void clear() {
        if (activeCount.incrementAndGet() <= config.getMaxConcurrent()) {
            DownLoadSource task = waitingTasks.poll();
            if (task != null) {
                startTask(task);
            } else {
                activeCount.decrementAndGet();
            }
        } else {
            activeCount.decrementAndGet();
        }
    }

    @Override
    public void register(CacheListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void setItems(Collection<? extends DownLoadSource> source) {
        if (source != null) {
            waitingTasks.addAll(source);
        }
    }

    @Override
    public void unregister(CacheListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * A null source makes findRelated cancel every running task and empty the queue.
     */
    public void cancelAll() {
        findRelated(null);
    }


}
