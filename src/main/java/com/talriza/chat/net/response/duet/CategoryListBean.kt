/*
 * Gson-mapped page of duet category tabs, with a flag for further pages.
 */
package com.talriza.chat.net.response.duet

import com.google.gson.annotations.SerializedName

data class CategoryListBean(
    @SerializedName("has_next")val hasNext:Boolean,
    @SerializedName("list")   val list:List<DuetTabBean>?
)
