package com.talriza.chat.net.response.duet

import com.google.gson.annotations.SerializedName as JsonField

/**
 * hasNext must be present in the JSON; list may be null when absent.
 */
data class CategoryListBean(
    @JsonField("has_next")val hasNext:Boolean,
    @JsonField("list")   val list:List<DuetTabBean>?
)
