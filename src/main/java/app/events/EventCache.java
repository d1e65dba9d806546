/*
 * Keeps one shared EventCache over the event table's EventDao: single inserts, trims and full
 * clears go to the shared background executor, while batch inserts, queries, updates and removals
 * run on the caller's thread. The DAO is fetched once in the private constructor and stays null if
 * MonkeyDetector.isUserMonkey() is true at that moment, after which every public method returns
 * early and the queries return null. syncEventIds keeps HeadCache in step with the ids the table
 * still holds.
 */
package app.events;

import app.database.DatabaseProvider;
import app.head.cache.HeadCache;
import logging.Logger2;

import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.count.Event1Min;

import executor.AppExecutors;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import testing.MonkeyDetector;

/**
 * Event缓存工具类
 */
public class EventCache {
    private  EventDao dao;

    private AtomicBoolean atomicBoolean = new AtomicBoolean(false);


    private EventCache() {
        if (MonkeyDetector.isUserMonkey()) {
            dao = null;
        } else {
            dao = DatabaseProvider.getInstance().getDatabase().eventDao();
        }

        // The holder builds only one instance, so this background deleteEvents(1, 0) call is
        // queued once per process, and never when dao is null.
        if (atomicBoolean.compareAndSet(false, true) && dao != null) {
            AppExecutors.getInstance().getExecutor().submit(() -> clearStaleEvents());
        }
    }

    public static EventCache getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 塞入一条事件
     *
     * @param event 1分钟事件
     */
    public void addEvent(final Event1Min event) {
        addEventWithCallback(event, null);
    }

    /**
     * 插入事件，并返回插入后的id
     *
     * @param event    1分钟事件
     * @param callback 返回id的回调函数
     */
    public void addEventWithCallback(final Event1Min event, final EventInsertCallback callback) {
        // When storage is off or the hook check intercepts the event, the callback is never
        // called; only the two branches below report -1.
        if (dao == null) {
            return;
        }
        if (StatisticsManager.getInstance().isHookIntercepted(event)) {//hook事件校验
            Logger2.instance.log("SkyMonkey", "insertAll  hookAddEvent：" + event.type);
            return;
        }
        // Reportable events are not stored; the callback gets -1 in place of a row id.
        if (StatisticsManager.isReportable(event)) {//不插入，回调-1
            if (callback != null) {
                callback.onEventInserted(-1);
            }
        } else {//插入数据库
            if (MonkeyDetector.isUserMonkey()) {
                if (callback != null) {
                    callback.onEventInserted(-1);
                }
            } else {
                // The write runs on the executor, so the callback fires on that background thread.
                AppExecutors.getInstance().getExecutor().submit(() -> saveEvent(callback, event));
            }
        }
    }

    /**
     * 加入一批事件
     *
     * @param events 事件list
     */
    public void insertEvents(final List<Event1Min> events) {
        if (dao == null) {
            return;
        }
        if (events == null || events.isEmpty()) { return; }
        dao.insertEvents(events);
    }

    /**
     * 在后台线程清理事件表
     */
    public void scheduleTrim() {
        if (dao == null) {
            return;
        }
        AppExecutors.getInstance().getExecutor().submit(() -> trimOldEvents());
    }

    private void trimOldEvents() {
        dao.deleteBefore(200000);
    }

    /**
     * Drops every stored event, on a background thread (reporting switched off).
     */
    public void clear() {
        if (dao == null) {
            return;
        }
        AppExecutors.getInstance().getExecutor().submit(() -> dao.deleteAll());
    }

    /**
     * Runs on the calling thread. A null or empty id list clears HeadCache; otherwise each cached
     * id above zero that the table lacks is deleted. Example: table ids [3, 5] and cache [0, 3, 7]
     * delete only 7.
     */
    public void syncEventIds() {
        if (null == dao) return;
        List<Long> list = dao.queryEventIds();
        if (null == list || list.isEmpty()) {
            HeadCache.getInstance().clearCache();
            return;
        }
        List<Long> cacheList = HeadCache.getInstance().getAllIds();
        if (null == cacheList) return;
        for (Long id : cacheList) {
            if (null == id || id <= 0) continue;
            if (!list.contains(id)) {
                HeadCache.getInstance().deleteHead(id);
            }
        }
    }

    private void clearStaleEvents() {
        dao.deleteEvents(1, 0);
    }

    /**
     * Null here means storage is off, which callers must tell apart from an empty page.
     */
    public List<Event1Min> queryEvents(int isMoment, int order) {
        if (dao == null) {
            return null;
        }
        return dao.queryEventsPage(isMoment, order);
    }

    public List<Event1Min> queryEventsByType(int isMoment, int order, String limit) {
        if (dao == null) {
            return null;
        }
        return dao.queryEvents(isMoment, order, limit);
    }

    public List<Event1Min> queryEventsByFilter(int isMoment, int order, String limit, String col, String value) {
        if (dao == null) {
            return null;
        }
        return dao.queryEventsByFilter(isMoment, order, limit, col, value);
    }

    public void markSent(int isMoment, String ids) {
        if (dao == null) {
            return;
        }
        if (ids == null) {
            return;
        }
        dao.markEventsSent(isMoment, ids);
    }

    public void update(List<Event1Min> list) {
        if (dao == null) {
            return;
        }
        if (list == null || list.isEmpty()) {
            return;
        }
        dao.update(list);
    }

    public void removeEvent(Event1Min events) {
        if (dao == null) {
            return;
        }
        if (events == null) {
            return;
        }
        dao.removeEvents(events);
    }

    public void deleteEvents(Event1Min... events) {
        if (dao == null) {
            return;
        }
        if (events == null) {
            return;
        }
        dao.deleteEvent(events);
    }

    /**
     * Class initialisation builds the singleton on the first getInstance call and only once, even
     * across threads.
     */
    private static class InstanceHolder {
        static final EventCache instance = new EventCache();
    }

    /**
     * Reached only from the executor; with a callback it uses the insert that returns the row id.
     * Both paths store what HeadCache.attachHeadId returns.
     */
    private void saveEvent(EventInsertCallback callback, Event1Min event) {
        if (callback != null) {
            long insertedId = dao.insertEventAndGetId(HeadCache.getInstance().attachHeadId(event));
            callback.onEventInserted(insertedId);
        } else {
            dao.insertEvent(HeadCache.getInstance().attachHeadId(event));
        }
    }
}
