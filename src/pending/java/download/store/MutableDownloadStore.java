package download.store;

import com.liulishuo.okdownload.core.cause.EndCause;

import java.io.IOException;

/**
 * Download store that also takes progress, start and finish events and tracks which ids are
 * running, adding these writes to the lookups of DownloadInfoStore.
 */
public interface MutableDownloadStore extends DownloadInfoStore {
    void addProgress(DownloadInfo downloadInfo, int blockIndex, long increaseLen) throws IOException;

    DownloadInfo getRecoveredInfo(int id);

    void onTaskFinished(int id, EndCause endCause, Exception exception);

    void onTaskStart(int id);

    boolean markRunning(int id);

    boolean markStopped(int id);
}
