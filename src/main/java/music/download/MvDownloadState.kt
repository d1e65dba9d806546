/*
 * Download state for one list position: optional detail info, progress starting at 0, and the file
 * once set.
 */
package music.download

import com.talriza.chat.data.bean.MvDetailInfo
import java.io.File

class MvDownloadState(val info: MvDetailInfo?, val position: Int) {
    var progress = 0
    var file: File? = null
}
