// Stand-in for the Aliyun short-video SDK's common utils (proprietary, not served): free space.
package com.aliyun.common.utils;

import android.os.Environment;
import android.os.StatFs;

public final class CommonUtil {
    private CommonUtil() {
    }

    /** Bytes free on the external storage (the data partition when there is none). */
    public static long SDFreeSize() {
        try {
            java.io.File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
            StatFs stat = new StatFs(dir.getPath());
            return stat.getAvailableBytes();
        } catch (RuntimeException e) {
            return Environment.getDataDirectory().getUsableSpace();
        }
    }
}
