/*
 * Wraps a SearchService network interface for searching groups and works, fetching hot subjects
 * and suggestions, and joining groups. Each method forwards to the service, adding the current
 * token where the call needs one. The JSON-bodied calls build a Gson JsonObject, serialize it and
 * send it as application/json. Observable-returning methods leave subscription and threading to
 * the caller, while searchWorks suspends and returns the response directly.
 */
package com.transsion.search.model

import com.google.gson.JsonObject
import com.tn.lib.net.bean.BaseDto
import com.tn.lib.net.manager.NetServiceGenerator
import com.transsion.search.bean.HotSubjectEntity
import com.transsion.search.bean.JoinGroupEntity
import com.transsion.search.bean.SearchGroupEntity
import com.transsion.search.bean.SearchSuggestEntity
import com.transsion.search.bean.SearchWorkEntity
import com.transsion.search.net.RequestGroupEntity
import com.transsion.search.net.RequestJoinGroupEntity
import com.transsion.search.net.RequestSearchEntity
import io.reactivex.rxjava3.core.Observable
import iq.SearchService
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import vj.TokenHelper

class SearchModel {

    /**
     * Built on first access through lazy and then shared by every method, so creation happens once
     * per SearchModel instance.
     */
    val service: SearchService by lazy {
        NetServiceGenerator.d.a().i(
            SearchService::class.java
        )
    }

    fun searchGroups(entity: RequestGroupEntity): Observable<BaseDto<SearchGroupEntity>> {
        // Only the page comes from the entity; the page size is fixed at 10.
        return service.getGroups(getToken(), entity.page, 10)
    }

    /**
     * The token is read again on every call rather than cached, so a changed token applies to the
     * next request.
     */
    fun getToken() = TokenHelper.instance.token()

    fun getHotSubjects(): Observable<BaseDto<HotSubjectEntity>> {
        return service.getHotSubjects(1)
    }

    fun getSearchSuggest(keyword: String): Observable<BaseDto<SearchSuggestEntity>> {
        return service.searchSuggest(keyword)
    }

    fun joinGroup(entity: RequestJoinGroupEntity): Observable<BaseDto<JoinGroupEntity>> {
        val jsonBody = JsonObject().apply {
            addProperty("groupId", entity.groupId)
        }.toString()

        // The body is sent with the application/json content type.
        val body = jsonBody.toRequestBody("application/json".toMediaType())

        return service.joinGroup(getToken(), body)
    }

    fun searchGroupsByKeyword(entity: RequestSearchEntity): Observable<BaseDto<SearchGroupEntity>> {
        val jsonBody = JsonObject().apply {
            addProperty("page", entity.page)
            addProperty("keyword", entity.keyword)
        }.toString()

        val body = jsonBody.toRequestBody("application/json".toMediaType())

        return service.searchGroups(getToken(), entity.page, entity.keyword)
    }

    /**
     * Must be called from a coroutine; it suspends until the service returns.
     */
    suspend fun searchWorks(entity: RequestSearchEntity): BaseDto<SearchWorkEntity> {

        val jsonBody = JsonObject().apply {
            addProperty("page", entity.page)
            addProperty("perPage", entity.perPage)
            addProperty("keyword", entity.keyword)
            addProperty("subjectType", entity.subjectType)
            // resultMode is always sent as 1, whatever the entity holds.
            addProperty("resultMode", 1)
        }.toString()

        val body = jsonBody.toRequestBody("application/json".toMediaType())

        return service.searchWorks(getToken(), body)
    }

    companion object
}
