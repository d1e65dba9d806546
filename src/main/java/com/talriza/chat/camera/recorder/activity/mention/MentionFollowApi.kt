/*
 * Declares the suspending Retrofit GET for one page of the follow list, sending host, user id, the
 * timestamp cursor and the type as query parameters.
 */
package com.talriza.chat.camera.recorder.activity.mention

import com.tn.lib.net.bean.BaseDto
import com.talriza.chat.ui.activity.home.bean.AfUserInfo
import retrofit2.http.GET
import retrofit2.http.Query

interface MentionFollowApi {
    @GET("lannetro/user/follow-list/get")
    suspend fun getFollowList(
        @Query("host") host: String,
        @Query("user_id") userId: String,
        @Query("timestamp") timestamp: Long,
        @Query("type") type: String
    ): BaseDto<List<AfUserInfo>?>
}
