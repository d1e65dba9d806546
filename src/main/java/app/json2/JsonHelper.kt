/*
 * Serializes any object to JSON with a new Gson per call that writes complex map keys, returning
 * an empty string on failure.
 */
package app.json2

import com.google.gson.Gson
import com.google.gson.GsonBuilder

class JsonHelper {

    companion object Serializer {
        private fun gson(): Gson = GsonBuilder()
            .enableComplexMapKeySerialization()
            .create()

        fun toJson(json: Any): String {
            return try {
                gson().toJson(json)
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        }

    }
}
