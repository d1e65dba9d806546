/*
 * Moves Event1Min records into the event table and through integer upload states 0, 1 and 2. A
 * lazily created singleton holds the DAO. On first construction it queues a one-off task that sets
 * state-1 rows back to 0. Callers fetch batches with getEvents, then move them with markReady
 * (state 1), markUploadingAsync (state 2) or resetEvents (back to 0). Inserts, resets and marking
 * as uploading run on the shared app executor.
 */
package com.tn.lib.statistics.room.event;

import com.tn.lib.statistics.data.count.ReportEngine;
import com.tn.lib.statistics.utils.EventJson;
import com.talriza.chat.data.count.Event1Min;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.executor.AppExecutors;
import statistics.head.HeadRecorder;
import logging.Logger2;
import device.osinfo.NetworkMonitor;
import app.stats2.AppEventDatabaseHolder;

public class EventHelper {

    /**
     * Guards the startup recovery so it runs at most once for this instance.
     */
    private AtomicBoolean started = new AtomicBoolean(false);

    /**
     * Taken from the app database holder in the constructor. Every public method returns early, or
     * returns null, when it is null.
     */
    private EventDao dao;
    private static volatile EventHelper instance = null;

    /**
     * Double-checked locking: the volatile field makes a fully built instance visible to threads
     * that skip the lock.
     */
    public static EventHelper getInstance() {
        if (instance == null) {
            synchronized (EventHelper.class) {
                if (instance == null) {
                    instance = new EventHelper();
                }
            }
        }
        return instance;
    }

    private EventHelper() {
        dao = AppEventDatabaseHolder.getInstance().getDatabase().getEventDao();
        AppExecutors.getInstance().getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                if (started.compareAndSet(false, true)) {
                    // events left in state 1 by an earlier run go back to state 0
                    if (dao != null) dao.recoverUploadState(1, 0);
                }
            }
        });
    }


    /**
     * Returns at most 50 rows in the given state. When there is no DAO it returns null rather than
     * an empty list.
     */
    public List<Event1Min> getEvents(int uploadState) {
        if (dao == null) return null;
        return dao.queryEvents(uploadState, 50);
    }

    /**
     * Stamps the event through HeadRecorder before writing. With a callback it uses insertOne so
     * the new row id can be passed on. A failing insert is only logged, and the callback is then
     * not called.
     */
    private void insertEvent(InsertCallback callback, Event1Min event) {
        try {
            if (callback != null)
                callback.onInserted(dao.insertOne(HeadRecorder.getInstance().attachHeadId(event)));
            else {
                dao.insert(HeadRecorder.getInstance().attachHeadId(event));
            }
        } catch (Exception e) {
            Logger2.error(e.getMessage());
        }
    }

    public void addEvent(Event1Min event) {
        addEventWithCallback(event, null);
    }

    /**
     * Drops the event without calling the callback when there is no DAO or when ReportEngine's
     * hook claims it. When reporting is disabled the callback gets -1 at once on the calling
     * thread. Otherwise the insert and the callback run later on the executor.
     */
    public void addEventWithCallback(final Event1Min event, final InsertCallback callback) {
        if (dao == null) {
            return;
        }
        if (ReportEngine.getInstance().hookAddEvent(event)) {
            Logger2.INSTANCE.log("SkyMonkey", "insertAll  hookAddEvent：" + event.type);
            return;
        }
        if (NetworkMonitor.getInstance().isLogEnabled()) {
            Logger2.debug("EventOld", "addEvent:type=" + event.type + " json=" + EventJson.toJson(event));
        }

        if (NetworkMonitor.getInstance().isReportDisabled()) {
            if (callback != null) callback.onInserted(-1);
            return;
        }
        AppExecutors.getInstance().getExecutor().submit(() -> insertEvent(callback, event));
    }

    public void resetEvents(final List<Event1Min> events) {
        if (dao == null) {
            return;
        }
        try {
            AppExecutors.getInstance().getExecutor().submit(() -> resetUploadState(events));
        } catch (Exception e) {
            Logger2.error(e.getMessage());
        }
    }

    /**
     * Runs on the executor: each event returns to state 0 and its report_nth count rises by one,
     * so an event reset twice ends with report_nth two higher.
     */
    private void resetUploadState(List<Event1Min> events) {
        for (Event1Min event : events) {
            event.uploadState = 0;
            event.report_nth += 1;
        }
        dao.update(events);
    }

    /**
     * Sets state 2 on the objects before passing the list to the DAO. Errors are logged, not
     * thrown.
     */
    private void markUploading(List<Event1Min> events) {
        try {
            for (Event1Min event : events) {
                event.uploadState = 2;
            }
            dao.markUploading(events);
        } catch (Exception e) {
            Logger2.error(e.getMessage());
        }
    }

    public void markUploadingAsync(final List<Event1Min> events) {
        if (dao == null) return;
        AppExecutors.getInstance().getExecutor().submit(() -> markUploading(events));
    }


    /**
     * Unlike the other state changes, this runs on the caller's thread. Events become state 1 and
     * are saved through update.
     */
    public void markReady(List<Event1Min> events) {
        if (dao == null) {
            return;
        }
        try {
            for (Event1Min event : events) {
                event.uploadState = 1;
            }
            dao.update(events);
        } catch (Exception e) {
            Logger2.error(e.getMessage());
        }
    }


}
