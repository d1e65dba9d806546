/*
 * Downloads one source over HTTP on a background executor. It then moves the file to its local
 * path, optionally checks its MD5, optionally unzips it, and reports each step to a CacheListener
 * as RequestTiming records. start() stores the listener and hands runDownload to the executor. The
 * downloader's callbacks lead either to onError or, through onFileReady, to handleFile and then
 * unzipAndFinish. An atomic state (0 set by start, 1 while downloading, 2 after an error or a
 * handled file, 3 after cancel()) and a running flag are shared across threads. Once state is 3,
 * setState never changes it.
 */
package app.download2;

import app.download.source.DownLoadSource;
import app.download.source.RequestTiming;
import app.cache3.CacheListener;
import app.database.DatabaseProvider;
import executor.AppExecutors;
import app.util2.FileUtils2;
import logging.Logger2;

import android.text.TextUtils;

import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.download.dao.DownLoadInfoDao;
import com.talriza.chat.download.okdownload.OkDownloadListener;
import com.talriza.chat.download.okdownload.OkDownloadManager;
import com.talriza.chat.download.okdownload.OkDownloadStarter;
import com.talriza.chat.net.UseOkHttp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import okhttp3.OkHttpClient;

public class DownloadTask
{
    private final String tag = getClass().getSimpleName();
    private final DownLoadSource source;
    /**
     * Set by start and cleared by resetRunning after an error or a handled file, so a second start
     * while a download is in flight does nothing.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Written through setState everywhere except cancel(), which stores 3 directly.
     */
    private final AtomicInteger state = new AtomicInteger();
    private final DownLoadInfoDao downloadDao = DatabaseProvider.getInstance().getDatabase().downLoadInfoDao();
    private CacheListener listener;
    private final RequestTiming timing;
    /**
     * Latest download position from onProgress; every record built by newRecord or newErrorRecord
     * carries it as its deadline.
     */
    private long downloadedBytes;
    /**
     * Set by whichever path fails and read by onError to pick the reported code; if nothing
     * assigned it, it stays 0, which onError reports as stage 4 with 6000.
     */
    private int errorCode;

    public DownloadTask(OkHttpClient client, DownLoadSource downloadSource)
    {
        source = downloadSource;
        timing = new RequestTiming(downloadSource);
    }

    /**
     * A stage-5 record for a cancelled task is rewritten to stage 4 before delivery. For example,
     * cancel() followed by failUnknown gives errorCode 6000, onError builds stage 5 with 6000, and
     * this turns it into stage 4. The listener must already have been set by start.
     */
    private void notifyListener(RequestTiming timing)
    {
        if (timing.getStage() == 5)
        {
            if (isCancelled(null))
            {
                timing.setStage(4);
            }
        }
        listener.onChanged(timing);
    }

    /**
     * Used when a cancellation is noticed during runDownload; going through onError updates state,
     * running flag and listener together.
     */
    private void failUnknown()
    {
        errorCode = 6000;
        onError(new IllegalStateException("errorType:" + errorCode));
    }

    private void runDownload(DownLoadSource downLoadSource)
    {
        try
        {
            // Default code, so a failure that assigns nothing more specific is reported as 6000.
            errorCode = 6000;
            // A path not starting with http fails with 6011 before the download is attempted.
            if (!downLoadSource.getSourcePath().startsWith("http"))
            {
                Logger2.logger.log(tag, "cls:" + getClass().getSimpleName() + ", threadId:" + Thread.currentThread().getId() + ", method:downloadRx, not http");
                errorCode = 6011;
                onError(new IllegalStateException("no http"));
                return;
            }

            setState(downLoadSource.getSourcePath(), 1);
            final long startTime = System.currentTimeMillis();
            OkDownloadStarter okHttpStarter = new OkDownloadStarter();
            Logger2.logger.log(tag, "start , threadId:" + Thread.currentThread().getId() + ", url=" + downLoadSource.getSourcePath());
            // Cancellation is checked both before starting and after download returns, and either
            // case is reported through failUnknown.
            if (isCancelled(downLoadSource.getSourcePath()))
            {
                Logger2.logger.log(tag, "cancel");
                failUnknown();
                return;
            }
            // The callbacks drive the outcome: onError and onComplete end the task, while
            // onProgress streams progress records; a false return value becomes error 6007 below.
            boolean result = okHttpStarter.download(downLoadSource, new OkDownloadListener()
            {
                @Override
                public void onError(int errorType, final String errorHandler)
                {
                    // The downloader's own error type becomes the code that onError reports.
                    errorCode = errorType;
                    DownloadTask.this.onError(new IllegalStateException("errorCode:" + errorType));
                    return;

                }

                @Override
                public void onProgress(long downloadPos, long loadSize, long totalSize)
                {
                    if (listener != null)
                    {
                        downloadedBytes = downloadPos;
                        // Progress is reported as stage 1 with the loaded size, narrowed to int,
                        // as result code; the shared timing object also receives the new position.
                        RequestTiming processTiming = newRecord(1, (int) loadSize);
                        timing.setDeadline(downloadedBytes);
                        notifyListener(processTiming);
                    }
                }

                @Override
                public void onComplete(File outFile)
                {
                    if (outFile != null)
                    {

                        // Moving, checking, unzipping and notifying all run here on the callback's
                        // thread, before the log line below.
                        onFileReady(outFile);
                        Logger2.logger.log(tag, "cls:" + getClass().getSimpleName() +
                                ", threadId:" + Thread.currentThread().getId() +
                                ", method:downloadRx, end save time = " + (
                                System.currentTimeMillis() - startTime) + ", result = true, isCancel(downLoadSource.getSourcePath()) = "
                                + isCancelled(downLoadSource.getSourcePath()));

                    }
                    else
                    {
                        DownloadTask.this.onError(new IllegalStateException("out file null"));
                    }

                }

                @Override
                public void onStart(com.liulishuo.okdownload.DownloadTask task)
                {

                }


            });
            if (isCancelled(downLoadSource.getSourcePath()))
            {
                Logger2.logger.log(tag, "cancel");
                failUnknown();
                return;
            }
            // A false return is only reported when no cancel was seen; it carries 6007.
            if (!result)
            {
                Logger2.logger.log(tag, "write failed");
                errorCode = 6007;
                onError(new IllegalStateException("errorType:" + errorCode));
            }
        }
        catch (Exception e)
        {
            // Any exception thrown while setting up or starting the download is reported as 6008.
            e.printStackTrace();
            errorCode = 6008;
            onError(e);
        }
    }


    /**
     * Does nothing without a listener or source. With no local path, the downloaded file is used
     * where it is. Otherwise it is copied over the local path and the original is deleted; if the
     * copy fails, the local path is switched to the downloaded file.
     */
    private void handleFile(CacheListener listener, DownLoadSource downLoadSource, File zipFile)
    {
        if (null == listener || null == downLoadSource)
        {
            return;
        }
        if (downLoadSource.getLocalPath() == null || downLoadSource.getLocalPath().length() <= 0)
        {
            downLoadSource.setLocalPath(zipFile.getAbsolutePath());
        }
        else
        {
            if (FileUtils2.copyFileOverwrite(zipFile, new File(downLoadSource.getLocalPath())))
            {
                File newOutFile = new File(downLoadSource.getLocalPath());
                FileUtils2.deleteFileQuietly(zipFile);
                zipFile = newOutFile;
            }
            else
            {
                downLoadSource.setLocalPath(zipFile.getAbsolutePath());
            }
        }

        // The MD5 check runs only when requested and an expected hash is present. On a mismatch
        // the file is deleted (or scheduled for deletion on exit), stage 5 with 6002 is reported,
        // and nothing is unzipped.
        if (downLoadSource.getNeedCheckMd5() && !TextUtils.isEmpty(downLoadSource.getMd5()))
        {
            String fileMD5 = UseOkHttp.getFileMD5(zipFile);
            if (TextUtils.equals(fileMD5, downLoadSource.getMd5()))
            {
                unzipAndFinish(downLoadSource, zipFile);
            }
            else
            {
                if (!zipFile.delete())
                {
                    zipFile.deleteOnExit();
                }
                notifyListener(newErrorRecord(5, 6002));
                Logger2.logger.log(tag, "fileMd5= " + fileMD5 + " downloadSource Md5= " + downLoadSource.getMd5());
            }
        }
        else
        {
            unzipAndFinish(downLoadSource, zipFile);
        }
        // Reached on every branch past the null check, so the stored download info for this path
        // is removed even after an MD5 mismatch.
        updateRecord(downLoadSource);
    }

    /**
     * Accepts the destination itself or anything beneath it, comparing canonical paths so that ..
     * segments are resolved. The separator suffix stops a sibling such as /data/out2 from passing
     * as inside /data/out. An entry ../x under /data/out resolves to /data/x and throws.
     */
    private void checkZipPath(File newFile, String destDirPath) throws Exception
    {
        String canonicalDestinationPath = new File(destDirPath).getCanonicalPath();
        String canonicalDestinationFile = newFile.getCanonicalPath();
        if (!canonicalDestinationFile.equals(canonicalDestinationPath)
                && !canonicalDestinationFile.startsWith(canonicalDestinationPath + File.separator))
        {
            throw new Exception(String.format("Found Zip Path Traversal Vulnerability with %s", canonicalDestinationFile));
        }
    }


    /**
     * Records are built fresh from source, separate from the shared timing field, and stamped with
     * the current downloadedBytes.
     */
    private RequestTiming newErrorRecord(int stage, int errorCode)
    {
        RequestTiming record = new RequestTiming(source);
        record.setStage(stage);
        record.setErrorCode(errorCode);
        record.setDeadline(downloadedBytes);
        return record;
    }

    private RequestTiming newRecord(int stage, int resultCode)
    {
        RequestTiming record = new RequestTiming(source);
        record.setStage(stage);
        record.setResultCode(resultCode);
        record.setDeadline(downloadedBytes);
        return record;
    }

    /**
     * Extracts the archive into the unzip path when requested and ends with one listener
     * notification. That is stage 3 with 100 on success or when no unzip is needed, and stage 6
     * with an error code on failure.
     */
    private void unzipAndFinish(DownLoadSource downLoadSource, File zipFile)
    {
        RequestTiming requestTiming;
        if (downLoadSource.getNeedUnzip())
        {
            ZipInputStream zipInputStream = null;
            String filePath = downLoadSource.getLocalPath();
            String newPath = downLoadSource.getUnzipPath();
            ZipEntry zipEntry;
            FileOutputStream fileOutputStream;
            int count;
            int BUFFERSIZE = 1024;
            byte[] data = new byte[BUFFERSIZE];
            try
            {
                // Entry names are decoded as GBK instead of the ZipInputStream default of UTF-8.
                Charset gbk = Charset.forName("GBK");
                InputStream inputStream;
                // Only an asset URL in the local path is kept. Any other value is replaced by the
                // zipFile path, which handleFile may already have pointed at the local copy. Asset
                // paths drop their 22-character prefix before being opened from the app assets.
                if (null == filePath || !filePath.startsWith("file:///android_asset/"))
                {
                    filePath = zipFile.getAbsolutePath();
                }
                if (filePath.startsWith("file:///android_asset/"))
                {
                    inputStream = VshowApplication.getInstance().getAssets().open(filePath.substring(22));
                }
                else
                {
                    inputStream = new FileInputStream(filePath);
                }
                zipInputStream = new ZipInputStream(inputStream, gbk);
                while ((zipEntry = zipInputStream.getNextEntry()) != null)
                {
                    String entryName = zipEntry.getName();
                    File out;
                    if (zipEntry.isDirectory())
                    {
                        // Directory entry names end with a slash, which is trimmed before the path
                        // is built.
                        entryName = entryName.substring(0, entryName.length() - 1);
                        out = new File(newPath + File.separator + entryName);
                        // entries that would end up outside the unzip folder are skipped
                        try
                        {
                            checkZipPath(out, newPath);
                        }
                        catch (Exception pathError)
                        {
                            continue;
                        }
                        out.mkdirs();
                        continue;
                    }
                    else
                    {
                        out = new File(newPath, entryName);
                        try
                        {
                            checkZipPath(out, newPath);
                        }
                        catch (Exception pathError)
                        {
                            continue;
                        }
                    }

                    // File entries create their own parent directories, because directory entries
                    // may be absent or may come later in the archive.
                    File fileParent = out.getParentFile();
                    if (!fileParent.exists())
                    {
                        fileParent.mkdirs();
                    }
                    out.createNewFile();
                    fileOutputStream = new FileOutputStream(out);
                    try
                    {
                        // read returns -1 at the end of the current entry, not the whole archive,
                        // so each file receives only its own bytes.
                        while ((count = zipInputStream.read(data)) != -1)
                        {
                            fileOutputStream.write(data, 0, count);
                            fileOutputStream.flush();
                        }
                    }
                    finally
                    {
                        fileOutputStream.close();
                    }
                }
                requestTiming = newRecord(3, 100);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // ZipException is tested first because it is a subclass of IOException: 6001 for
                // zip format errors, 6005 for other I/O errors, 6008 otherwise.
                if (e instanceof ZipException)
                {
                    requestTiming = newErrorRecord(6, 6001);
                }
                else if (e instanceof IOException)
                {
                    requestTiming = newErrorRecord(6, 6005);
                }
                else
                {
                    requestTiming = newErrorRecord(6, 6008);
                }
                requestTiming.setMessage(e.getMessage());
            }
            finally
            {
                try
                {
                    if (zipInputStream != null)
                    {
                        zipInputStream.close();
                    }
                    // The archive at filePath is deleted whether extraction succeeded or failed.
                    File zipfile = new File(filePath);
                    if (zipfile.exists())
                    {
                        zipfile.delete();
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        else
        {
            requestTiming = newRecord(3, 100);
        }
        notifyListener(requestTiming);
    }

    /**
     * Compare-and-set loop so a concurrent cancel() is never overwritten: if any read sees 3, the
     * new value is dropped. For example, state 1 with newState 2 becomes 2, but state 3 stays 3.
     */
    private void setState(String sourcePath, int newState)
    {
        int current;
        do
        {
            current = state.get();
            if (current == 3)
            {
                return;
            }
        }
        while (!state.compareAndSet(current, newState));
    }

    /**
     * Marks the task finished and free for another start, then reports. A SocketTimeoutException
     * forces 6012, errorCode 0 is reported as stage 4 with 6000, and any other code as stage 5
     * with that code.
     */
    public void onError(Throwable t)
    {
        Logger2.logger.log(tag, "cls:" + getClass().getSimpleName() +
                ", threadId:" + Thread.currentThread().getId() +
                ", method:downloadRx, onDownError:" +
                t.getLocalizedMessage());
        setState(source.getSourcePath(), 2);
        resetRunning();
        if (t instanceof SocketTimeoutException)
        {
            errorCode = 6012;
        }
        if (listener != null)
        {
            if (errorCode == 0)
            {
                notifyListener(newErrorRecord(4, 6000));

            }
            else
            {
                notifyListener(newErrorRecord(5, errorCode));
            }
        }
    }

    /**
     * Called from the download's completion callback; the listener is notified inside handleFile
     * before the running flag is cleared.
     */
    public void onFileReady(File outFile)
    {
        Logger2.logger.log(tag, "cls:" + getClass().getSimpleName() +
                ", threadId:" + Thread.currentThread().getId() +
                ", method:downloadRx, onNext:" + outFile);
        handleFile(listener, source, outFile);
        setState(source.getSourcePath(), 2);
        resetRunning();
    }


    /**
     * The listener is stored before the source check so that a null source can still be reported
     * (stage 5, 6008). A call while already running returns silently; otherwise the download runs
     * on the default executor.
     */
    public void start(CacheListener listener)
    {
        this.listener = listener;
        if(source == null)
        {
            notifyListener(newErrorRecord(5, 6008));
            return;

        }
        if (!running.compareAndSet(false, true))
        {
            return;
        }
        setState(source.getSourcePath(), 0);
        AppExecutors.getInstance().getDefaultExecutor().execute(this::runTask);
    }

    /**
     * Sets state 3 directly and asks the shared download manager to stop the transfer for this
     * URL; the running task notices at its next isCancelled check.
     */
    public void cancel()
    {
        state.set(3);
        if (source != null)
        {
            String sourcePath = source.getSourcePath();
            OkDownloadManager.Companion.getLazyInstance().cancelByUrl(sourcePath);
        }
    }

    private void resetRunning()
    {
        running.compareAndSet(true, false);
    }

    /**
     * The argument is ignored; only this task's own state is read.
     */
    private boolean isCancelled(String sourcePath)
    {
        int s = state.get();
        return s == 3;
    }

    private void runTask()
    {
        runDownload(source);
    }

    /**
     * Removes every stored download-info row found for the source path.
     */
    public void updateRecord(DownLoadSource source)
    {
        DownLoadInfoDao infoDao = downloadDao;
        infoDao.deleteInfos(infoDao.findBySourcePath(source.getSourcePath()));
    }
}
