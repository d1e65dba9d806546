package app.dialog4

import json.JsonField2

data class DuetUrlBean(
   @JsonField2("duet_material_video_url")
   val duetMaterialVideoUrl: String?
)
