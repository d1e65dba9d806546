/*
 * Maps a string type tag to a fixed integer code.
 */
package app.norvolin

import android.text.TextUtils

/**
 * 把 String 类型的 mvFromType 转换为 Int 编码
 */
interface NorvoLinMapping {

    companion object MvFromTypeMapper {
        fun toFromCode(mvFromType: String?): Int {
            // Null or empty input gives -1, and any other unlisted string gives 0. For example,
            // "from_system_album" gives 5.
            return if (TextUtils.isEmpty(mvFromType)) {
                -1
            } else {
                when (mvFromType) {
                    "from_select_photo" -> 3
                    "FROM_MV_LIST" -> 1
                    "RecroderRouterActivity" -> 4
                    "from_system_album" -> 5
                    "VideoDetailFragment" -> 2
                    "no_net_popular" -> 6
                    else -> 0
                }
            }
        }
    }
}
