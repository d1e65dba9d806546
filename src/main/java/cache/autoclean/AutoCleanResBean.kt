/*
 * Groups the sticker, mv and music cleanup settings parsed from the resource section. Each may be
 * null when absent from the JSON.
 */
package cache.autoclean

import com.google.gson.annotations.SerializedName

data class AutoCleanResBean(
    @SerializedName("sticker") val sticker: AutoCleanStickerBean?,
    @SerializedName("mv") val mv: AutoCleanMVBean?,
    @SerializedName("music") val music: AutoCleanMusicBean?
) {
    companion object {
        /**
         * Built from each child's own default(), so every fallback value is kept in the child
         * classes.
         */
        fun default() = AutoCleanResBean(
            AutoCleanStickerBean.default(),
            AutoCleanMVBean.default(),
            AutoCleanMusicBean.default()
        )
    }
}
