/*
 * Holds one nullable video URL that Gson fills from the JSON field duet_material_video_url.
 */
package app.dialog4

import com.google.gson.annotations.SerializedName

data class DuetUrlBean(
   @SerializedName("duet_material_video_url")
   val duetMaterialVideoUrl: String?
)
