package com.snail.sdk.exo.videocache.file;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Keeps a cache folder within a limit: when a cached file is used it is marked as the newest
 * (its modification time is set to now), then the oldest files of its folder are deleted, one by
 * one, until accept(...) agrees with what is left (the used file itself is never deleted). The
 * work runs on a background thread.
 */
public abstract class DiskUsage implements FileTouchListener {

    /** Whether the folder may keep this much: total size in bytes and number of files. */
    protected abstract boolean accept(File file, long totalSize, int totalCount);

    @Override
    public void onFileTouched(final File targetFile) throws IOException {
        Thread worker = new Thread(() -> touchAndTrim(targetFile), "DiskUsage");
        worker.setDaemon(true);
        worker.start();
    }

    private synchronized void touchAndTrim(File file) {
        if (file.exists()) {
            file.setLastModified(System.currentTimeMillis());
        }
        File dir = file.getParentFile();
        File[] listed = dir == null ? null : dir.listFiles(File::isFile);
        if (listed == null) {
            return;
        }
        List<File> files = new ArrayList<>(Arrays.asList(listed));
        // Oldest first.
        Collections.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        long totalSize = 0;
        for (File f : files) {
            totalSize += f.length();
        }
        int totalCount = files.size();
        for (File f : files) {
            if (accept(f, totalSize, totalCount)) {
                break;
            }
            if (f.equals(file)) {
                continue;
            }
            long length = f.length();
            if (f.delete()) {
                totalSize -= length;
                totalCount--;
            }
        }
    }
}
