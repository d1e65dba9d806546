/*
 * Maps one incentive task from server JSON. @SerializedName binds each snake_case key to a
 * property, and taskId also accepts an "id" key. Identity rests on taskId alone: equals and
 * hashCode ignore every other field, so sets and maps merge tasks that share an id. The companion
 * parses a JSON string on the IO dispatcher and yields null instead of throwing.
 */
package com.tn.incentives.bean

import androidx.annotation.Keep
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Keep
data class TaskData(
    @SerializedName("ad_content")
    var adContent: String? = null,
    @SerializedName("ad_download_package")
    var adDownloadPackage: String? = null,
    @SerializedName("ad_link")
    var adLink: String? = null,
    @SerializedName("ad_logo")
    var adLogo: String? = null,
    @SerializedName("ad_title")
    var adTitle: String? = null,
    @SerializedName("banner_id")
    var bannerId: String? = null,
    var deeplink: String? = null,
    @SerializedName("popup_text")
    var popupText: String? = null,
    var sort: Int = 0,
    @SerializedName("task_id", alternate = ["id"])
    var taskId: String? = null,
    @SerializedName("task_step")
    var taskStep: Int = 0,
    @SerializedName("award_coin")
    var coins: Int = 0,
    @SerializedName("ddl_type")
    var ddlType: Int = 0,
    @SerializedName("video_id")
    var videoId: String? = null,
    @SerializedName("tornetra_advert_id")
    var tornetraAdvertId: String? = null,
    @SerializedName("tornetra_app_id")
    var tornetraAppId: String? = null,
    @SerializedName("share_content")
    var shareContent: String? = null,
    /**
     * 额外奖励的金币数
     */
    @SerializedName("extra_award_coin")
    var extraAwardCoin: Int = 0
) : Serializable {
    /**
     * Two tasks with the same taskId are equal even if coins or links differ, and two tasks with
     * null taskId are also equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other is TaskData) {
            return other.taskId == taskId
        }
        return false
    }

    override fun hashCode(): Int {
        // A null taskId hashes to 0, which matches equals treating two null ids as equal.
        return taskId?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "TaskData(adContent=$adContent, adDownloadPackage=$adDownloadPackage, adLink=$adLink, adLogo=$adLogo, adTitle=$adTitle, bannerId=$bannerId, deeplink=$deeplink, popupText=$popupText, sort=$sort, taskId=$taskId, taskStep=$taskStep, coins=$coins, ddlType=$ddlType, videoId=$videoId, tornetraAdvertId=$tornetraAdvertId, tornetraAppId=$tornetraAppId, shareContent=$shareContent, extraAwardCoin=$extraAwardCoin)"
    }

    companion object {
        suspend fun taskDataFromJson(json: String?): TaskData? {
            // Gson runs on the IO dispatcher, so a main-thread caller suspends instead of
            // blocking.
            return withContext(Dispatchers.IO) {
                return@withContext try {
                    // Null input returns null without invoking Gson.
                    json?.let {
                        GsonUtils.fromJson(it, TaskData::class.java)
                    }
                } catch (e: Exception) {
                    // Any parse failure also yields null, so callers cannot tell malformed JSON
                    // from missing input.
                    null
                }
            }

        }
    }
}
