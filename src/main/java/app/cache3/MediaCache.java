/*
 * Contract for a cache of DownLoadSource items: callers replace its contents, look up entries
 * related to a source, clear it and register or unregister CacheListener callbacks.
 * normalizeSession returns the plan unchanged unless an implementation overrides it, and
 * getDirPath supplies a default folder under the app's files storage.
 */
package app.cache3;

import com.aliyun.common.utils.StorageUtils;
import com.talriza.chat.VshowApplication;

import java.io.File;
import java.util.Collection;
import java.util.List;

import app.download.source.DownLoadSource;
import app.download.source.RequestTiming;

public interface MediaCache {
    void setItems(Collection<? extends DownLoadSource> sources);

    List<DownLoadSource> findRelated(DownLoadSource source);

    default RequestTiming normalizeSession(RequestTiming plan) {
        return plan;
    }

    void clear();

    void register(CacheListener listener);

    void unregister(CacheListener listener);

    // 获取文件路径
    default String getDirPath(String name) {
        // The result always ends in File.separator. A null name gives the files directory itself.
        // A non-null name gives a subdirectory of it, created if absent. If that directory cannot
        // be created, the base directory path is returned instead.
        File fileDir = StorageUtils.getFilesDirectory(VshowApplication.getInstance(), false);
        String path;
        if (name == null) {
            path = fileDir.getAbsoluteFile() + File.separator;
        } else {
            File dir = new File(fileDir, name);
            if (!dir.exists() && !dir.mkdirs()) {
                path = fileDir.getAbsoluteFile() + File.separator;
            } else {
                path = dir.getAbsolutePath() + File.separator;
            }
        }
        return path;
    }

}
