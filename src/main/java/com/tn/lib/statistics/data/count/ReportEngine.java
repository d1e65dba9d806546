/*
 * Filters analytics events by a configurable list of type ids, stores the accepted ones through
 * EventHelper, forwards them to EventReporter, and triggers the ConnectionProcessor that uploads
 * them. Events that arrive while the network state or the Room database is not yet available are
 * held in waitAddedList and later replayed as fast reports. Fast and exit reports insert with a
 * callback that sets the processor's upload state and calls tick(). tick() debounces these
 * requests on a background HandlerThread before _tick() hands the processor to the app thread
 * pool. The single instance is built lazily, and its constructor loads the config and, in the main
 * process, starts a fixed-delay upload schedule.
 */
package com.tn.lib.statistics.data.count;

import logging.Logger2;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.blankj.utilcode.util.ProcessUtils;
import com.talriza.chat.data.StatisticsMmkv;
import com.tn.lib.statistics.room.event.EventHelper;
import com.tn.lib.statistics.room.event.InsertCallback;
import com.talriza.chat.data.count.Event1Min;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import device.osinfo.NetworkMonitor;

import app.executor.AppExecutors;

import app.analytics2.EventReporter;

import app.stats2.AppEventDatabaseHolder;


@Keep
public class ReportEngine {

    /**
     * Used both as the fixed delay of the periodic upload and, times 1000, as the delay in
     * milliseconds before waitAddedList is retried.
     */
    private static final long TIMER_DELAY_IN_SECONDS = 60;
    /**
     * Main-looper handler used only to post the delayed wait-list retry.
     */
    private Handler handlerUtils = new Handler(Looper.getMainLooper());

    /**
     * Runs on logThread once tick()'s debounce expires. While the last submitted run is still
     * going, another run is started with execute() and the stored future is left as it is; it is
     * replaced only after it reports done.
     */
    private void _tick() {
        if (mConnectionProcessor == null)
            return;
        ExecutorService executorService = AppExecutors.getInstance().getThreadPool();
        if(connectionProcessorFuture_ != null && !connectionProcessorFuture_.isDone()){
            executorService.execute(mConnectionProcessor);
        } else {
            connectionProcessorFuture_ = executorService.submit(mConnectionProcessor);
        }
    }

    private void init() {
        initConfig();
        mConnectionProcessor = new ConnectionProcessor("");
        if (isMainProcess()) {
            // Only the process named "com.talriza.chat" runs the periodic upload, first after
            // 60 s and then 60 s after each run ends. Other processes upload only through tick().
            Executors.newSingleThreadScheduledExecutor().scheduleWithFixedDelay(mConnectionProcessor, TIMER_DELAY_IN_SECONDS, TIMER_DELAY_IN_SECONDS, TimeUnit.SECONDS);
        }
    }

    /**
     * Parses ids joined by "-", e.g. "100051-100301" gives [100051, 100301]. With no stored config
     * the six default ids apply; a non-numeric piece ends parsing and keeps the ids read before
     * it, e.g. "1-x-3" gives [1].
     */
    private void initConfig() {
        try {
            String config = StatisticsMmkv.INSTANCE.getConfig();
            if (config == null) {
                Logger2.Companion.log("EventOld", "default config");
                statisticsConfigList = Arrays.asList(100051, 100301, 100009, 100066, 100067, 100068);
            } else {
                statisticsConfigList = new ArrayList<>();
                try {
                    for (String num : config.split(split)) {
                        statisticsConfigList.add(Integer.parseInt(num));
                    }
                    Logger2.Companion.log("EventOld", "new config:" + statisticsConfigList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            Logger2.Companion.logError(e.getMessage());
        }
    }

    private boolean isMainProcess() {
        String currentProcessName = ProcessUtils.getCurrentProcessName();
        Logger2.Companion.log("EventOld", "isMainProcess");
        Logger2.Companion.log("EventOld", "ProcessId " + android.os.Process.myPid() + ", ProcessName " + currentProcessName);
        return TextUtils.equals(currentProcessName, "com.talriza.chat");
    }


    /**
     * Holder idiom: the JVM initialises this class on the first getInstance() call, so the
     * instance is created lazily and only once.
     */
    private static class SingletonHolder {
        @SuppressLint("StaticFieldLeak")
        static final ReportEngine instance = new ReportEngine();
    }

    public static ReportEngine getInstance() {
        return SingletonHolder.instance;
    }


    /**
     * Future of the last run submitted by _tick, checked to see whether that run has finished.
     */
    private static Future<?> connectionProcessorFuture_;
    private final String split = "-";
    /**
     * Volatile because updateConfig and newConfigList replace the whole list while other threads
     * read it in hookAddEvent.
     */
    private volatile List<Integer> statisticsConfigList = Collections.emptyList();
    private ConnectionProcessor mConnectionProcessor;

    private HandlerThread logThread = null;
    private Handler handler = null;
    /**
     * Created and reset to 0 by checkSession; null until then.
     */
    private AtomicInteger eventId = null;
    private AtomicInteger eventIdClient = null;
    /**
     * Volatile so the unlocked first check in checkSession sees an id written under LOCK_SESSION.
     */
    private volatile String session_id = null;
    private static final Object LOCK_SESSION = new Object();
    /**
     * Created on the first fast report and reused for every later one.
     */
    private InsertCallback insertCallback;
    /**
     * Synchronized list; iterating it requires holding its lock, as flushWaitList does.
     */
    private List<Event1Min> waitAddedList = Collections.synchronizedList(new ArrayList<>()) ;


    /**
     * Gives "0" until checkSession has created the counter.
     */
    public String getEventId() {
        return String.valueOf(eventId == null ? 0 : eventId.get());
    }

    /**
     * Returns null if checkSession has not run yet.
     */
    public AtomicInteger eventIdAtomic() {
        return eventId;
    }

    public String getEventIdClient() {
        return String.valueOf(eventIdClient == null ? 0 : eventIdClient.get());
    }

    public AtomicInteger getEventIdClientAtomic() {
        return eventIdClient;
    }

    /**
     * Runs on the main thread 60 s after the latest queued event; addFastReportHttp then moves
     * each replayed event to the background executor.
     */
    private Runnable waitDotRunnable = () -> {
        try {
            if (waitAddedList != null && !waitAddedList.isEmpty()) {
                Logger2.Companion.log("EventOld", "waitDotRunnable ...");
                flushWaitList();
            } else {
                Logger2.Companion.log("EventOld", "waitDotRunnable isEmpty");
            }
        } catch (Exception e){
            Logger2.Companion.logError(e.getMessage());
        }
    };

    /**
     * Each queued event is replayed as a fast report with uploadState 4, whatever method queued
     * it. needCheckWait is false so replay does not run isWaitEvent again and add the event back
     * to the list being iterated.
     */
    private void flushWaitList() {
        synchronized (waitAddedList) {
            for (Event1Min event1Min : waitAddedList) {
                addFastReportHttp(event1Min, false);
            }
            waitAddedList.clear();
        }
    }

    private ReportEngine() {
        init();
    }

    /**
     * Inserts synchronously with no callback, so the upload waits for the timer or a later tick().
     * An exception from the insert also skips the EventReporter forward, since addToFibEx follows
     * it.
     */
    public void addEvent(Event1Min oldEvent) {
        if (getInstance().hookAddEvent(oldEvent)) {
            Logger2.Companion.log("EventOld", "hookAddEvent:" + oldEvent.type);
            return;
        }
        if (isWaitEvent(oldEvent))return ;
        Logger2.Companion.log("EventOld", "addEvent:" + oldEvent.type);
        try {
            EventHelper.getInstance().addEvent(oldEvent);
            addToFibEx(oldEvent);
        } catch (SQLiteDatabaseLockedException e) {
            Logger2.logError(e.getMessage());
        } catch (Exception e) {
            Logger2.logError(e.getMessage());
        }
    }

    /**
     * Stores the event with uploadState 0; once the row is written the callback sets the
     * processor's state to -1 and requests an upload.
     */
    public void addExitEvent(Event1Min oldEvent) {
        if (oldEvent == null){
            return ;
        }
        if (hookAddEvent(oldEvent)) {
            Logger2.Companion.log("EventOld", "hookAddEvent:" + oldEvent.type);
            return;
        }
        if (isWaitEvent(oldEvent))return ;
        oldEvent.uploadState = 0;
        InsertCallback exitInsertCallback = id -> {
            mConnectionProcessor.setUploadState(-1);
            tick();
        };
        Logger2.Companion.log("EventOld", "addEvent:" + oldEvent.type);
        EventHelper.getInstance().addEventWithCallback(oldEvent,exitInsertCallback);
        addToFibEx(oldEvent);
    }

    /**
     * Goes through addFastReportHttp with needCheckWait true, so isWaitEvent runs a second time
     * for this event.
     */
    public void addFastReport(Event1Min oldEvent) {
        if (getInstance().hookAddEvent(oldEvent)) {
            Logger2.Companion.log("EventOld", "hookAddEvent:" + oldEvent.type);
            return;
        }
        if (isWaitEvent(oldEvent))return ;
        try {
            addFastReportHttp(oldEvent,true);
            addToFibEx(oldEvent);
        } catch (SQLiteDatabaseLockedException e) {
            Logger2.logError(e.getMessage());
        } catch (Exception e) {
            Logger2.logError(e.getMessage());
        }
    }

    // Queues the event and retries later while its dependencies are not ready yet;
    // otherwise flushes any queued events in the background.
    private Boolean isWaitEvent(Event1Min oldEvent){
        try {
            if (NetworkMonitor.getInstance().getNetworkState() == null || AppEventDatabaseHolder.getInstance().getDatabase() == null) {
                waitAddedList.add(oldEvent);
                Logger2.Companion.log("EventOld", "add waitList:" + oldEvent.type);
                if (handlerUtils != null ){
                    // Clears any pending retry, and every other message on this handler, so only
                    // one retry is pending and it is timed from the latest queued event.
                    handlerUtils.removeCallbacksAndMessages(waitDotRunnable);
                    handlerUtils.removeCallbacksAndMessages(null);
                    handlerUtils.postDelayed(waitDotRunnable,TIMER_DELAY_IN_SECONDS * 1000);
                }
                return true;
            }
            if (waitAddedList != null && !waitAddedList.isEmpty()) {
                // The flush runs on the background executor while the current event continues and
                // is not queued.
                AppExecutors.getInstance().getExecutor().submit(() -> {
                    Logger2.Companion.log("EventOld", "waitDotRunnable");
                    flushWaitList();
                });
                return false;
            }
        }catch (Exception e){
            Logger2.Companion.logError(e.getMessage());
            return false;
        }
        return false;
    }

    public void addFastReportHttp(Event1Min oldEvent) {
        addFastReportHttp(oldEvent,true);
    }

    /**
     * On the main thread the whole step, including isWaitEvent and the database insert, is moved
     * to the background executor; other threads run it inline. A null event is ignored in both
     * branches.
     */
    public void addFastReportHttp(Event1Min oldEvent,Boolean needCheckWait) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            AppExecutors.getInstance().getExecutor().submit(() -> {
                if (needCheckWait){
                    if (isWaitEvent(oldEvent)) {
                        return;
                    }
                }
                if (oldEvent != null){
                    oldEvent.uploadState = 4;
                    if (insertCallback == null) {
                        insertCallback = id -> {
                            // After the insert, the processor is switched to state 4 and an upload
                            // is requested.
                            mConnectionProcessor.setUploadState(4);
                            tick();
                        };
                    }
                    EventHelper.getInstance().addEventWithCallback(oldEvent, insertCallback);
                }
            });
        } else {
            if (needCheckWait){
                if (isWaitEvent(oldEvent)){
                    return ;
                }
            }
            if (oldEvent != null){
                oldEvent.uploadState = 4;
                if (insertCallback == null) {
                    insertCallback = id -> {
                        mConnectionProcessor.setUploadState(4);
                        tick();
                    };
                }
                EventHelper.getInstance().addEventWithCallback(oldEvent, insertCallback);
            }
        }

    }

    public void addToFibEx(Event1Min oldEvent) {
        if (oldEvent == null) {
            return;
        }
        EventReporter.getInstance().reportEventAsync(oldEvent);
    }


    /**
     * Double-checked locking: the cheap volatile check skips the lock once a session exists, and
     * the recheck under LOCK_SESSION lets only one of several first callers create the id.
     * forceCreate always resets both counters to 0 and issues a new UUID.
     */
    public void checkSession(boolean forceCreate) {
        if (TextUtils.isEmpty(session_id) || forceCreate) {
            synchronized (LOCK_SESSION) {
                if (TextUtils.isEmpty(session_id) || forceCreate) {
                    if (null != eventId) {
                        eventId.set(0);
                    } else {
                        eventId = new AtomicInteger(0);
                    }

                    if (eventIdClient != null) {
                        eventIdClient.set(0);
                    } else {
                        eventIdClient = new AtomicInteger(0);
                    }
                    session_id = UUID.randomUUID().toString();
                }
            }
        }
    }

    public String getSessionId() {
        checkSession(false);
        return session_id;
    }

    /**
     * True means callers drop the event: its type is not in the configured list.
     */
    public boolean hookAddEvent(Event1Min oldEvent) {
        return !statisticsConfigList.contains(oldEvent.type);
    }

    /**
     * Does not change the stored config, so a later updateConfig replaces this list again.
     */
    public void newConfigList(List<Integer> list) {
        statisticsConfigList = list;
    }

    /**
     * Acts only when the network is reported unavailable: it sets state 3 on the processor and
     * schedules a tick.
     */
    public void scheduleOnNetworkAvailable() {
        boolean available = NetworkMonitor.getInstance().isNetworkAvailable();
        if (available)
            return;
        if (mConnectionProcessor != null) {
            mConnectionProcessor.setUploadState(3);
            tick();
        }
    }

    public void setUploadState(int uploadState) {
        mConnectionProcessor.setUploadState(uploadState);
    }

    /**
     * Synchronized so the HandlerThread and its handler are created only once.
     */
    public synchronized void tick() {

        if (null == handler) {
            if (null == logThread) {
                logThread = new HandlerThread("logThread");
                logThread.start();
            }

            // getLooper() blocks until the thread's looper is ready and returns null if the thread
            // is not alive; in that case no upload is scheduled.
            final Looper looper = logThread.getLooper();
            if (null == looper) {
                return;
            }
            handler = new Handler(looper) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    _tick();
                }
            };
        }

        // Dropping the pending message before resending debounces calls: ticks at 0, 50 and 120 ms
        // give a single _tick at about 320 ms.
        handler.removeMessages(10);
        handler.sendEmptyMessageDelayed(10, 200);
    }

    /**
     * Unlike initConfig, a null config leaves the current list in place. A parse failure still
     * swaps in the ids read before it.
     */
    public void updateConfig() {
        String config = StatisticsMmkv.INSTANCE.getConfig();
        if (config != null) {
            List<Integer> newList = new ArrayList<>();
            try {
                for (String num : config.split(split)) {
                    newList.add(Integer.parseInt(num));
                }
                Logger2.Companion.log("EventOld", "updateConfig new config:" + newList);
            } catch (Exception e) {
                e.printStackTrace();
            }
            statisticsConfigList = newList;
        } else {
            Logger2.Companion.log("EventOld", "updateConfig empty");
        }
    }
}
