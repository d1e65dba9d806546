/*
 * Downloads video files into a local cache one at a time, resuming from the bytes already on disk
 * through HTTP Range requests, and drives the preload queue forward after each result.
 * requestDownload decides whether a URL may start, startDownload runs doDownload on an RxJava io
 * thread, and doDownload streams the body through writeToFile. A shared url-to-state map, guarded
 * by stateLock, ties these together. Callers such as cancelPending or a forced request write
 * CANCEL into it, and the running download polls it through shouldCancel between steps and after
 * each chunk. The downloading flag keeps a second download from starting while one is in flight.
 */
package app.preload;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.base.net.NetworkTypeUtils;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.media.MediaCacheManager;
import com.talriza.chat.media.VideoDownConnectionPool;
import com.talriza.chat.net.HttpTimeOutConfig;
import com.talriza.chat.utils.AppPreferences;
import com.talriza.chat.utils.VideoFileUtils;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import app.util2.FileUtils2;
import sz.RequestTracker;

public class VideoCacheManager2 {

    /**
     * volatile so the double-checked locking in getInstance never sees a partly built instance.
     */
    private static volatile VideoCacheManager2 instance;
    private static final Object instanceLock = new Object();
    //key:url, value:state
    private ConcurrentHashMap<String, Integer> stateMap;
    /**
     * Serializes check-then-put sequences on stateMap. The map itself is concurrent, but these
     * compound steps are not atomic.
     */
    private static final Object stateLock = new Object();
    /**
     * Holds at most two entries: the URL being downloaded under "downurl" and the URL being played
     * under "plurl". The getters return null until a value has been set.
     */
    private final ConcurrentHashMap<String, String> urlCache = new ConcurrentHashMap<>();
    /**
     * Set by the compareAndSet in startDownload so that only one start succeeds at a time. It is
     * cleared by finishDownload, or early by a forced requestDownload.
     */
    private AtomicBoolean downloading = new AtomicBoolean(false);
    /**
     * Header names copied into the speed report by collectHeaders.
     */
    private static final String[] RANGE_HEADERS = {"Content-Range"};


    // 设置指定URL状态
    private void setState(String url, int state) {
        // stateMap is created lazily in startDownload, so states set before the first start are
        // dropped.
        if (null == stateMap) return;
        synchronized (stateLock) {
            // Writing FINISHED leaves no entry behind, and shouldCancel treats a missing entry the
            // same as FINISHED.
            stateMap.put(url, state);

            // 下载完成，移除对应的状态记录
            if (state == FINISHED) {
                stateMap.remove(url);
            }
        }
    }

    /**
     * Emits -1 as the cancellation marker, which startDownload's onNext handles without moving to
     * the next preload. It is skipped once the emitter is disposed, so nothing is sent after the
     * stream has ended.
     */
    private void notifyCancelled(ObservableEmitter<Integer> emitter) {

        if (!emitter.isDisposed()) {
            emitter.onNext(-1);
            emitter.onComplete();
        }

    }

    private void deleteCacheFile(String url) {
        File file = VideoCacheFiles.getCacheFileForUrl(url);
        if (VideoFileUtils.deleteFileOrDir(file)) {
            // The preference entry keyed by "cl:" plus the file name is removed only when the file
            // delete succeeds.
            String key = "cl:" + file.getName();
            AppPreferences.getInstance().removeKey(key);
        }
    }

    /**
     * Ends the stream in one of three ways: SUCCESS followed by completion, -1 for cancellation,
     * or onError. shouldCancel is polled between each blocking step so that a CANCEL written by
     * another thread stops work early.
     */
    private void doDownload(PreloadTask task, ObservableEmitter<Integer> emitter) {
        Response mediaResponse = null;
        BufferedInputStream bis = null;
        try {
            // 获取缓存文件长度
            long cacheLength = VideoCacheManager.getInstance().getFileLengthForUrl(task.getUrl());
            // 保存的文件长度
            long storedLength = VideoCacheManager.getInstance().getStoredLengthForUrl(task.getUrl());
            // 非http地址不下载
            if (!task.getUrl().startsWith("http")) {
                emitter.onNext(SUCCESS);
                emitter.onComplete();
                return;
            }
            // Example: a stored total of 2,000,000 and a cached length of 2,000,000 means the file
            // is complete. The >1000 guard keeps a tiny or unknown total from ever counting as
            // complete.
            if (cacheLength == storedLength && storedLength > 1000) {
                // 如果本地文件已下载完成，则不再下载
                emitter.onNext(SUCCESS);
                emitter.onComplete();
                return;
            }
            boolean preserveRange = true;
            // A cache file longer than the recorded total is inconsistent, so it is deleted and
            // the download restarts at offset 0. Setting preserveRange to false makes writeToFile
            // truncate the file instead of appending to it.
            if (cacheLength > storedLength && storedLength > 1000) {
                String cacheErrorMsg = "cacheLength > contentLength, cacheLength = "
                        + cacheLength + ", contentLength = " + storedLength;
                LogUtils.errorWithTag(TAG, cacheErrorMsg);
                StatisticsManager.reportExtraPair(TAG, cacheErrorMsg);
                deleteCacheFile(task.getUrl());
                cacheLength = VideoCacheManager.getInstance().getFileLengthForUrl(task.getUrl());
                storedLength = VideoCacheManager.getInstance().getStoredLengthForUrl(task.getUrl());
                preserveRange = false;
                // After deletion the values are forced to 0 and -1, whatever the lookups returned,
                // so the request starts at byte 0 with no known total.
                if (cacheLength != 0) {
                    LogUtils.errorWithTag(TAG, "cacheLength > contentLength, new cacheLength = " + cacheLength);
                    cacheLength = 0;
                }
                if (storedLength != -1) {
                    LogUtils.errorWithTag(TAG, "cacheLength > contentLength, new contentLength = " + storedLength);
                    storedLength = -1;
                }
            }

            // 当前URL状态
            setDownUrl(task.getUrl());
            // Recording the URL as the download URL and as DOWNLOADING makes requestDownload
            // ignore repeat requests for it while this runs.
            updateState(task, DOWNLOADING);

            // 是否需要中断下载
            if (shouldCancel(task.getUrl())) {
                notifyCancelled(emitter);
                return;
            }

            String downUrl = task.getUrl();
            // 解析出原始的HOST
            String host = null;
            // 替换HOST
            String remoteHost = HttpTimeOutConfig.getInstance().remoteVideoHost();

            // Only a bare host value is substituted; a value starting with http or HTTP is
            // ignored. Only the request URL changes, while the cache file and state stay keyed by
            // task.getUrl().
            if (!TextUtils.isEmpty(remoteHost)
                    && (!remoteHost.startsWith("http") && !remoteHost.startsWith("HTTP"))) {
                HttpUrl httpUurl = HttpUrl.get(new URL(downUrl));
                if (httpUurl != null) {
                    host = httpUurl.host();
                }
                if (null != host && host.length() > 0) {
                    downUrl = downUrl.replaceFirst(host, remoteHost);
                }
            }

            //创建缓存文件夹
            File cacheFile;
            cacheFile = VideoCacheFiles.getCacheFileForUrl(task.getUrl());
            if (!cacheFile.exists()) {
                VideoCacheFiles.createFileWithParents(cacheFile);
            }
            long downloadFileSize;
            // The number of bytes already on disk before this request, used only in the speed
            // report. It is 0 when the cache was discarded above.
            downloadFileSize = preserveRange ? cacheFile.length() : 0;
            long start = SystemClock.elapsedRealtime();
            String netType = NetworkTypeUtils.getNetworkType(VshowApplication.getInstance().getApplicationContext());

            URL url = new URL(downUrl);
            String hostName = url.getHost();
            long rangeStart = cacheLength;
            // rangeEnd is a byte count, not an offset; buildRequest turns it into an inclusive
            // end. Example: a start of 100,000 with a count of 514,400 gives bytes=100000-614399.
            long rangeEnd = calculateRangeEnd(task, cacheLength, storedLength);
            Request request = buildRequest(url, rangeStart, rangeEnd);

            if (shouldCancel(task.getUrl())) {
                notifyCancelled(emitter);
                return;
            }

            VideoDownConnectionPool connPool = VideoDownConnectionPool.INSTANCE;
            OkHttpClient client = connPool.getClientForUrl(url);

            int responseCode;
            String contentType;

            String hostAddress = "";
            try {
                mediaResponse = FirebasePerfOkHttpClient.execute(connPool.newCallPreferIdle(client, request));

                mediaResponse = connPool.filterRedirect(mediaResponse, client, request);

                // The DNS lookup happens after the request and only supplies the IP for the speed
                // report. The first address whose host name equals hostName is used; otherwise the
                // value stays empty.
                List<InetAddress> addresses = client.dns().lookup(hostName);
                if (addresses != null) {
                    for (InetAddress inetAddress : addresses) {
                        if (TextUtils.equals(hostName, inetAddress.getHostName())) {
                            hostAddress = inetAddress.getHostAddress();
                            break;
                        }
                    }
                }
            } catch (IOException e) {
                LogUtils.httpErrorWithTag(TAG, TAG + "down: IOException " + e);
                // Rethrown so that the outer catch reports it through onError, which in turn
                // triggers the retry logic in startDownload.
                throw e;
            }

            if (shouldCancel(task.getUrl())) {
                notifyCancelled(emitter);
                return;
            }

            if (mediaResponse == null) {
                emitter.onError(new IllegalStateException("null == response"));
                return;
            }

            responseCode = mediaResponse.code();
            contentType = mediaResponse.header("Content-Type");

            // Any status outside 200–299 fails the task and consumes one retry in startDownload's
            // onError.
            if (responseCode < 200 || responseCode > 299) {
                LogUtils.httpErrorWithTag(TAG, TAG + "down: code=" + responseCode);
                emitter.onError(new IllegalStateException("code:" + responseCode));
                return;
            }
            // A substring match, so "video/mp4" passes, while a missing header or a non-video type
            // such as an HTML page fails.
            if (contentType == null || !(contentType.contains("video") || contentType.contains("mp4")
                    || contentType.contains("VIDEO") || contentType.contains("MP4"))) {
                LogUtils.httpErrorWithTag(TAG, TAG + "down: type not correct =" + contentType);
                emitter.onError(new IllegalStateException("ct:" + contentType));
                return;
            }

            ResponseBody responseBody = mediaResponse.body();
            if (responseBody == null) {
                LogUtils.httpErrorWithTag(TAG, TAG + "down: responseBody is null.");
                emitter.onError(new IllegalStateException("null == responseBody"));
                return;
            }
            connPool.preconnect(url);

            if (shouldCancel(task.getUrl())) {
                notifyCancelled(emitter);
                return;
            }

            InputStream inputStream = responseBody.byteStream();
            if (shouldCancel(task.getUrl())) {
                notifyCancelled(emitter);
                return;
            }

            // 开始写入cacheFile
            bis = new BufferedInputStream(inputStream, 1024 * 8);

            String contentRange = mediaResponse.header("Content-Range");
            // The total is learned only when none is stored. With sizeLimit -1 the whole file is
            // requested, so Content-Length is the total (default -1). With a limit the reply is
            // partial, so the total is the part after '/' in Content-Range: "bytes
            // 0-614399/2000000" stores 2000000.
            if (storedLength <= 0) {
                if (task.sizeLimit == -1) {
                    String cl = mediaResponse.header("content-length", "-1");
                    if (cl == null) {
                        cl = "-1";
                    }
                    VideoCacheManager.getInstance().saveUrlLength(task.getUrl(), Long.parseLong(cl));
                } else if (contentRange != null && contentRange.contains("/")) {
                    String len = contentRange.split("/")[1];
                    long length = Long.parseLong(len);
                    VideoCacheManager.getInstance().saveUrlLength(task.getUrl(), length);
                }
            }
            // Only the part before '/' is parsed, so "bytes 500000-1999999/2000000" yields
            // [500000, 1999999]. A 206 reply without Content-Range leaves crStart at -1, and
            // writeToFile then appends the whole body.
            long[] crRange = parseContentRange(contentRange != null ? contentRange.split("/")[0] : null);
            long crStart = -1;
            long crEnd = -1;
            if (crRange != null && crRange.length == 2) {
                crStart = crRange[0];
                crEnd = crRange[1];
            } else if (responseCode == 200) {
                // A 200 reply carries the whole body from offset 0.
                crStart = 0;
            }
            if (shouldCancel(task.getUrl())) {
                notifyCancelled(emitter);
                return;
            }
            // flag is 0 when the body was fully written. It is -1 for cancellation, an I/O failure
            // or the 1 GiB cap, and 1 when a gap was found and the cache deleted.
            int flag = writeToFile(task, cacheFile, preserveRange, bis, crStart, crEnd);
            // 写入中断时重新预连接
            if (flag == -1) {
                connPool.preconnect(url);
            }
            boolean isSuccess = flag == 0;

            // 上报下载速度统计
            long finishedLength = cacheFile.length();
            long end = SystemClock.elapsedRealtime();
            // No speed record is made when OkHttp served the reply from its cache, or when
            // writeToFile discarded the file.
            if (mediaResponse.cacheResponse() == null && flag != 1) {
                StatisticsManager.reportSpeedRecord(task.videoId, downUrl, hostAddress, finishedLength, downloadFileSize, end, start, collectHeaders(mediaResponse.headers()), netType, task.netSpeed);
            }
            // A finished write still reports cancellation if the state changed meanwhile, so
            // startDownload does not chain the next preload.
            if (isSuccess && !shouldCancel(task.getUrl())) {
                emitter.onNext(SUCCESS);
                emitter.onComplete();
            } else if (!isSuccess && !shouldCancel(task.getUrl())) {
                emitter.onError(new IllegalStateException("error result = " + isSuccess));
            } else {
                notifyCancelled(emitter);
            }

        } catch (Exception e) {
            // Any exception reaches onError, including a request IOException and a
            // NumberFormatException from parsing a length header.
            e.printStackTrace();
            emitter.onError(e);
        } finally {
            // RxJava's create emitter disposes itself on onComplete or onError, so notified is
            // true whenever an event has already ended the stream.
            boolean notified = emitter.isDisposed();
            if (!notified) {
                emitter.onComplete();
            }
            FileUtils2.closeQuietly(mediaResponse);
            // When no event reached the observer, marking FINISHED removes the state entry, so a
            // later request for the same URL is not blocked.
            if (!notified) {
                updateState(task, FINISHED);
            }
            FileUtils2.closeQuietly(bis);
        }
    }

    // 下载结束后更新URL、状态
    private void finishDownload() {
        // Clearing the download URL lets requestDownload accept the same URL again.
        setDownUrl("");
        downloading.compareAndSet(true, false);
    }

    /**
     * Starts the download only if no other one holds the downloading flag, and retries up to
     * retryCount more times on error.
     */
    private void startDownload(final PreloadTask task, final int retryCount) {
        if (task == null) return;
        if (!downloading.compareAndSet(false, true)) return;
        final String url = task.getUrl();

        // 每次启动时，先删除相同的URL状态
        synchronized (stateLock) {
            if (null == stateMap) {
                stateMap = new ConcurrentHashMap<>();
            }
            // Dropping a leftover CANCEL or REQUEST before setting QUEUE keeps the first
            // shouldCancel in doDownload from stopping a fresh start.
            stateMap.remove(url);
        }
        updateState(task, QUEUE);

        // 记录当前活动任务
        VideoPreloadManager.getInstance().addActiveTask(task);

        // With no observeOn, the Observer callbacks below run on the same io thread as doDownload.
        Observable.<Integer>create(emitter -> this.download(task, emitter))
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Integer code) {
                        // On cancellation preloadNext is not called; whichever request caused the
                        // cancel drives what comes next.
                        if (code == -1) {
                            VideoPreloadManager.getInstance().removeTask(task);
                            updateState(task, FINISHED);
                            finishDownload();
                            return;
                        }
                        VideoPreloadManager.getInstance().removeTask(task);
                        updateState(task, FINISHED);
                        finishDownload();

                        long cacheLength = VideoCacheManager.getInstance().getFileLengthForUrl(task.getUrl());
                        long storedLength = VideoCacheManager.getInstance().getStoredLengthForUrl(task.getUrl());
                        // If the playing URL is still short of its total, or its total is unknown
                        // (stored -1 or ≤1000), it is requested again with force and 15 retries.
                        if (TextUtils.equals(getPlayUrl(), task.getUrl())
                                && (cacheLength < storedLength || storedLength <= 1000)) {
                            // 当前为播放URL且未下载完整，强制再次下载
                            getInstance().requestDownload(task, 15, true);
                        } else {
                            VideoPreloadManager.getInstance().preloadNext();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        VideoPreloadManager.getInstance().removeTask(task);
                        updateState(task, FINISHED);
                        finishDownload();
                        // 下载失败后，重试
                        if (retryCount > 0) {
                            // finishDownload has already cleared the flag, so the retry passes
                            // startDownload's compareAndSet unless another start got in first.
                            startDownload(task, retryCount - 1);
                        } else {
                            // 不再尝试重新
                            VideoPreloadManager.getInstance().preloadNext();
                        }
                    }

                    @Override
                    public void onComplete() {
                        // nothing to do.
                    }
                });
    }

    private String getDownUrl() {
        return urlCache.get(keyDownUrl());
    }

    private String getPlayUrl() {
        return urlCache.get(keyPlayUrl());
    }

    public static VideoCacheManager2 getInstance() {
        if (null == instance) {
            synchronized (instanceLock) {
                if (null == instance) {
                    instance = new VideoCacheManager2();
                }
            }
        }
        return instance;
    }

    private VideoCacheManager2() {
    }


    /**
     * Returns true when the URL has no entry or is CANCEL, FINISHED or ERROR. QUEUE, DOWNLOADING
     * and REQUEST let the download continue.
     */
    private boolean shouldCancel(String url) {
        if (null == stateMap) return false;
        // 以下状态需要停止下载，先把状态改为完成
        synchronized (stateLock) {
            boolean result = false;
            do {
                Integer state = stateMap.get(url);
                if (state == null) {
                    result = true;
                    break;
                }
                if (state == CANCEL) {
                    result = true;
                    break;
                }
                if (state == FINISHED) {
                    result = true;
                    break;
                }
                if (state == ERROR) {
                    result = true;
                    break;
                }
            } while (false);
            if (result) {
                // FINISHED is written directly rather than through setState, so the entry stays in
                // the map. FINISHED does not block a later requestDownload.
                stateMap.put(url, FINISHED);
            }
            return result;
        }
    }

    private Request buildRequest(URL url, long rangeStart, long rangeEnd) throws IOException {
        HttpUrl httpUrl = HttpUrl.get(url);
        if (httpUrl == null) {
            throw new IOException("Malformed URL");
        }
        try {
            // Tracker failures are swallowed so they cannot stop the request.
            RequestTracker.onRangeRequest(httpUrl.toString(), rangeStart, rangeEnd);
        } catch (Exception ignore) {
        }
        Request.Builder builder = new Request.Builder().url(httpUrl);
        // The Range header is left out only when starting at 0 with a count of -1, meaning the
        // whole file. Example: a start of 0 with a count of 614400 gives bytes=0-614399, while a
        // count of 0 or 1 gives an open-ended bytes=start-.
        if (rangeStart != 0 || rangeEnd != -1) {
            String rangeHeader = "bytes=" + rangeStart + "-";
            if (rangeEnd > 1) {
                rangeHeader += (rangeStart + rangeEnd - 1);
            }

            builder.addHeader("Range", rangeHeader);
        }
        builder.addHeader("User-Agent", getUserAgent());
        // identity keeps the body bytes aligned with the file offsets named in Range and
        // Content-Range.
        builder.addHeader("Accept-Encoding", "identity");
        builder.method("GET", null);
        return builder.build();
    }


    private long[] parseContentRange(String contentRange) {
        if (TextUtils.isEmpty(contentRange)) return null;
        String range = contentRange.toLowerCase();
        int bytesIndex = range.indexOf("bytes");
        if (bytesIndex >= 0) {
            String rangeValues = range.substring(bytesIndex + 5).trim();
            if (rangeValues.contains("-")) {
                String[] rangeArray = rangeValues.split("-");
                long[] rangeValueArray = new long[rangeArray.length];
                for (int i = 0; i < rangeArray.length; i++) {
                    try {
                        rangeValueArray[i] = Long.parseLong(rangeArray[i]);
                    } catch (NumberFormatException ignore) {
                    }
                }
                return rangeValueArray;
            }
        }
        return null;
    }

    /**
     * Returns a byte count for the request, where rangeStart is the cached length and rangeEnd is
     * the stored total. Example: a 614400 limit on a URL that is not playing, with 100,000 cached
     * and an unknown total, gives 514,400, so preloads stop at 600 KiB.
     */
    private long calculateRangeEnd(PreloadTask task, long rangeStart, long rangeEnd) {
        // 限制为600K且非播放URL时，只请求到600K为止
        if (task.sizeLimit == 614400L
                && rangeStart < 614400L
                && (rangeEnd > 614400L || rangeEnd == -1)
                && !TextUtils.equals(getPlayUrl(), task.getUrl())) {
            return 614400L - rangeStart;
        }
        // Otherwise the request covers the rest of a known total; for example, a total of
        // 2,000,000 with 500,000 cached gives 1,500,000. With no known total the result is
        // sizeLimit, where -1 means no limit.
        return rangeEnd > 0 ? rangeEnd - rangeStart : task.sizeLimit;
    }


    // 记录当前下载URL
    private void setDownUrl(String url) {
        urlCache.put(keyDownUrl(), url);
    }

    /**
     * Builds "{Content-Range:<value>}", with "null" as the value when the header is absent.
     */
    private String collectHeaders(Headers headers) {
        if (headers == null) return null;
        StringBuilder builder = null;
        for (String name : RANGE_HEADERS) {
            if (builder == null) {
                builder = new StringBuilder("{");
            } else {
                builder.append(",");
            }
            builder.append(name);
            builder.append(":");
            builder.append(headers.get(name));
        }
        if (builder != null) builder.append("}");
        return builder != null ? builder.toString() : null;
    }


    /**
     * Appends the body to the cache file, or truncates the file first when isResume is false, and
     * skips any leading bytes already on disk. Returns 0 when done, -1 when interrupted or failed,
     * and 1 when the reply starts past the end of the file.
     */
    public int writeToFile(PreloadTask task, File response, boolean isResume, BufferedInputStream dis, long start, long end) {
        int status = 0;
        long downLength = response.length();
        //如果start有效时 把部分数据流写入
        int moreByte = start < 0 ? 0 : ((int) (downLength - start));

        // 预期下载文件小于已下载文件
        if (moreByte < 0) {
            String cacheErrorMsg = "method:write, moreBytes = " + moreByte + ", downBytes = " + downLength
                    + ", crStart = " + start + ", crEnd = " + end;
            LogUtils.errorWithTag(TAG, cacheErrorMsg);
            StatisticsManager.reportDownloadFile(task, response, moreByte, downLength, start, end);
            deleteCacheFile(task.getUrl());
            VideoCacheManager.getInstance().triggerAutoClean();
            return 1;
        }
        BufferedOutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(response, isResume), 1024 * 8);
            byte[] data = new byte[1024 * 8];
            int len = 0;
            int total = 0;
            long downBytes = 0;
            while ((len = dis.read(data)) > 0) {
                // The skip spans chunks. For a chunk of 8,192 bytes with 3,000 left to skip, bytes
                // 3,000 to 8,191 are written and moreByte goes negative, so later chunks are
                // written whole.
                if (moreByte > 0) {
                    if (moreByte < len) {
                        out.write(data, moreByte, len - moreByte);
                    }
                    moreByte -= len;
                } else {
                    out.write(data, 0, len);
                }
                total += len;
                downBytes += len;

                // 被取消或下载超过1G时直接中断
                if (shouldCancel(task.getUrl()) || downBytes > 1024 * 1024 * 1024) {
                    status = -1;
                    Log.w(TAG, "force cancel read..........");
                    break;
                }

                // 大于10k刷一次存储
                if (total >= 1024 * 10) {
                    total = 0;
                    try {
                        out.flush();
                    } catch (IOException e) {
                        // 无需处理
                    }
                }
            }
            out.flush();
        } catch (FileNotFoundException e) {
            LogUtils.httpErrorWithTag(TAG, TAG + "write err: FileNotFoundException " + e);
            Log.w(TAG, "Failed to find file to write to disk cache", e);
            // Each I/O failure returns -1, which doDownload reports as an error and follows with a
            // fresh preconnect.
            return -1;
        } catch (InterruptedIOException e) {
            LogUtils.httpErrorWithTag(TAG, TAG + "write err: InterruptedIOException " + e);
            Log.w(TAG, "InterruptedIOException", e);
            return -1;
        } catch (IOException e) {
            LogUtils.httpErrorWithTag(TAG, TAG + "write err: IOException " + e);
            e.printStackTrace();
            return -1;
        } finally {
            FileUtils2.closeQuietly(out);
            // Auto-clean runs after every write attempt, whether it succeeded or failed.
            VideoCacheManager.getInstance().triggerAutoClean();
        }
        return status;
    }


    /**
     * 请求下载指定任务
     *
     * @param task    当前下载任务
     * @param seed    下载失败后的重试次数
     * @param forcely true:强制运行; false:排队等待
     */
    void requestDownload(PreloadTask task, int seed, boolean forcely) {
        //若与当前下载URL相同，不需再次下载
        if (TextUtils.equals(getDownUrl(), task.getUrl())) {
            return;
        }
        //若当前URL排队中或下载中，不需再次下载
        if (null != stateMap) {
            // A URL that is already QUEUE, DOWNLOADING or REQUEST is not started again.
            synchronized (stateLock) {
                Integer state = stateMap.get(task.getUrl());
                if (state != null) {
                    if (state == QUEUE || state == DOWNLOADING || state == REQUEST) {
                        return;
                    }
                }
            }
        }
        // A forced request cancels every other queued, requested or running URL so that this one
        // can take over.
        if (forcely) {
            //强制运行，则将其他排队和下载中的记录标记为取消
            if (null != stateMap) {
                synchronized (stateLock) {
                    Iterator<Map.Entry<String, Integer>> iterator = stateMap.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, Integer> entry = iterator.next();
                        if (TextUtils.equals(entry.getKey(), task.getUrl())) continue;
                        Integer state = entry.getValue();
                        if (state != null) {
                            if (state == QUEUE || state == DOWNLOADING || state == REQUEST) {
                                stateMap.put(entry.getKey(), CANCEL);
                            }
                        }
                    }
                    Integer state = stateMap.get(task.getUrl());
                    if (state != null && state == CANCEL) {
                        // If this URL is itself marked CANCEL while its old download is still
                        // winding down, it becomes REQUEST and nothing is started now.
                        stateMap.put(task.getUrl(), REQUEST);
                        return;
                    }
                }
            }
            // 尝试停止当前下载
            downloading.compareAndSet(true, false);
            // Clearing the flag lets startDownload pass its compareAndSet even while another
            // download is running. That download, if marked CANCEL above, stops at its next
            // shouldCancel.
            startDownload(task, seed);
        } else {
            //如果计划等待，但是当前正在取消，则变为等待
            if (null != stateMap) {
                synchronized (stateLock) {
                    Integer state = stateMap.get(task.getUrl());
                    if (state != null && state == CANCEL) {
                        // A waiting request on a URL still being cancelled is switched to REQUEST
                        // instead of being started.
                        stateMap.put(task.getUrl(), REQUEST);
                        return;
                    }
                }
            }
            // This returns without effect if another download currently holds the downloading
            // flag.
            startDownload(task, seed);
        }
    }

    /**
     * The play URL controls the 600 KiB cap in calculateRangeEnd and the forced re-download in
     * startDownload.
     */
    public void setPlayUrl(String url) {
        urlCache.put(keyPlayUrl(), url);
    }

    /**
     * Marks every queued, requested or running URL as CANCEL. A running download notices this at
     * its next shouldCancel and ends through notifyCancelled.
     */
    public void cancelPending() {
        if (null != stateMap) {
            synchronized (stateLock) {
                Iterator<Map.Entry<String, Integer>> iterator = stateMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Integer> entry = iterator.next();
                    Integer state = entry.getValue();
                    if (state != null) {
                        if (state == QUEUE || state == DOWNLOADING || state == REQUEST) {
                            stateMap.put(entry.getKey(), CANCEL);
                        }
                    }
                }
            }
        }
    }

    private void updateState(PreloadTask task, int state) {
        setState(task.getUrl(), state);
    }


    private String keyDownUrl() {
        return "downurl";
    }

    private String keyPlayUrl() {
        return "plurl";
    }

    /**
     * The User-Agent header is the app cache name supplied by MediaCacheManager.
     */
    private String getUserAgent() {
        MediaCacheManager cacheManager = MediaCacheManager.getInstance();
        VshowApplication applicationContext = VshowApplication.getInstance();
        return cacheManager.getAppCacheName(applicationContext);
    }

    private void download(PreloadTask task, ObservableEmitter emitter) throws Throwable {
        doDownload(task, emitter);
    }

    /**
     * Per-URL states stored in stateMap. QUEUE, DOWNLOADING and REQUEST block a repeat request,
     * while CANCEL, FINISHED, ERROR or no entry make shouldCancel stop a download.
     */
    private final static int QUEUE = 0;

    private final static int DOWNLOADING = 1;

    private final static int FINISHED = 2;

    private final static int CANCEL = 3;
    private final static int ERROR = 4;
    private final static int REQUEST = 5;

    /**
     * The onNext value for a finished download, distinct from the -1 used for cancellation; it
     * shares 0 with QUEUE only by value.
     */
    private final static int SUCCESS = 0;

    private final static String TAG = "SkyDevVideoCache";


}
