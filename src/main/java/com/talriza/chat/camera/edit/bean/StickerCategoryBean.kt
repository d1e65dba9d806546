/*
 * Serializable, Gson-mapped sticker category that also carries paging state.
 */
package com.talriza.chat.camera.edit.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
class StickerCategoryBean(categoryName: String?) : Serializable {


    @SerializedName("category_name")
    var categoryName: String? = categoryName

    @SerializedName("id")
    var id: Int = 0

    /**
     * Not annotated, so Gson maps it by its own name; it starts false.
     */
    var isHasNext: Boolean = false

    var pageId: Int = 1 //当前的页码

}
