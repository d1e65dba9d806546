/*
 * Declares a store that creates, looks up, updates and removes download infos by integer id, hands
 * out ids for tasks, and looks up cached filenames by url.
 */
package download.store;

import com.liulishuo.okdownload.DownloadTask;

import java.io.IOException;

/**
 * Keeps download infos by integer id; createInfo and updateInfo may throw IOException.
 */
public interface DownloadInfoStore {
    /**
     * MemoryDownloadStore answers this from ids marked running, not from stored infos.
     */
    boolean containsId(int id);

    DownloadInfo findAnotherInfo(DownloadTask downloadTask, DownloadInfo downloadInfo);

    DownloadInfo get(int id);

    String getFilename(String url);

    boolean isPersistent();

    DownloadInfo createInfo(DownloadTask downloadTask) throws IOException;

    int obtainId(DownloadTask downloadTask);

    void remove(int id);

    /**
     * MemoryDownloadStore returns false when no info is stored under the info's id.
     */
    boolean updateInfo(DownloadInfo downloadInfo) throws IOException;
}
