/*
 * Keeps the popular-video list as JSON in AccountManager's "popularlist" group, under a main key
 * and the backup key "popularlist1", and stores cover images in a "popularVideo" folder. Every
 * read goes through readCachedJson, which on first use moves a value that exists only in plain
 * AccountManager storage into the group. The main list is serialized with Gson on the RxJava io
 * scheduler, while the backup is written on the caller's thread. The image folder loses its files
 * once it holds more than 150 entries.
 */
package com.talriza.chat.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import app.recycler.PopularItem;

public class PopularVideoCache {

    /**
     * Absolute path of the image folder, set by the first getPopularVideoDir call and reused after
     * that.
     */
    private static String popularVideoDir;

    public static void clearOldCache() {
        String path = getPopularVideoDir();
        File file = new File(path);
        if (file.exists()) {
            File[] files = file.listFiles();
            // listFiles counts subdirectories too, but only plain files are deleted: with 150
            // entries nothing happens, and with 151 every file goes.
            if (files != null && files.length > 150) {
                for (File f : files) {
                    if (f.isFile()) {
                        f.delete();
                    }
                }
            }
        }
    }

    public static String getPopularVideoDir() {
        if (TextUtils.isEmpty(popularVideoDir)) {
            // getExternalFilesDir returns null when shared storage is unavailable, so the internal
            // cache dir is used instead; if that is also null, requireNonNull throws
            // NullPointerException.
            File dir = VshowApplication.getInstance().getExternalFilesDir(null);
            if (dir == null)
                dir = VshowApplication.getInstance().getCacheDir();
            Objects.requireNonNull(dir);
            popularVideoDir = dir.getAbsolutePath() + File.separator + "popularVideo";
        }
        return popularVideoDir;
    }

    private static final String KEY_POPULAR_LIST = "popularlist";

    /**
     * str is the storage key, and the method throws Throwable so it fits RxJava's map function.
     * When nothing is stored, or the JSON parses to null, the result is an immutable empty list
     * rather than null.
     */
    private static List<AfVideoInfo> loadPopularVideos(String str) throws Throwable {
        List<AfVideoInfo> list = null;
        String cache = readCachedJson(str);
        if (!TextUtils.isEmpty(cache))
            list = new Gson().fromJson(cache, new TypeToken<List<AfVideoInfo>>() {
            }.getType());
        if (list == null)
            list = Collections.emptyList();
        return list;
    }

    private static String serializeVideos(List videos) throws Throwable {
        return new Gson().toJson(videos, new TypeToken<List<AfVideoInfo>>() {
        }.getType());
    }

    public static Observable<List<AfVideoInfo>> loadPopularVideosAsync() {
        // No scheduler is set here, so parsing runs on the subscribing thread unless the caller
        // adds subscribeOn; Gson failures reach onError.
        return Observable.just(PopularVideoCache.KEY_POPULAR_LIST).map(PopularVideoCache::loadPopularVideos);
    }

    /**
     * Unlike loadPopularVideos, this returns null when nothing is stored.
     */
    public static List<PopularItem> getPopularVideos() {
        String cacheStr = readCachedJson(KEY_POPULAR_LIST);
        return !TextUtils.isEmpty(cacheStr) ? new Gson().fromJson(cacheStr, new TypeToken<List<AfVideoInfo>>() {
        }.getType()) : null;
    }

    private static final String KEY_POPULAR_LIST1 = "popularlist1";

    public static List<PopularItem> getPopularVideosBackup() {
        String cacheStr = readCachedJson(KEY_POPULAR_LIST1);
        return !TextUtils.isEmpty(cacheStr) ? new Gson().fromJson(cacheStr, new TypeToken<List<AfVideoInfo>>() {
        }.getType()) : null;
    }

    /**
     * On a group miss, the plain AccountManager value under the same key is copied into the group,
     * even when it is empty, and the plain key is removed, so later reads only hit the group.
     */
    private static String readCachedJson(String key) {
        String cacheStr = AccountManager.getInstance().getGroupString(KEY_POPULAR_LIST, key, "");
        if (TextUtils.isEmpty(cacheStr)) {
            cacheStr = AccountManager.getInstance().getString(key, "");
            writeCache(key, cacheStr);
            AccountManager.getInstance().removeKey(key);
        }
        return cacheStr;
    }

    @SuppressLint("CheckResult")
    public static void savePopularVideos(List videos) {
        // A null list stores an empty string under the main key right away, on the calling thread,
        // and nothing is serialized.
        if (videos == null) {
            writeCache(KEY_POPULAR_LIST, "");
            return;
        }
        // The write happens later on an io thread, so a read made right after this call can still
        // return the previous list.
        Observable.just(videos).map(PopularVideoCache::serializeVideos).subscribeOn(Schedulers.io()).subscribe(PopularVideoCache::savePopularJson);
    }

    public static void savePopularVideosBackup(List videos) {
        if (videos == null) {
            writeCache(KEY_POPULAR_LIST1, "");
        }
        writeCache(KEY_POPULAR_LIST1, new Gson().toJson(videos, new TypeToken<List<AfVideoInfo>>() {
        }.getType()));
    }

    /**
     * Blocks on network and disk I/O, so it has to run off the main thread. Hyphens become
     * underscores, and the extension follows the URL suffix: "a-b" with a URL ending in ".jpg"
     * gives "a_b.jpg", and any suffix other than .webp or .jpg gives ".png".
     */
    public static void downloadImage(String fileName, String url) {
        String dir = getPopularVideoDir();
        File f = new File(dir);
        if (!f.exists()) {
            f.mkdir();
        }

        fileName = fileName.replace('-', '_');
        File imageFile;
        if (url.endsWith(".webp")) {
            imageFile = new File(getPopularVideoDir() + File.separator, fileName + ".webp");
        } else if (url.endsWith(".jpg")) {
            imageFile = new File(getPopularVideoDir() + File.separator, fileName + ".jpg");
        } else {
            imageFile = new File(getPopularVideoDir() + File.separator, fileName + ".png");
        }

        // A file over 10 bytes counts as already downloaded; a file of 10 bytes or fewer is
        // fetched again.
        if (imageFile.exists() && imageFile.length() > 10) {
            return;
        }

        // The connection is wrapped by Firebase Performance instrumentation, so the request is
        // recorded in its network metrics.
        try (InputStream in = ((URLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection()))
                .getInputStream()) {
            byte[] buff = new byte[2048];
            int len = 0;
            imageFile.createNewFile();
            try (OutputStream out = new FileOutputStream(imageFile)) {
                while ((len = in.read(buff)) > 0) {
                    out.write(buff, 0, len);
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // Removes the partial file so the size check above won't accept it next time;
            // MalformedURLException is thrown before the file is created, so nothing needs
            // deleting there.
            imageFile.delete();
            e.printStackTrace();
        }
    }

    private static void savePopularJson(String json) throws Throwable {
        writeCache(KEY_POPULAR_LIST, json);
    }

    /**
     * key1 names the entry and key2 is the stored value, both inside the "popularlist" group.
     */
    private static void writeCache(String key1, String key2) {
        AccountManager.getInstance().putGroupString(KEY_POPULAR_LIST, key1, key2);
    }
}
