/*
 * Gson-mapped root of the auto-clean settings, grouping the contentVideo, demoVideo and resource
 * sections. Any section may be null when absent.
 */
package cache.autoclean

import com.google.gson.annotations.SerializedName

data class AutoCleanConfig(
    @SerializedName("contentVideo") val video: AutoCleanVideoBean?,
    @SerializedName("demoVideo") val demo: AutoCleanDemoVideoBean?,
    @SerializedName("resource") val res: AutoCleanResBean?
)
