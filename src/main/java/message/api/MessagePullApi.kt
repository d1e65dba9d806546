package message.api

import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Pulls the operation messages newer than the last one stored (PullMmkv.lastMessageId).
 * The body is the raw JSON of a PullOperationMessageV2; OperationMsgPullProvider parses it.
 * The path follows the permanent-message pull (PermanentNoticeApi).
 */
interface MessagePullApi {

    @GET("lannetro/mps/message/operation/v2/pull")
    suspend fun pullMessages(@Query("last_message_id") lastMessageId: Long): String
}
