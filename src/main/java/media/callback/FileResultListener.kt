/*
 * Callback that reports whether a file operation succeeded, together with the file.
 */
package media.callback

import java.io.File

interface FileResultListener {

    fun onFileResult(success: Boolean, file: File)

}
