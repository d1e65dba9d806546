/*
 * Converts a list of strings to a Gson JSON string and back, for example listOf("a", "b") becomes
 * ["a","b"].
 */
package app.cache.pdb

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Collections

class StringListJsonConverter {
    /**
     * 通过Json转换成List<String>?对象
     *
     * @return List<String>?
     * @params String类型的Json
     */
    fun parseStrings(data: String?): List<String>? {
        // Null input gives an empty list, while serializeStrings turns a null list into null.
        if (data == null) return Collections.emptyList()
        val listType = object : TypeToken<List<String?>?>() {}.type
        return Gson().fromJson<List<String>>(data, listType)
    }

    /**
     * 将List<String>?对象序列化成Json
     *
     * @return Json类型的String
     * @params List<String>?
     */
    fun serializeStrings(data: List<String>?): String? {
        if (data == null) return null
        return Gson().toJson(data)
    }
}
