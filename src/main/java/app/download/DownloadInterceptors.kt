/*
 * Returns a fresh mutable list on each call, with checksum verification ordered before unzipping.
 */
package app.download

object DownloadInterceptors {

    fun defaultInterceptors() : MutableList<DownloadInterceptor> {
        return mutableListOf(
            ChecksumInterceptor(),
            UnzipInterceptor()
        )
    }
}
