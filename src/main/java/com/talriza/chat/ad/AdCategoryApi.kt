/*
 * Retrofit endpoint that returns an Observable of one page of category data for a category id,
 * page and optional host, wrapped in BaseDto.
 */
package com.talriza.chat.ad

import com.tn.lib.net.bean.BaseDto
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface AdCategoryApi {
    @GET("/lannetro/search/ad/replace/catagory-list")
    fun fetchCategoryList(
        @Query("host") host: String?,
        @Query("category_id") category_id: String,
        @Query("page") page: Int
    ):Observable<BaseDto<ExploreCategoryEntity.ExploreCategoryData>>
}
