/*
 * Receives a result code and, on success, the resulting file.
 */
package cache.image

import java.io.File

/**
 * 文件结果回调接口
 */
interface FileResultCallback {
    fun onResult(resultCode: Int, file: File?)
}
