/*
 * Sends notice, news, tutorial, operation-message and push-setting requests through the shared
 * HttpUtils instance, and results come back through callbacks rather than return values. Most URLs
 * are built by UseOkHttp.getServiceUrl from a path and a host taken from HostUrls, and the rest by
 * joining strings with query parameters. Request bodies draw on AppPreferences (token, user id,
 * latest notification message id), either as maps from createPostParams serialized by JsonUtils or
 * as request objects serialized by toJson. The news and tutorial parsers also pass parsed data to
 * NoticesManager before returning it to the caller.
 */
package com.talriza.chat.net

import app.hosts.HostUrls
import com.androidnetworking.common.ANRequest
import com.androidnetworking.common.Priority
import com.talriza.chat.base.log.LogUtils
import com.talriza.chat.data.NoticesManager
import com.talriza.chat.data.bean.NewsInfo
import com.talriza.chat.data.bean.NoticeInfo
import com.talriza.chat.data.bean.TutorialInfo
import com.talriza.chat.net.request.NoticeDeleteRequest
import com.talriza.chat.net.request.NoticeRequest
import com.talriza.chat.net.response.BaseResponse
import com.talriza.chat.net.response.ListOfficalNewsDataResponse
import com.talriza.chat.net.response.NoticeFcmConfigResponse
import com.talriza.chat.net.response.UnreadNoticeCount
import com.talriza.chat.ui.activity.home.bean.OperationMessageV2
import com.talriza.chat.utils.AppPreferences
import networking.ResponseCallback as DataCallback
import im.callback.ErrorCallback
import networking.ResultListener as HttpCallback
import json.JsonUtils
import java.util.concurrent.Executors

class NoticeService {

    companion object {
        private const val TAG = "MessageService"
    }

    /**
     * Base body for the map-based requests: the token key is added only when the stored token is
     * non-empty, so an empty token gives a body with no token field at all. Callers then add their
     * own keys to the returned map.
     */
    private fun createPostParams(): HashMap<String, Any?> {
        val params = hashMapOf<String, Any?>()
        val token = AppPreferences.getInstance().token
        if (token.isNotEmpty()) {
            params["token"] = token
        }

        return params
    }

    fun getUnreadNoticeCount(
        result: DataCallback<UnreadNoticeCount>?,
        error: ErrorCallback?
    ) {
        // The path is resolved against the music-online host, and HttpUtils.DataCallback parses
        // the reply into UnreadNoticeCount before handing it to result or error.
        val remoteLannetroUrl = UseOkHttp.getServiceUrl("lannetro/msg/message/unread/num",HostUrls.getMusicOnlineUrl())
        HttpUtils.getInstance().get(
            remoteLannetroUrl, 122,
            HttpUtils.DataCallback(UnreadNoticeCount::class.java, result, error)
        )
    }

    fun getNoticeStatus(callback: HttpCallback?) {
        val url = UseOkHttp.getServiceUrl("lannetro/msg/record/getdetail", HostUrls.getMusicOnlineUrl())
        // The same code 34 goes both to get and to the wrapping HttpCallback around the caller's
        // listener.
        HttpUtils.getInstance().get(url, 34, HttpUtils.HttpCallback<Any>(callback, 34))
    }

    fun deleteNotices(
        type: NoticeInfo.NoticeType,
        lastMessageId: Long,
        callback: HttpCallback?
    ) {
        // Uses the user id stored at call time. The same postBody instance is serialized as the
        // body and also handed to the callback.
        val postBody = NoticeDeleteRequest(
            AppPreferences.getInstance().userId,
            type,
            lastMessageId
        )

        HttpUtils.getInstance().postJson(
            UseOkHttp.getServiceUrl("lannetro/msg/record/report",HostUrls.getMusicOnlineUrl()),
            postBody.toJson(),
            HttpUtils.HttpCallback<Any>(callback, 33, postBody)
        )
    }

    /**
     * read_id and clear_id are sent only when positive, while type is always sent. For example,
     * readId=5 and clearId=0 gives {"token":…, "type":type.value, "read_id":5} with no clear_id
     * key.
     */
    fun reportNoticeStatus(
        type: NoticeInfo.NoticeType, readId: Long, clearId: Long,
        result: DataCallback<String>?,
        error: ErrorCallback?
    ) {
        val params = createPostParams()
        params["type"] = type.value
        if (readId > 0) {
            params["read_id"] = readId
        }
        if (clearId > 0) {
            params["clear_id"] = clearId
        }


        val remoteLannetroUrl = UseOkHttp.getServiceUrl("lannetro/msg/record/v2/report",HostUrls.getMusicOnlineUrl())
        HttpUtils.getInstance().postJson(
            remoteLannetroUrl,
            JsonUtils.toJson(params),
            HttpUtils.StringCallback(result, error, true)
        )
    }

    fun getLatestNotice(
        result: DataCallback<List<NoticeInfo>>?,
        error: ErrorCallback?
    ) {
        val remoteLannetroUrl = UseOkHttp.getServiceUrl("lannetro/msg/message/latest", HostUrls.getMusicOnlineUrl())
        HttpUtils.getInstance().get(
            remoteLannetroUrl, 0,
            HttpUtils.ListDataCallback(NoticeInfo::class.java, result, error)
        )
    }

    /**
     * Posts a NoticeRequest object rather than a params map, and unlike the other getNotice it
     * carries the user id and a timestamp. Its type may be null.
     */
    fun getNotice(type:NoticeInfo.NoticeType?,
        pageSize: Int,
        messageId: Long,
        timestamp: Long,
        callback: HttpCallback?
    ) {
        val postBody = NoticeRequest(
            AppPreferences.getInstance().userId,
            type,
            pageSize,
            messageId,
            timestamp
        )

        // postBody.toJson() runs twice, once for this log line and once for the body, so both show
        // the same JSON.
        LogUtils.infoWithTag(TAG, "notice request ${postBody.toJson()}")

        HttpUtils.getInstance().postJson(
            UseOkHttp.getServiceUrl("lannetro/msg/message/v3/getlist",HostUrls.getMusicOnlineUrl()),
            postBody.toJson(),
            HttpUtils.HttpCallback<Any>(callback, 32, postBody)
        )
    }

    /**
     * Unlike reportNoticeStatus, message_id is always sent, even when it is 0. The reply is parsed
     * into a list of NoticeInfo.
     */
    fun getNotice(type: NoticeInfo.NoticeType, pageSize: Int, messageId: Long,
                  result: DataCallback<List<NoticeInfo>>?,
                  error: ErrorCallback?) {
        val params = createPostParams()
        params["page_size"] = pageSize
        params["type"] = type.value
        params["message_id"] = messageId

        val remoteLannetroUrl = UseOkHttp.getServiceUrl("lannetro/msg/message/v2/list", HostUrls.getMusicOnlineUrl())

        HttpUtils.getInstance().postJson(
            remoteLannetroUrl,
            JsonUtils.toJson(params),
            HttpUtils.ListDataCallback(NoticeInfo::class.java, result, error)
        )
    }

    /**
     * The token, user id and stored latestNotificationMessageId are inserted straight into the
     * query string. The anonymous callback turns failure into AfOnResult(35, retCode, message,
     * null, null) and success into AfOnResult(35, 0, "", json, null), so on success the listener
     * sees code 0 and an empty message.
     */
    fun getLatestNotice(result: HttpCallback) {
        val token = AppPreferences.getInstance().token
        val userId = AppPreferences.getInstance().userId
        val messageId = AppPreferences.getInstance().latestNotificationMessageId
        val url = HostUrls.getMusicOnlineUrl() + "lannetro/msg/message/v3/getlatest?token=$token&userId=$userId&messageId=$messageId"

        LogUtils.infoWithTag(TAG, "getLatestNotice $messageId")

        HttpUtils.getInstance().get(url, 35, object :
            HttpUtils.HttpCallback<Any>() {
            override fun onError(retCode: Int, message: String) {
                result.AfOnResult(35, retCode, message, null, null)
            }

            override fun onSuccess(jsonContent: String) {
                result.AfOnResult(35, 0, "", jsonContent, null)
            }

        })
    }

    /**
     * Sends the same request and reports it to the listener in the same way as
     * getLatestNotice(HttpCallback). Only the log text differs.
     */
    fun getNotification(result: HttpCallback) {
        val token = AppPreferences.getInstance().token
        val userId = AppPreferences.getInstance().userId
        val messageId = AppPreferences.getInstance().latestNotificationMessageId
        val url = HostUrls.getMusicOnlineUrl() + "lannetro/msg/message/v3/getlatest?token=$token&userId=$userId&messageId=$messageId"

        LogUtils.infoWithTag(TAG, "getNotification $messageId")

        HttpUtils.getInstance().get(url, 35, object :
            HttpUtils.HttpCallback<Any>() {
            override fun onError(retCode: Int, message: String) {
                result.AfOnResult(35, retCode, message, null, null)
            }

            override fun onSuccess(jsonContent: String) {
                result.AfOnResult(35, 0, "", jsonContent, null)
            }

        })
    }

    // 官方新闻请求接口
    fun getOfficialNews(
        lastTimestamp: Long,
        result: DataCallback<MutableCollection<NewsInfo>>?,
        errorCallback: ErrorCallback?): ANRequest<*> {
        // query_type=2 selects this list. Request code 64 is shared with
        // getOfficialNewsAndTutorial. The returned ANRequest gives the caller a handle on the
        // request in flight.
        var url = HostUrls.getMusicOnlineUrl() + "lannetro/msg/official/news/list?timestamp=$lastTimestamp&query_type=2"
        return HttpUtils.getInstance().get(url, 64,
            object : HttpUtils.HttpCallback<MutableCollection<NewsInfo>>(result, errorCallback) {
            // When fromJson yields a response, officalData goes to NoticesManager first and is
            // then returned. A null parse returns null without touching the manager.
            override fun parseResponse(jsonContent: String): MutableCollection<NewsInfo>? {
                val listOfficalNewsDataResponse = ListOfficalNewsDataResponse.fromJson(jsonContent)
                listOfficalNewsDataResponse?.let {
                    NoticesManager.getInstance()
                        .onNewsReceived(listOfficalNewsDataResponse.officalData)
                    return listOfficalNewsDataResponse.officalData
                }
                return null
            }
        })
    }

    /**
     * The reply is passed on as a raw string with no parsing.
     */
    fun getPostVideoNotice(result: DataCallback<String>?, errorCallback: ErrorCallback?): ANRequest<*> {
        var url = UseOkHttp.getServiceUrl("lannetro/msg/message/following/latest", HostUrls.getMusicOnlineUrl())
        val callback = HttpUtils.StringCallback(result, errorCallback, false)
        return HttpUtils.getInstance().get(url, 66, callback)
    }

    // 官方新闻请求教程信息
    fun getOfficialNewsAndTutorial(
        lastTimestamp: Long,
        result: DataCallback<ListOfficalNewsDataResponse>?,
        errorCallback: ErrorCallback?): ANRequest<*> {
        var url = HostUrls.getMusicOnlineUrl() + "lannetro/msg/official/news/list?timestamp=$lastTimestamp&query_type=1"
        return HttpUtils.getInstance().get(url, 64,
            object : HttpUtils.HttpCallback<ListOfficalNewsDataResponse>(result, errorCallback) {
            // With query_type=1, news is forwarded to NoticesManager before tutorials, and the
            // whole response object is returned to the caller rather than one list.
            override fun parseResponse(jsonContent: String): ListOfficalNewsDataResponse? {
                val listOfficalNewsDataResponse = ListOfficalNewsDataResponse.fromJson(jsonContent)
                listOfficalNewsDataResponse?.let {
                    NoticesManager.getInstance().onNewsReceived(listOfficalNewsDataResponse.officalData)
                    NoticesManager.getInstance().onTutorialReceived(listOfficalNewsDataResponse.tutorialData)
                    return listOfficalNewsDataResponse
                }
                return null
            }
        })
    }

    // 官方教程请求接口
    fun getTutorial(
        lastTimestamp: Long,
        result: DataCallback<Collection<TutorialInfo>>?,
        errorCallback: ErrorCallback?): ANRequest<*> {
        var url = HostUrls.getMusicOnlineUrl() + "lannetro/msg/official/news/list?query_type=3"
        // The timestamp is appended after query_type, giving
        // "...list?query_type=3&timestamp=<lastTimestamp>".
        return HttpUtils.getInstance().get(url + "&timestamp=$lastTimestamp", 65,
            object : HttpUtils.HttpCallback<Collection<TutorialInfo>>(result, errorCallback) {
                // Forwards only tutorialData to NoticesManager and returns it. A response that
                // does not parse yields null.
                override fun parseResponse(jsonContent: String): Collection<TutorialInfo>? {
                    val listOfficalNewsDataResponse = ListOfficalNewsDataResponse.fromJson(jsonContent)
                    listOfficalNewsDataResponse?.let {
                        NoticesManager.getInstance().onTutorialReceived(it.tutorialData)
                        return it.tutorialData
                    }
                    return null
                }
            })
    }

    // 运营消息接口
    fun getOperationMessage(version: Long,
                            result: DataCallback<OperationMessageV2>?,
                            error: ErrorCallback?) {
        // Uses the app host rather than the music-online host, and a get overload with no request
        // code. The success body is parsed into OperationMessageV2 with JsonUtils before result
        // receives it, and failures go straight to error.
        val url = HostUrls.getAppUrl() + "lannetro/mps/message/v2/pull?ver=$version"
        HttpUtils.getInstance().get(url, object : HttpUtils.HttpCallback<Any>(true) {
            override fun onError(retCode: Int, message: String) {
                error?.onError(retCode, message)
            }

            override fun onSuccess(jsonContent: String) {
                result?.onResult(JsonUtils.fromJson(jsonContent, OperationMessageV2::class.java))
            }
        }, Priority.MEDIUM, false, true, null, false)
    }

    fun getCornerMessage(sceneCode:Int,
                            result: DataCallback<String>?,
                            error: ErrorCallback?) {
        // Same call shape as getOperationMessage, but the JSON string reaches result unparsed.
        val url = HostUrls.getAppUrl() + "lannetro/mps/message/corner-marker/pull?scene_code=$sceneCode"
        HttpUtils.getInstance().get(url, object : HttpUtils.HttpCallback<Any>(true) {
            override fun onError(retCode: Int, message: String) {
                error?.onError(retCode, message)
            }

            override fun onSuccess(jsonContent: String) {
                result?.onResult(jsonContent)
            }
        }, Priority.MEDIUM, false, true, null, false)
    }


    // notice push config
    fun getNoticePushSettings(
        result: DataCallback<NoticeFcmConfigResponse>?,
        error: ErrorCallback?
    ): ANRequest<*> {
        // The builder's toString() gives the final URL that is passed to get.
        val builder = UseOkHttp.getServiceUrlBuilder(
                "lannetro/msg/fcm/notify/config/getlist",
                HostUrls.getMusicOnlineUrl()
            )
        return HttpUtils.getInstance().get(
            builder.toString(),
            68,
            object :
                HttpUtils.HttpCallback<NoticeFcmConfigResponse>(result, error) {
                // The declared return type is non-null.
                override fun parseResponse(content: String): NoticeFcmConfigResponse {
                    return NoticeFcmConfigResponse.fromJson(content)
                }
            })
    }

    fun updateNoticePushSettings(
        settings: Map<NoticeInfo.NoticeType, Boolean?>,
        result: DataCallback<BaseResponse>?,
        error: ErrorCallback?
    ): ANRequest<*> {
        val serviceUrlBuilder = UseOkHttp.getServiceUrlBuilder("lannetro/msg/fcm/notify/config/update", HostUrls.getMusicOnlineUrl())

        // Each key becomes one {"notify_type", "effect_status"} item, in the map's key order. For
        // example, {X→null, Y→false} gives [{notify_type:X.value, effect_status:1},
        // {notify_type:Y.value, effect_status:0}].
        val arrayList = mutableListOf<Any>()
        settings.keys.forEach { noticeType ->
            noticeType?.let {
                val item = hashMapOf<String, Any?>()
                item["notify_type"] = it.value
                // a missing value counts as enabled
                item["effect_status"] = if (settings[it] != false) {
                    1
                } else {
                    0
                }

                arrayList.add(item)
            }
        }

        val callback = HttpUtils.BaseResponseCallback(result, error)
        // Set to false so that a cancelled request is not ignored by this callback.
        callback.setIgnoreCancelError(false)
        return HttpUtils.getInstance().postJson(
            serviceUrlBuilder.toString(),
            JsonUtils.toJson(arrayList),
            callback
        )
    }

    /**
     * Fires 1000 concurrent notice requests.
     */
    fun testHttpMaximum() {
        // One thread per task: each of the 1000 tasks calls the NoticeRequest overload of
        // getNotice with page size 20, id 0, timestamp 0 and no callback.
        val executor = Executors.newFixedThreadPool(1000)
        for (i in 0 until 1000) {
            executor.execute {
                getNotice(NoticeInfo.NoticeType.LIKE, 20, 0, 0L, null)
            }
        }
        // shutdown() lets the tasks already submitted run but does not wait for them, so the
        // method returns while the requests may still be in flight.
        executor.shutdown()
    }
}
