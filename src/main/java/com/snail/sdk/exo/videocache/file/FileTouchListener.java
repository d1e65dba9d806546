/*
 * Callback told which cache file was touched; it may throw IOException.
 */
package com.snail.sdk.exo.videocache.file;

import java.io.File;
import java.io.IOException;

public interface FileTouchListener {
    void onFileTouched(File targetFile) throws IOException;
}
