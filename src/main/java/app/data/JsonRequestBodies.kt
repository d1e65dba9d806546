package app.data

import json.JsonUtils
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Request bodies of type application/json: from a JSON string, or from an object written out by
 * JsonUtils.
 */
object JsonRequestBodies {
    private val JSON = "application/json; charset=utf-8".toMediaTypeOrNull()

    fun create(json: String): RequestBody = json.toRequestBody(JSON)

    fun toRequestBody(obj: Any): RequestBody = create(JsonUtils.toJson(obj) ?: "")
}
