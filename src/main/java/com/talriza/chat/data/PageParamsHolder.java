/*
 * A singleton that runs one file download at a time through OkDownload and reports progress,
 * errors and the finished file to a DownloadListener. Downloads can be checked against an MD5 and
 * then unzipped or copied. requestDownload drops repeats and queued URLs, can stop other tasks,
 * then hands off to scheduleDownload. That method claims the busy flag, sets the URL's state to 0
 * and runs startDownload on the default executor. Per-URL states live in stateMap under mapLock: 0
 * scheduled, 1 started, 2 finished, 3 stopped, 5 queued after a stop. Both fail and succeed clear
 * the saved URL and release busy.
 */
package com.talriza.chat.data;

import android.text.TextUtils;

import com.aliyun.downloader.zipprocessor.ZipUtils;
import com.liulishuo.okdownload.DownloadTask;
import com.talriza.chat.download.okdownload.OkDownloadListener;
import com.talriza.chat.download.okdownload.OkDownloadManager;
import com.talriza.chat.download.okdownload.OkDownloadStarter;
import com.talriza.chat.net.UseOkHttp;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import app.util2.FileUtils2;

import executor.AppExecutors;

public class PageParamsHolder {
    /**
     * Last error code, shared between the executor thread and the OkDownload callbacks and read by
     * fail. Values set here are -13 (not http), -9 (not started), -10 (exception), 0 (cancelled as
     * stale) and whatever code OkDownload's onError passes.
     */
    private int errorType;
    /**
     * Holds one entry, under getUrlKey's key, with the URL now downloading; resetBusy sets it to
     * "".
     */
    private ConcurrentHashMap<String, String> urlMap;
    private static final Object instanceLock = new Object();

    private static volatile PageParamsHolder instance;
    /**
     * Lets at most one request through scheduleDownload at a time; resetBusy or a cancelOthers
     * request releases it.
     */
    private final AtomicBoolean busy = new AtomicBoolean(false);
    /**
     * Created lazily in scheduleDownload, so before the first schedule every state check in this
     * class is skipped.
     */
    private ConcurrentHashMap<String, Integer> stateMap;


    /**
     * Guards read-then-write steps on stateMap. Java monitors are reentrant, so
     * cancelIfTrackedAndStale can call cancelIfStale while already holding this lock.
     */
    private static final Object mapLock = new Object();

    private PageParamsHolder() {
    }

    /**
     * Returns true, cancels the URL in OkDownloadManager and stores state 2 when the state is
     * missing, 2, 3 or 4. For example, a URL marked 3 by suspendPending is cancelled, while one at
     * 0 or 1 is left alone and false is returned.
     */
    private boolean cancelIfStale(String url) {
        if (stateMap == null) return false;
        synchronized (mapLock) {
            Integer state = stateMap.get(url); // 0 pending, 1 running
            boolean needCancel = state == null || state == 3 || state == 2 || state == 4;
            if (needCancel) {
                OkDownloadManager.Companion.getLazyInstance().cancelByUrl(url);
                stateMap.put(url, 2);
            }
            return needCancel;
        }
    }

    /**
     * Unlike cancelIfStale, a URL with no entry gives false here. A URL whose entry fail already
     * removed is therefore not cancelled a second time.
     */
    private boolean cancelIfTrackedAndStale(String url) {
        if (stateMap == null) return false;
        synchronized (mapLock) {
            return stateMap.containsKey(url) && cancelIfStale(url);
        }
    }


    /**
     * Runs on an executor thread. It records the URL, moves the state from 0 to 1, and checks for
     * staleness before and after starting OkDownload. A stop request that lands either before or
     * during the start call is then turned into a cancel plus an error report.
     */
    private void startDownload(final DownloadRequest info, final DownloadListener listener) {
        try {
            errorType = 0;
            // Both http and https URLs pass this prefix test; anything else fails with -13 before
            // any state changes.
            if (!info.url.startsWith("http")) {
                errorType = -13;
                fail(info, listener, "no http");
                return;
            }
            // Makes requestDownload ignore further requests for this URL until resetBusy clears
            // it.
            saveUrl(info.url);
            if (stateMap != null) {
                synchronized (mapLock) {
                    // Moves the state to 1 only if it is still 0. A 3 set by suspendPending in the
                    // meantime stays, so the check below still sees it.
                    stateMap.replace(info.url, 0, 1);
                }
            }

            boolean started;
            if (cancelIfStale(info.url)) {
                reportError(info, listener);
            }else{
                // False from downloadByUrlInfo is handled after the second stale check, as error
                // -9.
                started = new OkDownloadStarter().downloadByUrlInfo(info, new OkDownloadListener() {
                    @Override
                    public void onProgress(long currentBytes, long totalBytes, long progress) {
                        if (listener != null) {
                            listener.onProgress(currentBytes, totalBytes, progress);
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        // Stores OkDownload's own code so fail passes it on to the listener.
                        errorType = code;
                        fail(info, listener, "" + message);
                    }

                    @Override
                    public void onComplete(final File outFile) {
                        if (outFile != null) {
                            succeed(info, listener, outFile);
                        } else {
                            fail(info, listener, "out file null");
                        }
                    }

                    @Override
                    public void onStart(DownloadTask task) {
                        if (listener != null) {
                            // The listener's onTaskStart always receives null, not the OkDownload
                            // task.
                            listener.onTaskStart(null);
                        }
                    }
                });


                // Catches a stop that arrived while downloadByUrlInfo was running; a cancel takes
                // priority over reporting a failed start.
                if (cancelIfTrackedAndStale(info.url)) {
                    reportError(info, listener);
                }else if (!started) {
                    errorType = -9;
                    fail(info, listener, "errorType:"+errorType);
                }
            }
        } catch (Exception e) {
            // Any exception on this path becomes error -10. The exception message is used when
            // present, else "errorType:-10".
            e.printStackTrace();
            errorType = -10;
            String errMsg = e.getMessage();
            if (errMsg == null) {
                errMsg = "errorType:"+errorType;
            }
            fail(info, listener, errMsg);
        }
    }


    /**
     * Called from succeed. With no listener it returns at once, so no MD5 check, unzip or copy
     * happens. Unzipping is done only on the MD5-checked branch; without a checked MD5 the file
     * can only be copied or returned as is.
     */
    private void handleDownloadedFile(DownloadListener listener, DownloadRequest info, File file) {
        if(listener == null){
            return;
        }
        // An MD5 check needs both checkMd5 set and a non-empty md5; otherwise the else branch
        // below skips verification.
        if(info.checkMd5 && !TextUtils.isEmpty(info.md5)){
            if(TextUtils.equals(UseOkHttp.getFileMD5(file),info.md5)){
                if (info.unzip) {
                    try {
                        if (info.useEntryCallback) {
                            // With useEntryCallback, onComplete is called with each unzipped name
                            // the ZipUtils callback reports, not once for the folder.
                            ZipUtils.UnZipFolder(file.getAbsolutePath(), info.unzipDir, unzipName -> notifyUnzipped(listener, info, file, unzipName));
                        } else {
                            ZipUtils.UnZipFolder(file.getAbsolutePath(), info.unzipDir);
                            listener.onComplete(new File(info.unzipDir));
                            if (info.deleteAfterUnzip) {
                                FileUtils2.deleteFileByPath(file.getAbsolutePath());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onError(-3, e.getMessage());
                    }
                } else if (!TextUtils.isEmpty(info.copyTo)) {
                    // A result of 0 is treated as a finished copy: the download is deleted and the
                    // copy is reported. Any other result reports the original file.
                    int copied = FileUtils2.copyFileByPath(file.getAbsolutePath(), info.copyTo);
                    if (copied == 0) {
                        FileUtils2.deleteFileQuietly(file);
                        listener.onComplete(new File(info.copyTo));
                    } else {
                        listener.onComplete(file);
                    }
                } else {
                    listener.onComplete(file);
                }
            }else{
                //md5不匹配
                if (!file.delete()) {
                    // If the bad file can't be deleted now, it is queued for deletion when the JVM
                    // exits; the listener then gets -4.
                    file.deleteOnExit();
                }
                listener.onError(-4,"md5 not match");
            }
        }else {
            // 如果需要移动文件
            if (!TextUtils.isEmpty(info.copyTo)) {
                // Same copy rule as the MD5 branch: 0 means the copy is reported and the download
                // deleted.
                int copied = FileUtils2.copyFileByPath(file.getAbsolutePath(), info.copyTo);
                if (copied == 0) {
                    FileUtils2.deleteFileQuietly(file);
                    listener.onComplete(new File(info.copyTo));
                } else {
                    listener.onComplete(file);
                }
            } else {
                listener.onComplete(file);
            }
        }
    }

    /**
     * Used when a URL was cancelled as stale, so the listener gets code 0 with the message
     * "errorType:0".
     */
    private void reportError(DownloadRequest info, DownloadListener listener) {
        errorType = 0;
        fail(info, listener, "errorType:" + errorType);
    }

    /**
     * Clearing the saved URL lets requestDownload accept this URL again. The compare-and-set only
     * flips the flag if it is still held.
     */
    private void resetBusy() {
        saveUrl("");
        busy.compareAndSet(true, false);
    }



    /**
     * If busy is already held, the request is dropped without a listener call. Otherwise the URL's
     * old state is removed and replaced with 0 before the download is queued on the executor.
     */
    private void scheduleDownload(DownloadRequest request, DownloadListener listener) {
        if (request == null) {
            return;
        }

        if (!busy.compareAndSet(false, true)) {
            //已经忙了
            return;
        }
        String url = request.url;
        synchronized (mapLock) {
            if(stateMap == null){
                stateMap = new ConcurrentHashMap<>();
            }
            // Removing first means leftover states such as 3 or 5 from an earlier run don't make
            // the new download look stale.
            stateMap.remove(url);
        }

        setTaskState(request,0);
        AppExecutors.getInstance().getDefaultExecutor().execute(() -> runDownload(request,listener));
    }



    /**
     * Returns null until saveUrl has first run.
     */
    private String getSavedUrl() {
        if (urlMap == null) {
            return null;
        }
        return urlMap.get(getUrlKey());
    }

    /**
     * Double-checked locking; instance is volatile so other threads see a fully built object.
     */
    public static PageParamsHolder getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new PageParamsHolder();
                }
            }
        }
        return instance;
    }


    /**
     * Returns silently, with no listener call, for the URL already being downloaded, for one in
     * state 0, 1 or 5, and for one re-requested after being stopped (marked 5). Otherwise it
     * reaches scheduleDownload.
     */
    public void requestDownload(DownloadRequest info, DownloadListener listener) {
        String saveUrl = getSavedUrl();
        // Compares with the URL saved by startDownload. This stays set from the executor start
        // until fail or succeed.
        if (TextUtils.equals(saveUrl, info.url)) {
            //正在下同样的内容？
            return;
        }
        if (stateMap != null) {
            synchronized (mapLock) {
                Integer state = stateMap.get(info.url);
                if (state != null) {
                    if (state == 0 || state == 1) {
                        //正在下同样的内容？
                        return;
                    }
                    if(state == 5){
                        //已经放进等待队列、、、
                        return;
                    }
                }
            }
        }

        // Cancels every OkDownload task, then marks each other URL in state 0, 1 or 5 as 3. When
        // those URLs reach startDownload's stale checks, they are cancelled and reported with code
        // 0.
        if (info.cancelOthers) {
            //停掉其它任务
            OkDownloadManager.Companion.getLazyInstance().cancelAll();
            if (stateMap != null) {
                synchronized (mapLock) {
                    // ConcurrentHashMap's iterator allows put on the same map during iteration
                    // without throwing.
                    Iterator<Map.Entry<String, Integer>> iterator = stateMap.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, Integer> entry = iterator.next();
                        if (!TextUtils.equals(entry.getKey(), info.url)) {
                            Integer state = entry.getValue();
                            if (state != null && (state == 0 || state == 1 || state == 5)) {
                                //设置为停下
                                stateMap.put(entry.getKey(),3);
                            }
                        }
                    }
                    // A request for a URL that was itself stopped earlier is parked as 5, not
                    // restarted.
                    Integer sate = stateMap.get(info.url);
                    if(sate != null && sate == 3){
                        //我来这里，本就是被停下后再启动的，放进等待队列就好了，
                        stateMap.put(info.url,5);
                        return;
                    }
                }
            }
            // Releases busy taken by the cancelled download, so scheduleDownload below can claim
            // it for this request.
            busy.compareAndSet(true, false);

        } else {
            // Without cancelOthers, a URL that was stopped (3) is also parked as 5.
            if (stateMap != null) {
                synchronized (mapLock) {
                    Integer sate = stateMap.get(info.url);
                    if(sate != null && sate == 3){
                        //我来这里，本就是被停下后再启动的，放进等待队列就好了，
                        stateMap.put(info.url,5);
                        return;
                    }
                }
            }
        }
        scheduleDownload(info, listener);
    }

    /**
     * Builds the path as unzipDir plus separator plus the entry name. If deleteAfterUnzip is set,
     * the archive is deleted after that onComplete call.
     */
    private static void notifyUnzipped(DownloadListener listener, DownloadRequest info, File file, String unzipName) {
        listener.onComplete(new File(info.unzipDir + File.separator + unzipName));
        if (info.deleteAfterUnzip) {
            FileUtils2.deleteFileByPath(file.getAbsolutePath());
        }
    }

    /**
     * Clears the state and releases busy before calling onError. A listener can therefore start a
     * new request from inside its error callback.
     */
    public void fail(DownloadRequest info, DownloadListener listener, String message) {
        setTaskState(info, 2);
        resetBusy();
        if (listener != null) {
            listener.onError(errorType, message);
        }
    }

    /**
     * The MD5 check, unzip or copy run before busy is released, so no other download can start
     * while the file is being processed.
     */
    public void succeed(DownloadRequest info, DownloadListener listener, File outFile) {
        handleDownloadedFile(listener, info, outFile);
        setTaskState(info, 2);
        resetBusy();
    }

    private void saveUrl(String url) {
        if (urlMap == null) {
            urlMap = new ConcurrentHashMap<>();
        }
        urlMap.put(getUrlKey(), url);
    }

    /**
     * State 2 is put and then removed at once, so finishing leaves no entry; other states are
     * stored as given. It does nothing before stateMap exists.
     */
    private void setState(String url, int state) {
        if (stateMap != null) {
            synchronized (mapLock) {
                stateMap.put(url, state);
                if (state == 2) {
                    stateMap.remove(url);
                }
            }

        }
    }

    /**
     * A fixed key, so urlMap only ever tracks one URL.
     */
    private String getUrlKey() {
        return "downurl";
    }



    /**
     * Executor entry point queued by scheduleDownload.
     */
    private void runDownload(DownloadRequest request, DownloadListener listener) {
        startDownload(request, listener);
    }

    //停下所有等待中和下载中的任务
    public void suspendPending() {
        if (stateMap != null) {
            synchronized (mapLock) {
                for (Map.Entry<String, Integer> entry : stateMap.entrySet()) {
                    Integer state = entry.getValue();
                    if (state != null) {
                        if (state == 0 || state == 1 || state == 5) {
                            //设置为停下
                            stateMap.put(entry.getKey(),3);
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the request's URL as the state key; state 2 removes the entry.
     */
    private void setTaskState(DownloadRequest info, int state) {
        setState(info.url, state);
    }
}
