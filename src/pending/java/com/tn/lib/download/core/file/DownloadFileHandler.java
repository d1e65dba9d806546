/*
 * Makes file-level decisions for a download task: deleting its target file, deciding whether it
 * may resume, and building the MultiPointOutputStream that writes it. Resuming first requires the
 * manager's config to support ranges. One FileDeleter is created per handler and handed out
 * through its getter.
 */
package com.tn.lib.download.core.file;

import com.tn.lib.download.DownloadManager2;
import com.liulishuo.okdownload.DownloadTask;

import java.io.File;
import java.io.IOException;

import download.store.DownloadInfo;
import download.store.MutableDownloadStore;

/**
 * Download file handler on some file conditions.
 */
public class DownloadFileHandler {

    private final FileDeleter fileDeleter;

    public DownloadFileHandler() {
        this.fileDeleter = new FileDeleter();
    }

    /**
     * A null or missing file is a no-op; an existing file that cannot be deleted raises
     * IOException.
     */
    public void deleteFile(DownloadTask task) throws IOException {
        final File file = task.getFile();
        if (file == null) return;

        if (file.exists()) {
            boolean deleted = file.delete();
            if (!deleted) throw new IOException("Delete file failed!");
        }
    }

    public boolean isResumable(DownloadTask task) {
        // Range support overrides the task: without it, the result is false even when the task
        // asks to resume.
        final boolean supportRanges = DownloadManager2.getInstance().getConfig().isRangeSupported();
        if (!supportRanges) return false;

        if (task.getResumable() != null) {
            return task.getResumable();
        } else {
            // A task with no resumable flag of its own is treated as resumable.
            return true;
        }
    }

    /**
     * Empty hook, called with the stream once it has been allocated.
     */
    public void onStreamAllocated(MultiPointOutputStream outputStream, DownloadTask task) {
    }

    public MultiPointOutputStream createOutputStream(DownloadTask task, DownloadInfo info, MutableDownloadStore store) {
        return new MultiPointOutputStream(task, info, store);
    }

    public FileDeleter getFileDeleter() {
        return fileDeleter;
    }
}
