/*
 * Mutable record of one download: its source, local and unzip targets, checks to run, and progress
 * and retry state. The progress and failure fields are volatile.
 */
package app.download.source

open class DownLoadSource(var sourcePath: String) {
    var id = 0

    /**
     * 本地保持地址
     */
    var localPath: String? = null

    /**
     * md5作为唯一标识
     */
    var md5: String? = null
    
    var needUnzip = false
    
    var unzipPath: String? = null
    
    var cacheLength: Long = 0
    
    var costTime = 0L

    /**
     * 下载的起始时间
     */
    @Volatile
    var startTime = 0L

    /**
     * 当前下载进度
     */
    @Volatile
    var range = 0L

    /**
     * 上次失败结果
     */
    @Volatile
    var lastFailCode = 0

    /**
     * 是否需要断点续传，默认false
     */
    var needRange = false

    /**
     * 是否需要md5校验，默认false
     */
    var needCheckMd5 = false

    /**
     * 文件长度
     */
    var length: Long = -1L
    
    @Volatile
    var reTryCount = 0

    /**
     * Leaves out id, needUnzip, unzipPath, cacheLength and costTime, so logs built from it do not
     * show them.
     */
    override fun toString(): String {
        return "DownLoadSource(sourcePath='$sourcePath', localPath=$localPath, md5=$md5, startTime=$startTime, range=$range, lastFailCode=$lastFailCode, needRange=$needRange, needCheckMd5=$needCheckMd5, length=$length, reTryCount=$reTryCount)"
    }

}
