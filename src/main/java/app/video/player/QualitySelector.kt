/*
 * Exposes the available and current video quality, both as LiveData and directly, and accepts a
 * chosen quality or a JSON configuration.
 */
package app.video.player

import androidx.lifecycle.LiveData
import com.google.gson.JsonElement
import com.tn.module.video.api.Quality

interface QualitySelector {
    fun getQualityLive(): LiveData<Quality>
    fun getVideoUrl(): String?
    fun getCurrentQuality(): Quality?
    fun isAutoQuality(): Boolean
    fun getQualities(): List<Quality>
    fun selectQuality(expectQuality: Quality): Boolean
    fun applyConfig(managerConfig: JsonElement?)
}
