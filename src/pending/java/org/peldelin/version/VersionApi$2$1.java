/*
 * Unzips the downloaded file into the target path, then passes the holder's VersionBean to its
 * VersionApi through onVersionLoaded; if either step throws, the trace is printed and that
 * VersionApi's isLoading stays as it was.
 */
package org.peldelin.version;

import com.aliyun.downloader.zipprocessor.ZipUtils;

import java.io.File;

class VersionApi$2$1 implements Runnable {
    final VersionCallbackHolder this$1;
    final File val$zipFile;
    final String val$unzipFilePath;

    @Override
    public void run() {
        try {
            ZipUtils.UnZipFolder(val$zipFile.getAbsolutePath(), val$unzipFilePath);

            this$1.api.onVersionLoaded(this$1.bean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    VersionApi$2$1(VersionCallbackHolder callbackHolder, File file, String path) {
        this$1 = callbackHolder;
        val$zipFile = file;
        val$unzipFilePath = path;
    }
}
