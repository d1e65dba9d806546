package app.dialog4

import com.google.gson.annotations.SerializedName as JsonField2

data class DuetUrlBean(
   @JsonField2("duet_material_video_url")
   val duetMaterialVideoUrl: String?
)
