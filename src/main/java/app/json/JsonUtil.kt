/*
 * Converts between a JSON object string and a Map<String, String> through GsonUtils, printing any
 * exception and returning null instead of throwing.
 */
package app.json

import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken

class JsonUtil {

    fun fromJson(json: String?): Map<String, String>? {
        return try {
            // The TypeToken keeps the generic key and value types, which a plain class literal
            // would lose.
            val type = object : TypeToken<Map<String, String>>() {}.type
            val entity :Map<String, String>? = GsonUtils.fromJson<Map<String, String>>(json,type);
            entity
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun toJson(data: Map<String, String>?): String? {
        return try {
            GsonUtils.toJson(data)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
