package com.snail.sdk.exo.videocache.file;

import java.io.File;

public class MaxSizeDiskUsage extends DiskUsage {

    private final long maxSize;

    /**
     * @param maxSize the largest total size that is still accepted.
     * @throws IllegalArgumentException if {@code maxSize} is not a positive number.
     */
    public MaxSizeDiskUsage(long maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("Max size must be positive number!");
        }
        this.maxSize = maxSize;
    }

    @Override
    protected boolean accept(File file, long totalSize, int totalCount) {
        return totalSize <= maxSize;
    }

}
