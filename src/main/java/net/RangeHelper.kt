/*
 * Sums the bytes the server reports as received, read from the "range" header of an upload
 * response; UploadManager compares this total against earlier responses to spot stale progress. A
 * missing header gives 0.
 */
package net

import logging.Logger2
import okhttp3.Response
import app.util2.AndroidUtils

/**
 * 分片上传计算上传进度
 */
class RangeHelper {

    companion object {
        fun countUploadedBytes(response: Response): Long {
            var uploadedBytes: Long = 0
            val header = response.header("range")
            if (header != null) {
                // Each comma-separated piece adds end minus start, and only when start < end and
                // end > 0; e.g. parsed pairs (0,100) and (200,300) give 200.
                if (header.contains(",")) {//文件续传
                    val headers = header.split(",").toTypedArray()
                    for (single in headers) {
                        val range = AndroidUtils.parseLongRange(single)
                        val start = range[0]
                        val end = range[1]
                        if (start < end && end > 0) {
                            uploadedBytes += end - start
                        }
                    }
                } else {//文件初传
                    // A single range is taken as end minus start with no check on its order.
                    val range = AndroidUtils.parseLongRange(header)
                    uploadedBytes = range[1] - range[0]
                }
            }

            Logger2.instance.debug("UploadManagerTag", "header range " + response.header("range") + ", uploadBytes " + uploadedBytes)
            return uploadedBytes
        }
    }

}
