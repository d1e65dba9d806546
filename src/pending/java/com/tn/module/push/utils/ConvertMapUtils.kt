package com.tn.module.push.utils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Converts push data between the key/value map a push arrives as and its bean, through JSON, so
 * the bean's field names (or their SerializedName) are the map keys.
 */
object ConvertMapUtils {
    private val gson = Gson()

    @JvmStatic
    fun <T> mapToBean(map: Map<String, Any?>, clz: Class<T>): T = gson.fromJson(gson.toJson(map), clz)

    @JvmStatic
    fun beanToMap(bean: Any): MutableMap<String, Any> {
        val type = object : TypeToken<MutableMap<String, Any>>() {}.type
        return gson.fromJson<MutableMap<String, Any>>(gson.toJson(bean), type) ?: mutableMapOf()
    }
}
