/*
 * Serializable record of one file's block upload: total block count, uploaded block indexes,
 * status, earlier progress and file length.
 */
package com.talriza.chat.upload

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class UploadStateBean : Serializable {
    var fileName: String = ""
    // 一共有多少块
    var blockSize: Int = 0
    // 已经上传的块
    var uploadedBlockList: MutableList<Int> = mutableListOf()

    // 标识本次上传是否成功，默认是上传成功的
    var canUploadSuc: Boolean = true
    var uploadStatus = UploadStatus.START
    // 之前已上传的进度
    var historyProgress: Long = 0
    // 上传文件的长度
    var fileLength: Long = 0
    /**
     * True when the uploaded list holds blockSize entries, e.g. 4 of 4; each duplicate index also
     * counts, and 0 blocks with an empty list gives true.
     */
    val isAllUpload: Boolean
        get() {
            return uploadedBlockList.size == blockSize
        }

    override fun toString(): String {
        return "UploadStateBean(fileName='$fileName', blockSize=$blockSize, uploadedBlockList=$uploadedBlockList)"
    }

}
