/*
 * Stores download breakpoint info in a BreakpointDatabase and keeps a MemoryDownloadStore loaded
 * from that database when the store is built. Each write goes to memory first and then to the
 * database. markRunning and markStopped write the database only when memory reports a change.
 * Reads such as get, containsId, getFilename, obtainId and findAnotherInfo consult only memory, so
 * the two stay in step only through these write paths.
 */
package app.breakpoint;

import android.content.Context;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.Util;
import com.liulishuo.okdownload.core.cause.EndCause;

import java.io.IOException;

import download.store.DownloadInfo;
import download.store.MemoryDownloadStore;
import download.store.MutableDownloadStore;

public class BreakpointSqliteStore implements MutableDownloadStore {
    protected final BreakpointDatabase database;
    protected final MemoryDownloadStore memoryStore;

    public BreakpointSqliteStore(final Context context) {
        this.database = new BreakpointDatabase(context.getApplicationContext());
        // Seeding memory with the saved infos, filenames and running ids makes data from earlier
        // sessions visible at once.
        this.memoryStore = new MemoryDownloadStore(database.loadInfos(),
                database.loadResponseFilenames(), database.loadRunningIds());
    }

    @Override
    public boolean updateInfo(DownloadInfo info) throws IOException {
        // The result comes only from the memory store; the database update does not change it.
        final boolean oldValue = memoryStore.updateInfo(info);
        database.updateInfo(info);
        final String filename = info.getFilename();
        Util.i("BreakpointStoreOnSQLite", "update " + info);
        // The filename is kept by url only when the info asks for it and has a non-null name.
        if (info.shouldSaveFilename() && filename != null) {
            database.updateFilename(info.getUrl(), filename);
        }

        return oldValue;
    }

    @Override
    public void onTaskFinished(int id, EndCause endCause, Exception realCause) {
        memoryStore.onTaskFinished(id, endCause, realCause);
        // Rows for any other end cause stay in the database, although memory is still told the
        // task ended.
        if (endCause == EndCause.COMPLETED) {
            database.removeInfo(id);
        }
    }

    @Override
    public boolean markRunning(int id) {
        if (memoryStore.markRunning(id)) {
            database.markRunning(id);
            return true;
        }

        return false;
    }

    @Override
    public DownloadInfo createInfo(DownloadTask task) throws IOException {
        final DownloadInfo info = memoryStore.createInfo(task);
        database.insertInfo(info);
        return info;
    }

    @Override
    public boolean markStopped(int id) {
        if (memoryStore.markStopped(id)) {
            database.markStopped(id);
            return true;
        }

        return false;
    }

    @Override
    public void addProgress(DownloadInfo info, int blockIndex, long increaseBytes) throws IOException {
        memoryStore.addProgress(info, blockIndex, increaseBytes);
        // Read after the memory update, so the database gets whatever offset the memory store left
        // for that block.
        final long currentOffset = info.getBlock(blockIndex).getCurrentOffset();
        database.updateBlockProgress(info, blockIndex, currentOffset);
    }

    @Override
    public void remove(int id) {
        memoryStore.remove(id);
        database.removeInfo(id);
    }

    @Override
    public DownloadInfo getRecoveredInfo(int id) {
        // Always null, so this store never offers recovered info.
        return null;
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    @Override
    public boolean containsId(int id) {
        return memoryStore.containsId(id);
    }

    @Override
    public DownloadInfo findAnotherInfo(DownloadTask another, DownloadInfo anotherInfo) {
        return memoryStore.findAnotherInfo(another, anotherInfo);
    }

    @Override
    public void onTaskStart(int id) {
        memoryStore.onTaskStart(id);
    }

    @Override
    public int obtainId(DownloadTask task) {
        return memoryStore.obtainId(task);
    }

    @Override
    public String getFilename(String url) {
        return memoryStore.getFilename(url);
    }

    @Override
    public DownloadInfo get(int id) {
        return memoryStore.get(id);
    }

}
