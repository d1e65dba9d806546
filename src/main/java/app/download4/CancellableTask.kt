/*
 * Contract a download exposes: its cancellation flag, its info and its id.
 */
package app.download4

import download.info.DownloadUrlInfo

interface CancellableTask {

	fun cancel()

	fun isCancelled(): Boolean

	fun getInfo(): DownloadUrlInfo

	fun getTaskId(): Int
}
