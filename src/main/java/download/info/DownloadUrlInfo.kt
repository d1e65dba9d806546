/*
 * Describes one download request: the source URL, the target file, and optional range and
 * zip-extraction settings.
 */
package download.info

data class DownloadUrlInfo(
    val url: String,
    val file: String,
    val needRange: Boolean = false,
    val isZip: Boolean = false,
    //zip解压后的路径
    val unZipPath: String? = null,
    //是否删除原压缩包
    val deleteZipFile: Boolean = false
)
