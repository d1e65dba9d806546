/*
 * Manages makeup resources: fetches the makeup list from the server, loads bundled makeups from an
 * asset JSON and unzips their packages, and runs downloads through one lazily created downloader.
 * startDownloads turns each Makeups into a MakeupsDownUrlInfo request via buildDownloadInfo and
 * hands the batch to the downloader. The downloader reports back through downloadCallback into
 * onTaskUpdate, which turns each stage into a MakeupsDownloadStatus. Every status, including
 * failures found before a download starts, reaches callers only through notifyListeners, so a
 * listener must be added before starting downloads to see them. Unpacked packages live under the
 * makeupsUnzip folder, in a subfolder named by the item's md5.
 */
package app.makeup2;

import android.annotation.SuppressLint;
import android.os.SystemClock;
import android.text.TextUtils;

import com.aliyun.common.utils.StorageUtils;
import com.google.gson.reflect.TypeToken;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.camera.recorder.fragment.effects.makeups.bean.Makeups;
import com.talriza.chat.camera.recorder.fragment.effects.makeups.bean.MakeupsDownUrlInfo;
import com.talriza.chat.camera.recorder.fragment.effects.makeups.bean.MakeupsDownloadStatus;
import com.talriza.chat.net.HttpUtils;
import com.talriza.chat.net.rx.RxBaseResponse;

import app.cache3.CacheListener;
import app.cache3.MediaCache;
import app.database.DatabaseProvider;
import app.download.source.DownLoadSource;
import app.download.source.NetworkConfig;
import app.download.source.RequestTiming;
import app.download2.SharedHttpClient;
import app.hosts.HostUrls;
import app.makeup.db.MakeupDao;
import app.storage2.PasterStorage;
import app.util2.NetworkUtils2;

import download.DownloadManager2;

import json.JsonUtils;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipException;

/**
 * 彩妆管理类.
 */
public class MakeupsManager {

    private MakeupDao requestConfig;

    /**
     * Created on first use by getDownloader; read it only through that method so the callback is
     * registered.
     */
    private MediaCache downloader;
    private final String serviceName = "IMakeupsService";
    /**
     * Root for unpacked downloads; it ends with a separator so an md5 can be appended directly.
     */
    private String unzipDir;

    /**
     * Copy-on-write, so notifyListeners iterates a snapshot and a listener may add or remove
     * listeners while being notified.
     */
    private CopyOnWriteArrayList<MakeupsStatusListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Single callback instance registered with the downloader, routing every task update to
     * onTaskUpdate.
     */
    private CacheListener downloadCallback = timing -> onTaskUpdate(timing);
    /**
     * volatile so the double-checked locking in getInstance never publishes a partly built
     * manager.
     */
    private static volatile MakeupsManager instance;
    String jsonFileName = "makeups_json";

    /**
     * Fallback text that readAssetText returns when the asset can't be read.
     */
    String emptyJson = "{}";


    /**
     * Looks up the DAO and fixes the unzip root; creating the downloader is deferred to
     * getDownloader.
     */
    public MakeupsManager() {
        requestConfig = DatabaseProvider.getInstance().getDatabase().makeupDao();
        unzipDir = PasterStorage.lannetroDir + "makeupsUnzip" + File.separator;
    }

    public static MakeupsManager getInstance() {
        // The first check skips locking once the instance exists; the second, inside the lock,
        // stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (MakeupsManager.class) {
                if (instance == null) {
                    instance = new MakeupsManager();
                }
            }
        }
        return instance;
    }

    /**
     * Builds a request that verifies the md5, resumes with ranges and unzips into unzipDir plus
     * md5, carrying the item's earlier cost time forward; returns null when the item or its URL is
     * missing. Example: md5 "abc" and title "Rose" download to the files dir plus "/Rose.zip" and
     * unzip to unzipDir + "abc".
     */
    private DownLoadSource buildDownloadInfo(Makeups item) {
        if (item == null || TextUtils.isEmpty(item.resourceUrl)) {
            return null;
        }
        MakeupsDownUrlInfo requestInfo = new MakeupsDownUrlInfo(item.resourceUrl);
        requestInfo.setMakeupsId(item.id);
        requestInfo.setMd5(item.md5);

        //需要校验md5
        requestInfo.setNeedCheckMd5(true);
        //需要支持续传
        requestInfo.setNeedRange(true);
        //需要解压
        requestInfo.setNeedUnzip(true);
        requestInfo.setUnzipPath(unzipDir + item.md5);
        //已耗时的
        requestInfo.setCostTime(item.getCostTime());
        //设置下载的文件路径.
        requestInfo.setLocalPath(
                StorageUtils.getFilesDirectory(VshowApplication.getInstance()).getAbsolutePath() + File.separator + item.title + ".zip");
        return requestInfo;
    }

    /**
     * The register call sits inside the null branch, so downloadCallback is registered once per
     * downloader.
     */
    private MediaCache getDownloader() {
        if (downloader == null) {
            downloader = new DownloadManager2(new NetworkConfig(SharedHttpClient.getClient(), 1, "camera_record_makeups"));
            downloader.register(downloadCallback);
        }
        return downloader;
    }

    /**
     * 创建一个下载任务.
     */
    public List<DownLoadSource> createDownloadTasks(Makeups info) {
        // Returns the downloader's requests related to this item's request, with setPerLoad(false)
        // applied to the MakeupsDownUrlInfo ones; going through getDownloader also creates and
        // hooks the downloader if needed.
        DownLoadSource currentInfo = buildDownloadInfo(info);
        List<DownLoadSource> items = getDownloader().findRelated(currentInfo);
        for (DownLoadSource item : items) {
            if (item instanceof MakeupsDownUrlInfo) {
                ((MakeupsDownUrlInfo) item).setPerLoad(false);
            }
        }
        return items;
    }

    /**
     * 下载.
     */
    @SuppressLint("CheckResult")
    public boolean startDownloads(List<? extends Makeups> list, final Makeups cur) {
        // A null list does nothing yet still reports true; every path of this method returns true.
        if (list == null) return true;

        // Network is probed once, waiting up to 500 ms, and that single result applies to the
        // whole list.
        boolean isNetworkAvailable = NetworkUtils2.isNetworkAvailableWithTimeout(VshowApplication.getInstance(), 500L);

        List tasks = new ArrayList<>();

        for (Makeups item : list) {
            // Without network each item gets a fail status with code 6009 and no request is built
            // for it.
            if (!isNetworkAvailable) {
                MakeupsDownloadStatus down = MakeupsDownloadStatus.getFailInstance(item.id);
                down.setFailCode(6009);
                notifyListeners(down);
                continue;
            }
            // Items without a URL fail with code 6013 and their id as the message, so
            // buildDownloadInfo never sees them and no null request is queued.
            if (TextUtils.isEmpty(item.resourceUrl)) {
                MakeupsDownloadStatus down = MakeupsDownloadStatus.getFailInstance(item.id);
                down.setFailCode(6013);
                down.setFailMsg("" + item.id);
                notifyListeners(down);
                continue;
            }
            //准备下载.
            item.downStatus = 2;
            item.progress = 0;
            // Listeners hear 0 progress for each queued item before any download begins.
            MakeupsDownloadStatus startStatus = MakeupsDownloadStatus.getProgressInstance(item.id, 0);
            notifyListeners(startStatus);

            tasks.add(buildDownloadInfo(item));
        }
        // Requests reach the downloader only after the loop, so all early failures have already
        // been reported; an empty batch is still passed on.
        getDownloader().setItems(tasks);
        getDownloader().clear();
        return true;
    }

    /**
     * 分发下载任务的结果..
     */
    private void onTaskUpdate(RequestTiming timing) {
        // Runs for every downloader update via downloadCallback; a null timing is ignored.
        if (timing == null) return;
        // The cast assumes each request is a MakeupsDownUrlInfo, as buildDownloadInfo builds.
        MakeupsDownUrlInfo task = (MakeupsDownUrlInfo) timing.getRequest();
        switch (timing.getStage()) {
            case 0://创建
                break;
            case 1://开始
                // The deadline reported at start is stored as the task's range so later success,
                // fail and cancel statuses can report it.
                task.setRange(timing.getDeadline());
                MakeupsDownloadStatus startStatus = MakeupsDownloadStatus.getStartInstance(task.getMakeupsId());
                // The start status carries the result code as its progress, as each stage 2 status
                // does.
                startStatus.setProgress(timing.getResultCode());
                notifyListeners(startStatus);
                break;
            case 2://下载中

                MakeupsDownloadStatus progressInstance = MakeupsDownloadStatus.getProgressInstance(task.getMakeupsId(), timing.getResultCode());
                notifyListeners(progressInstance);
                break;
            case 3://下载成功
                dispatchSuccess(task);
                break;
            // Any stage other than 0 to 3 is treated as a failure.
            default: //下载失败
                dispatchFailure(timing, task);
                break;
        }
    }

    /**
     * Error code 6000 becomes a cancel status carrying the task's last fail code; any other code
     * becomes a fail status carrying that code. Both report cost as time since the task started
     * plus the timing's elapsed time, e.g. started at 10000 ms, now 12500 ms, elapsed 300 ms gives
     * 2800 ms.
     */
    private void dispatchFailure(RequestTiming timing, MakeupsDownUrlInfo task) {
        int errCode = timing.getErrorCode();
        if (errCode == 6000) {
            MakeupsDownloadStatus cancel = MakeupsDownloadStatus.getCancelInstance(task.getMakeupsId());
            cancel.setFailCode(task.getLastFailCode());
            cancel.setRange(task.getRange());
            cancel.setCostTime(SystemClock.elapsedRealtime() - task.getStartTime() + timing.getElapsedTime());
            notifyListeners(cancel);
        } else {
            MakeupsDownloadStatus fail = MakeupsDownloadStatus.getFailInstance(task.getMakeupsId());
            fail.setFailCode(errCode);
            fail.setRange(task.getRange());
            fail.setCostTime(SystemClock.elapsedRealtime() - task.getStartTime() + timing.getElapsedTime());
            notifyListeners(fail);
        }
    }

    /**
     * Success points at the unzip folder, not the zip, and adds time since start to the cost
     * carried from earlier attempts: 1200 ms carried, started at 50000 ms, now 53000 ms gives 4200
     * ms.
     */
    private void dispatchSuccess(MakeupsDownUrlInfo task) {
        String path = task.getUnzipPath();
        MakeupsDownloadStatus successInstance = MakeupsDownloadStatus.getSuccessInstance(task.getMakeupsId(), path);
        successInstance.setRange(task.getRange());
        //已经耗时的.
        successInstance.setCostTime(task.getCostTime() + SystemClock.elapsedRealtime() - task.getStartTime());
        notifyListeners(successInstance);
    }

    public void addListener(MakeupsStatusListener listener) {
        // The contains check keeps one entry per listener so it is not notified twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 加载本地的彩妆.
     */
    public Observable<List<Makeups>> loadLocalMakeups() {
        // Reads the bundled JSON on the io scheduler, parses it, unzips each listed item's package
        // through resolveLocalMakeup, and emits the items as one list in their listed order.
        return Observable.just("camera_record_makeups/local_makeup.json")
                .subscribeOn(Schedulers.io())
                .map(s -> readAssetText(s))
                .map(s -> parseMakeupsResponse(s))
                .map(res -> (List<Makeups>) res.getData())
                .flatMap(data -> Observable.fromIterable(data))
                .map(item -> {
                    return resolveLocalMakeup(item);
                }).toList().toObservable();
    }

    private Makeups resolveLocalMakeup(Makeups item) throws Throwable {
        // Built from the same pieces as unzipDir, so this is the folder buildDownloadInfo would
        // use for the same md5.
        String destinationDir = PasterStorage.lannetroDir + "makeupsUnzip" + File.separator + item.md5;
        MakeupsDownloadStatus status = MakeupsDownloadStatus.getNewInstance(item.id);
        // Items with no resource URL are returned untouched.
        if (!TextUtils.isEmpty(item.resourceUrl)) {
            status = unzipResource(item.resourceUrl, destinationDir, status);
            // Path and status 3 are copied onto the item only when the returned status has a path,
            // which unzipResource sets after processing every entry.
            if (!TextUtils.isEmpty(status.getPath())) {
                item.path = status.getPath();
                item.downStatus = 3;
            }
        }
        return item;
    }

    private RxBaseResponse parseMakeupsResponse(String s) throws Throwable {
        RxBaseResponse response;
        try {
            response = JsonUtils.fromJsonToken(s, new TypeToken<RxBaseResponse<List<Makeups>>>() {
            });
        } catch (Exception e) {
            // Malformed JSON yields an empty response with code -1 instead of an error in the
            // stream.
            response = new RxBaseResponse();
            response.setCode(-1);
        }
        return response;
    }

    private String readAssetText(String fileName) throws Throwable {
        // Lines are joined without separators; a missing or unreadable asset yields "{}" instead
        // of an error.
        String json = emptyJson;
        try (InputStream assetInputStream = VshowApplication.getInstance().getAssets().open(fileName);
             BufferedReader br = new BufferedReader(new InputStreamReader(assetInputStream))) {
            StringBuilder jsonBuilder = new StringBuilder();
            String tmp;
            while ((tmp = br.readLine()) != null) {
                jsonBuilder.append(tmp);
            }
            json = jsonBuilder.toString();
        } catch (IOException e) {
            json = emptyJson;
        }
        return json;
    }

    /**
     * 从服务器获取彩妆列表
     */
    public Observable<List<Makeups>> fetchMakeupsList(int pageSize) {
        // pageSize is sent as the type query parameter of the list endpoint.
        String url = HostUrls.Companion.getBaseUrl() + "lannetro/video/makeup/list?type=" + pageSize;
        HttpUtils httpUtils = HttpUtils.getInstance();
        // Response text is parsed on the io scheduler.
        return httpUtils.get(url, 0)
                .observeOn(Schedulers.io())
                .map(s -> parseMakeupsList(s));
    }

    /**
     * Returns the response's data list; if parsing throws, the stack trace is printed and the data
     * of a fresh response with code -1 is returned instead.
     */
    private List parseMakeupsList(String s) throws Throwable {
        Type type = new TypeToken<RxBaseResponse<List<Makeups>>>() {
        }.getType();
        RxBaseResponse response;
        try {
            response = JsonUtils.fromJsonByType(s, type);
        }catch (Exception e){
            e.printStackTrace();
            response = new RxBaseResponse();
            response.setCode(-1);
        }

        return (List) response.getData();
    }

    /**
     * Listeners run synchronously on the caller's thread, in the order they were added.
     */
    public void notifyListeners(MakeupsDownloadStatus status) {
        if (listeners != null) {
            for (MakeupsStatusListener listener : listeners) {
                listener.onStatusChanged(status);
            }
        }
    }


    /**
     * Unpacks a zip from a file path or an asset URL into destinationPath, filling downloadStatus
     * with the folder, the last mp3 and .txt entries found, and status 3. On any exception it
     * records a fail code, the message and status 6 instead. The same status object is returned
     * either way.
     */
    public MakeupsDownloadStatus unzipResource(String filePath, String destinationPath, final MakeupsDownloadStatus downloadStatus) {
        java.util.zip.ZipInputStream in = null;
        try {
            // Entry names in the zip are decoded as GBK.
            Charset gbk = Charset.forName("GBK");
            if (filePath.startsWith("file:///android_asset/")) {
                InputStream inputStream = VshowApplication.getInstance().getAssets().open(filePath.substring(22));
                in = new java.util.zip.ZipInputStream(inputStream, gbk);
            } else {
                in = new java.util.zip.ZipInputStream(new FileInputStream(filePath), gbk);
            }

            java.util.zip.ZipEntry ze;

            while ((ze = in.getNextEntry()) != null) {
                String fileName;
                if (ze.isDirectory()) {
                    fileName = ze.getName();
                    // Drops the trailing slash of a directory name, e.g. "res/" becomes "res".
                    fileName = fileName.substring(0, fileName.length() - 1);
                    File decompressDirFile = new File(destinationPath + File.separator + fileName);
                    try {
                        // Entries that resolve outside destinationPath are skipped rather than
                        // failing the whole unzip.
                        validateEntryPath(decompressDirFile, destinationPath);
                    } catch (Exception e) {
                        continue;
                    }
                    decompressDirFile.mkdirs();
                } else {
                    File currentFile = new File(destinationPath, ze.getName());
                    try {
                        validateEntryPath(currentFile, destinationPath);
                    } catch (Exception e) {
                        continue;
                    }
                    // Parent folders are created because a zip may list a file before, or without,
                    // its directory entry.
                    if (!currentFile.getParentFile().exists()) {
                        currentFile.getParentFile().mkdirs();
                    }
                    currentFile.createNewFile();

                    try (FileOutputStream out = new FileOutputStream(currentFile)) {
                    byte[] b = new byte[1024];
                    int len;
                    // in.read returns -1 at the end of the current entry, so each file receives
                    // only its own bytes.
                    while ((len = in.read(b)) != -1) {
                        out.write(b, 0, len);
                        out.flush();
                    }

                    String name = ze.getName();
                    // __MACOSX entries are written but never chosen as the music or config path.
                    if (!name.startsWith("__MACOSX")) {

                        fileName = currentFile.getAbsolutePath();
                        if (name.endsWith("mp3")) {
                            downloadStatus.setMusicPath(fileName);
                        }
                        if (name.endsWith(".txt")) {
                            downloadStatus.setConfigpath(fileName);
                        }
                    }
                    }
                }
            }
            // Reached only when every entry was handled, so path and status 3 mark a complete
            // unzip.
            downloadStatus.setPath(destinationPath);
            downloadStatus.setDownStatus(3);
        } catch (Exception e) {
            e.printStackTrace();
            // ZipException is tested first because it is a subclass of IOException.
            if (e instanceof ZipException) {
                downloadStatus.setFailCode(6001);
            } else if (e instanceof IOException) {
                downloadStatus.setFailCode(6005);
            } else {
                downloadStatus.setFailCode(6008);
            }

            downloadStatus.setFailMsg(e.getMessage());
            downloadStatus.setDownStatus(6);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                // The file at filePath is deleted after both success and failure.
                File file = new File(filePath);
                if (file.exists()) file.delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return downloadStatus;
    }

    public void removeListener(MakeupsStatusListener listener) {
        listeners.remove(listener);
    }

    /**
     * Compares canonical paths, so ".." segments and symlinks are resolved first; the target must
     * be the folder itself or lie under it, e.g. "../x" inside "/d" resolves to "/x" and throws.
     */
    private void validateEntryPath(File destFile, String destDirectory) throws Exception {
        String destDirectoryCanonicalPath = (new File(destDirectory)).getCanonicalPath();
        String destFilePath = destFile.getCanonicalPath();

        if (!destFilePath.equals(destDirectoryCanonicalPath)
                && !destFilePath.startsWith(destDirectoryCanonicalPath + File.separator)) {
            throw new Exception(String.format("Found Zip Path Traversal Vulnerability with %s", destFilePath));
        }
    }
}
