/*
 * Retrofit interface of POST endpoints. The lannetro calls send only a request body; the two vshow
 * calls add userId and token as query parameters. The two list calls return a BaseDto wrapping
 * LannetroContactData; the others return the response as a String.
 */
package com.talriza.chat.friend.contact.provider

import com.talriza.chat.friend.contact.bean.LannetroContactData
import com.tn.lib.net.bean.BaseDto
import io.reactivex.rxjava3.core.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The contacts service FriendContactProvider calls (recommended friends, phone book upload, block
 * switch, user status, follow). Every body is the JSON the provider builds.
 */
interface ContactApi {
    @POST("lannetro/contact/recommend/list")
    fun fetchRecommendFriendList(@Body body: RequestBody): Observable<BaseDto<LannetroContactData>>

    @POST("lannetro/contact/user/list")
    fun fetchLannetroUserList(@Body body: RequestBody): Observable<BaseDto<LannetroContactData>>

    @POST("lannetro/contact/phonebook/upload")
    fun uploadPhoneBook(@Body body: RequestBody): Observable<String>

    @POST("lannetro/contact/block/set")
    fun setBlockStatus(@Body body: RequestBody): Observable<String>

    /**
     * With encoded set, Retrofit puts the token into the URL as given, without percent-encoding,
     * so it must already be URL-ready.
     */
    @POST("vshow/users/checkfollow")
    fun queryUserStatus(
        @Query("userId") userId: String,
        @Query(value = "token", encoded = true) token: String,
        @Body body: RequestBody
    ): Observable<String>

    @POST("vshow/user/follow")
    fun followUser(
        @Query("userId") userId: String,
        @Query(value = "token", encoded = true) token: String,
        @Body body: RequestBody
    ): Observable<String>
}
