/*
 * Singleton that tells whether a video's cache file is complete by comparing its length on disk
 * with a total length stored in AppPreferences. Lengths are written under a key built from the
 * URL's hash, while reads first try a key built from the raw URL and then fall back to the hashed
 * key. It also schedules the content video cache cleanup.
 */
package app.preload;

import com.google.android.exoplayer2.upstream.DataSpec;
import com.talriza.chat.me.setting.settings.cache.auto.VsAutoCleanManager;
import com.talriza.chat.utils.AppPreferences;

public class VideoCacheManager {
    private static volatile VideoCacheManager instance = null;
    private static final Object lock = new Object();

    /**
     * Double-checked locking on a volatile field, so at most one manager is created.
     */
    public static VideoCacheManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new VideoCacheManager();
                }
            }
        }
        return instance;
    }

    private VideoCacheManager() {
    }

    long getFileLength(DataSpec params) {
        return VideoCacheFiles.getCacheFile(params).length();
    }

    public long getFileLengthForUrl(String vid) {
        return VideoCacheFiles.getCacheFileForUrl(vid).length();
    }

    /**
     * -1 means no length is stored under either key.
     */
    public long getStoredLengthForUrl(String url) {
        long length = AppPreferences.getInstance().getLong(rawLengthKey(url), -1);
        if (length == -1) {
            length = AppPreferences.getInstance().getLong(cachedLengthKey(url), -1);
        }
        return length;
    }

    public long getStoredLength(DataSpec params) {
        return getStoredLengthForUrl(params.uri.toString());
    }

    boolean isComplete(String url) {
        long saveLength = AppPreferences.getInstance().getLong(rawLengthKey(url), -1);
        if (saveLength == -1) {
            saveLength = AppPreferences.getInstance().getLong(cachedLengthKey(url), -1);
        }

        long cacheLength = getFileLengthForUrl(url);

        // Example: stored 2048000 and file 2048000 gives true; a missing file has length 0, so it
        // never matches an unset stored length of -1.
        return saveLength != -1 && saveLength == cacheLength;
    }

    /**
     * fetchFile writes -1 here to mark the total as unknown.
     */
    synchronized void saveSpecLength(DataSpec params, long length) {
        AppPreferences.getInstance().putLong(cachedLengthKey(params.uri.toString()), length);
    }

    synchronized void saveUrlLength(String url, long length) {
        AppPreferences.getInstance().putLong(cachedLengthKey(url), length);
    }

    private String cachedLengthKey(String url) {
        return "cl:" + VideoCacheFiles.getUrlHash(url);
    }

    /**
     * Same "cl:" prefix as the hashed key, but nothing in these classes writes it; it is only
     * read.
     */
    private String rawLengthKey(String url) {
        return "cl:" + url;
    }

    void triggerAutoClean() {
        VsAutoCleanManager.Companion.getInstance().getContentVideo().scheduleCleanCache();
    }
}
