/*
 * Downloads files by URL into a size-limited disk cache and reports progress, completion and
 * numeric error codes to a listener. The shared instance holds one OkHttp client, the cache and a
 * URL-to-task map. enqueue checks these and starts a DownloadTask, which registers itself in the
 * map before running and removes itself when it finishes or is cancelled. The task fetches in the
 * background through OkHttp, or through a plain URL connection when no client is passed. It
 * streams the body into the cache through StreamWriter, then checks the length, optionally checks
 * the MD5 and unzips; lookups read the same cache by a key built from the URL.
 */
package com.talriza.chat.data;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.aliyun.downloader.zipprocessor.ZipUtils;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.netease.mam.agent.http.base.okhttp3.base.MamMuliEventListener;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.net.HttpTimeOutConfig;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.net.dns.strategy.DnsManager;

import com.talriza.chat.data.trace.MultiEventListener;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.signature.ObjectKey;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import app.util2.FileUtils2;

/**
 * 下载资源并缓存到磁盘
 */
public class FileDownloadManager {

    /**
     * Written under the class lock in getInstance; volatile so another thread does not see a
     * reference to an instance still being built.
     */
    private static volatile FileDownloadManager instance;
    //文件缓存管理
    private DiskCache diskCache;
    /**
     * Absolute path of the cache folder, or null when the folder could not be set up; returned as
     * is by getCacheDir.
     */
    private String cacheDirPath;

    /**
     * Shared by every task; 60 * 1000 = 60000 ms serves as both the read and the write timeout.
     */
    private final OkHttpClient httpClient = buildHttpClient(60 * 1000);

    private FileDownloadManager() {
        Context appContext = VshowApplication.getInstance();
        // Size cap for the LRU cache: 100 * 1024 * 1024 = 104857600 bytes, past which older
        // entries are evicted.
        int defaultMaxCachedSize = 100 * 1024 * 1024; // 100M
        diskCache = createDiskCache(appContext, appContext.getString(R.string.resource_cache_folder), defaultMaxCachedSize);

    }

    private DiskCache createDiskCache(Context context, String directoryName, int diskCacheSize) {
        // External app storage is preferred; getExternalFilesDir returns null when it is
        // unavailable, so internal storage is used instead.
        File filesDir = context.getExternalFilesDir(null);
        if (filesDir == null) {
            filesDir = context.getFilesDir();
        }
        File cacheDir = new File(filesDir, directoryName);
        // mkdirs is false when the folder already exists, so the second test accepts an existing
        // directory; a plain file at that path fails both, leaving the cache null and enqueue
        // answering 6.
        if (cacheDir.mkdirs() || (cacheDir.exists() && cacheDir.isDirectory())) {
            cacheDirPath = cacheDir.getAbsolutePath();
            return DiskLruCacheWrapper.create(cacheDir, diskCacheSize);
        }
        cacheDirPath = null;
        LogUtils.errorWithTag("FileDownloadManager", "exist " + cacheDir.exists() + " isDirectory " + cacheDir.isDirectory());
        LogUtils.reportThrowable(new Throwable("failed setup DiskLruCache in " + cacheDir.getAbsolutePath()));
        return null;
    }

    private OkHttpClient buildHttpClient(long writeTimeout) {
        // No proxy, retry on connection failure and name resolution through the app's DNS manager;
        // the connect timeout comes from the shared timeout config.
        OkHttpClient httpClient = new OkHttpClient.Builder().
                proxy(Proxy.NO_PROXY).
                connectTimeout(HttpTimeOutConfig.getInstance().getConnectTimeout(), TimeUnit.MILLISECONDS).
                writeTimeout(writeTimeout, TimeUnit.MILLISECONDS).
                readTimeout(writeTimeout, TimeUnit.MILLISECONDS).
                retryOnConnectionFailure(true).
                eventListener(MamMuliEventListener.createMamEventListener(MultiEventListener.instance)).
                dns(DnsManager.getINSTANCE()).
                build();
        return httpClient;
    }


    public static FileDownloadManager getInstance() {
        // Double-checked locking: the outer test skips the lock once built, the inner one stops
        // two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (FileDownloadManager.class) {
                if (instance == null) {
                    instance = new FileDownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Maps a URL to its live task, so enqueue reuses rather than restarts a URL that is present;
     * tasks add themselves in onPreExecute and remove themselves when they end.
     */
    private Map<String, DownloadTask> tasks = new ConcurrentHashMap<>();

    public void cancelAll() {
        if (tasks == null) {
            return;
        }
        for (DownloadTask task : tasks.values()) {
            // false cancels without interrupting the worker thread; the OkHttp call cancel inside
            // cancelCall is what stops a blocked read.
            task.cancelCall(false);
        }
    }

    public void cancel(String url) {
        if (TextUtils.isEmpty(url) || tasks == null) {
            return;
        }
        if (!tasks.containsKey(url)) {
            return;
        }
        DownloadTask downloadTask = tasks.get(url);
        if (!downloadTask.isCancelled()) {
            downloadTask.cancelCall(false);
        }
        // Removed here as well as in onCancelled, so the same URL can be enqueued again at once.
        tasks.remove(url);
    }

    /**
     * Codes given to listeners: 7 empty URL, 6 no cache, 5 cancelled; the task itself reports 1 to
     * 4, 10000, 10001 or an HTTP status.
     */
    public void enqueue(DownloadRequest request, DownloadListener listener) {
        final String url = request.url;
        if (TextUtils.isEmpty(url)) {
            Log.e("FileDownloadManager", "url is null.");
            if (listener != null) {
                listener.onErrorCode(7);
            }
            return;
        }

        if (diskCache == null) {
            Log.e("FileDownloadManager", "DiskLruCache is null.");
            if (listener != null) {
                listener.onErrorCode(6);
            }
            return;
        }

        // execute runs onPreExecute on the calling thread before returning, so the new task is
        // already in the map when the next enqueue checks it.
        if (!tasks.containsKey(url)) {
            DownloadTask task = new DownloadTask(request, diskCache, tasks, listener);
            task.execute(httpClient);
        } else {
            DownloadTask task = tasks.get(url);
            // A cancelled task still in the map is not restarted; the caller gets 5 and can
            // enqueue again once the entry is gone.
            if (task.isCancelled()) {
                Log.e("FileDownloadManager", url + " cancel download, resumed.");
                if (listener != null) {
                    listener.onErrorCode(5);
                }
            } else if (task.getStatus() == AsyncTask.Status.RUNNING || task.getStatus() == AsyncTask.Status.PENDING) {
                Log.e("FileDownloadManager", url + " is download " + task.getStatus());
            } else if (task.getStatus() == AsyncTask.Status.FINISHED) {
                Log.e("FileDownloadManager", url + "is downloaded, but cache is not found");
                try {
                    if (listener != null) {
                        // get hands back the finished task's stored result straight away.
                        listener.onComplete(task.get());
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public File getFile(String url) {
        if (TextUtils.isEmpty(url) || diskCache == null) {
            return null;
        }
        // ObjectKey on the URL string is the same key the tasks write under, so this finds their
        // output.
        Key cacheKey = new ObjectKey(url);
        return diskCache.get(cacheKey);
    }

    public File getCachedFile(String url) {
        Key cacheKey = new ObjectKey(url);
        File cache = diskCache == null ? null : diskCache.get(cacheKey);
        int knownLength = 0;
        // An existing but empty file counts as a miss; the length is cast to int as in the
        // download code.
        if (cache != null && cache.exists()) {
            knownLength = (int) cache.length();
        }
        if (knownLength > 0) {
            return cache;
        }
        return null;
    }

    public void download(String url, DownloadListener listener) {
        this.enqueue(new DownloadRequest(url), listener);
    }

    public String getCacheDir() {
        return cacheDirPath;
    }

    /**
     * AsyncTask runs onPreExecute, onProgressUpdate, onPostExecute and onCancelled on the main
     * thread and doInBackground on a worker; after cancel, onCancelled runs instead of
     * onPostExecute, so the listener gets one final callback.
     */
    static class DownloadTask extends AsyncTask<OkHttpClient, Long, File> {

        private final DiskCache cache;
        private final Map<String, DownloadTask> tasks;
        private DownloadListener listener;
        private long startTime;
        private String url;
        private Call call;
        /**
         * Set by fail on the worker and read in onPostExecute; stays 0 until a failure is
         * recorded.
         */
        private int errorCodeRaw = 0;
        private DownloadRequest request;

        public DownloadTask(
                DownloadRequest request,
                DiskCache cache, Map<String, DownloadTask> tasks,
                DownloadListener listener
        ) {
            this.request = request;
            this.url = request.url;
            this.tasks = tasks;
            this.cache = cache;
            this.listener = listener;
        }

        private File downloadPlain(DownloadRequest request) {
            final String url = request.url;
            HttpURLConnection connection = null;
            InputStream stream = null;
            try {
                connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
                Key cacheKey = new ObjectKey(url);
                int knownLength = 0;
                if (request.resume) {
                    File cache = this.cache.get(cacheKey);
                    if (cache != null && cache.exists()) {
                        knownLength = (int) cache.length();
                    }
                    // With resume, the size of the cached file becomes the start of a Range
                    // request: 4000 cached bytes give "bytes=4000-".
                    if (knownLength > 0) {
                        connection.setRequestProperty("Range", "bytes=" + knownLength + "-");
                    }
                }
                stream = new BufferedInputStream(connection.getInputStream(), 8192);
                StreamWriter writer = new StreamWriter(stream, this, 1, request.resume);
                this.cache.put(cacheKey, writer);

                // The cache commits the entry only when the writer returns true, so get yields
                // null after a failed or cancelled write.
                return this.cache.get(cacheKey);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                FileUtils2.closeQuietly(stream);
            }
            return null;
        }

        private File downloadWithClient(OkHttpClient client, DownloadRequest request) {
            InputStream stream = null;
            long length;

            boolean unzip = request.unzip;
            Key cacheKey = new ObjectKey(url);
            File target = this.cache.get(cacheKey);
            try {
                final Request.Builder builder = new Request.Builder().url(url);
                // build range header
                int knownLength = 0;
                if (target != null && target.exists()) {
                    knownLength = (int) target.length();
                }
                // A non-empty cached file is returned without any request unless resume is set, in
                // which case only the missing tail is asked for.
                if (knownLength > 0) {
                    if (request.resume) {
                        builder.addHeader("Range", "bytes=" + knownLength + "-");
                    } else {
                        return target;
                    }
                }
                call = client.newCall(builder.build());

                final Response response = FirebasePerfOkHttpClient.execute(call);
                ResponseBody body;
                if (response == null || (body = response.body()) == null || !response.isSuccessful()) {
                    // When resuming the file is not passed for deletion, though the cache entry is
                    // deleted either way; a null response records 2, otherwise the HTTP status
                    // such as 404.
                    fail(cacheKey, (request.resume) ? null : target, response == null ? 2 : response.code());
                    if (response != null && response.body() != null) {
                        response.body().close();
                    }
                    return null;
                }
                if (null != this.listener) {
                    // Headers reach the listener before the body is read.
                    this.listener.onResponseHeaders(url, response.headers());
                }
                length = body.contentLength();
                stream = body.byteStream();
                StreamWriter writer = new StreamWriter(stream, this, length, request.resume);
                this.cache.put(cacheKey, writer);
                target = this.cache.get(cacheKey);
                if (target == null) {
                    // 10000 when the task was cancelled during the write, 10001 for any other
                    // write failure.
                    fail(cacheKey, null, (isCancelled()) ? 10000 : 10001);
                    return null;
                }
                // The stored size must equal the declared Content-Length; OkHttp reports -1 when
                // that is unknown, which never matches, so such a download fails with 3.
                if (length != target.length()) {
                    fail(cacheKey, target, 3);
                    return null;
                }
                // The digest check runs only with checkMd5 and a non-empty expected MD5, and
                // unzipping sits inside that branch, so unzip without a usable MD5 extracts
                // nothing.
                if (request.checkMd5 && !TextUtils.isEmpty(request.md5)) {
                    final String fileMD5 = UseOkHttp.getFileMD5(target);
                    if (!TextUtils.equals(fileMD5, request.md5)) {
                        fail(cacheKey, target, 3);
                        return null;
                    }
                    // 仅在 MD5 校验通过后解压
                    if (unzip) {
                        try {
                            ZipUtils.UnZipFolder(target.getAbsolutePath(), request.unzipDir);
                        } catch (Exception e) {
                            e.printStackTrace();
                            fail(cacheKey, null, 3);
                            return null;
                        }
                    }
                }

            } catch (ConnectException e) {
                // A failed connection records 4; any other exception records 1 and deletes the
                // target.
                fail(cacheKey, (request.resume) ? null : target, 4);
                LogUtils.reportThrowable(e);
                return null;
            } catch (Exception e) {
                fail(cacheKey, target, 1);
                LogUtils.reportThrowable(e);
                return null;
            } finally {
                FileUtils2.closeQuietly(stream);
            }
            return target;
        }

        /**
         * Deletes the file and its cache entry and keeps the code for onPostExecute; either
         * argument may be null.
         */
        private void fail(Key cacheKey, File target, int errorCode) {
            if (target != null && target.exists()) {
                target.delete();
            }
            if (cacheKey != null && null != cache) {
                cache.delete(cacheKey);
            }
            this.errorCodeRaw = errorCode;
        }

        @Override
        protected File doInBackground(OkHttpClient... client) {
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            // enqueue passes the shared client, so the plain URL connection path serves only
            // callers that execute with no client.
            if (client != null && client.length > 0) {
                return downloadWithClient(client[0], request);
            }
            return downloadPlain(request);

        }

        public void cancelCall(boolean value) {
            // Cancelling the OkHttp call makes a blocking read in StreamWriter throw, which ends
            // doInBackground early; cancel then marks the task so onCancelled runs.
            if (this.call != null) {
                this.call.cancel();
            }
            cancel(value);
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);
            if (!TextUtils.isEmpty(url)) {
                // Removed first so a later enqueue of the same URL starts a fresh task.
                tasks.remove(url);
            }
            if (null == this.listener) {
                return;
            }
            if (null != file) {
                this.listener.onComplete(file);
            } else {
                Log.e("FileDownloadManager", "download manager occur error " + this.errorCodeRaw);
                this.listener.onErrorCode(this.errorCodeRaw);
            }
            // Cleared so nothing reaches the listener after its final callback.
            this.listener = null;
        }

        /**
         * onProgressUpdate 会执行主线程因此不需要切换主线程
         */
        @Override
        protected void onProgressUpdate(Long... values) {
            super.onProgressUpdate(values);
            // publishSpeed always sends total, percent and speed in that order.
            if (null != listener && null != values && values.length >= 3) {
                listener.onProgress(values[0], values[1], values[2]);
            }
        }

        /**
         * After 2.5 s with 500000 of 2000000 bytes, passTime is 2, speed 250000 bytes per second
         * and percent 25.
         */
        protected void publishSpeed(long total, long downloaded) {
            long currentTime = System.currentTimeMillis();
            long passTime = (currentTime - startTime) / 1000;
            // Under one second the divisor is raised to 1 so the division cannot be by zero.
            if (passTime == 0) {
                passTime = passTime + 1L;
            }
            long speed = downloaded / passTime;
            long percent = 0L;
            // An unknown or non-positive total leaves percent at 0.
            if (total > 0) {
                percent = (long) (downloaded * 100.f / (float) total);
            }
            this.publishProgress(total, percent, speed);
        }

        /**
         * onCancelled 会在主线程执行
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (!TextUtils.isEmpty(url)) {
                tasks.remove(url);
            }

            if (null != listener) {
                listener.onErrorCode(5);
            }
            listener = null;
            Log.w("FileDownloadManager", "cancel download" + url);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!TextUtils.isEmpty(url)) {
                // Runs on the thread that called execute, before the background work, so the map
                // entry exists before doInBackground starts.
                tasks.put(url, this);
            }
            startTime = System.currentTimeMillis();
            if (null != listener) {
                listener.onTaskStart(this);
            }
        }
    }

    /**
     * 基于{@link InputStream} 的 {@link DiskCache.Writer}实现
     */
    static class StreamWriter implements DiskCache.Writer {

        private final InputStream input;
        private final DownloadTask task;
        private final long total;
        private final boolean resume;

        public StreamWriter(InputStream input, DownloadTask task, long total, boolean resume) {
            this.input = input;
            this.task = task;
            this.total = total;
            this.resume = resume;
        }

        @Override
        public boolean write(File file) {
            BufferedOutputStream output = null;
            try {
                // The second argument opens the file in append mode when resuming, so new bytes
                // follow what is already there.
                output = new BufferedOutputStream(new FileOutputStream(file, resume), 8192);
                byte[] buffer = new byte[8192];
                int len;
                long readedSize = 0;
                // read returns -1 at end of stream, ending the loop; each chunk of up to 8192
                // bytes reports progress.
                while ((len = input.read(buffer)) > 0) {
                    output.write(buffer, 0, len);
                    readedSize += len;
                    task.publishSpeed(total, readedSize);
                    // Returning false makes the cache drop the entry, which downloadWithClient
                    // turns into code 10000.
                    if (task.isCancelled()) {
                        Log.w("FileDownloadManager", "download is cancelled.");
                        return false;
                    }
                }
                output.flush();
                return true;
            } catch (FileNotFoundException nnend) {
                Log.w("FileDownloadManager", "Failed to find file to write to disk cache", nnend);
                return false;
            } catch (InterruptedIOException ioEx) {
                Log.w("FileDownloadManager", "InterruptedIOException", ioEx);
                return false;
            } catch (IOException exc) {
                exc.printStackTrace();
                return false;
            } finally {
                FileUtils2.closeQuietly(output);
            }
        }
    }
}
