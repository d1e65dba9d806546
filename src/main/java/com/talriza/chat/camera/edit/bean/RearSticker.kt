package com.talriza.chat.camera.edit.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c_2

@Keep
class RearSticker {
    @c_2("id")
    var id: Int = 0

    @c_2("chartlet_name")
    var chartletname: String? = null

    @c_2("chartlet_id")
    var chartletId: Int = 0

    @c_2("resource_address")
    var resourceAddress: String? = null

    @c_2("resource_md5")
    var resourceMd5: String? = null

    @c_2("activity_id")
    var activityId: String? = null

    @c_2("cover_url")
    var coverUrl: String? = null

    /**
     * The annotated key differs from the property name, so keep the two in step when renaming.
     */
    @c_2("log_test_test")
    var logIconLoadSuccess: Boolean = false

    /**
     * These two fields have no key annotation, unlike the fields above.
     */
    var holderFlagSize: Long? = null

    var holderFlagChecked: Boolean = false

}
