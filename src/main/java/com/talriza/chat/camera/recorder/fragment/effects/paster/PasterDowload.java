/*
 * Keeps one shared list of paster effects and downloads their packages on demand. ensureLoaded
 * builds the list from the local paster.project file and a cached server response, merges the two
 * by chartletId, and asks the server again when the cache is over a day old or missing. A fresh
 * response replaces the list only when findNewestPaster picks a default entry. onPasterSelected
 * either reports an entry as ready or calls startDownload, which fetches the zip, checks its MD5
 * and unzips it into PasterStorage.lannetroDir. Progress, success and failure go to PasterListener
 * listeners by position and to the DownloadCallback by id, and ListUpdateListener listeners hear
 * of each rebuilt list.
 */
package com.talriza.chat.camera.recorder.fragment.effects.paster;

import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.aliyun.common.utils.StorageUtils;
import com.faceunity.entity.Effect;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.camera.recorder.bean.AfPasterInfo;
import com.talriza.chat.data.DownloadListener;
import com.talriza.chat.data.FileDownloadManager;
import com.talriza.chat.net.HttpUtils;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.utils.AccountManager;

import app.hosts.HostUrls;
import app.storage2.PasterStorage;

import app.util2.FileUtils2;
import app.util2.NetworkUtils2;
import app.util2.ToastUtils2;

import json.JsonUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class PasterDowload {

    /**
     * Entries read from paster.project, with path and icon pointed at files under
     * PasterStorage.lannetroDir; null until a read succeeds.
     */
    public List<AfPasterInfo> localList;

    /**
     * The list handed to the UI: either the cached or fetched server list merged with localList,
     * or a copy of localList when no server list exists; null until ensureLoaded first runs.
     */
    private List<AfPasterInfo> pasterList;

    /**
     * Ids from a fetched server list that had no match in the list it replaced; entries are only
     * ever added.
     */
    private List<Integer> failedIds = new ArrayList<>();

    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built object.
     */
    private static volatile PasterDowload instance;

    /**
     * True when the cache is older than a day, the last fetch failed, or the list came only from
     * local files; needsFetch reads it.
     */
    private boolean stale;

    /**
     * Last parsed server response, from the cache or from a fetch; its ts field records when it
     * was saved.
     */
    private PasterDataResult onlineResult;

    private PasterAdapter sourceCallback;

    /**
     * Position-based listeners, notified in the order they were added.
     */
    private List<PasterListener> downloadListeners = new ArrayList<>();

    private List<ListUpdateListener> updateListeners = new ArrayList<>();

    /**
     * effective is true only right after a download completes, and false when an entry that is
     * already local is picked.
     */
    private void notifyItemChanged(AfPasterInfo data, int pos, boolean effective) {
        for (PasterListener listener : downloadListeners) {
            listener.onItemChanged(data, pos, effective);
        }
    }

    private void notifyItemError(AfPasterInfo data, int pos) {
        for (PasterListener listener : downloadListeners) {
            listener.onItemError(data, pos);
        }
    }

    /**
     * Also clears progress on each entry, then passes the list to ListUpdateListener listeners;
     * nothing is sent while pasterList is null. A null default comes from ensureLoaded's first
     * build.
     */
    private void resetDownloadStates(AfPasterInfo pDefaultPaster) {
        if (null != pasterList) {
            // every entry is marked as downloaded (state 2)
            for (AfPasterInfo info : pasterList) {
                info.download = 2;
                info.progress = 0;
            }

            for (ListUpdateListener listener : updateListeners) {
                listener.onListUpdated(pasterList, pDefaultPaster);
            }
        }
    }

    private void notifyProgressChanged(int progress, int pos) {
        for (PasterListener listener : downloadListeners) {
            listener.onProgressChanged(progress, pos);
        }
    }

    /**
     * Shape of the server response, which is also stored as the cache; toString gives the JSON
     * that loadOnlineCache reads back.
     */
    @Keep
    public class PasterDataResult {
        public int code;
        public String msg;
        public long ts;
        public PasterData data = new PasterData();

        @Keep
        public class PasterData {
            public List<AfPasterInfo> dataList;
        }

        @Override
        public String toString() {
            return JsonUtils.toJson(this);
        }
    }

    /**
     * Reads paster.project as a JSON array of AfPasterInfo. A missing or unreadable file leaves
     * localList as it was, and an element that fails to parse is reported and skipped.
     */
    private void loadLocalProject() {
        File file = new File(PasterStorage.lannetroDir + File.separator, "paster.project");
        String content = "";
        FileReader reader = null;
        char[] buf = new char[1024];
        int len = 0;
        try {
            StringBuilder sb = new StringBuilder();
            reader = new FileReader(file);
            while ((len = reader.read(buf)) != -1) {
                sb.append(buf, 0, len);
            }
            content = sb.toString();
            JsonArray array = JsonUtils.parseArray(content);
            // Replaced only after the whole file has been read, so a read error keeps the previous
            // list.
            localList = new ArrayList<>();
            if (array != null && array.size() > 0) {
                for (JsonElement element : array) {
                    try {
                        AfPasterInfo info = JsonUtils.fromJson(element, AfPasterInfo.class);
                        if (info != null) {
                            localList.add(info);
                        }
                    } catch (Exception e) {
                        LogUtils.reportThrowable(e);
                    }
                }
            }
            if (localList != null) {
                for (int i = 0; i < localList.size(); i++) {
                    AfPasterInfo info = localList.get(i);
                    // Each entry's files sit in a folder named after it; for example, name cat
                    // gives <dir>/cat/cat.bundle and <dir>/cat/cat.png, whatever the JSON held.
                    info.path = new File(PasterStorage.lannetroDir + File.separator + info.name + File.separator + info.name + ".bundle").getAbsolutePath();
                    info.icon = new File(PasterStorage.lannetroDir + File.separator + info.name + File.separator + info.name + ".png").getAbsolutePath();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only lists that hold entries are cleared and dropped; an empty list stays in place.
     */
    private void releaseLists() {
        if (null != pasterList && !pasterList.isEmpty()) {
            pasterList.clear();
            pasterList = null;
        }
        if (null != localList && !localList.isEmpty()) {
            localList.clear();
            localList = null;
        }
    }

    /**
     * For each server entry, finds the local entry with the same chartletId and copies its url,
     * icon and path, stopping once the match count reaches the local size. If nothing matched, the
     * local entries go to the front in their order: local [A,B] with server [X,Y] gives [A,B,X,Y],
     * while server [X,A] only gets A's local files.
     */
    private void mergeLocalList() {
        if (null != localList && localList.size() > 0) {
            if (null != pasterList && pasterList.size() > 0) {
                int count = 0;
                int localSize = localList.size();
                for (AfPasterInfo info : pasterList) {
                    for (AfPasterInfo localInfo : localList) {
                        // Entries without a chartletId never match.
                        if (null == info.chartletId) {
                            continue;
                        }
                        if (null == localInfo.chartletId) {
                            continue;
                        }
                        if (info.chartletId.equals(localInfo.chartletId)) {
                            info.url = localInfo.url;
                            info.icon = localInfo.icon;
                            info.path = localInfo.path;
                            count++;
                            break;
                        }
                    }
                    if (count == localSize) {
                        break;
                    }
                }
                if(count == 0) {
                    for(int i=0; i<localSize; i++) {
                        pasterList.add(i, localList.get(i));
                    }
                }
            }
        }
    }

    /**
     * Clears the lists and drops the singleton, so the next getInstance builds a fresh one with
     * empty listener lists.
     */
    public static void releaseInstance() {
        if (instance != null) {
            instance.releaseLists();
            instance = null;
        }
    }

    public static PasterDowload getInstance() {
        if (instance == null) {
            synchronized (PasterDowload.class) {
                if (instance == null) {
                    instance = new PasterDowload();
                }
            }
        }
        return instance;
    }

    private PasterDowload() {

    }

    /**
     * Reads the config as JSON with a data array of Effect entries, and gives each effect the
     * first extracted path that ends in its bundleName; for example, a.bundle matches
     * /x/y/a.bundle. A directory or unreadable file yields an empty list, and a parse error
     * returns the effects built so far.
     */
    public static List<Effect> parseEffectConfig(String configPath, List<String> pathList) {
        File infoFile = new File(configPath);
        List<Effect> configList = new ArrayList<>();
        String str = "";
        if (!infoFile.isDirectory()) {//判断是文件还是文件夹
            try {
                InputStream instream = new FileInputStream(infoFile);
                InputStreamReader inputreader = new InputStreamReader(instream);
                BufferedReader buffreader = new BufferedReader(inputreader);
                String line = "";
                //分行读取  
                while ((line = buffreader.readLine()) != null) {
                    str += line + "\n";
                }
                instream.close();
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
                e.getMessage();
            }
        }
        if (!TextUtils.isEmpty(str)) {
            // Line breaks are removed before parsing, so the JSON is read as one line.
            str = str.replaceAll("\\n", "");
            if (!TextUtils.isEmpty(str)) {
                JsonObject obj = JsonUtils.parseObject(str);
                try {
                    JsonArray list = obj.getAsJsonArray("data");
                    for (JsonElement element : list) {
                        Effect effect = JsonUtils.fromJson(element, Effect.class);
                        if (!TextUtils.isEmpty(effect.bundleName())) {
                            for (int i = 0; i < pathList.size(); i++) {
                                if (pathList.get(i).endsWith(effect.bundleName())) {
                                    effect.setPath(pathList.get(i));
                                    break;
                                }
                            }
                        }
                        configList.add(effect);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return configList;
    }

    /**
     * Picks the default entry from a fresh, non-empty server list. With no current list, or when
     * the first ids differ, the default is the new first entry. Otherwise each new entry takes
     * path and musicPath from the current entry with its id; the first entry with no match becomes
     * the default, and every unmatched id goes to failedIds. For example, current [1,2] and new
     * [1,3,2] give default 3. Null means nothing new, and the caller keeps its list.
     */
    private AfPasterInfo findNewestPaster(List<AfPasterInfo> list) {
        AfPasterInfo pDefaultPaster = null;
        if (pasterList != null && pasterList.size() != 0) {
            if (pasterList.get(0).id != list.get(0).id) {
                return list.get(0);
            } else {
                for (int i = 0; i < list.size(); i++) {
                    AfPasterInfo pasterInfo = list.get(i);
                    for (int j = 0; j < pasterList.size(); j++) {
                        AfPasterInfo naviInfo = pasterList.get(j);
                        if (naviInfo.id == pasterInfo.id) {
                            pasterInfo.path = naviInfo.path;
                            pasterInfo.musicPath = naviInfo.musicPath;
                            break;
                        } else {
                            // Reached only after the last current entry has also failed to match.
                            if (j == pasterList.size() - 1) {
                                if (pDefaultPaster == null) {
                                    pDefaultPaster = pasterInfo;
                                }
                                failedIds.add(pasterInfo.id);
                            }
                        }
                    }
                }
            }
            return pDefaultPaster;
        } else {

            return list.get(0);
        }
    }

    /**
     * Id-based callback, notified alongside the position-based listeners; every call checks it for
     * null first.
     */
    private DownloadCallback listener;

    /**
     * Returns false without changes when the entry has no url, the network is down, or the zip
     * path built from paster.name would fall outside the files directory. Otherwise it marks the
     * entry as in flight, queues the zip and, if set, the description image, and returns true; the
     * outcome arrives later through the listeners.
     */
    private boolean startDownload(final AfPasterInfo paster, final int pos) {
        boolean started = false;
        if (!TextUtils.isEmpty(paster.url)) {
            if (!NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
                return false;
            }
            final File filesDir = StorageUtils.getFilesDirectory(VshowApplication.getInstance());
            final String filePath = filesDir.getAbsolutePath() + File.separator + paster.name + ".zip";
            // A name holding .. or separators could point the zip elsewhere; comparing canonical
            // paths catches that.
            if (!isWithin(filesDir, new File(filePath))) {
                return false;
            }
            started = true;
            paster.download = 1;
            // Progress is set to 1 rather than 0 so that onPasterSelected sees the download as
            // running and won't start it twice.
            paster.progress = 1;
            notifyProgressChanged(paster.progress, pos);
            FileDownloadManager.getInstance().download(paster.url, new DownloadListener() {
                @Override
                public void onProgress(long id, long progress, long max) {
                    // The reported progress is cast straight to int. A 0 is stored as 1 to keep
                    // the entry marked as running, but listeners get the raw value.
                    int downloadProgress = (int) progress;
                    paster.progress = downloadProgress;
                    if (progress == 0) {
                        paster.progress = 1;
                    }
                    notifyProgressChanged(downloadProgress, pos);
                    if (null != listener) {
                        listener.onProgress(paster.id, downloadProgress);
                    }
                }

                @Override
                public void onComplete(File file) {
                    // An entry without an md5 can't be checked, so it is reported as failed.
                    if (!TextUtils.isEmpty(paster.md5)) {
                        // The download is copied to <files dir>/<name>.zip, and that copy is
                        // hashed and unzipped.
                        FileUtils2.copyFileTo(file, filePath);
                        String fileMD5 = UseOkHttp.getFileMD5(new File(filePath));
                        if (fileMD5 != null && fileMD5.equals(paster.md5)) {
                            String rootDir = PasterStorage.lannetroDir;
                            List<String> pathLists = new ArrayList<>();
                            try {
                                // pathLists is read afterwards as the list of extracted files.
                                PasterStorage.unzip(paster, filePath, rootDir, pathLists);
                            } catch (Exception e) {
                                e.printStackTrace();
                                paster.download = 0;
                                paster.progress = 0;
                                notifyItemError(paster, pos);
                                if (null != listener) {
                                    listener.onFailed(paster.id, -1);
                                }
                                return;
                            }
                            paster.download = 2;
                            paster.progress = 0;
                            // With an existing config file the entry gets an effect list;
                            // otherwise its path becomes the first extracted file. Either way,
                            // onPasterSelected then treats the entry as local.
                            if (!TextUtils.isEmpty(paster.configpath) && new File(paster.configpath).exists() && pathLists.size() > 0) {
                                paster.effectList = PasterDowload.parseEffectConfig(paster.configpath, pathLists);
                            } else {
                                if (pathLists.size() > 0) {
                                    paster.path = pathLists.get(0);
                                }
                            }
                            notifyItemChanged(paster, pos, true);
                            if (null != listener) {
                                listener.onSuccess(paster.id);
                            }
                        } else {
                            // These failure paths reset download and progress to 0, as
                            // onErrorCode does.
                            paster.download = 0;
                            paster.progress = 0;
                            notifyItemError(paster, pos);
                            if (null != listener) {
                                listener.onFailed(paster.id, -1);
                            }
                        }
                    } else {
                        paster.download = 0;
                        paster.progress = 0;
                        notifyItemError(paster, pos);
                        if (null != listener) {
                            listener.onFailed(paster.id, -1);
                        }
                    }
                }

                @Override
                public void onErrorCode(int errorCode) {
                    // The toast appears only when the failure comes with no network; the entry is
                    // reset either way.
                    if (!NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
                        ToastUtils2.getInstance().showToast(VshowApplication.getInstance(), R.string.toast_no_activated_network);
                    }
                    paster.progress = 0;
                    paster.download = 0;
                    notifyItemError(paster, pos);
                    if (null != listener) {
                        listener.onFailed(paster.id, errorCode);
                    }
                }

                @Override
                public void onTaskStart(AsyncTask task) {
                    if (null != listener) {
                        listener.onStart(paster.id);
                    }
                }
            });
            // The description image is fetched separately, and its outcome never touches download
            // state.
            if (!TextUtils.isEmpty(paster.desc_image)) {
                FileDownloadManager.getInstance().download(paster.desc_image, new DownloadListener() {
                    @Override
                    public void onProgress(long id, long progress, long max) {

                    }

                    @Override
                    public void onComplete(File file) {
                        // Saved under lannetroDir as the MD5 of its URL plus the URL's extension,
                        // and only if that path stays inside the directory.
                        String descPath = PasterStorage.lannetroDir + File.separator + UseOkHttp.getStringMD5(paster.desc_image) + FileUtils2.getExtension(paster.desc_image);
                        if (isWithin(new File(PasterStorage.lannetroDir + File.separator), new File(descPath))) {
                            FileUtils2.copyFileTo(file, descPath);
                        }

                    }

                    @Override
                    public void onErrorCode(int errorCode) {

                    }

                    @Override
                    public void onTaskStart(AsyncTask task) {

                    }
                });
            }
        }
        return started;
    }

    /**
     * Compares canonical paths, which resolve .. and links. The separator is appended so that base
     * /a/files doesn't accept /a/files2/x. Any IOException counts as outside.
     */
    private static boolean isWithin(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * An entry with a path or effects is already usable and is reported at once. Otherwise,
     * position 0 is reported without effect, an entry already running is ignored, an entry with a
     * url starts downloading, and one without a url does nothing.
     */
    public void onPasterSelected(AfPasterInfo paster, int pos) {
        if (null == paster) {
            return;
        }
        if (TextUtils.isEmpty(paster.path) && (null == paster.effectList || paster.effectList.size() <= 0)) {
            // Index 0 is where getPasterList inserts its blank entry.
            if (pos == 0) {
                notifyItemChanged(paster, pos, false);
                return;
            }
            if (!TextUtils.isEmpty(paster.url)) {
                if (paster.download == 1 || paster.progress > 0) {
                    return;
                }
                startDownload(paster, pos);
            }
        } else {
            notifyItemChanged(paster, pos, false);
            if (null != listener) {
                listener.onSuccess(paster.id);
            }
        }
    }

    /**
     * The first call builds pasterList and returns false; later calls return true. The build
     * prefers the cached server list merged with local entries and falls back to a copy of
     * localList marked stale. If both are missing, pasterList stays null and the next call builds
     * again. A fetch follows when the list is stale or still null.
     */
    public boolean ensureLoaded() {
        if (pasterList == null) {
            loadLocalProject();
            pasterList = loadOnlineCache();
            if (pasterList == null) {
                if (localList != null && localList.size() > 0) {
                    stale = true;
                    pasterList = new ArrayList<>();
                    for (AfPasterInfo info : localList) {
                        pasterList.add(info);
                    }
                }
            } else {
                mergeLocalList();
            }
            resetDownloadStates(null);
            if(needsFetch()) {
                fetchOnlineList();
            }
            return false;
        }
        // Asks the server again whenever the list has at most one entry more than localList, the
        // extra being the blank slot from getPasterList; for example, 3 local entries and a list
        // of 4 or fewer.
        if (localList != null && localList.size() > 0 && pasterList.size() <= localList.size() + 1) {
            fetchOnlineList();
        }
        return true;
    }

    /**
     * Inserts a blank AfPasterInfo at index 0 when the first entry's id isn't 0, and returns the
     * list itself, not a copy.
     */
    public List<AfPasterInfo> getPasterList() {
        if (pasterList != null && pasterList.size() > 0 && pasterList.get(0) != null) {
            if (pasterList.get(0).id != 0) {
                pasterList.add(0, new AfPasterInfo());
            }
        }
        return pasterList;
    }

    private List<AfPasterInfo> loadOnlineCache() {
        // The cache holds the JSON of the last accepted response, including ts.
        String pasterString= AccountManager.getInstance().getString("camera_paster_online_list", "");
        if(!TextUtils.isEmpty(pasterString)) {
            onlineResult = JsonUtils.fromJson(pasterString, PasterDataResult.class);
            if(onlineResult != null) {
                // Anything older than 24 hours (86,400,000 ms) counts as stale, but the list is
                // still used.
                if(System.currentTimeMillis() - onlineResult.ts > 24 * 60 * 60 * 1000) {
                    stale = true;
                } else {
                    stale = false;
                }
                // May be null when the stored JSON has no list.
                return onlineResult.data.dataList;
            }
        }
        return null;
    }

    private void fetchOnlineList() {
        HttpUtils.getInstance().postJson(HostUrls.Companion.getTestApiHostLegacy() + "lannetro/v3/chartlet/getinfo", "[2,3,4,5,6,7]", new HttpUtils.HttpCallback() {

            @Override
            public void onSuccess(String response) {
                try {
                    // The response is parsed into the shared onlineResult before it is checked, so
                    // a response that fails the checks still replaces it.
                    PasterDowload.this.onlineResult = JsonUtils.fromJson(response, PasterDataResult.class);
                    if (null != onlineResult && onlineResult.code == 0 && null != onlineResult.data && null != onlineResult.data.dataList && onlineResult.data.dataList.size() > 0) {
                        // Only a response with code 0 and a non-empty list is stamped and cached;
                        // its list is swapped in only when findNewestPaster returns a default.
                        onlineResult.ts = System.currentTimeMillis();
                        AccountManager.getInstance().putString("camera_paster_online_list", onlineResult.toString());
                        AfPasterInfo pDefaultPaster = PasterDowload.this.findNewestPaster(onlineResult.data.dataList);
                        if (null != pDefaultPaster) {
                            pasterList = onlineResult.data.dataList;
                            mergeLocalList();
                            resetDownloadStates(pDefaultPaster);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // A failed request marks the list stale; needsFetch reads that flag during
                // ensureLoaded's first build.
                stale = true;
            }
        });
    }

    private boolean needsFetch() {
        return pasterList == null || stale;
    }

    public void setSourceCallback(PasterAdapter sourceCallback) {
        this.sourceCallback = sourceCallback;
    }

    public void addDownloadListener(PasterListener listener) {
        downloadListeners.add(listener);
    }

    public void addUpdateListener(ListUpdateListener listener) {
        updateListeners.add(listener);
    }

    /**
     * Returns the shared list itself, so callers see later additions.
     */
    public List<Integer> getFailedIds() {
        return failedIds;
    }
}
